package com.drabetro.cloud.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.AppData;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.MenuEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.entities.SplashStartEntity;
import com.drabetro.cloud.fragments.LinkFragment;
import com.drabetro.cloud.interact.DetailPicPreviewActivity;
import com.drabetro.cloud.jsbridge.JsBridge;
import com.drabetro.cloud.webview.CmsWebView;
import com.wondertek.cj_yun.R;
import com.zbar.lib.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.CmsServer;

/**
 * A page in LinkActivity calls the app through cloudjs:// links and gets each answer through
 * mediaCloudCallback, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE, shadows = JsBridgeTest.ShadowSpeakingMic.class)
public class JsBridgeTest {

    /** The login screen, named as ActivityUtils names it. */
    private static final String LOGIN = "com.drabetro.cloud.activities.LoginActivity";

    /**
     * The Robolectric application, used for system services, strings, files and permission grants.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in setUp and shared with other tests; its base URL is the page address whose account,
     * place and device calls are answered, and its store holds the start data and the uploads.
     */
    private CmsServer server;
    /**
     * Set by openPage, or directly by a test that reaches a web view another way; every call
     * helper reads webView, so it must be set before any call.
     */
    private LinkActivity page;
    private CmsWebView webView;

    /** A microphone that hears something: a stopped recording holds an AMR header and sound. */
    @Implements(MediaRecorder.class)
    public static class ShadowSpeakingMic extends ShadowMediaRecorder {
        /**
         * The shadow's own stop runs first, then the file the recorder was told to write to is
         * filled, so the recording the app uploads is not empty; a write failure becomes an
         * AssertionError so the test fails here rather than later at the upload.
         */
        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write("#!AMR\n0123456789".getBytes());
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The media store's photos: the files of paths. */
    public static class PhotoStore extends ContentProvider {
        /**
         * Static, so the value persists between tests in the same JVM and MediaScreensTest assigns
         * it too; each test that registers this provider sets it first. The empty default gives a
         * cursor with no rows.
         */
        static String[] paths = {};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query, whatever its URI, projection or selection, gets one DATA column with
            // one row per path in array order; for paths {a, b} the cursor holds a, then b.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        /**
         * Reads are the only operation served; type lookups, inserts, deletes and updates answer
         * null or 0 and change nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // The server is shared, so its store may already hold uploads from earlier tests;
        // assertions find rows by the url or id a reply gave, never by count.
        server = CmsServer.shared();
        // The start data as the launcher keeps it; its auth_domain is the stub server's address.
        AppData.getInstance().setSplashStartEntity(app, JSON.parseObject(
                server.getStore().object("start").toJSONString(), SplashStartEntity.class));
        // Each test starts signed out; the account test relies on this for its first two replies,
        // and a test that needs an account signs in after this.
        AccountUtils.setAccountEntity(app, null);
    }

    /** The seed's test page in LinkActivity, opened as a page's linkOpen opens it. */
    private void openPage(String url) throws Exception {
        // AppStart.start creates and runs the screen; the fragment in link_content owns the web
        // view the page is loaded in.
        page = (LinkActivity) AppStart.start(new Intent(app, LinkActivity.class).putExtra("url", url));
        webView = ((LinkFragment) page.getSupportFragmentManager().findFragmentById(R.id.link_content)).getWebView();
        // The fragment must load exactly the given address, or the later calls would come from a
        // different page.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }

    private void openTestPage() throws Exception {
        // The base URL is the address the start data names as auth_domain, so calls from this page
        // are answered.
        openPage(server.getBaseUrl() + "pages/jssdk");
    }

    /** The page follows a cloudjs:// link; the view doesn't load it. */
    private void follow(String call) {
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "cloudjs://" + call));
    }

    /** The next answer the page gets through mediaCloudCallback after the given one. */
    private JSONObject nextAnswer(String before) {
        // Compares by reference, not equals, so a reply with the same text as the previous one
        // still counts as long as it is a different string object; a null baseline waits for the
        // first script of any kind.
        AppStart.waitFor(() -> shadowOf(webView).getLastEvaluatedJavascript() != before);
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        // The script itself is the failure message, so a reply in another form shows what was
        // evaluated.
        assertTrue(script, script.startsWith("mediaCloudCallback(") && script.endsWith(")"));
        // Strips the wrapper: mediaCloudCallback({"method":"x"}) yields {"method":"x"}; the
        // replies carry method and data, and tests read state, status or the payload under data.
        return JSON.parseObject(script.substring("mediaCloudCallback(".length(), script.length() - 1));
    }

    private JSONObject call(String call) {
        // The baseline is read before the link is followed, so a reply written synchronously
        // during follow is still seen as new.
        String before = shadowOf(webView).getLastEvaluatedJavascript();
        follow(call);
        return nextAnswer(before);
    }

    private void assertNoAnswer(String call) {
        String before = shadowOf(webView).getLastEvaluatedJavascript();
        follow(call);
        // When nothing answers there is no event to wait for, so the main looper runs for 200 ms
        // of virtual time, and afterwards the last script must be the very same object as before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertSame(before, shadowOf(webView).getLastEvaluatedJavascript());
    }

    private Intent nextStarted(Activity from, Class<?> screen) {
        return nextStarted(from, screen.getName());
    }

    private Intent nextStarted(Activity from, String screen) {
        // Takes the next intent off the activity's queue of started screens, so successive calls
        // see successive starts and a checked start is consumed.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(screen, intent.getComponent().getClassName());
        return intent;
    }

    /** Picks an option of the latest option sheet by its text. */
    private static void pickOption(int textRes) {
        // Reads the most recently shown dialog, so it must run right after the call that opens the
        // sheet.
        Dialog sheet = ShadowDialog.getLatestDialog();
        String text = RuntimeEnvironment.getApplication().getString(textRes);
        ArrayList<View> views = new ArrayList<>();
        // Android's text search finds views whose text contains the given text, ignoring case; the
        // first match is clicked, and the check fails with the option's text when there is no
        // match.
        sheet.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse(text, views.isEmpty());
        views.get(0).performClick();
    }

    private static AccountEntity signedIn() {
        // Builds an account with a member id and encode info; signing in with it lets a refusal be
        // told apart from the signed-out case.
        AccountEntity account = new AccountEntity();
        account.setMemberid("1001");
        account.setNickname("Reader");
        AccountEntity.EncodeInfo encodeInfo = new AccountEntity.EncodeInfo();
        encodeInfo.setTimestamp("1700000000");
        encodeInfo.setNonce("n1");
        encodeInfo.setSign("s1");
        account.setEncodeInfo(encodeInfo);
        return account;
    }

    /**
     * The first two calls find no account; userLogin stays unanswered while the login screens run,
     * and its reply arrives only after the cloud login's result reaches the login screen.
     */
    @Test
    public void accountAnswersSignedOutThenAfterLoginSignedIn() throws Exception {
        openTestPage();
        assertFalse(call("userGetInfo=").getJSONObject("data").getBooleanValue("state"));
        assertFalse(call("userGetEncryptInfo=").getJSONObject("data").getBooleanValue("state"));

        // Signed out, userLogin opens the login; the page is answered once the login reports back.
        String before = shadowOf(webView).getLastEvaluatedJavascript();
        follow("userLogin=");
        // LOGIN is a class name string, so this uses the string form of nextStarted.
        Activity login = AppStart.start(nextStarted(page, LOGIN));
        login.findViewById(R.id.login_cloudaccount).performClick();
        // Clicking the cloud account option starts a second screen; Robolectric does not run
        // started screens by itself, so the test starts it and later hands its result back.
        Intent cloudIntent = shadowOf(login).getNextStartedActivity();
        Activity cloud = AppStart.start(cloudIntent);
        ((EditText) cloud.findViewById(R.id.login_account)).setText("reader");
        ((EditText) cloud.findViewById(R.id.login_password)).setText("reader123");
        cloud.findViewById(R.id.login_submit).performClick();
        AppStart.waitFor(cloud::isFinishing);
        // Forwards the cloud screen's result code and data to the login screen as if it had
        // returned; only then does the pending userLogin get its reply.
        shadowOf(login).receiveResult(cloudIntent, shadowOf(cloud).getResultCode(), shadowOf(cloud).getResultIntent());
        JSONObject answer = nextAnswer(before);
        assertEquals("userLogin", answer.getString("method"));
        // The login reply nests the account twice, so the nickname is read from data.data.
        assertEquals("Reader", answer.getJSONObject("data").getJSONObject("data").getString("nickname"));

        JSONObject info = call("userGetInfo=").getJSONObject("data");
        assertTrue(info.getBooleanValue("state"));
        assertEquals("1001", info.getJSONObject("data").getString("id"));
        JSONObject encrypt = call("userGetEncryptInfo=").getJSONObject("data").getJSONObject("data");
        assertEquals("1001", encrypt.getString("userid"));
        // The expected signature is read back from the stored account rather than written into the
        // test.
        assertEquals(AccountUtils.getAccountEntity(app).getEncodeInfo().getSign(), encrypt.getString("signature"));
        // Signed in, userLogin answers at once; reLogin still opens the login.
        assertTrue(call("userLogin=").getJSONObject("data").getBooleanValue("state"));
        // reLogin gives no reply to wait for, so only the started login screen is checked.
        follow("reLogin=");
        nextStarted(page, LOGIN);
    }

    /**
     * Signs in first, then loads the same page path from a localhost address instead of the base
     * URL, so each refusal below comes from the page's address alone.
     */
    @Test
    public void pageOutsideAuthDomainIsRefusedAccountPlaceAndDevice() throws Exception {
        AccountUtils.setAccountEntity(app, signedIn());
        openPage("http://localhost:" + server.getPort() + "/pages/jssdk");
        assertNoAnswer("userGetInfo=");
        assertNoAnswer("userLogin=");
        // userLogin from this page must not open the login screen either.
        assertNull(shadowOf(page).getNextStartedActivity());
        assertNoAnswer("locationGetInfo=");
        assertNoAnswer("deviceGetInfo=");
        // The network is no secret.
        assertEquals("networkGetInfo", call("networkGetInfo=").getString("method"));
    }

    /**
     * Checks sample fields of each reply: the device reply's os, siteId and non-empty sign, and
     * the network reply's state.
     */
    @Test
    public void deviceNetworkAndPlaceAnswers() throws Exception {
        openTestPage();
        JSONObject device = call("deviceGetInfo=").getJSONObject("data");
        assertEquals("android", device.getString("os"));
        assertEquals("10033", device.getString("siteId"));
        assertFalse(device.getString("sign").isEmpty());
        JSONObject network = call("networkGetInfo=").getJSONObject("data");
        assertTrue(network.getBooleanValue("state"));
        // The place the location stand-in reports (settings location.*), fixed since the app's start.
        JSONObject place = call("locationGetInfo=").getJSONObject("data");
        assertTrue(place.getBooleanValue("state"));
        // The expected latitude comes from the location.latitude property, or 39.9055 when it is
        // unset, and is compared to within 1e-6.
        assertEquals(Double.parseDouble(System.getProperty("location.latitude", "39.9055")),
                place.getJSONObject("data").getDoubleValue("latitude"), 1e-6);
    }

    @Test
    public void locationMapShowsThePlaceAndNavigatesThere() throws Exception {
        openTestPage();
        // Uri.encode keeps the JSON's quotes and braces intact inside the link; the address from
        // the parameters must appear on NavMapActivity.
        follow("locationMap=" + Uri.encode("{\"latitude\":39.9087,\"longitude\":116.3975,\"address\":\"Tiananmen Square\"}"));
        Activity map = AppStart.start(nextStarted(page, NavMapActivity.class));
        assertEquals("Tiananmen Square", ((TextView) map.findViewById(R.id.nav_map_address)).getText().toString());
        map.findViewById(R.id.nav_map_go).performClick();
        Intent geo = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // The navigation intent writes both coordinates with six decimals (39.9087 becomes
        // 39.908700), repeats them in q, and adds the address percent-encoded, with the space
        // becoming %20.
        assertEquals("geo:39.908700,116.397500?q=39.908700,116.397500(Tiananmen%20Square)", geo.getData().toString());
    }

    @Test
    public void sharePanelToWeChatTellsTheShareServiceAnswer() throws Exception {
        openTestPage();
        // No page reply is awaited here; the test passes once any notification is posted.
        follow("sharePanel=" + Uri.encode("{\"type\":22,\"title\":\"JS SDK\",\"url\":\"http://127.0.0.1/\"}"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppStart.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void photoSelectUploadsThePickedPhotoAndAnswersItsAddress() throws Exception {
        // The photo file holds 2048 zero bytes; only its upload and the recorded file type are
        // checked.
        File photo = new File(app.getFilesDir(), "harbour.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[2048]);
        }
        PhotoStore.paths = new String[]{photo.getAbsolutePath()};
        // Registering the provider under MediaStore's authority makes the gallery's query return
        // the one path set above; the read permission is granted before the page opens.
        Robolectric.setupContentProvider(PhotoStore.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        openTestPage();

        String before = shadowOf(webView).getLastEvaluatedJavascript();
        // max 3 must reach PicUploadActivity as an int extra.
        follow("photoSelect=" + Uri.encode("{\"max\":3}"));
        // photoSelect first shows an option sheet; choosing the gallery option starts the upload
        // screen.
        pickOption(R.string.open_gallery);
        Intent uploadIntent = nextStarted(page, PicUploadActivity.class);
        assertEquals(3, uploadIntent.getIntExtra("max", 0));
        Activity upload = AppStart.start(uploadIntent);
        // The upload screen starts the gallery for a result; the test runs the gallery, selects
        // the first photo, and forwards the result back by hand.
        Intent galleryIntent = shadowOf(upload).getNextStartedActivityForResult().intent;
        Activity picker = AppStart.start(galleryIntent);
        GridView grid = picker.findViewById(R.id.pic_gallery_grid);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        picker.findViewById(R.id.pic_gallery_done).performClick();
        shadowOf(upload).receiveResult(galleryIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The upload screen finishes once it has the gallery's result; the page's reply comes
        // after the upload.
        assertTrue(upload.isFinishing());

        JSONObject answer = nextAnswer(before);
        assertEquals("photoSelect", answer.getString("method"));
        assertEquals("complete", answer.getJSONObject("data").getString("status"));
        JSONObject image = answer.getJSONObject("data").getJSONArray("imgs").getJSONObject(0);
        // The url must lie under the stub server's files path, and the store row for that url must
        // have file_type image.
        assertTrue(image.getString("url").startsWith(server.getBaseUrl() + "files/"));
        assertEquals("image", server.getStore().first("uploads", "url", image.getString("url")).getString("file_type"));

        // photoPreview shows the page's photos from the one tapped.
        follow("photoPreview=" + Uri.encode("{\"imgs\":[\"" + image.getString("url") + "\"],\"id\":0,\"width\":90,\"height\":60}"));
        // id 0 is the position of the tapped photo in imgs; the preview intent carries the list as
        // photoList and the width as an int.
        Intent preview = nextStarted(page, DetailPicPreviewActivity.class);
        assertEquals(List.of(image.getString("url")), preview.getStringArrayListExtra("photoList"));
        assertEquals(90, preview.getIntExtra("width", 0));
        // Starting the preview checks only that it opens with these extras without failing.
        AppStart.start(preview);
    }

    /** Records about a second and finishes; the recorder asks whether to use the recording. */
    private Activity recordAndFinish() throws Exception {
        // The microphone permission is granted before the call, so the recorder may record.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        follow("audioRecord=");
        Activity recorder = AppStart.start(nextStarted(page, AudioRecordActivity.class));
        recorder.findViewById(R.id.audio_record_btn).performClick();
        // 1250 ms of virtual time pass between start and finish; the caller expects an
        // audioDuration of 1 for this recording.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1250));
        recorder.findViewById(R.id.audio_finish_btn).performClick();
        // Returns with the recorder's confirm dialog showing; callers press its certain button to
        // use the recording.
        return recorder;
    }

    @Test
    public void audioRecordUploadsTheRecordingAndAnswersItsAddressOrACancel() throws Exception {
        openTestPage();
        // callbackHandler is a static field of JsBridge; reading it before the recorder opens lets
        // the test show the recorder kept the page's handler.
        Handler pageHandler = JsBridge.callbackHandler;
        String before = shadowOf(webView).getLastEvaluatedJavascript();
        Activity recorder = recordAndFinish();
        // The recorder answers through the page's own bridge.
        assertSame(pageHandler, JsBridge.callbackHandler);
        // Confirming hands the recording, filled by ShadowSpeakingMic, to the upload, and the
        // recorder finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_certain).performClick();
        assertTrue(recorder.isFinishing());
        JSONObject answer = nextAnswer(before).getJSONObject("data");
        assertEquals("complete", answer.getString("status"));
        assertEquals(1, answer.getIntValue("audioDuration"));
        // The store row found by the answered audioUrl must be a sound upload whose vid equals the
        // answered audioId.
        JSONObject stored = server.getStore().first("uploads", "url", answer.getString("audioUrl"));
        assertEquals("sound", stored.getString("file_type"));
        assertEquals(stored.getString("vid"), answer.getString("audioId"));

        // Back on a new recording answers a cancel.
        before = shadowOf(webView).getLastEvaluatedJavascript();
        follow("audioRecord=");
        Activity second = AppStart.start(nextStarted(page, AudioRecordActivity.class));
        // Leaving a fresh recorder without recording answers status cancel.
        second.findViewById(R.id.tx_indicatorright).performClick();
        assertEquals("cancel", nextAnswer(before).getJSONObject("data").getString("status"));
    }

    @Test
    public void aNewRecordingIsRefusedWhileOneUploads() throws Exception {
        openTestPage();
        recordAndFinish();
        ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_certain).performClick();
        // The bridge takes the recording and starts its upload.
        shadowOf(Looper.getMainLooper()).idle();
        follow("audioRecord=");
        // The refusal appears as a toast, and the link is still taken, because follow asserts it.
        assertEquals(app.getString(R.string.uploading_audio), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoSelectUploadsThePickedVideoAndAnswersItsAddress() throws Exception {
        // This URI is served only by the stream registered below, with no file behind it.
        Uri video = Uri.parse("content://media/external/video/media/7");
        // A media item without a file is copied, and not on the main thread.
        Thread[] copiedOn = new Thread[1];
        shadowOf(app.getContentResolver()).registerInputStream(video, new ByteArrayInputStream(new byte[4096]) {
            @Override
            public int read(byte[] buffer) throws java.io.IOException {
                // Only read(byte[]) is overridden, so a copy through another read method would
                // leave copiedOn[0] null and fail the check below.
                copiedOn[0] = Thread.currentThread();
                return super.read(buffer);
            }
        });
        openTestPage();
        String before = shadowOf(webView).getLastEvaluatedJavascript();
        follow("videoSelect=");
        pickOption(R.string.open_video_gallery);
        Activity picker = AppStart.start(nextStarted(page, VideoUploadActivity.class));
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        // The video screen asks for content with ACTION_GET_CONTENT; the test answers with the
        // registered URI as if a video had been picked.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(video));

        JSONObject answer = nextAnswer(before);
        assertNotNull(copiedOn[0]);
        // The reading thread must exist and differ from the main looper's thread.
        assertNotEquals(Looper.getMainLooper().getThread(), copiedOn[0]);
        assertEquals("videoSelect", answer.getString("method"));
        assertEquals("complete", answer.getJSONObject("data").getString("status"));
        String videoId = answer.getJSONObject("data").getString("videoId");
        // The store is searched by vid for the answered videoId, and the row must record file_type
        // video.
        assertEquals("video", server.getStore().first("uploads", "vid", videoId).getString("file_type"));

        // transStatusQuery tells the upload's state; an unknown id gets no data.
        JSONObject state = call("transStatusQuery=" + Uri.encode("{\"id\":\"" + videoId + "\"}"));
        assertEquals("transStatusQuery", state.getString("method"));
        assertEquals(videoId, state.getJSONObject("data").getString("id"));
        assertEquals("complete", state.getJSONObject("data").getString("status"));
        // For an id the store does not know, a reply still arrives, but its data is absent or
        // null.
        assertNull(call("transStatusQuery=" + Uri.encode("{\"id\":\"no-such\"}")).get("data"));
    }

    @Test
    public void shakeEnableAnswersEachShakeUntilTurnedOff() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The shadow accelerometer is added before the page opens, so shakeEnable finds a sensor
        // to listen to.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        openTestPage();
        follow("shakeEnable=");
        String before = shadowOf(webView).getLastEvaluatedJavascript();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{18f, 0f, 9.8f}).build());
        assertEquals("start", nextAnswer(before).getJSONObject("data").getString("status"));
        before = shadowOf(webView).getLastEvaluatedJavascript();
        // The stop reply follows by itself, so the test waits again with the start reply as the
        // new baseline.
        assertEquals("stop", nextAnswer(before).getJSONObject("data").getString("status"));

        follow("shakeEnable=");
        // A second shakeEnable turns listening off, and no sensor listener remains.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void qrcodeScanAnswersTheScannedText() throws Exception {
        openTestPage();
        String before = shadowOf(webView).getLastEvaluatedJavascript();
        follow("qrcodeScan=");
        Intent scan = nextStarted(page, CaptureActivity.class);
        // The scanner is told it was opened for the page; started with EXTRA_SCAN_TEXT already
        // set, it hands that text to the page as result.
        assertTrue(scan.getBooleanExtra("isFromJsSdk", false));
        AppStart.start(scan.putExtra(CaptureActivity.EXTRA_SCAN_TEXT, "http://127.0.0.1/ticket/42"));
        JSONObject answer = nextAnswer(before);
        assertEquals("qrcodeScan", answer.getString("method"));
        assertEquals("http://127.0.0.1/ticket/42", answer.getJSONObject("data").getString("result"));
    }

    @Test
    public void linkOpenOpensThePageInLinkActivity() throws Exception {
        openTestPage();
        follow("linkOpen=" + Uri.encode("{\"url\":\"" + server.getBaseUrl() + "pages/services\"}"));
        // The target address reaches the new LinkActivity unchanged as its url extra.
        assertEquals(server.getBaseUrl() + "pages/services", nextStarted(page, LinkActivity.class).getStringExtra("url"));
    }

    private Intent push(String method, String params) {
        // The method name and params= are joined with no separator, and the parameters are not
        // URI-encoded; the returned intent is null when nothing was started.
        follow(method + "params=" + params);
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void pushCallsOpenTheirScreens() throws Exception {
        openTestPage();
        Intent live = push("pushLiveViewController", "{\"contentid\":\"5301\",\"title\":\"Marathon\",\"sharesiteid\":\"10033\"}");
        assertEquals(DetailLiveActivity.class.getName(), live.getComponent().getClassName());
        NewItem liveItem = (NewItem) live.getSerializableExtra("entity");
        assertEquals("5301", liveItem.getContentid());
        // The live screen gets a NewItem built from the parameters, with contentid copied and
        // appid 11.
        assertEquals(11, liveItem.getAppid());

        // Each pair is a push method and the appid its ServerActivity menu must carry, always with
        // menu type app.
        String[][] apps = {{"pushBrokeViewController", "210"}, {"pushPoliticsViewController", "10002"},
                {"push2WeiViewController", "10018"}};
        // Inside the loop, app and server name the pair and the started intent, hiding the fields
        // of the same names; after the loop, app is the Application again.
        for (String[] app : apps) {
            Intent server = push(app[0], "{\"title\":\"T\"}");
            assertEquals(ServerActivity.class.getName(), server.getComponent().getClassName());
            MenuEntity menu = (MenuEntity) server.getSerializableExtra("MenuEntity");
            assertEquals(Integer.parseInt(app[1]), menu.getAppid());
            assertEquals("app", menu.getType());
        }
        // Here sharesiteid is a number, not a string; the stream screen's menu must have type
        // stream.
        Intent stream = push("pushTvStreamController", "{\"title\":\"TV\",\"sharesiteid\":10033}");
        assertEquals("stream", ((MenuEntity) stream.getSerializableExtra("MenuEntity")).getType());

        // A link opens in a screen of its own; the Weibo and WeChat title becomes that app.
        Intent link = push("pushLinkViewController", "{\"title\":\"Services\",\"url\":\"http://127.0.0.1/s\"}");
        assertEquals(FindNewsContainersActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("link", ((MenuEntity) link.getSerializableExtra("MenuEntity")).getType());
        // A title equal to the two_wei string, with an empty url, gives a menu with appid 10018,
        // the value push2WeiViewController also carries, instead of a link.
        Intent twoWei = push("pushLinkViewController", "{\"title\":\"" + app.getString(R.string.two_wei) + "\",\"url\":\"\"}");
        assertEquals(10018, ((MenuEntity) twoWei.getSerializableExtra("MenuEntity")).getAppid());

        Intent pictures = push("pushPicDetailController", "{\"siteid\":\"10033\",\"contentid\":\"5005\"}");
        assertEquals(DetailPicItemActivity.class.getName(), pictures.getComponent().getClassName());
        // The picture screen opens in modeID 2 with a NewsItemEntity whose first list entry has
        // the given contentid.
        assertEquals(2, pictures.getIntExtra("modeID", 0));
        NewsItemEntity one = (NewsItemEntity) pictures.getSerializableExtra("entity");
        assertEquals("5005", one.getLists().get(0).getContentid());

        // openContentView opens the detail screen of the item's app.
        Intent tip = push("openContentView", "{\"contentid\":\"9001\",\"title\":\"A tip\",\"appid\":210}");
        // The target screen is matched by its class name as a string.
        assertEquals("com.drabetro.cloud.activities.broken.BrokeDetailActivity", tip.getComponent().getClassName());
    }

    @Test
    public void testPageCallsRunFromTheStart() throws Exception {
        // Starts from the launcher, as a user would, and waits until the tab bar shows a Services
        // tab.
        Activity home = AppStart.launchToHome();
        AppStart.waitFor(() -> AppStart.texts(home.findViewById(R.id.hometab_itemgroup)).contains("Services"));
        ViewGroup tabs = home.findViewById(R.id.hometab_itemgroup);
        // Clicks each tab whose texts contain Services; the idle after the loop lets the fragment
        // switch finish before the fragment is looked up by tag "4".
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (AppStart.texts(tabs.getChildAt(i)).contains("Services")) {
                tabs.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        LinkFragment services = (LinkFragment) ((HomeAppTabActivity) home).getSupportFragmentManager().findFragmentByTag("4");
        webView = services.getWebView();
        // The services page links to the test page, which loads in the same view.
        assertTrue(server.getStore().object("pages").getString("services").contains("href=\"jssdk\""));
        String testPage = server.getBaseUrl() + "pages/jssdk";
        // An http link returns false, so the view loads the test page in the same fragment; the
        // test then loads it itself, since Robolectric's web view runs no page.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, testPage));
        webView.loadUrl(testPage);
        // Bridge calls work from this view even though openPage did not open it.
        assertEquals("networkGetInfo", call("networkGetInfo=").getString("method"));
        assertEquals("deviceGetInfo", call("deviceGetInfo=").getString("method"));
    }

    @Test
    public void articlePageCallsTheBridge() throws Exception {
        // The article screen is opened as the news list opens it, through DetailScreensTest's
        // helpers; its own web view must answer bridge calls too.
        DetailNewsActivity article = DetailScreensTest.start(DetailNewsActivity.class,
                DetailScreensTest.openFromNewsList("5001"));
        webView = article.findViewById(R.id.detail_news_webview);
        assertEquals("networkGetInfo", call("networkGetInfo=").getString("method"));
    }
}
