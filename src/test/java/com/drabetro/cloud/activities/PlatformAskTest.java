/*
 * Drives the Q&A screens of public accounts in Robolectric against the test server. Each test
 * starts signed out. Tests that need a member sign in either through `signIn` with the reader's
 * credentials or through `signInFrom` after a login screen was started. Posted questions are found
 * in the store's `platform_faqs` table by their exact text, and pictures in its `uploads` table.
 * The camera is simulated by `takePhoto`: it reads the output URI from the capture intent, writes
 * a small JPEG under that name, and returns `RESULT_OK`, so the editor sees a real file.
 */
package com.drabetro.cloud.activities;

import static com.drabetro.cloud.activities.PlatformTestSupport.READER_ID;
import static com.drabetro.cloud.activities.PlatformTestSupport.confirmDialog;
import static com.drabetro.cloud.activities.PlatformTestSupport.nextStarted;
import static com.drabetro.cloud.activities.PlatformTestSupport.rowTexts;
import static com.drabetro.cloud.activities.PlatformTestSupport.rows;
import static com.drabetro.cloud.activities.PlatformTestSupport.server;
import static com.drabetro.cloud.activities.PlatformTestSupport.signIn;
import static com.drabetro.cloud.activities.PlatformTestSupport.signInFrom;
import static com.drabetro.cloud.activities.PlatformTestSupport.signOut;
import static com.drabetro.cloud.activities.PlatformTestSupport.start;
import static com.drabetro.cloud.activities.PlatformTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.drabetro.cloud.base.AppConfig;
import com.drabetro.cloud.listener.LoginType;
import com.wondertek.cj_yun.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Asking public accounts: an account's Q&A home, asking (5 to 50 characters, pictures from the
 * camera, uploaded before the question is posted), a thread and asking again. These screens wait
 * for classes of other areas, so they are reached by name.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformAskTest {
    private static final String QA_HOME = "com.drabetro.cloud.activities.PlatformQaHomeActivity";
    private static final String QA_EDIT = "com.drabetro.cloud.activities.PlatformQaEditActivity";
    private static final String QA_DETAIL = "com.drabetro.cloud.activities.PlatformQaDetailActivity";
    private static final String MY_QA = "com.drabetro.cloud.activities.PlatformMyQaActivity";
    private static final String LOGIN = "com.drabetro.cloud.activities.LoginActivity";

    @Before
    public void signedOut() {
        server();
        signOut();
    }

    @After
    public void closeScreens() {
        PlatformTestSupport.closeAll();
    }

    /**
     * Lists on these screens are `PullToRefreshListView` wrappers whose rows live in the inner
     * refreshable `ListView`; passing any other view fails the cast.
     */
    private static ListView list(View view) {
        return ((PullToRefreshListView) view).getRefreshableView();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Matches the question text exactly, so a test finds its own post by the text it typed.
     */
    private static List<JSONObject> questions(String text) {
        return server().getStore().find("platform_faqs", row -> text.equals(row.getString("question")));
    }

    /** Types the question and sends it, confirming the dialogs that ask. */
    private static void send(Activity edit, String question) {
        ((EditText) edit.findViewById(R.id.qa_edit_content)).setText(question);
        edit.findViewById(R.id.platform_qa_edit_send).performClick();
    }

    /** Takes a photo for the editor, as the camera app answers it. */
    private static void takePhoto(Activity edit) throws IOException {
        // Each call goes through the first image slot: the tap opens the chooser dialog, and its
        // camera item starts capture for a result.
        edit.findViewById(R.id.platform_qa_img1).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.item_open_camera).performClick();
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        // Only the last path segment of `EXTRA_OUTPUT` is used, and the file is written under
        // `AppConfig.IMAGE_FLODER_PATH` with that name, so the editor finds it only if it looks in
        // that folder.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(AppConfig.IMAGE_FLODER_PATH, output.getLastPathSegment());
        // The folder may not exist yet in the test file system.
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40 by 30 bitmap compressed as JPEG at quality 90 gives a real, decodable image
            // file.
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Answers `RESULT_OK` with no data intent, as a camera app that wrote to `EXTRA_OUTPUT`
        // does, so the editor has to use the file it named.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        // Runs work posted to the main looper, so the picture count is updated before the caller
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity editor(String accountId) {
        // Camera permission is granted before the editor starts, so the chooser's camera item is
        // not held back by a permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        // Type "ASK" opens a new question for the account; asking again in a thread uses
        // "CONTINUE_ASK" with a "parentid" instead.
        return start(QA_EDIT, new Intent().putExtra("accountid", accountId).putExtra("type", "ASK"));
    }

    @Test
    public void qaHomeListsTheAccountsQuestionsAndMineAfterSignIn() {
        Activity home = start(QA_HOME, new Intent().putExtra("accountid", "102"));
        ListView all = list(home.findViewById(R.id.lv_platform_my_answer));
        waitFor(() -> rows(all) > 0);
        assertEquals("Riverton Police", ((TextView) home.findViewById(R.id.platform_name)).getText().toString());
        List<String> asked = rowTexts(all, R.id.platform_qa_item);
        assertTrue(asked.contains("Which roads close for the marathon?"));
        // The water-supply question, an answered question of this reader, must not appear in
        // account 102's list.
        assertFalse(asked.contains("When will the water supply on the east bank be back?"));

        home.findViewById(R.id.tv_qa_about_me).performClick();
        // Lets the switch to the "about me" page finish before its views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View hint = home.findViewById(R.id.rl_login_hint);
        // The first page is the account's Q&A, the second "about me" with its sign-in prompt.
        View mine = ((View) home.findViewById(R.id.home_qa_viewpager));
        View login = null;
        // Searches the pager's touchable views for the sign-in button; if several carry the id,
        // the last one found is kept.
        for (View v : mine.getTouchables()) {
            if (v.getId() == R.id.platform_login_in) {
                login = v;
            }
        }
        assertNotNull(hint);
        assertNotNull(login);
        login.performClick();
        assertEquals(LoginType.PLATFORMHOMEMYQA, nextStarted(home, LOGIN).getSerializableExtra("LoginType"));
        signInFrom(home, LoginType.PLATFORMHOMEMYQA);
        // The "about me" list shares the id `lv_platform_my_answer` with the account's list, so it
        // is looked up from the sign-in button's grandparent to get the right one.
        ListView about = list(((View) login.getParent().getParent()).findViewById(R.id.lv_platform_my_answer));
        waitFor(() -> rows(about) > 0);
        assertEquals(java.util.Collections.singletonList("How do I get a replacement ID card?"),
                rowTexts(about, R.id.platform_qa_item));
        // After sign-in, the container of the sign-in prompt is hidden.
        assertEquals(View.GONE, ((View) login.getParent()).getVisibility());

        home.findViewById(R.id.tv_ask_question).performClick();
        Intent ask = nextStarted(home, QA_EDIT);
        assertEquals("102", ask.getStringExtra("accountid"));
        assertEquals("ASK", ask.getStringExtra("type"));
    }

    @Test
    public void asksWithAPictureAndFindsTheQuestionInMyQa() throws IOException {
        signIn(RuntimeEnvironment.getApplication(), "reader", "reader123");
        Activity edit = editor("105");
        // "Hi?" has 3 characters, below the minimum of 5, so sending is refused with a toast and
        // nothing is posted.
        send(edit, "Hi?");
        assertEquals(edit.getString(R.string.platfom_word_under_five), toast());

        takePhoto(edit);
        // One photo taken, so the count label reads "1".
        assertEquals("1", ((TextView) edit.findViewById(R.id.ask_select_img_sum)).getText().toString());
        String question = "Where can I find dumplings after midnight?";
        send(edit, question);
        // The first dialog is confirmed; a second dialog about sending over Wi-Fi may follow, and
        // it is confirmed only when its message matches.
        confirmDialog();
        if (edit.getString(R.string.suggest_send_with_wifi).equals(PlatformTestSupport.dialogMessage())) {
            confirmDialog();
        }
        waitFor(() -> edit.getString(R.string.send_success).equals(toast()));
        // After the success toast, the editor finishes itself.
        assertTrue(edit.isFinishing());
        List<JSONObject> posted = questions(question);
        assertEquals(1, posted.size());
        assertEquals(READER_ID, posted.get(0).getString("memberId"));
        assertEquals("105", posted.get(0).getString("accountId"));
        String picture = posted.get(0).getJSONArray("images").getString(0);
        // The question's first image URL must match a row in `uploads`, which shows the picture
        // was uploaded and its URL put into the post.
        assertNotNull(server().getStore().first("uploads", "url", picture));

        // "My Q&A" opens with no extras. The waiting list may not exist until its tab is shown, so
        // the wait checks for null before counting rows.
        Activity myQa = start(MY_QA, new Intent());
        myQa.findViewById(R.id.tv_no_answer).performClick();
        waitFor(() -> myQa.findViewById(R.id.no_answer_listview) != null
                && rows((ListView) myQa.findViewById(R.id.no_answer_listview)) > 0);
        assertTrue(rowTexts((ListView) myQa.findViewById(R.id.no_answer_listview), R.id.platform_qa_item).contains(question));
    }

    @Test
    public void theCameraAddsNoFourthPicture() throws IOException {
        signIn(RuntimeEnvironment.getApplication(), "reader", "reader123");
        Activity edit = editor("105");
        // Four photos are taken through the first slot; the count stops at 3, and the third
        // picture's delete button is visible.
        edit.findViewById(R.id.platform_select_image).performClick();
        for (int i = 0; i < 4; i++) {
            takePhoto(edit);
        }
        assertEquals("3", ((TextView) edit.findViewById(R.id.ask_select_img_sum)).getText().toString());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.platform_delete_img3).getVisibility());
    }

    @Test
    public void aThreadShowsItsAnswersAndItsAskerAsksAgain() {
        signIn(RuntimeEnvironment.getApplication(), "reader", "reader123");
        // Thread 8010 is the reader's own ID-card question, so as its asker the reader sees the
        // continue-ask button.
        Activity thread = start(QA_DETAIL, new Intent().putExtra("faqid", "8010"));
        ListView entries = list(thread.findViewById(R.id.lv_platform_qa_detail));
        waitFor(() -> rows(entries) > 0);
        assertEquals(java.util.Arrays.asList("How do I get a replacement ID card?",
                "Bring a photo to any police service window; it takes 10 working days."),
                rowTexts(entries, R.id.platform_qa_item));
        assertEquals(View.VISIBLE, thread.findViewById(R.id.platform_continue_ask_tv).getVisibility());

        thread.findViewById(R.id.platform_continue_ask_tv).performClick();
        Intent again = nextStarted(thread, QA_EDIT);
        assertEquals("8010", again.getStringExtra("parentid"));
        assertEquals("CONTINUE_ASK", again.getStringExtra("type"));
        // Robolectric records started activities without launching them, so the editor is started
        // here from the recorded intent.
        Activity edit = start(QA_EDIT, again);
        assertEquals(edit.getString(R.string.platfom_continue_question),
                ((TextView) edit.findViewById(R.id.tx_indicatorcentra)).getText().toString());
        String followUp = "Can someone else collect it for me?";
        send(edit, followUp);
        confirmDialog();
        waitFor(() -> edit.getString(R.string.send_success).equals(toast()));
        // The follow-up is stored as a child of thread 8010.
        assertEquals("8010", questions(followUp).get(0).getString("parentid"));

        // Back on the thread, which reloads.
        shadowOf(thread).receiveResult(again, Activity.RESULT_CANCELED, null);
        // Three entries are expected: the question, its answer and the follow-up, which is last at
        // index 2.
        waitFor(() -> rows(entries) == 3);
        assertEquals(followUp, rowTexts(entries, R.id.platform_qa_item).get(2));
    }
}
