/*
 * Launches the app from its launcher screen to HomeAppTabActivity through AppStart in the phone
 * configuration, and checks the home against the CmsServer store. homeWithNews waits until the
 * first seeded title of channel 11 shows, which is where most tests start. culture switches the
 * news pager to its second page and returns that page's pull-to-refresh list from the fragment
 * tagged "1". The tests cover the tab names and switching tabs, tapping a news row, a read row's
 * colour after a redraw and a refresh, the pull header after a first load, the share panel, the
 * back key's double-press exit, and a failed start followed by a retry. Helper methods find lists
 * and texts by walking the view tree.
 */
package com.drabetro.cloud.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.drabetro.cloud.database.DatabaseOperator;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.fragments.BrokeTabFragment;
import com.drabetro.cloud.fragments.LinkFragment;
import com.drabetro.cloud.fragments.NewsContainers;
import com.wondertek.cj_yun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.ApiException;
import stubs.server.CmsServer;
import stubs.server.HomeArea;

/**
 * The start from the launcher to the home against the stub server, and the home's tabs, news rows
 * and back key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class HomeStartTest {

    /** The news titles of a channel in the stub server's store, in their order. */
    private static List<String> seedTitles(String menuId) throws Exception {
        List<String> titles = new ArrayList<>();
        // Titles are taken from the news rows whose menuid matches; the tests treat the first one
        // as the top row of channel 11.
        for (JSONObject row : CmsServer.shared().getStore().find("news", row -> menuId.equals(row.getString("menuid")))) {
            titles.add(row.getString("title"));
        }
        return titles;
    }

    /** The home reached from the launcher, once the first channel's news show. */
    private static Activity homeWithNews() throws Exception {
        Activity home = AppStart.launchToHome();
        String firstTitle = seedTitles("11").get(0);
        // Searches the whole window, so the home has loaded rows before each test goes on.
        AppStart.waitFor(() -> AppStart.texts(home.getWindow().getDecorView()).contains(firstTitle));
        return home;
    }

    @Test
    public void startReachesHomeWithMenusAsTabsAndFirstChannelNews() throws Exception {
        Activity home = homeWithNews();
        assertTrue(home instanceof HomeAppTabActivity);
        List<String> tabs = AppStart.texts(home.findViewById(R.id.hometab_itemgroup));
        // The bottom bar shows the five menu names in this order.
        assertEquals(List.of("News", "Tips", "Ask", "Services", "Me"), tabs);
        List<String> texts = AppStart.texts(home.findViewById(R.id.hometab_content));
        assertTrue(texts.containsAll(List.of("Headlines", "Culture")));
        // The first two seeded titles of channel 11 have to be in the content area.
        assertTrue(texts.containsAll(seedTitles("11").subList(0, 2)));
    }

    @Test
    public void tapOnAnotherTabShowsThatTab() throws Exception {
        Activity home = homeWithNews();
        clickText(home.findViewById(R.id.hometab_itemgroup), "Services");
        AppStart.waitFor(() -> true);
        // The home keeps each tab's fragment under its menu id; "Services" is menu 4, a link menu.
        LinkFragment page = (LinkFragment) ((HomeAppTabActivity) home).getSupportFragmentManager().findFragmentByTag("4");
        // The page is visible, the header shows the tab's name, and channel 11's first title is no
        // longer on screen.
        assertTrue(page.isVisible());
        assertEquals("Services", ((TextView) home.findViewById(R.id.header_title)).getText().toString());
        assertFalse(AppStart.texts(home.findViewById(R.id.hometab_content)).contains(seedTitles("11").get(0)));
    }

    @Test
    public void appMenuTabShowsItsModule() throws Exception {
        Activity home = homeWithNews();
        clickText(home.findViewById(R.id.hometab_itemgroup), "Tips");
        // "Tips" is menu 2, an app menu without channels: its tab is the tips module itself.
        AppStart.waitFor(() -> {
            // The lookup happens inside the wait because the container exists only after the tab
            // has been shown.
            NewsContainers tab = (NewsContainers) ((HomeAppTabActivity) home).getSupportFragmentManager().findFragmentByTag("2");
            return tab != null && tab.getCurrentPage() instanceof BrokeTabFragment;
        });
        List<String> tips = new ArrayList<>();
        // Only tips with status 2, 3 or 4 are gathered; the wait passes once any of their titles
        // shows.
        for (JSONObject row : CmsServer.shared().getStore().find("broke_tips",
                row -> List.of("2", "3", "4").contains(row.getString("status")))) {
            tips.add(row.getString("title"));
        }
        AppStart.waitFor(() -> AppStart.texts(home.findViewById(R.id.hometab_content)).stream().anyMatch(tips::contains));
    }

    @Test
    public void tapOnNewsRowAsksForTheDetailScreen() throws Exception {
        Activity home = homeWithNews();
        ListView list = findNewsList(home.findViewById(R.id.hometab_content));
        // The first data row follows the header views; getChildAt needs an index among the visible
        // children, so the first visible position is subtracted.
        int position = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailNewsActivity.class.getName(), detail.getComponent().getClassName());
        NewsItemEntity entity = (NewsItemEntity) detail.getSerializableExtra("entity");
        // The intent carries the whole list plus a position, and the entry at that position has
        // channel 11's first seeded title.
        assertEquals(seedTitles("11").get(0), entity.getLists().get(entity.getPosition()).getTitle());
    }

    /** A read row of the Culture channel keeps its read colour when it is drawn again and after a refresh. */
    @Test
    public void readRowStaysGreyWhenDrawnAgainAndAfterARefresh() throws Exception {
        Activity home = homeWithNews();
        PullToRefreshListView refresh = culture(home);
        ListView list = refresh.getRefreshableView();
        // The wait ensures the rows used below, at position and position + 1, exist.
        AppStart.waitFor(() -> list.getAdapter().getCount() > 3);
        int position = list.getHeaderViewsCount() + 1;
        // populateItems lays out the rows so getChildAt can return the one that is clicked.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
        // color_8c8c8c is the read title colour and color_262626 the unread one, as the asserts
        // below check.
        int read = home.getResources().getColor(R.color.color_8c8c8c);
        assertEquals(read, titleColour(list, position));
        // Starts a refresh; the wait ends once the refreshing label is gone.
        refresh.doPullRefreshing(false, 0);
        AppStart.waitFor(() -> !AppStart.texts(refresh).contains(home.getString(R.string.pull_refresh_refreshing)));
        assertEquals(read, titleColour(list, position));
        // The next row was never tapped, so it keeps the unread colour.
        assertEquals(home.getResources().getColor(R.color.color_262626), titleColour(list, position + 1));
    }

    /**
     * Culture tapped while its first cache read runs, as on a phone where that read outlasts the
     * 50 ms before the page's own refresh: its rows show and its header closes.
     */
    @Test
    public void channelTappedDuringItsFirstLoadShowsItsRows() throws Exception {
        Activity splash = AppStart.launch();
        Intent[] next = new Intent[1];
        // The intent the launcher screen starts next is stored in an array element from inside the
        // lambda.
        AppStart.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        Activity home;
        PullToRefreshListView refresh;
        // While this block holds the DatabaseOperator instance's monitor, any code synchronized on
        // the same instance has to wait; meanwhile 100 ms of looper time passes, more than the 50
        // ms before the page's own refresh.
        synchronized (DatabaseOperator.getInstance(splash)) {
            home = AppStart.start(next[0]);
            refresh = culture(home);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        ListView list = refresh.getRefreshableView();
        AppStart.waitFor(() -> list.getAdapter().getCount() > 2);
        AppStart.settle(list);
        // The refreshing label must be gone from the list once the rows show.
        assertFalse(AppStart.texts(refresh).contains(home.getString(R.string.pull_refresh_refreshing)));
    }

    /** Culture's first refresh ends before its header has opened: the rows show and the header is closed. */
    @Test
    public void channelLoadedLeavesThePullHeaderClosed() throws Exception {
        PullToRefreshListView refresh = culture(homeWithNews());
        ListView list = refresh.getRefreshableView();
        AppStart.waitFor(() -> list.getAdapter().getCount() > 2);
        AppStart.settle(list);
        // The test reads a scrollY of 0 on the pull view as its header being closed.
        assertEquals(0, refresh.getScrollY());
    }

    /** Shows the Culture channel and answers its list. */
    private static PullToRefreshListView culture(Activity home) {
        ((android.support.v4.view.ViewPager) home.findViewById(R.id.card_news_container_slideViewPager)).setCurrentItem(1, false);
        // getCurrentPage returns the page shown after the pager switch above, and the list is
        // found in that page's view.
        NewsContainers news = (NewsContainers) ((HomeAppTabActivity) home).getSupportFragmentManager().findFragmentByTag("1");
        return (PullToRefreshListView) news.getCurrentPage().getView().findViewById(R.id.newslistview);
    }

    /** The title colour of the list's row at position, drawn anew as when it scrolls back into view. */
    private static int titleColour(ListView list, int position) {
        // A null convertView forces a newly inflated row, so the colour comes from the adapter's
        // state and not from a reused view.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.news_item_title)).getCurrentTextColor();
    }

    /** Invite friends: the share panel's platforms, the share service's answer, the app's icon as the image. */
    @Test
    public void inviteFriendsSharesThroughThePickedPlatformWithTheAppIcon() throws Exception {
        Activity home = homeWithNews();
        // Taps the invite entry by its text among the direct children of the content view.
        clickText(home.findViewById(android.R.id.content), home.getString(R.string.invite_friends));
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        List<String> platforms = new ArrayList<>();
        for (int i = 0; i < panel.getListView().getAdapter().getCount(); i++) {
            platforms.add(panel.getListView().getAdapter().getItem(i).toString());
        }
        assertEquals(List.of("WeChat", "WeChat Moments", "QQ", "QZone", "Sina Weibo"), platforms);
        // Item 4 is Sina Weibo; the share is expected to end with the canceled toast.
        shadowOf(panel).clickOnItem(4);
        AppStart.waitFor(() -> home.getString(R.string.share_canceled).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.ic_launcher, home.getApplicationInfo().icon);
        // The icon is written to the files directory under a name holding its resource id, and the
        // file must decode as a bitmap.
        File image = new File(home.getFilesDir(), "share_image_" + R.drawable.ic_launcher + ".png");
        assertNotNull(BitmapFactory.decodeFile(image.getPath()));
    }

    @Test
    public void backOnceShowsExitToastTwiceWithinASecondFinishes() throws Exception {
        Activity home = homeWithNews();
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first press only shows a toast of the exit prompt followed by the app name.
        assertEquals(home.getString(R.string.exit_app_press) + home.getString(R.string.app_name),
                ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // A second press right after the first finishes the home.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    /** The server fails the start data (as a server that is down does): toast, then a retry. */
    @Test
    public void startWithServerDownShowsFailureAndRetries() throws Exception {
        CmsServer server = CmsServer.shared();
        // Every app/start request throws, so the launcher screen gets a failure.
        server.route("app/start", request -> {
            throw new ApiException("server down");
        });
        Activity splash;
        try {
            splash = AppStart.launch();
            AppStart.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            // HomeAppTabArea's routes are registered again in the finally block, so this happens
            // even when the wait times out, and before the retry below.
            new HomeArea().register(server);
        }
        assertEquals(splash.getString(R.string.splash_load_fail), ShadowToast.getTextOfLatestToast());
        // No home is started after the failure.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Tapping the loading view sends the start request again.
        splash.findViewById(R.id.splash_loadingview).performClick();
        Intent[] home = new Intent[1];
        AppStart.waitFor(() -> (home[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(HomeAppTabActivity.class.getName(), home[0].getComponent().getClassName());
    }

    /** The first list on screen under view. */
    private static ListView findNewsList(View view) {
        // isShown skips lists that are hidden, such as those on tabs not showing.
        if (view instanceof ListView && view.isShown()) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findNewsList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the child of group that shows text. */
    private static void clickText(ViewGroup group, String text) {
        // Only the direct children are tried, each matched by any text in its subtree, and the
        // first match is clicked.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (AppStart.texts(group.getChildAt(i)).contains(text)) {
                group.getChildAt(i).performClick();
                return;
            }
        }
        // Fails the test when no child shows the text.
        throw new AssertionError("no " + text);
    }
}
