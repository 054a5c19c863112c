/*
 * Drives CommentFloorListActivity and ReplyCommentActivity under Robolectric against the shared
 * stub server, checking both what the screens show and the rows the server's store keeps. Each
 * test first loads start data whose comment type ("sys", "changyan" or "none") chooses the comment
 * system the screens use, then signs a seeded member in locally or stays signed out. The helpers
 * open a floor list and wait for its first page, send text from the reply screen, and pick options
 * from the sheet a row opens. setUp does not reset the store, so tests that write use a fresh
 * content id.
 */
package com.drabetro.cloud.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.AppData;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.SplashStartEntity;
import com.drabetro.cloud.helper.CommentHelper;
import com.drabetro.cloud.listener.LoginType;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.base.CmsSubscriber;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.sohu.cyan.android.sdk.api.CallBack;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.response.UserCommentResp;
import com.wondertek.cj_yun.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import stubs.server.CmsServer;
import stubs.server.Store;

/**
 * Comments of a content by floor against the stub server: reading, writing and replying,
 * deleting one's own, reporting, likes, the user's own comments, with the app's own comments and
 * with the comment service, as the start data switches them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class CommentFloorListActivityTest {

    /**
     * Application context used to build intents, store the account and read strings.
     */
    private Context app;
    /**
     * The stub server's store, read directly to check what the screens sent.
     */
    private Store store;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        store = CmsServer.shared().getStore();
        // The comment service keeps its signed-in user for the whole process; each test begins signed out.
        Field instance = CyanSdk.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Clears the kept account so a test is signed out unless it calls signIn.
        AccountUtils.setAccountEntity(app, null);
    }

    /** Loads the start data as the launcher does, with the comment system of the given type. */
    private void startData(String commentType) {
        // A one-element array lets the anonymous subscriber hand its result back; waitFor then
        // polls until it is filled.
        SplashStartEntity[] start = new SplashStartEntity[1];
        CTMediaCloudRequest.getInstance().requestStartData(SplashStartEntity.class, new CmsSubscriber<SplashStartEntity>(app) {
            @Override
            public void onSuccess(SplashStartEntity data) {
                start[0] = data;
            }

            @Override
            public void onFailure(String errStr) {
                // A failed start-data request raises in the callback instead of leaving start[0]
                // null.
                throw new AssertionError(errStr);
            }
        });
        AppStart.waitFor(() -> start[0] != null);
        // The comment type is overwritten on the loaded data before it is kept, so the same server
        // data can serve any of the comment systems a test asks for.
        start[0].getConfig().getGlobal().getComment().setType(commentType);
        // Screens opened after this see the chosen type, and a later startData call replaces it;
        // the failed-load test relies on that.
        AppData.getInstance().setSplashStartEntity(app, start[0]);
    }

    /** Keeps a seeded member as the signed-in one, as the sign-in does. */
    private void signIn(String memberId, String nickname) {
        // Only the member id and nickname are filled in, and no request is made; the account is
        // just kept through AccountUtils.
        AccountEntity account = new AccountEntity();
        account.setMemberid(memberId);
        account.setNickname(nickname);
        AccountUtils.setAccountEntity(app, account);
    }

    private static String freshContent() {
        // A content id made from the clock, so a test's floor starts with no stored comments; the
        // first test checks the empty-list text for one.
        return "c" + System.nanoTime();
    }

    /** The floor list of a content as the article's bottom bar opens it, once its first page has loaded. */
    private CommentFloorListActivity openFloor(String contentId) throws Exception {
        // The same extras the bottom bar passes: the content as topicSourceId and app id 1.
        Intent intent = new Intent(app, CommentFloorListActivity.class)
                .putExtra("topicSourceId", contentId).putExtra("app_id", 1);
        CommentFloorListActivity floor = (CommentFloorListActivity) AppStart.start(intent);
        waitLoaded(floor);
        return floor;
    }

    private static void waitLoaded(CommentFloorListActivity floor) {
        TextView loadText = floor.findViewById(R.id.add_load_text);
        // Loading has ended either when the cover view is gone (rows are shown) or when the load
        // text no longer reads the loading string, for example when it shows the empty or the
        // failure message.
        AppStart.waitFor(() -> floor.findViewById(R.id.news_content_BigImageView).getVisibility() == View.GONE
                || !floor.getString(R.string.loading).equals(loadText.getText().toString()));
        // Lets pending UI work and layout finish so the list's children exist when row() looks for
        // them.
        AppStart.settle(floor.getWindow().getDecorView());
    }

    private static ListView list(Activity floor) {
        return ((PullToRefreshListView) floor.findViewById(R.id.comment_floor_listview)).getRefreshableView();
    }

    private static List<String> listTexts(Activity floor) {
        return AppStart.texts(list(floor));
    }

    /** The shown row of the list that holds text. */
    private static View row(Activity floor, String text) {
        ListView list = list(floor);
        // Only the rows laid out on screen are searched, not every adapter item, so the text must
        // be visible; the error lists the texts that are.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppStart.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + listTexts(floor));
    }

    /** Writes text on the reply screen the intent opens and sends it; true when it closed with RESULT_OK. */
    private static ReplyCommentActivity send(Intent replyIntent, String text) throws Exception {
        ReplyCommentActivity reply = (ReplyCommentActivity) AppStart.start(replyIntent);
        ((EditText) reply.findViewById(R.id.reply_comment_edit)).setText(text);
        // Resetting first means the wait below can only see a toast raised by this send.
        ShadowToast.reset();
        reply.findViewById(R.id.reply_comment_send).performClick();
        // Returns as soon as the screen finishes or any toast appears; callers check which of the
        // two happened.
        AppStart.waitFor(() -> reply.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return reply;
    }

    /** Writes a comment from the list's write bar and comes back to the list, which reloads. */
    private void writeFromList(CommentFloorListActivity floor, String text) throws Exception {
        floor.findViewById(R.id.comment_floor_write_layout).performClick();
        // Pops the intent the write bar started; Robolectric records it rather than opening the
        // screen.
        Intent write = shadowOf(floor).getNextStartedActivity();
        assertEquals(ReplyCommentActivity.class.getName(), write.getComponent().getClassName());
        ReplyCommentActivity reply = send(write, text);
        assertTrue(reply.isFinishing());
        // RESULT_OK together with the comment_sent toast marks a send the server accepted.
        assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
        assertEquals(app.getString(R.string.comment_sent), ShadowToast.getTextOfLatestToast());
        // Robolectric does not return the result on its own; delivering RESULT_OK to the list is
        // what makes it reload.
        shadowOf(floor).receiveResult(write, Activity.RESULT_OK, null);
        // Waits for the reload that brings the new comment in.
        AppStart.waitFor(() -> listTexts(floor).contains(text));
    }

    /** Taps a comment's row and picks an option of the sheet that opens. */
    private static void option(Activity floor, String commentText, int optionText) {
        row(floor, commentText).performClick();
        // The latest dialog is the sheet opened by the row click just above.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        ViewGroup options = sheet.findViewById(R.id.dialog_option_list);
        String wanted = floor.getString(optionText);
        // Options are matched by their shown text, so their order in the sheet does not matter.
        for (int i = 0; i < options.getChildCount(); i++) {
            if (wanted.equals(((TextView) options.getChildAt(i)).getText().toString())) {
                options.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no option " + wanted);
    }

    private List<JSONObject> stored(String contentId) {
        // Every stored comment row whose contentid is this content.
        return store.find("comments", row -> contentId.equals(row.getString("contentid")));
    }

    @Test
    public void systemCommentWrittenFromTheListIsReadBackOnIt() throws Exception {
        startData("sys");
        signIn("1001", "Reader");
        String content = freshContent();
        CommentFloorListActivity floor = openFloor(content);
        // A fresh content has no comments, so the load text shows the empty-list message rather
        // than the failure one.
        assertEquals(floor.getString(R.string.load_fail_null),
                ((TextView) floor.findViewById(R.id.add_load_text)).getText().toString());

        writeFromList(floor, "A new bridge at last");
        // With a single comment the list holds exactly these five texts in order: the new-comments
        // title, the nickname, the time, the like label with 0, and the text.
        assertEquals(List.of(floor.getString(R.string.new_comment), "Reader", "Just now",
                floor.getString(R.string.comment_like, 0), "A new bridge at last"), listTexts(floor));
        // The only stored comment of the fresh content, written as the signed-in member.
        JSONObject row = stored(content).get(0);
        assertEquals("1001", row.getString("memberid"));
    }

    @Test
    public void replyFromTheOptionsShowsItsFloor() throws Exception {
        startData("sys");
        signIn("1002", "Editor");
        String content = freshContent();
        CommentFloorListActivity floor = openFloor(content);
        writeFromList(floor, "Who pays for it?");

        // The reply option starts the reply screen with the parent's author in the intent.
        option(floor, "Who pays for it?", R.string.dialog_reply);
        Intent replyIntent = shadowOf(floor).getNextStartedActivity();
        assertEquals("Editor", replyIntent.getStringExtra("reply_nick"));
        assertTrue(send(replyIntent, "The city and the state").isFinishing());
        // The result is fed back by hand, as in writeFromList, so the list reloads.
        shadowOf(floor).receiveResult(replyIntent, Activity.RESULT_OK, null);
        AppStart.waitFor(() -> listTexts(floor).contains("The city and the state"));

        // The reply shows its parent as floor 1, formatted from the author's nickname and the
        // parent's text.
        assertTrue(listTexts(floor).contains(floor.getString(R.string.comment_floor, 1, "Editor", "Who pays for it?")));
        // The parent's stored id, found by its text, must be the reply_id of some stored row.
        long parentId = stored(content).stream().filter(r -> r.getString("content").equals("Who pays for it?"))
                .findFirst().get().getLongValue("comment_id");
        assertTrue(stored(content).stream().anyMatch(r -> r.getLongValue("reply_id") == parentId));
    }

    @Test
    public void ownCommentCanBeDeletedAnotherOnlyReportedOnce() throws Exception {
        startData("sys");
        String content = freshContent();
        // The first member writes from a floor of their own before the second member opens a new
        // floor of the same content.
        signIn("1002", "Editor");
        CommentFloorListActivity first = openFloor(content);
        writeFromList(first, "Editor's view");
        signIn("1001", "Reader");
        CommentFloorListActivity floor = openFloor(content);
        writeFromList(floor, "Reader's view");

        // Another's comment: no delete; a report is sent once, then only remembered.
        row(floor, "Editor's view").performClick();
        ViewGroup options = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_option_list);
        // Another member's comment offers two options, the first being report.
        assertEquals(2, options.getChildCount());
        assertEquals(floor.getString(R.string.dialog_report), ((TextView) options.getChildAt(0)).getText().toString());
        // The sheet is closed so option() can open it again from a clean state.
        ShadowDialog.getLatestDialog().dismiss();
        option(floor, "Editor's view", R.string.dialog_report);
        // The first report is sent and answered with the thank-you toast.
        AppStart.waitFor(() -> floor.getString(R.string.thank_you_for_your_report).equals(ShadowToast.getTextOfLatestToast()));
        option(floor, "Editor's view", R.string.dialog_report);
        // A second report is refused at once with the already-reported toast, with no wait, and
        // the store below keeps one report only.
        assertEquals(floor.getString(R.string.reported_comment), ShadowToast.getTextOfLatestToast());
        long editorsId = stored(content).stream().filter(r -> "1002".equals(r.getString("memberid")))
                .findFirst().get().getLongValue("comment_id");
        assertEquals(1, store.find("comment_reports", r -> r.getLongValue("comment_id") == editorsId).size());

        // One's own comment: deleted on the server and taken off the list.
        option(floor, "Reader's view", R.string.dialog_delete);
        AppStart.waitFor(() -> !listTexts(floor).contains("Reader's view"));
        // The server kept only the other member's comment.
        assertEquals(1, stored(content).size());
        assertTrue(listTexts(floor).contains("Editor's view"));
    }

    @Test
    public void likeCountsOnceAndIsRememberedWhenTheListOpensAgain() throws Exception {
        startData("sys");
        signIn("1001", "Reader");
        String content = freshContent();
        CommentFloorListActivity floor = openFloor(content);
        writeFromList(floor, "Nice photos");
        TextView like = row(floor, "Nice photos").findViewById(R.id.comment_item_like);
        // The first tap likes the comment.
        like.performClick();
        AppStart.settle(floor.getWindow().getDecorView());
        // The row is found again, since the list may have rebound it, and a second tap must not
        // add a second like.
        row(floor, "Nice photos").findViewById(R.id.comment_item_like).performClick();
        AppStart.settle(floor.getWindow().getDecorView());
        // After two taps the label still counts 1, in its liked form.
        assertEquals(floor.getString(R.string.comment_liked, 1),
                ((TextView) row(floor, "Nice photos").findViewById(R.id.comment_item_like)).getText().toString());

        // A new floor of the same content shows the like as selected, so the liked state is kept
        // past the first screen.
        CommentFloorListActivity again = openFloor(content);
        TextView likeAgain = row(again, "Nice photos").findViewById(R.id.comment_item_like);
        assertTrue(likeAgain.isSelected());
    }

    @Test
    public void seededTopicShowsHotAndNewPagesThenTheEnd() throws Exception {
        startData("sys");
        // "5001" is a seeded topic with comments, so the list starts with the hot section.
        CommentFloorListActivity floor = openFloor("5001");
        List<String> texts = listTexts(floor);
        assertEquals(floor.getString(R.string.hots_comment), texts.get(0));
        assertTrue(texts.contains(floor.getString(R.string.new_comment)));

        int count = stored("5001").size();
        ListView list = list(floor);
        PullToRefreshListView refresh = floor.findViewById(R.id.comment_floor_listview);
        int pulls = 0;
        // Pulls up until the end-of-data toast appears; each pull waits until either more rows
        // arrive or that toast shows.
        while (!floor.getString(R.string.dataisover).equals(ShadowToast.getTextOfLatestToast())) {
            // The row count before the pull, so the wait can tell when a page has been added.
            int rows = list.getAdapter().getCount();
            floor.onPullUpToRefresh(refresh);
            AppStart.waitFor(() -> list.getAdapter().getCount() > rows
                    || floor.getString(R.string.dataisover).equals(ShadowToast.getTextOfLatestToast()));
            pulls++;
        }
        // Pages are counted as (count + 9) / 10; with 23 comments and ten a page, the open shows
        // 10, pulls one and two bring 20 and 23, pull three gets the end toast, and (23 + 9) / 10
        // is 3.
        assertEquals((count + 9) / 10, pulls);
        // The hot ones, both section titles and every comment.
        assertEquals(Math.min(3, count) + 2 + count,
                list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void blankTopicShowsTheArticleParameterToast() throws Exception {
        startData("sys");
        // A topic id of a single space is refused before any list is shown.
        Intent intent = new Intent(app, CommentFloorListActivity.class).putExtra("topicSourceId", " ").putExtra("app_id", 1);
        Activity floor = AppStart.start(intent);
        // Waits for whichever toast the screen raises, then checks it is the wrong-parameter one.
        AppStart.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(floor.getString(R.string.article_parameter_wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedLoadShowsTheFailureAndLetsTheListLoadAgain() throws Exception {
        // With comment type "none" the first load fails and the failure text is shown.
        startData("none");
        CommentFloorListActivity floor = openFloor("5001");
        assertEquals(floor.getString(R.string.load_fail),
                ((TextView) floor.findViewById(R.id.add_load_text)).getText().toString());

        // Switching to the system comments before tapping the cover makes the reload succeed.
        startData("sys");
        floor.findViewById(R.id.news_content_BigImageView).performClick();
        // The cover hides once the retried load has rows.
        AppStart.waitFor(() -> floor.findViewById(R.id.news_content_BigImageView).getVisibility() == View.GONE);
        assertTrue(listTexts(floor).contains(floor.getString(R.string.new_comment)));
    }

    @Test
    public void changyanCommentIsWrittenAndReadThroughTheCommentService() throws Exception {
        startData("changyan");
        signIn("1001", "Reader");
        String content = freshContent();
        CommentFloorListActivity floor = openFloor(content);
        // Waits until the comment service has an access token, that is, the member is signed in
        // there before writing.
        AppStart.waitFor(() -> CyanSdk.getInstance(app).getAccessToken() != null);

        writeFromList(floor, "Through the service");
        // The comment written through the service still ends up in the stub store under the same
        // member id and text.
        JSONObject row = stored(content).get(0);
        assertEquals("1001", row.getString("memberid"));
        assertEquals("Through the service", row.getString("content"));
    }

    @Test
    public void changyanCommentWithNobodySignedInAsksForTheSignIn() throws Exception {
        startData("changyan");
        String content = freshContent();
        // The reply screen opened directly, without a list, for a fresh content.
        Intent intent = new Intent(app, ReplyCommentActivity.class).putExtra("content_id", content).putExtra("app_id", 1);
        ReplyCommentActivity reply = send(intent, "Anonymous words");
        // Nothing signed in: the screen stays open, asks for sign-in with a toast and starts the
        // login screen for a reply.
        assertFalse(reply.isFinishing());
        assertEquals(app.getString(R.string.comment_login_first), ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(reply).getNextStartedActivity();
        assertEquals("com.drabetro.cloud.activities.LoginActivity", login.getComponent().getClassName());
        assertEquals(LoginType.REPLYCOMMENT, login.getSerializableExtra("LoginType"));
        // No comment reached the store.
        assertTrue(stored(content).isEmpty());
    }

    @Test
    public void systemCommentWithNobodySignedInOpensTheSignInAndSendsNothing() throws Exception {
        startData("sys");
        String content = freshContent();
        Intent intent = new Intent(app, ReplyCommentActivity.class).putExtra("content_id", content).putExtra("app_id", 1);
        ReplyCommentActivity reply = (ReplyCommentActivity) AppStart.start(intent);
        ((EditText) reply.findViewById(R.id.reply_comment_edit)).setText("Anonymous words");
        // The login screen is read right after the click with no wait, so it is started within the
        // click.
        reply.findViewById(R.id.reply_comment_send).performClick();
        Intent login = shadowOf(reply).getNextStartedActivity();
        assertEquals(LoginType.REPLYCOMMENT, login.getSerializableExtra("LoginType"));
        // Lets any queued work run before checking that nothing was stored.
        AppStart.settle(reply.getWindow().getDecorView());
        assertTrue(stored(content).isEmpty());
    }

    /** A listener of the user's comments that keeps the page in box[0]. */
    private static CommentHelper.CommentsListener into(UserCommentResp[] box) {
        // One listener can serve repeated calls; each page loaded overwrites box[0].
        return new CommentHelper.CommentsListener() {
            @Override
            public void onCommentsLoaded(UserCommentResp userCommentResp) {
                box[0] = userCommentResp;
            }

            @Override
            public void onError(String message) {
                // An error fails the test from the callback instead of leaving the box empty.
                throw new AssertionError(message);
            }
        };
    }

    @Test
    public void myCommentsComeFromEitherSystem() throws Exception {
        startData("sys");
        signIn("1002", "Editor");
        String content = freshContent();
        // Writes one comment so the newest of this member's comments is known.
        writeFromList(openFloor(content), "Mine, newest");
        UserCommentResp[] mine = new UserCommentResp[1];
        // Page 1, ten per page, with no service callback since the system comments need no service
        // sign-in.
        CommentHelper.loadUserComments(app, "1002", 1, 10, into(mine), null);
        AppStart.waitFor(() -> mine[0] != null);
        assertEquals("Mine, newest", mine[0].comments.get(0).content);
        int total = store.find("comments", r -> "1002".equals(r.getString("memberid"))).size();
        // The page holds at most ten, fewer when the member has fewer stored comments.
        assertEquals(Math.min(10, total), mine[0].comments.size());

        // With the comment service, the first call signs in and the callback asks again.
        startData("changyan");
        UserCommentResp[] viaService = new UserCommentResp[1];
        CommentHelper.CommentsListener serviceListener = into(viaService);
        boolean[] signedIn = new boolean[1];
        // The member id is empty here; the service answers for its own signed-in user.
        CommentHelper.loadUserComments(app, "", 1, 10, serviceListener, new CallBack() {
            @Override
            public void success() {
                signedIn[0] = true;
            }

            @Override
            public void error(CyanException e) {
                throw new AssertionError(e.error_msg);
            }
        });
        AppStart.waitFor(() -> signedIn[0]);
        // When the sign-in succeeds the listener has not been called yet, so the page must be
        // asked for again.
        assertNull(viaService[0]);
        // The second call, now signed in, loads the page into the same box.
        CommentHelper.loadUserComments(app, "", 1, 10, serviceListener, null);
        AppStart.waitFor(() -> viaService[0] != null);
        assertEquals("Mine, newest", viaService[0].comments.get(0).content);
        // Entries from the service carry a passport.
        assertNotNull(viaService[0].comments.get(0).passport);
    }
}
