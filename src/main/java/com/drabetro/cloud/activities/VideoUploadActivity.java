package com.drabetro.cloud.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.BrokeMediaIndex;
import com.drabetro.cloud.jsbridge.JsBridge;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.wondertek.cj_yun.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Takes one video, recorded with the camera app ("isRecord" true) or picked from the device, and
 * hands it on. From an editor ("isFromNewsBrokeEdit" true) it answers RESULT_OK with "list", the
 * editor's videos with the new one added, and, when the editor passed one, "mediaList",
 * its attachment order with the video added as type 4; an editor that already holds "videoCount"
 * videos gets a toast instead. Otherwise the page that asked (JsBridge) gets the video as message 204.
 */
public class VideoUploadActivity extends BaseActivity {

    /** Type of a video in an editor's attachment order (BrokeMediaIndex). */
    public static final int MEDIA_TYPE_VIDEO = 4;
    private static final int REQUEST_RECORD = 1;
    private static final int REQUEST_PICK = 2;

    private boolean isRecord;
    private boolean isFromNewsBrokeEdit;
    private ArrayList<VideoEntity> videoList;
    private ArrayList<BrokeMediaIndex> mediaList;
    private int videoCount;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_media_pick;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        isRecord = intent.getBooleanExtra("isRecord", false);
        isFromNewsBrokeEdit = intent.getBooleanExtra("isFromNewsBrokeEdit", false);
        videoList = intent.getParcelableArrayListExtra("list");
        if (videoList == null) {
            videoList = new ArrayList<>();
        }
        mediaList = intent.getParcelableArrayListExtra("mediaList");
        videoCount = intent.getIntExtra("videoCount", 3);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void afterViewInit() {
        if (isFromNewsBrokeEdit && videoList.size() >= videoCount) {
            showToast(getString(R.string.video_upload_max, videoCount));
            finishActi(this, 1);
            return;
        }
        Intent intent;
        if (isRecord) {
            intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("video/*");
        }
        try {
            startActivityForResult(intent, isRecord ? REQUEST_RECORD : REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            showToast(R.string.video_no_app);
            finishActi(this, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
        // A media item with no file of its own is copied, which takes long for a large video, so
        // the file is found off the main thread and the video handed on back on it.
        new Thread(() -> {
            String path = uri == null ? null : localPath(uri);
            runOnUiThread(() -> {
                if (!StringUtils.isEmpty(path)) {
                    VideoEntity entity = new VideoEntity(path, durationOf(path));
                    if (isFromNewsBrokeEdit) {
                        videoList.add(entity);
                        Intent result = new Intent();
                        result.putParcelableArrayListExtra("list", videoList);
                        if (mediaList != null) {
                            mediaList.add(new BrokeMediaIndex(MEDIA_TYPE_VIDEO, path));
                            result.putParcelableArrayListExtra("mediaList", mediaList);
                        }
                        setResult(Activity.RESULT_OK, result);
                    } else if (JsBridge.callbackHandler != null) {
                        Message message = JsBridge.callbackHandler.obtainMessage();
                        message.what = 204;
                        message.obj = entity;
                        JsBridge.callbackHandler.sendMessage(message);
                    }
                }
                finishActi(this, 1);
            });
        }).start();
    }

    /**
     * The file of a picked or recorded video: a file address as it is, a media item by the file
     * the media store names, else its content copied into the app's cache.
     */
    private String localPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && !StringUtils.isEmpty(cursor.getString(0))
                    && new File(cursor.getString(0)).exists()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        File file = new File(getCacheDir(), "video_" + System.currentTimeMillis() + ".mp4");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The length of the video in whole seconds; 0 when it can't be read. */
    private static long durationOf(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return StringUtils.isEmpty(millis) ? 0 : Long.parseLong(millis) / 1000;
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A video taken for an editor or a page: its file and its length in seconds; the thumbnail is
     * made from the file when first asked for.
     */
    public static class VideoEntity implements Parcelable {
        private static final int THUMB_SIZE = 200;
        private String path;
        private long duration;
        private transient Bitmap thumbnail;

        public VideoEntity(String path, long duration) {
            this.path = path;
            this.duration = duration;
        }

        protected VideoEntity(Parcel in) {
            path = in.readString();
            duration = in.readLong();
        }

        public String getPath() {
            return path;
        }

        public long getDuration() {
            return duration;
        }

        public Bitmap getThumbnail() {
            if (thumbnail == null) {
                thumbnail = AppImageUtils.getVideoBitmap(path, THUMB_SIZE, THUMB_SIZE);
            }
            return thumbnail;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(path);
            dest.writeLong(duration);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<VideoEntity> CREATOR = new Creator<VideoEntity>() {
            @Override
            public VideoEntity createFromParcel(Parcel in) {
                return new VideoEntity(in);
            }

            @Override
            public VideoEntity[] newArray(int size) {
                return new VideoEntity[size];
            }
        };
    }
}
