/*
 * Starts each media screen with the extras an editor or detail screen passes, works it through its
 * views, and checks the result intent it sets. Picked photos, remaining photos and recorded videos
 * come back as lists. mediaList, an ordered list of type and path entries, must keep the editor's
 * other entries in place and drop or append only the changed ones. The gallery reuses
 * JsBridgeTest's PhotoStore, and the shake test drives a shadow accelerometer and vibrator.
 */
package com.drabetro.cloud.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.drabetro.cloud.entities.BrokeMediaIndex;
import com.wondertek.cj_yun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The media screens as the tip and question editors open them (gallery, preview, video), and the
 * shake screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class MediaScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static ArrayList<BrokeMediaIndex> order(BrokeMediaIndex... entries) {
        // List.of gives an immutable list; copying it yields the ArrayList type the intent extra
        // needs.
        return new ArrayList<>(List.of(entries));
    }

    private static List<String> orderText(List<BrokeMediaIndex> order) {
        List<String> text = new ArrayList<>();
        for (BrokeMediaIndex entry : order) {
            // Renders each entry as type:path, so type 2 at /p/a.jpg becomes 2:/p/a.jpg and whole
            // orders compare as string lists.
            text.add(entry.getType() + ":" + entry.getPath());
        }
        return text;
    }

    private static void tap(GridView grid, int position) {
        // Asks the adapter for a fresh view at the position and reports it as clicked, using the
        // position as the item id too.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void galleryPicksUpToMaxAndAnswersSelectionAndOrder() throws Exception {
        // Three photos are in the store; max is 2, a.jpg is already selected, and the order holds
        // a type 3 entry followed by a.jpg.
        JsBridgeTest.PhotoStore.paths = new String[]{"/photos/a.jpg", "/photos/b.jpg", "/photos/c.jpg"};
        Robolectric.setupContentProvider(JsBridgeTest.PhotoStore.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Intent intent = new Intent(app, PicGalleryActivity.class)
                .putExtra("max", 2)
                .putStringArrayListExtra("selectPhotos", new ArrayList<>(List.of("/photos/a.jpg")))
                .putParcelableArrayListExtra("mediaList", order(new BrokeMediaIndex(3, "/rec/1.amr"),
                        new BrokeMediaIndex(2, "/photos/a.jpg")));
        Activity gallery = AppStart.start(intent);
        GridView grid = gallery.findViewById(R.id.pic_gallery_grid);
        TextView done = gallery.findViewById(R.id.pic_gallery_done);
        assertEquals(3, grid.getAdapter().getCount());
        // One of the two allowed photos is already selected, so the button reads Done (1/2) and
        // the first cell is checked.
        assertEquals("Done (1/2)", done.getText().toString());
        assertTrue(grid.getAdapter().getView(0, null, grid).findViewById(R.id.pic_gallery_item_check).isSelected());

        tap(grid, 1);
        assertEquals("Done (2/2)", done.getText().toString());
        // A third pick would pass max 2, so it is refused with the pic_gallery_max toast and the
        // count stays at 2/2.
        tap(grid, 2);
        assertEquals(app.getString(R.string.pic_gallery_max, 2), ShadowToast.getTextOfLatestToast());
        // Tapping a.jpg again unselects it, leaving only b.jpg.
        tap(grid, 0);
        done.performClick();

        Intent result = shadowOf(gallery).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(List.of("/photos/b.jpg"), result.getStringArrayListExtra("selectPhotos"));
        List<BrokeMediaIndex> newOrder = result.getParcelableArrayListExtra("mediaList");
        // The type 3 entry keeps its place, a.jpg's entry is dropped, and b.jpg is appended as
        // type 2.
        assertEquals(List.of("3:/rec/1.amr", "2:/photos/b.jpg"), orderText(newOrder));
    }

    @Test
    public void previewFromAnEditorRemovesTheShownPhotoAndAnswersTheRest() throws Exception {
        // Opens the second of three photos from an editor, where the shown photo may be deleted.
        Intent intent = new Intent(app, PicPreviewActivity.class)
                .putStringArrayListExtra("photoList", new ArrayList<>(List.of("/p/a.jpg", "/p/b.jpg", "/p/c.jpg")))
                .putExtra("index", 1)
                .putExtra("isFromNewsBrokeEdit", true)
                .putParcelableArrayListExtra("mediaList", order(new BrokeMediaIndex(2, "/p/a.jpg"),
                        new BrokeMediaIndex(2, "/p/b.jpg"), new BrokeMediaIndex(2, "/p/c.jpg")));
        Activity preview = AppStart.start(intent);
        TextView position = preview.findViewById(R.id.pic_preview_position);
        // index 1 is shown one-based as 2 / 3.
        assertEquals("2 / 3", position.getText().toString());

        preview.findViewById(R.id.pic_preview_delete).performClick();
        // Deleting b.jpg leaves two photos, and the position still reads 2, now c.jpg.
        assertEquals("2 / 2", position.getText().toString());
        preview.findViewById(R.id.pic_preview_back).performClick();
        Intent result = shadowOf(preview).getResultIntent();
        // Back returns the remaining photos and an order without b.jpg's entry.
        assertEquals(List.of("/p/a.jpg", "/p/c.jpg"), result.getStringArrayListExtra("selectPhotos"));
        List<BrokeMediaIndex> newOrder = result.getParcelableArrayListExtra("mediaList");
        assertEquals(List.of("2:/p/a.jpg", "2:/p/c.jpg"), orderText(newOrder));
    }

    @Test
    public void previewFromADetailOnlyShowsThePhotos() throws Exception {
        // Without isFromNewsBrokeEdit, and with index 4 past the only photo, the preview shows 1 /
        // 1, hides delete, and back finishes with RESULT_CANCELED.
        Activity preview = AppStart.start(new Intent(app, PicPreviewActivity.class)
                .putStringArrayListExtra("photoList", new ArrayList<>(List.of("http://127.0.0.1/a.png")))
                .putExtra("index", 4));
        assertEquals("1 / 1", ((TextView) preview.<TextView>findViewById(R.id.pic_preview_position)).getText().toString());
        assertEquals(View.GONE, preview.findViewById(R.id.pic_preview_delete).getVisibility());
        preview.findViewById(R.id.pic_preview_back).performClick();
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(preview).getResultCode());
    }

    @Test
    public void videoForAnEditorAnswersItsVideosAndOrder() throws Exception {
        File video = new File(app.getFilesDir(), "clip.mp4");
        assertTrue(video.createNewFile() || video.exists());
        // The shadow retriever reports 12500 ms for this file; the reply carries 12, whole
        // seconds.
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "12500");
        // With isRecord set, the screen asks for a capture; the editor has no videos yet and
        // allows 3.
        Intent intent = new Intent(app, VideoUploadActivity.class)
                .putExtra("isRecord", true)
                .putExtra("isFromNewsBrokeEdit", true)
                .putParcelableArrayListExtra("list", new ArrayList<VideoUploadActivity.VideoEntity>())
                .putParcelableArrayListExtra("mediaList", order(new BrokeMediaIndex(2, "/p/a.jpg")))
                .putExtra("videoCount", 3);
        Activity recorder = AppStart.start(intent);
        Intent capture = shadowOf(recorder).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        // The capture result is the file's URI; waitFor covers the screen finishing only after it
        // handles the result.
        shadowOf(recorder).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        AppStart.waitFor(recorder::isFinishing);

        Intent result = shadowOf(recorder).getResultIntent();
        List<VideoUploadActivity.VideoEntity> videos = result.getParcelableArrayListExtra("list");
        assertEquals(video.getAbsolutePath(), videos.get(0).getPath());
        assertEquals(12, videos.get(0).getDuration());
        List<BrokeMediaIndex> newOrder = result.getParcelableArrayListExtra("mediaList");
        // The new video is appended to the order as a type 4 entry after the existing photo.
        assertEquals(List.of("2:/p/a.jpg", "4:" + video.getAbsolutePath()), orderText(newOrder));
    }

    @Test
    public void videoForAFullEditorIsRefused() throws Exception {
        // Three videos are already listed, the number the toast names as the limit.
        ArrayList<VideoUploadActivity.VideoEntity> three = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            three.add(new VideoUploadActivity.VideoEntity("/v/" + i + ".mp4", 1));
        }
        Activity recorder = AppStart.start(new Intent(app, VideoUploadActivity.class)
                .putExtra("isFromNewsBrokeEdit", true).putParcelableArrayListExtra("list", three));
        // Refused at start: the video_upload_max toast names 3, the screen finishes, and no
        // capture or picker is started.
        assertEquals(app.getString(R.string.video_upload_max, 3), ShadowToast.getTextOfLatestToast());
        assertTrue(recorder.isFinishing());
        assertEquals(null, shadowOf(recorder).getNextStartedActivity());
    }

    @Test
    public void shakeOverSeventeenVibratesAndPartsTheHalves() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // The accelerometer is added before ShakeActivity starts, so its listener registers on it.
        Activity shake = AppStart.start(new Intent(app, ShakeActivity.class));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        View topLine = shake.findViewById(R.id.shake_top_line);

        // 16.9 on y stays below the threshold, so after idling there is no vibration and the top
        // line stays hidden.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0f, 16.9f, 9.8f}).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(View.GONE, topLine.getVisibility());

        // -17.5 counts by its size: the screen vibrates for 300 ms and shows the line as the
        // halves part.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0f, -17.5f, 9.8f}).build());
        AppStart.waitFor(() -> topLine.getVisibility() == View.VISIBLE);
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        // Closed again about a second later.
        AppStart.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return topLine.getVisibility() == View.GONE;
        });
    }
}
