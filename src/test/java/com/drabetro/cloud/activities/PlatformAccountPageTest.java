/*
 * Checks the public account page in Robolectric against the test server. Before each test,
 * `server()` is called, the member is signed out and account 102 is opened. The test then drives
 * the page's views and checks three things: the text shown, the intents the page starts, and the
 * rows in the server's store. Follow state is read from both the button label and the store's
 * `platform_subscriptions` table, so a label that changes without a server write would fail.
 * Teardown closes every screen, so no activity carries over into the next test.
 */
package com.drabetro.cloud.activities;

import static com.drabetro.cloud.activities.PlatformTestSupport.READER_ID;
import static com.drabetro.cloud.activities.PlatformTestSupport.confirmDialog;
import static com.drabetro.cloud.activities.PlatformTestSupport.dialogMessage;
import static com.drabetro.cloud.activities.PlatformTestSupport.nextStarted;
import static com.drabetro.cloud.activities.PlatformTestSupport.rowTexts;
import static com.drabetro.cloud.activities.PlatformTestSupport.rows;
import static com.drabetro.cloud.activities.PlatformTestSupport.server;
import static com.drabetro.cloud.activities.PlatformTestSupport.signInFrom;
import static com.drabetro.cloud.activities.PlatformTestSupport.signOut;
import static com.drabetro.cloud.activities.PlatformTestSupport.start;
import static com.drabetro.cloud.activities.PlatformTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.drabetro.cloud.listener.LoginType;
import com.wondertek.cj_yun.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * An account's page (PublicPlatformDetailActivity with PlatformDetailFragment): profile, category
 * pages, follow behind sign-in and unfollow, share, services, Q&A entry. It waits for classes of
 * other areas, so it is reached by name.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformAccountPageTest {
    /**
     * Fully qualified activity names handed to `start` and `nextStarted`; a name that does not
     * match an activity class breaks every test that uses it.
     */
    private static final String ACCOUNT_PAGE = "com.drabetro.cloud.activities.PublicPlatformDetailActivity";
    private static final String QA_HOME = "com.drabetro.cloud.activities.PlatformQaHomeActivity";
    private static final String LOGIN = "com.drabetro.cloud.activities.LoginActivity";

    private Activity page;

    @Before
    public void openPoliceAccount() {
        // Called first, ahead of `signOut` and `start`, and its result is dropped; later calls to
        // `server()` in this class reach the store that the page talks to.
        server();
        signOut();
        // The page reads the account from the "accountid" extra; 102 is the account the assertions
        // expect as "Riverton Police".
        page = start(ACCOUNT_PAGE, new Intent().putExtra("accountid", "102"));
        // The profile fills in after loading, so this polls until the name view exists before any
        // test reads it.
        waitFor(() -> page.findViewById(R.id.tv_platform_name) != null);
    }

    @After
    public void closeScreens() {
        PlatformTestSupport.closeAll();
    }

    /**
     * Returns the reader's subscription row for account 102, or null when there is none; if
     * several rows match, only the first is returned.
     */
    private static JSONObject subscription() {
        List<JSONObject> rows = server().getStore().find("platform_subscriptions",
                row -> READER_ID.equals(row.getString("memberid")) && "102".equals(row.getString("accountId")));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * The view must exist on `page` and be a `TextView`, or the cast or call throws.
     */
    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheProfileAndTheArticlesOfEachCategory() {
        assertEquals("Riverton Police", text(R.id.tv_platform_name));
        assertEquals("864 followers", text(R.id.tv_fans_sum));
        assertEquals("+ Follow", text(R.id.tv_attention));
        LinearLayout tabs = (LinearLayout) page.findViewById(R.id.tab_layout);
        // Account 102 has three category tabs; only the labels of the first two are checked.
        assertEquals(3, tabs.getChildCount());
        assertEquals("Newest", ((TextView) tabs.getChildAt(0).findViewById(R.id.tab_tv)).getText().toString());
        assertEquals("Traffic", ((TextView) tabs.getChildAt(1).findViewById(R.id.tab_tv)).getText().toString());

        ListView newest = ((PullToRefreshListView) page.findViewById(R.id.platform_home_listView)).getRefreshableView();
        // The article list fills after its request completes, so rows are polled before reading
        // the first title.
        waitFor(() -> rows(newest) > 0);
        assertEquals("Road closures for the winter marathon", rowTexts(newest, R.id.news_item_title).get(0));

        page.findViewById(R.id.tv_qa).performClick();
        // The Q&A screen must receive the same account id under the same "accountid" key.
        assertEquals("102", nextStarted(page, QA_HOME).getStringExtra("accountid"));
        page.findViewById(R.id.iv_indicatorleft).performClick();
        // Only the presence of a dialog is checked, not its content.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        page.findViewById(R.id.rl_platform_service).performClick();
        // The services menu is a `PopupWindow`, so it is found through the application shadow's
        // latest popup rather than the activity.
        PopupWindow services = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView serviceList = (ListView) services.getContentView().findViewById(R.id.platform_service_list);
        assertEquals("Report a problem", ((TextView) serviceList.getAdapter().getView(0, null, serviceList)).getText());
    }

    @Test
    public void aRefreshKeepsTheFollowOfTheSignedInMember() {
        // Signs in first, so the reader's existing follow of account 101 shows as "Following" on a
        // freshly opened page.
        signInFrom(page, LoginType.LOGIN);
        Activity cityHall = start(ACCOUNT_PAGE, new Intent().putExtra("accountid", "101"));
        waitFor(() -> cityHall.findViewById(R.id.tv_attention) != null);
        TextView follow = (TextView) cityHall.findViewById(R.id.tv_attention);
        assertEquals("Following", follow.getText().toString());

        // The fragment in `platform_detail_home` is cast to the refresh listener, and `onRefresh`
        // is called directly instead of through a swipe gesture.
        SwipeRefreshLayout.OnRefreshListener refresh = (SwipeRefreshLayout.OnRefreshListener)
                ((FragmentActivity) cityHall).getSupportFragmentManager().findFragmentById(R.id.platform_detail_home);
        refresh.onRefresh();
        // The success toast marks the end of the reload; the label checked next must still read
        // "Following".
        waitFor(() -> cityHall.getString(R.string.platfom_refresh_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Following", follow.getText().toString());
    }

    @Test
    public void followsAfterSignInAndUnfollows() {
        // Signed out, a tap on follow shows the sign-in dialog; confirming it starts
        // `LoginActivity` with `PLATFORMMAIN`, the same type passed to `signInFrom`.
        page.findViewById(R.id.tv_attention).performClick();
        assertEquals(page.getString(R.string.please_login), dialogMessage());
        confirmDialog();
        assertEquals(LoginType.PLATFORMMAIN, nextStarted(page, LOGIN).getSerializableExtra("LoginType"));

        // The follow goes on once signed in.
        signInFrom(page, LoginType.PLATFORMMAIN);
        waitFor(() -> page.getString(R.string.attention_success).equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(subscription());
        assertEquals("Following", text(R.id.tv_attention));

        // While following, a second tap unfollows with no dialog; the row leaves the store and the
        // label returns to its "+ " form.
        page.findViewById(R.id.tv_attention).performClick();
        waitFor(() -> page.getString(R.string.attention_cancel_success).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(subscription());
        assertTrue(text(R.id.tv_attention).startsWith("+ "));
    }
}
