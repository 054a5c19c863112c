/*
 * Opens account articles by content id and checks the title, the account name, the web body, likes
 * and following. Each test starts signed out. `open` returns only once the title view has text,
 * which marks the article as loaded. Likes are checked in two places: the server's
 * `platform_praises` table, and the local `platformpraise` table read through `DatabaseOperator`.
 * The reopened article relies on that local record to refuse a second like.
 */
package com.drabetro.cloud.activities;

import static com.drabetro.cloud.activities.PlatformTestSupport.READER_ID;
import static com.drabetro.cloud.activities.PlatformTestSupport.confirmDialog;
import static com.drabetro.cloud.activities.PlatformTestSupport.nextStarted;
import static com.drabetro.cloud.activities.PlatformTestSupport.server;
import static com.drabetro.cloud.activities.PlatformTestSupport.signInFrom;
import static com.drabetro.cloud.activities.PlatformTestSupport.signOut;
import static com.drabetro.cloud.activities.PlatformTestSupport.start;
import static com.drabetro.cloud.activities.PlatformTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.drabetro.cloud.database.DatabaseOperator;
import com.drabetro.cloud.database.DatabaseProvider;
import com.drabetro.cloud.entities.PlatformPraise;
import com.drabetro.cloud.listener.LoginType;
import com.drabetro.cloud.webview.CmsWebViewClient;
import com.wondertek.cj_yun.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * An account's article (PlatformNewsDetailActivity, extra "contentid"): its body in the article web
 * view with the app's bridge, a like sent once, following its account. It waits for classes of
 * other areas, so it is reached by name.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformNewsDetailTest {
    private static final String NEWS_DETAIL = "com.drabetro.cloud.activities.PlatformNewsDetailActivity";
    private static final String ACCOUNT_PAGE = "com.drabetro.cloud.activities.PublicPlatformDetailActivity";

    @Before
    public void signedOut() {
        server();
        signOut();
    }

    @After
    public void closeScreens() {
        PlatformTestSupport.closeAll();
    }

    private static Activity open(String contentId) {
        Activity detail = start(NEWS_DETAIL, new Intent().putExtra("contentid", contentId));
        waitFor(() -> text(detail, R.id.news_title).length() > 0);
        return detail;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Counts praise rows for the article from any member, so a duplicate like from the same reader
     * would show as 2.
     */
    private static int praisesOf(String contentId) {
        return server().getStore().find("platform_praises", row -> contentId.equals(row.getString("contentId"))).size();
    }

    @Test
    public void showsTheArticleAndSendsALikeOnce() {
        Activity detail = open("6009");
        assertEquals("Road closures for the winter marathon", text(detail, R.id.news_title));
        assertEquals("Riverton Police", text(detail, R.id.platform_name));
        WebView body = (WebView) detail.findViewById(R.id.platform_detail_content);
        // The body is set with `loadDataWithBaseURL`, so its HTML is checked for the article text.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("Road closures for the winter marathon."));
        // Links of the body go through the client that carries the page's bridge.
        assertTrue(shadowOf(body).getWebViewClient() instanceof CmsWebViewClient);
        // The count is read before the tap; for example, if it shows 12, it must show 13 after a
        // successful like.
        int praise = Integer.parseInt(text(detail, R.id.platform_zan_sum));

        detail.findViewById(R.id.platform_zan).performClick();
        waitFor(() -> detail.getString(R.string.zan_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(String.valueOf(praise + 1), text(detail, R.id.platform_zan_sum));
        // A second tap on the same screen gives the `zan_over` toast and writes nothing to the
        // server.
        detail.findViewById(R.id.platform_zan).performClick();
        assertEquals(detail.getString(R.string.zan_over), ShadowToast.getTextOfLatestToast());
        assertEquals(1, praisesOf("6009"));

        // The like is remembered (table platformpraise) when the article is opened again.
        DatabaseProvider<PlatformPraise> praises = new DatabaseProvider<>(detail);
        // The local write may land after the toast, so this polls until a row for 6009 exists
        // before reopening.
        waitFor(() -> !DatabaseOperator.getInstance(detail).query(praises, PlatformPraise.class, "platformpraise",
                " where contentid = ?", new String[]{"6009"}).isEmpty());
        Activity again = open("6009");
        again.findViewById(R.id.platform_zan).performClick();
        assertEquals(again.getString(R.string.zan_over), ShadowToast.getTextOfLatestToast());
        assertEquals(1, praisesOf("6009"));

        again.findViewById(R.id.rl_platform).performClick();
        // The account bar opens the article's account page with account 102.
        assertEquals("102", nextStarted(again, ACCOUNT_PAGE).getStringExtra("accountid"));
    }

    @Test
    public void followsItsAccountAfterSignIn() {
        // An article seen and closed before does not follow its account at this sign-in.
        open("6009");
        PlatformTestSupport.closeAll();
        // Article 6015 belongs to account 103, unlike 6009, which belongs to 102.
        Activity detail = open("6015");
        detail.findViewById(R.id.tv_attention).performClick();
        confirmDialog();
        // Sign-in with `PLATFORMDETAIL` lets this screen go on with the follow it was asked for.
        signInFrom(detail, LoginType.PLATFORMDETAIL);
        waitFor(() -> detail.getString(R.string.attentioned_label).equals(text(detail, R.id.tv_attention)));
        // Account 103, which the reader already followed: the server answers that nothing changed.
        assertEquals(detail.getString(R.string.attentioned_label), ShadowToast.getTextOfLatestToast());
        // Exactly one subscription to 103 remains, so the follow made no duplicate; none exists
        // for 102, the account of the earlier article.
        assertEquals(1, server().getStore().find("platform_subscriptions",
                row -> READER_ID.equals(row.getString("memberid")) && "103".equals(row.getString("accountId"))).size());
        assertTrue(server().getStore().find("platform_subscriptions",
                row -> READER_ID.equals(row.getString("memberid")) && "102".equals(row.getString("accountId"))).isEmpty());
    }
}
