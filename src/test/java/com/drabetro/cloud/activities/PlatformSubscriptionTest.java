/*
 * Robolectric tests that drive the account-finding screen and the followed-accounts screen against
 * the stub server, signed in as the reader. Each check pairs what the screen shows (toast text,
 * follow-button label, list rows, started intents) with the server store's platform_subscriptions
 * rows, which subscription() reads. Before each test the shared server is started, any leftover
 * member is signed out and the reader signs in. After each test closeAll destroys every screen
 * started through PlatformTestSupport.start. Server answers and the lists' delayed first loads
 * only land while waitFor pumps the main looper, so each action that hits the server is followed
 * by a waitFor.
 */
package com.drabetro.cloud.activities;

import static com.drabetro.cloud.activities.PlatformTestSupport.READER_ID;
import static com.drabetro.cloud.activities.PlatformTestSupport.nextStarted;
import static com.drabetro.cloud.activities.PlatformTestSupport.rowTexts;
import static com.drabetro.cloud.activities.PlatformTestSupport.rows;
import static com.drabetro.cloud.activities.PlatformTestSupport.server;
import static com.drabetro.cloud.activities.PlatformTestSupport.signIn;
import static com.drabetro.cloud.activities.PlatformTestSupport.signOut;
import static com.drabetro.cloud.activities.PlatformTestSupport.start;
import static com.drabetro.cloud.activities.PlatformTestSupport.swipeLeft;
import static com.drabetro.cloud.activities.PlatformTestSupport.tapMenu;
import static com.drabetro.cloud.activities.PlatformTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.wondertek.cj_yun.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Finding and following accounts (PlatformMoreActivity) and the accounts a member follows
 * (MySubscriptionActivity). Both wait for the account page, so they are reached by name.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformSubscriptionTest {
    private static final String MORE = "com.drabetro.cloud.activities.PlatformMoreActivity";
    private static final String MINE = "com.drabetro.cloud.activities.MySubscriptionActivity";
    /**
     * nextStarted compares these names against the component of the intent a screen launched.
     */
    private static final String ACCOUNT_PAGE = "com.drabetro.cloud.activities.PublicPlatformDetailActivity";
    private static final String LINK = "com.drabetro.cloud.activities.LinkActivity";

    /**
     * server() comes first so the shared stub server is up before login. signOut clears a member
     * left in the static settings store by an earlier test, and signIn blocks in waitFor until the
     * login answer arrives and stores it.
     */
    @Before
    public void signedIn() {
        server();
        signOut();
        signIn(RuntimeEnvironment.getApplication(), "reader", "reader123");
    }

    @After
    public void closeScreens() {
        PlatformTestSupport.closeAll();
    }

    /**
     * Returns the reader's first subscription row for that account, or null when the reader does
     * not follow it. accountId is compared as a string, so it must be passed exactly as the store
     * holds it, e.g. "105".
     */
    private static JSONObject subscription(String accountId) {
        List<JSONObject> rows = server().getStore().find("platform_subscriptions",
                row -> READER_ID.equals(row.getString("memberid")) && accountId.equals(row.getString("accountId")));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The list's row showing that account name. */
    private static View row(ListView list, String name) {
        // Lays out the whole window at 1080x1920 so the list makes child views. Only rows that fit
        // are searched, so an account below the fold gives null, and the caller's findViewById
        // then throws.
        PlatformTestSupport.layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.platform_name);
            // contentEquals compares the shown CharSequence, which need not be a String.
            if (text != null && name.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Null until a toast is shown. Callers put it on the right of equals, so a missing toast just
     * keeps waitFor looping.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void followsFromFindAccountsSeesItInMineAndUnfollowsBySwipe() {
        Activity more = start(MORE, new Intent());
        ListView types = (ListView) more.findViewById(R.id.lv_platform_type);
        ListView accounts = ((PullToRefreshListView) more.findViewById(R.id.lv_platform_content)).getRefreshableView();
        // Waits for the first page of recommended accounts, which loads after a delay.
        waitFor(() -> rows(accounts) > 0);
        PlatformTestSupport.layout(types);
        assertEquals(more.getString(R.string.platform_recommed), ((TextView) types.getChildAt(0)).getText().toString());
        // Recommended accounts, most followed first.
        assertEquals("Riverton Daily", rowTexts(accounts, R.id.platform_name).get(0));

        // A follow tap is confirmed three ways: the success toast, the new store row, and the
        // button relabelled to the followed label.
        row(accounts, "Old Town Eats").findViewById(R.id.tv_attention).performClick();
        waitFor(() -> more.getString(R.string.attention_success).equals(toast()));
        assertNotNull(subscription("105"));
        assertEquals(more.getString(R.string.attentioned_label),
                ((TextView) row(accounts, "Old Town Eats").findViewById(R.id.tv_attention)).getText().toString());

        // The second screen opens while the first is still open. Both are in the started list and
        // are destroyed after the test.
        Activity mine = start(MINE, new Intent());
        ListView followed = (ListView) mine.findViewById(R.id.listView);
        // Waits for more than one row, so the new follow shows next to what the reader already
        // follows.
        waitFor(() -> rows(followed) > 1);
        // getPositionForView gives the adapter position. swipeLeft and tapMenu subtract
        // getFirstVisiblePosition to find the child view again.
        int position = followed.getPositionForView(row(followed, "Old Town Eats"));
        // The swipe bares the row's menu. tapMenu asserts the menu is visible, then clicks the
        // button whose text is the cancel label.
        swipeLeft(followed, position);
        tapMenu(followed, position, mine.getString(R.string.attention_cancel));
        waitFor(() -> mine.getString(R.string.attention_cancel_success).equals(toast()));
        assertNull(subscription("105"));
        assertTrue(!rowTexts(followed, R.id.platform_name).contains("Old Town Eats"));

        // A letter typed and taken back, with no search run, keeps the list.
        List<String> shown = rowTexts(followed, R.id.platform_name);
        // setText alone fires no editor action, so no search request is made. The list must match
        // the snapshot taken before typing.
        EditText search = (EditText) mine.findViewById(R.id.searchplatform_input);
        search.setText("a");
        search.setText("");
        assertEquals(shown, rowTexts(followed, R.id.platform_name));
    }

    @Test
    public void findAccountsByCategoryAndSearchAndEntersThePlatformSite() {
        Activity more = start(MORE, new Intent());
        ListView types = (ListView) more.findViewById(R.id.lv_platform_type);
        ListView accounts = ((PullToRefreshListView) more.findViewById(R.id.lv_platform_content)).getRefreshableView();
        waitFor(() -> rows(accounts) > 0);

        PlatformTestSupport.layout(types);
        assertEquals("Government", ((TextView) types.getChildAt(1)).getText().toString());
        // Selects position 1, the Government category. Its load is awaited by the loading layout
        // hiding, since the list already has rows from the recommendations.
        types.performItemClick(types.getChildAt(1), 1, 1);
        waitFor(() -> more.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        assertEquals(java.util.Arrays.asList("Riverton City Hall", "Riverton Police"),
                rowTexts(accounts, R.id.platform_name));
        // The reader follows City Hall: its button unfollows, then follows again.
        TextView cityHall = (TextView) row(accounts, "Riverton City Hall").findViewById(R.id.tv_attention);
        // The seed has the reader following City Hall, so the button starts in the followed state.
        // One tap unfollows and removes the store row; a second tap follows again.
        assertEquals(more.getString(R.string.attentioned_label), cityHall.getText().toString());
        cityHall.performClick();
        waitFor(() -> more.getString(R.string.attention_cancel_success).equals(toast()));
        assertNull(subscription("101"));
        // The row is looked up again after the first tap's answer before its button is tapped.
        row(accounts, "Riverton City Hall").findViewById(R.id.tv_attention).performClick();
        waitFor(() -> more.getString(R.string.attention_success).equals(toast()));
        assertNotNull(subscription("101"));

        EditText search = (EditText) more.findViewById(R.id.searchplatform_input);
        // Focusing the box and leaving it empty brings the categories and their accounts back.
        search.requestFocus();
        search.clearFocus();
        assertEquals(View.VISIBLE, types.getVisibility());
        assertEquals(2, rows(accounts));
        // A search with an empty box only shows the prompt toast. No wait follows, so the check
        // runs straight away.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(more.getString(R.string.input_search_content), toast());
        search.setText("gardeners");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> more.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        assertEquals(java.util.Collections.singletonList("Riverside Gardeners"), rowTexts(accounts, R.id.platform_name));
        // Clearing the box brings the category's accounts back.
        search.setText("");
        assertEquals(2, rows(accounts));

        // Opening an account hands its id to the account page as the accountid extra.
        accounts.performItemClick(row(accounts, "Riverton Police"), 1, 1);
        assertEquals("102", nextStarted(more, ACCOUNT_PAGE).getStringExtra("accountid"));
        more.findViewById(R.id.tx_indicator_func).performClick();
        String url = nextStarted(more, LINK).getStringExtra("url");
        // Only the path, the siteid query and the trailing reader memberid are checked; the
        // device_id value is not.
        assertTrue(url, url.contains("/media/index?siteid=10033&device_id=") && url.endsWith("&memberid=" + READER_ID));
    }

    @Test
    public void aBlockedAccountDoesNotOpen() {
        // The flag is changed on the shared store's row before the screen starts, so the followed
        // list loads it. The finally block puts back "0" so later tests see City Hall unblocked.
        JSONObject account = server().getStore().first("platform_accounts", "accountId", "101");
        account.put("isblack", "1");
        try {
            Activity mine = start(MINE, new Intent());
            ListView followed = (ListView) mine.findViewById(R.id.listView);
            waitFor(() -> rows(followed) > 1);
            View cityHall = row(followed, "Riverton City Hall");
            followed.performItemClick(cityHall, followed.getPositionForView(cityHall), 0);
            assertEquals(mine.getString(R.string.platform_isblack), toast());
            // A blocked account only shows the toast and starts no activity.
            assertNull(org.robolectric.Shadows.shadowOf(mine).getNextStartedActivity());
        } finally {
            account.put("isblack", "0");
        }
    }
}
