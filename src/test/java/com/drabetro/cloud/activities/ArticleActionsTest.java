/*
 * Opens a DetailNewsActivity the way a list does, through ActivityUtils.startNewsDetailActivity
 * with a one-item list built from the server's seed row. It waits until the page is loaded into
 * the web view, then works the bottom bar and the popup share panel. It checks toasts, panel
 * labels, the javascript sent to the page, the local collect and like tables, and rows in the
 * server's store. The live activity is kept in controller so tearDown can take it down and clear
 * any signed-in account.
 */
package com.drabetro.cloud.activities;

import static com.drabetro.cloud.activities.DetailScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.database.DatabaseProvider;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.CollectData;
import com.drabetro.cloud.entities.EBVoiceReadActionEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.ZanData;
import com.drabetro.cloud.helper.CollectStatusHelper;
import com.drabetro.cloud.helper.ZanDbUtil;
import com.drabetro.cloud.utils.SpeechPlayer;
import com.drabetro.common.VoiceReadEvent;
import com.wondertek.cj_yun.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import stubs.server.CmsServer;

/**
 * What the article screen's bottom bar and share panel do: collect and take back, like once,
 * text size, copy link, share, points, the page's own links, and reading aloud.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleActionsTest {

    private Application app;
    /**
     * Set by openArticle and destroyed in tearDown; a test that opens a second article destroys
     * the first one itself.
     */
    private ActivityController<DetailNewsActivity> controller;
    private DetailNewsActivity article;

    @Before
    public void setUp() throws Exception {
        DetailScreensTest.keepStartData();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Pause, stop, then destroy, in the order the activity lifecycle requires.
            controller.pause().stop().destroy();
        }
        // Clears the account that the points test signs in.
        AccountUtils.setAccountEntity(app, null);
    }

    /** The seed's news row as the lists hand it on. */
    static NewItem item(String contentId) throws Exception {
        JSONObject row = CmsServer.shared().getStore().first("news", "contentid", contentId);
        // Seed rows hold a {base} placeholder that is replaced by the running server's base url
        // before parsing, so the item's links point at that server.
        return JSON.parseObject(row.toJSONString().replace("{base}", CmsServer.shared().getBaseUrl()), NewItem.class);
    }

    /** Opens the article of contentId as a list opens it, and waits for its page. */
    private void openArticle(String contentId) throws Exception {
        List<NewItem> list = new ArrayList<>();
        list.add(item(contentId));
        // A throwaway activity serves as the context that starts the article, as a list screen
        // would.
        Context host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ActivityUtils.startNewsDetailActivity(host, 0, list);
        // The started intent is taken from the application's record of started activities and then
        // built into the real article screen.
        Intent intent = shadowOf(app).getNextStartedActivity();
        controller = Robolectric.buildActivity(DetailNewsActivity.class, intent).setup();
        article = controller.get();
        // The page counts as loaded once the web view has had loadDataWithBaseURL called on it.
        waitFor(() -> shadowOf(webView()).getLastLoadDataWithBaseURL() != null);
    }

    private WebView webView() {
        return article.findViewById(R.id.detail_news_webview);
    }

    /** Opens the share panel from the bar's "more" button and taps one of its buttons. */
    private void panel(int buttonId) {
        article.findViewById(R.id.newsdetail_bottom_more).performClick();
        // The panel is the latest popup window the app has shown.
        PopupWindow panel = shadowOf(app).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        panel.getContentView().findViewById(buttonId).performClick();
        // Idling lets work posted by the button, toasts included, run before the test checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String panelText(int id) {
        return ((TextView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id)).getText().toString();
    }

    private static int praises(String contentId) {
        try {
            // Counts the server's praise rows for the article; an IOException becomes an
            // AssertionError so this can be called inside lambdas.
            return CmsServer.shared().getStore().find("praises", r -> contentId.equals(r.getString("contentid"))).size();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private boolean collected(String contentId) {
        // Reads the local collect table through CollectStatusHelper, always with the same second
        // key.
        return CollectStatusHelper.isCollectedByContent(app, new DatabaseProvider<CollectData>(app), contentId, "10033");
    }

    @Test
    public void collectThenTakeBackLeavesNoRow() throws Exception {
        openArticle("5002");
        panel(R.id.share_dialog_collect);
        assertTrue(collected("5002"));
        assertEquals(app.getString(R.string.collectsuccess), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.text_icon_collected), panelText(R.id.share_dialog_collect));
        // The page is also told through javascript, so its own collect mark follows the bar.
        assertEquals("collected()", shadowOf(webView()).getLastEvaluatedJavascript());

        // A second tap on the same button takes the collect back and restores the label.
        panel(R.id.share_dialog_collect);
        assertFalse(collected("5002"));
        assertEquals(app.getString(R.string.uncollectsuccess), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.text_icon_collect), panelText(R.id.share_dialog_collect));
    }

    @Test
    public void aSecondLikeSendsNothing() throws Exception {
        openArticle("5003");
        panel(R.id.share_dialog_praise);
        waitFor(() -> praises("5003") == 1);
        panel(R.id.share_dialog_praise);
        // The sleep gives a late second request real time to reach the server before the praises
        // are counted again.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, praises("5003"));
        assertEquals(app.getString(R.string.share_dialog_liked), panelText(R.id.share_dialog_praise));
        assertEquals(1, ShadowToast.shownToastCount());
        // The like is also recorded in the local like table under the same keys as collects.
        assertTrue(ZanDbUtil.hasZanByContent(app, new DatabaseProvider<ZanData>(app), "5003", "10033"));
    }

    @Test
    public void theBrightnessPanelSetsTheScreensBrightness() throws Exception {
        openArticle("5011");
        panel(R.id.share_dialog_light);
        assertEquals(View.VISIBLE, article.findViewById(R.id.newsdetail_bottom_light_layout).getVisibility());
        ((android.widget.SeekBar) article.findViewById(R.id.newsdetail_bottom_light_seekBar)).setProgress(120);
        assertEquals(120, android.provider.Settings.System.getInt(app.getContentResolver(),
                android.provider.Settings.System.SCREEN_BRIGHTNESS));
        // The back button of the brightness panel hides it and brings back the bar's more layout.
        article.findViewById(R.id.newsdetail_bottom_light_back).performClick();
        assertEquals(View.GONE, article.findViewById(R.id.newsdetail_bottom_light_layout).getVisibility());
        assertEquals(View.VISIBLE, article.findViewById(R.id.newsdetail_bottom_more_layout).getVisibility());
    }

    @Test
    public void textSizeIsSavedAndAppliedToThePage() throws Exception {
        openArticle("5004");
        panel(R.id.share_dialog_text_size);
        assertEquals(View.VISIBLE, article.findViewById(R.id.newsdetail_bottom_textsize_layout).getVisibility());
        ((RadioButton) article.findViewById(R.id.newsdetail_bottom_textsize_small)).performClick();
        // Small is saved as 0 under textSize, read here with a default of 2, and the page is sent
        // smallSize().
        assertEquals(0, XmlUtils.getInstance(app).getKeyIntValue("textSize", 2));
        assertEquals("smallSize()", shadowOf(webView()).getLastEvaluatedJavascript());

        // The next article's bar shows the saved size; back closes the panel before the screen.
        controller.pause().stop().destroy();
        openArticle("5006");
        assertTrue(((RadioButton) article.findViewById(R.id.newsdetail_bottom_textsize_small)).isChecked());
        panel(R.id.share_dialog_text_size);
        // A null event is passed with the back key code; back closes the open size panel and
        // leaves the screen open.
        article.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertEquals(View.GONE, article.findViewById(R.id.newsdetail_bottom_textsize_layout).getVisibility());
        assertFalse(article.isFinishing());
    }

    @Test
    public void copyLinkCopiesTheShareAddress() throws Exception {
        openArticle("5007");
        panel(R.id.share_dialog_copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the seed item's url after its base url has been filled in.
        assertEquals(item("5007").getUrl(), clipboard.getText().toString());
        assertEquals(app.getString(R.string.copyto), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharingEndsWithTheStandInsAnswerAsANotification() throws Exception {
        openArticle("5009");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The outcome of each share is read from the text of the first posted notification: no
        // WeChat client for WeChat, then cancelled for Weibo.
        panel(R.id.share_dialog_wechat);
        assertEquals(app.getString(R.string.wechat_client_inavailable), shadowOf(notifications).getAllNotifications()
                .get(0).extras.getString(android.app.Notification.EXTRA_TEXT));
        panel(R.id.share_dialog_weibo);
        assertEquals(app.getString(R.string.share_canceled), shadowOf(notifications).getAllNotifications()
                .get(0).extras.getString(android.app.Notification.EXTRA_TEXT));
    }

    @Test
    public void aMemberGetsPointsForReadingCollectingAndLiking() throws Exception {
        // An account holding only a member id is enough for the points rows to be filed under
        // 1002.
        AccountEntity member = new AccountEntity();
        member.setMemberid("1002");
        AccountUtils.setAccountEntity(app, member);
        openArticle("5010");
        panel(R.id.share_dialog_collect);
        panel(R.id.share_dialog_praise);
        // Reading, collecting and liking each add one integrals row, three in all.
        waitFor(() -> points("1002").size() == 3);
        assertTrue(points("1002").containsAll(List.of("SYS_READ", "SYS_COLLECT", "SYS_LIKE")));
    }

    private static List<String> points(String memberId) {
        List<String> types = new ArrayList<>();
        try {
            // Collects the type of each integrals row of the member, in the order the store
            // returns them.
            for (JSONObject row : CmsServer.shared().getStore().find("integrals", r -> memberId.equals(r.getString("memberid")))) {
                types.add(row.getString("type"));
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return types;
    }

    @Test
    public void thePagesOwnLinksCollectAndOpenWebPages() throws Exception {
        openArticle("5001");
        android.webkit.WebViewClient client = shadowOf(webView()).getWebViewClient();
        // The custom scheme is taken by the page's client, which returns true and collects the
        // article without loading anything.
        assertTrue(client.shouldOverrideUrlLoading(webView(), "cmscloudcollect://"));
        assertTrue(collected("5001"));
        // Any other web address is taken too and opened in LinkActivity, with the address in its
        // "url" extra.
        assertTrue(client.shouldOverrideUrlLoading(webView(), "https://example.org/more"));
        Intent link = shadowOf(article).getNextStartedActivity();
        assertEquals(LinkActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("https://example.org/more", link.getStringExtra("url"));
    }

    /** Hears the reading's states. */
    public static class ReadStates {
        final List<Integer> states = new ArrayList<>();

        /**
         * EventBus calls onEvent for each posted VoiceReadEvent, and the states are kept in the
         * order they are told.
         */
        public void onEvent(VoiceReadEvent event) {
            states.add(event.state);
        }
    }

    @Test
    public void readingAloudGoesThroughEveryPieceAndTellsItsEnd() throws Exception {
        openArticle("5002");
        ReadStates listener = new ReadStates();
        List<Integer> states = listener.states;
        EventBus.getDefault().register(listener);
        // The piece length is a static, so it is set to 60 for this test only and restored in
        // finally; shorter pieces make the article read in several.
        int length = SpeechPlayer.segmentLength;
        SpeechPlayer.segmentLength = 60;
        try {
            TextView read = article.findViewById(R.id.detail_news_read);
            read.performClick();
            assertEquals(app.getString(R.string.detail_read_pause), read.getText().toString());
            // Each piece takes the stand-in a second; the article is over two pieces long.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            assertEquals(List.of(1), states);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            assertEquals(List.of(1, 3), states);
            assertEquals(app.getString(R.string.detail_read_aloud), read.getText().toString());

            // Read again, then the home's STOP ends it: no end is told.
            read.performClick();
            // Posting STOP ends the new reading: its start adds a 1 but no 3 follows, and the
            // label is reset.
            EventBus.getDefault().post(new EBVoiceReadActionEntity(EBVoiceReadActionEntity.STOP));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            assertEquals(List.of(1, 3, 1), states);
            assertEquals(app.getString(R.string.detail_read_aloud), read.getText().toString());
        } finally {
            SpeechPlayer.segmentLength = length;
            // Unregistering in finally keeps this listener off the default bus for later tests,
            // even when an assertion fails.
            EventBus.getDefault().unregister(listener);
        }
    }
}
