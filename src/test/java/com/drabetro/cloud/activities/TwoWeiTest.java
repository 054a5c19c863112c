/*
 * Exercises the Weibo and WeChat page and the screens it opens, against the stub server's seeded
 * store. The page is built two ways: inside ServerActivity, where its views are searched under the
 * page container because the host's bar reuses the same ids, and inside a plain screen with
 * hideNav. Expected texts come from the seed through newest, which filters a collection and sorts
 * it by publish time, newest first, so element 0 is what a list shows first. Tests that need a
 * different account configuration empty the store's lists in place and restore them in a finally
 * block, since the store is shared by every test. The remaining tests open account lists, article
 * and post screens directly with the extras those screens read.
 */
package com.drabetro.cloud.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.drabetro.cloud.entities.MenuEntity;
import com.drabetro.cloud.fragments.TwoWeiFragment;
import com.drabetro.cloud.views.PhotoViewPager;
import com.drabetro.cloud.webview.CmsWebView;
import com.wondertek.cj_yun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.CmsServer;
import stubs.server.Store;

/**
 * The official Weibo and WeChat page (TwoWeiFragment, hosted as ServerActivity hosts it or with
 * hideNav), its lists, the recommended accounts and the two detail screens, against the stub
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class TwoWeiTest {

    /**
     * The seed the stub server answers from; tests change its lists in place, so each change must
     * be undone before the test ends.
     */
    private static Store store() throws Exception {
        return CmsServer.shared().getStore();
    }

    /** The texts of a list of the seed, newest first. */
    private static List<String> newest(String posts, String key, String id, String field) throws Exception {
        // A null id keeps every row; otherwise only rows whose key equals the id, so
        // ("weibo_posts", "weiboid", "wb01", "text") keeps only that account's posts.
        List<JSONObject> rows = store().find(posts, row -> id == null || id.equals(row.getString(key)));
        // Descending by published, so index 0 is the newest, matching the first row the lists
        // show.
        rows.sort(Comparator.comparingLong((JSONObject row) -> row.getLongValue("published")).reversed());
        List<String> texts = new ArrayList<>();
        for (JSONObject row : rows) {
            texts.add(row.getString(field));
        }
        return texts;
    }

    /** The two-wei page as ServerActivity opens app 10018 (no arguments: the page's own title bar). */
    private static ServerActivity serverTwoWei() throws Exception {
        // Taken first so the stub server is in place before the activity's first request.
        CmsServer.shared();
        // App id 10018 is what ServerActivity turns into the two-wei page.
        MenuEntity menu = new MenuEntity(18, "Weibo and WeChat", "app");
        menu.setAppid(10018);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServerActivity.class).putExtra("MenuEntity", menu);
        // setup takes the activity through create, start and resume, so the page begins loading at
        // once.
        return Robolectric.buildActivity(ServerActivity.class, intent).setup().get();
    }

    /** A view of the page ServerActivity hosts (its own bar holds ids of the same names). */
    private static View page(ServerActivity host, int id) {
        // Searching under the page container keeps the host bar's same-named ids from matching
        // first.
        return host.findViewById(R.id.personal_new).findViewById(id);
    }

    /** The two-wei page in a plain screen with hideNav, as a host with its own bar gives it. */
    private static FragmentActivity hiddenNavTwoWei() throws Exception {
        CmsServer.shared();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle args = new Bundle();
        // hideNav swaps the two title tabs for the page's single switch button, which the
        // hidden-nav test clicks.
        args.putBoolean("hideNav", true);
        TwoWeiFragment fragment = new TwoWeiFragment();
        fragment.setArguments(args);
        // Committed synchronously so the page's views exist when the caller starts searching.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    private static List<String> texts(Activity activity) {
        // Every text the shared helper collects under the window's decor view.
        return AppStart.texts(activity.getWindow().getDecorView());
    }

    private static void waitForText(Activity activity, String text) {
        AppStart.waitFor(() -> texts(activity).contains(text));
    }

    /** Scrolls the list to its end and lets it come to rest there. */
    private static void scrollToEnd(PullToRefreshListView list) {
        ListView rows = list.getRefreshableView();
        // Each attempt scrolls by half the list's height and stops once the last adapter position,
        // the footer included, is visible.
        AppStart.waitFor(() -> {
            rows.scrollListBy(rows.getHeight() / 2);
            return rows.getLastVisiblePosition() == rows.getCount() - 1;
        });
        // The scroll calls above do not report the idle state, so it is reported by hand; the
        // callers then wait for the next page to appear.
        list.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static int rowCount(PullToRefreshListView list) {
        ListView rows = list.getRefreshableView();
        // Header and footer views count as adapter positions, so they are subtracted: 17 positions
        // with one header and one footer give 15 rows.
        return rows.getCount() - rows.getFooterViewsCount() - rows.getHeaderViewsCount();
    }

    /** One account's list as the recommended accounts open it; a null id lists every account's. */
    private static Activity account(int type, String id) throws Exception {
        CmsServer.shared();
        // Type 0 opens a Weibo list and type 1 a WeChat list; a null id asks for every account's
        // items.
        Intent intent = new Intent().putExtra("type", type).putExtra("id", id).putExtra("title", "Account");
        return Robolectric.buildActivity(WeiboPublicIDActivity.class, intent).setup().get();
    }

    /** The text of a Weibo list's row. */
    private static String rowText(PullToRefreshListView list, int position) {
        ListView rows = list.getRefreshableView();
        // A null convertView makes the adapter inflate a fresh row, so rows that are off screen
        // can be read too.
        View row = rows.getAdapter().getView(position, null, rows);
        return ((TextView) row.findViewById(R.id.weibo_item_text)).getText().toString();
    }

    @Test
    public void pageShowsBothTabsWhenTheConfigAllowsBoth() throws Exception {
        ServerActivity host = serverTwoWei();
        // Waiting for the newest Weibo post means both the config and the first list have loaded.
        waitForText(host, newest("weibo_posts", "weiboid", null, "text").get(0));
        assertFalse(host.findViewById(R.id.in).isShown());
        assertTrue(page(host, R.id.weibo_title_tv).isShown());
        assertTrue(page(host, R.id.weixin_title_tv).isShown());
        assertTrue(page(host, R.id.close_text).isShown());

        page(host, R.id.weixin_title_tv).performClick();
        // The WeChat tab is page 1 of the pager, Weibo being page 0.
        assertEquals(1, ((ViewPager) page(host, R.id.twowei_vp)).getCurrentItem());
        ListView weChat = ((PullToRefreshListView) page(host, R.id.lv_wechat)).getRefreshableView();
        // More than one position, so the list holds at least one article besides its extra views.
        AppStart.waitFor(() -> weChat.getCount() > 1);
        View firstArticle = weChat.getAdapter().getView(0, null, weChat);
        assertEquals(newest("wechat_articles", "wechatid", null, "title").get(0),
                ((TextView) firstArticle.findViewById(R.id.wechat_item_title)).getText().toString());
        // With the WeChat tab showing, the right title button opens the account list with type 1.
        page(host, R.id.twowei_title_right).performClick();
        Intent accounts = shadowOf(host).getNextStartedActivity();
        assertEquals(WeiBoNameActivity.class.getName(), accounts.getComponent().getClassName());
        assertEquals(1, accounts.getIntExtra("type", -1));

        page(host, R.id.close_text).performClick();
        // The close button finishes the hosting activity itself.
        assertTrue(host.isFinishing());
    }

    @Test
    public void pageShowsOnlyTheTabTheConfigAllows() throws Exception {
        JSONArray accounts = store().list("weibo_accounts");
        // A clone is kept so the shared seed can be put back whatever happens below.
        JSONArray saved = (JSONArray) accounts.clone();
        // With no Weibo accounts the config allows only WeChat.
        accounts.clear();
        try {
            ServerActivity host = serverTwoWei();
            // The WeChat title is awaited because that list is the only one shown.
            waitForText(host, newest("wechat_articles", "wechatid", null, "title").get(0));
            assertFalse(page(host, R.id.weibo_title_tv).isShown());
            assertTrue(page(host, R.id.weixin_title_tv).isShown());
        } finally {
            // Restored in place so later tests see the original Weibo accounts.
            accounts.addAll(saved);
        }
    }

    @Test
    public void pageShowsNoListWhenTheConfigAllowsNone() throws Exception {
        JSONArray weibo = store().list("weibo_accounts");
        JSONArray wechat = store().list("wechat_accounts");
        JSONArray savedWeibo = (JSONArray) weibo.clone();
        JSONArray savedWechat = (JSONArray) wechat.clone();
        // Both lists emptied, so the config allows neither tab.
        weibo.clear();
        wechat.clear();
        try {
            ServerActivity host = serverTwoWei();
            View loading = page(host, R.id.loading_view);
            // Once loading ends, neither the tab bar nor the pager may be shown.
            AppStart.waitFor(() -> !loading.isShown());
            assertFalse(page(host, R.id.twowei_title_layout).isShown());
            assertFalse(page(host, R.id.twowei_vp).isShown());
        } finally {
            // Both lists restored, whether or not the assertions passed.
            weibo.addAll(savedWeibo);
            wechat.addAll(savedWechat);
        }
    }

    @Test
    public void hiddenNavSwitchesBetweenTheTwoLists() throws Exception {
        FragmentActivity host = hiddenNavTwoWei();
        String firstPost = newest("weibo_posts", "weiboid", null, "text").get(0);
        waitForText(host, firstPost);
        assertTrue(host.findViewById(R.id.twowei_weibo_weixin).isShown());

        // One button toggles between the two lists; after it the Weibo posts are gone from the
        // screen.
        host.findViewById(R.id.twowei_weibo_weixin).performClick();
        waitForText(host, newest("wechat_articles", "wechatid", null, "title").get(0));
        assertFalse(texts(host).contains(firstPost));

        // The follow button follows the list on show, so after switching to WeChat it asks for
        // type 1.
        host.findViewById(R.id.twowei_concern).performClick();
        Intent accounts = shadowOf(host).getNextStartedActivity();
        assertEquals(WeiBoNameActivity.class.getName(), accounts.getComponent().getClassName());
        assertEquals(1, accounts.getIntExtra("type", -1));
    }

    @Test
    public void weiboListPagesByFifteenAndStopsAtMsg() throws Exception {
        Activity all = account(0, null);
        List<String> posts = newest("weibo_posts", "weiboid", null, "text");
        waitForText(all, posts.get(0));
        PullToRefreshListView list = all.findViewById(R.id.lv_weibo);
        // Pages hold 15 items: one page gives 15 rows, the next scroll 30, and then every seeded
        // post.
        assertEquals(15, rowCount(list));

        scrollToEnd(list);
        AppStart.waitFor(() -> rowCount(list) == 30);
        scrollToEnd(list);
        AppStart.waitFor(() -> rowCount(list) == posts.size());
        // The last row holds the oldest post, so the pages were appended in order without gaps or
        // repeats.
        assertEquals(posts.get(posts.size() - 1), rowText(list, posts.size() - 1));

        // The page past the end is one item with a msg: nothing is added and paging stops.
        String noMore = all.getString(R.string.pull_refresh_no_more_data);
        scrollToEnd(list);
        ListView rows = list.getRefreshableView();
        // For a footer position the header wrapper hands back the footer view itself, so this
        // TextView is the one on screen and its text can be waited on.
        TextView footer = rows.getAdapter().getView(rows.getCount() - 1, null, rows).findViewById(R.id.pull_refresh_hint);
        AppStart.waitFor(() -> noMore.equals(footer.getText().toString()));
        // The answer past the end adds no row; the count stays at the seed's size.
        assertEquals(posts.size(), rowCount(list));
    }

    @Test
    public void weChatRowOpensItsArticle() throws Exception {
        Activity account = account(1, "wx02");
        List<String> titles = newest("wechat_articles", "wechatid", "wx02", "title");
        waitForText(account, titles.get(0));
        // The wx02 list must not contain wx01's newest article.
        assertFalse(texts(account).contains(newest("wechat_articles", "wechatid", "wx01", "title").get(0)));

        ListView rows = ((PullToRefreshListView) account.findViewById(R.id.lv_wechat)).getRefreshableView();
        rows.getAdapter().getView(0, null, rows).performClick();
        Intent open = shadowOf(account).getNextStartedActivity();
        assertEquals(WeChatActivity.class.getName(), open.getComponent().getClassName());
        // The article is found in the seed by its title, so its contentid can be compared with the
        // extra the row sent.
        JSONObject article = store().first("wechat_articles", "title", titles.get(0));
        assertEquals(article.getIntValue("contentid"), open.getIntExtra("contentid", 0));

        Activity reader = AppStart.start(open);
        CmsWebView page = reader.findViewById(R.id.twowei_webview);
        AppStart.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // The store keeps a {base} placeholder, which the page replaces with the stub server's
        // base URL before loading the content as data.
        assertEquals(article.getString("content").replace("{base}", CmsServer.shared().getBaseUrl()),
                shadowOf(page).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void weiboRowOpensItsTextAndPictures() throws Exception {
        // The first seeded post with at least one image, so the picture pager has pages to show.
        JSONObject post = store().find("weibo_posts", row -> !row.getJSONArray("images").isEmpty()).get(0);
        List<String> posts = newest("weibo_posts", "weiboid", post.getString("weiboid"), "text");
        Activity account = account(0, post.getString("weiboid"));
        waitForText(account, posts.get(0));
        ListView rows = ((PullToRefreshListView) account.findViewById(R.id.lv_weibo)).getRefreshableView();
        // Rows follow the newest-first order, so the post's index in that list is its row
        // position.
        rows.getAdapter().getView(posts.indexOf(post.getString("text")), null, rows).performClick();

        Intent open = shadowOf(account).getNextStartedActivity();
        assertEquals(WeiboDetailActivity.class.getName(), open.getComponent().getClassName());
        Activity detail = AppStart.start(open);
        assertEquals(post.getString("text"), ((TextView) detail.findViewById(R.id.weibo_detail_tv)).getText().toString());
        PhotoViewPager pictures = detail.findViewById(R.id.weibo_detail_pager);
        // One pager page for each image of the post.
        assertEquals(post.getJSONArray("images").size(), pictures.getAdapter().getCount());

        // Tapping the detail layout closes the screen.
        detail.findViewById(R.id.weibo_detail_layout).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void swipeBackPastTheFirstPictureClosesThePost() throws Exception {
        ArrayList<String> images = new ArrayList<>();
        images.add(CmsServer.shared().getBaseUrl() + "files/twowei/post-3.png");
        Intent intent = new Intent().putExtra("text", "A post").putStringArrayListExtra("images", images);
        Activity detail = Robolectric.buildActivity(WeiboDetailActivity.class, intent).setup().get();
        PhotoViewPager pictures = detail.findViewById(R.id.weibo_detail_pager);
        // A drag from x 20 to x 300 on the same line, 100 ms apart, is a rightward swipe of 280 px
        // on the only picture.
        long now = SystemClock.uptimeMillis();
        pictures.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 100, 0));
        // The press alone must not close the screen; only the completed swipe does.
        assertFalse(detail.isFinishing());
        pictures.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 300, 100, 0));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void recommendedAccountsOpenOneAccountsList() throws Exception {
        CmsServer.shared();
        Activity accounts = Robolectric.buildActivity(WeiBoNameActivity.class, new Intent().putExtra("type", 0)).setup().get();
        // The account in the second grid cell.
        JSONObject account = store().list("weibo_accounts").getJSONObject(1);
        waitForText(accounts, account.getString("name"));
        assertEquals(accounts.getString(R.string.weibo_title), ((TextView) accounts.findViewById(R.id.title_id)).getText().toString());
        GridView grid = accounts.findViewById(R.id.weibo_name_grid);
        // One grid cell for each seeded Weibo account.
        assertEquals(store().list("weibo_accounts").size(), grid.getAdapter().getCount());
        // The click goes to the cell's image, which is where the grid's listener sits.
        grid.getChildAt(1).findViewById(R.id.lgv_menu_image).performClick();

        Intent one = shadowOf(accounts).getNextStartedActivity();
        assertEquals(WeiboPublicIDActivity.class.getName(), one.getComponent().getClassName());
        // The account list is opened with the account's weiboid as its id.
        assertEquals(account.getString("weiboid"), one.getStringExtra("id"));
        Activity list = AppStart.start(one);
        assertEquals(account.getString("name"), ((TextView) list.findViewById(R.id.title_id)).getText().toString());
        waitForText(list, newest("weibo_posts", "weiboid", account.getString("weiboid"), "text").get(0));
        // The account's list must not hold wb01's newest post.
        assertFalse(texts(list).contains(newest("weibo_posts", "weiboid", "wb01", "text").get(0)));
    }

    @Test
    public void weChatAccountsListTheWeChatAccounts() throws Exception {
        CmsServer.shared();
        Activity accounts = Robolectric.buildActivity(WeiBoNameActivity.class, new Intent().putExtra("type", 1)).setup().get();
        waitForText(accounts, store().list("wechat_accounts").getJSONObject(0).getString("name"));
        assertEquals(accounts.getString(R.string.wechat_title),
                ((TextView) accounts.findViewById(R.id.title_id)).getText().toString());
        // The WeChat account list must not show Weibo account names.
        assertFalse(texts(accounts).contains(store().list("weibo_accounts").getJSONObject(0).getString("name")));
    }
}
