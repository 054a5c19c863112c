/*
 * Robolectric tests that boot the app from the launcher, follow the splash into the home activity
 * and open news channels by their pager title, then check what each channel shows against the stub
 * server's data. home() must run first in every test: it sets homeController, and later steps read
 * its news tab, pause and resume it, or start activities from it. The location comes from system
 * properties set before each test and cleared after, together with the saved "name" city key, so
 * no test inherits another's place or chosen city. Most waits poll a condition through
 * AppStart.waitFor rather than stepping the looper by hand.
 */
package com.drabetro.cloud.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cmstopcloud.librarys.utils.XmlUtils;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.entities.IndividuationListEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.fragments.NewsContainers;
import com.drabetro.cloud.listener.LoginType;
import com.drabetro.cloud.views.TvExoplayerView;
import com.wondertek.cj_yun.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.server.CmsServer;

/**
 * The news channels beside the plain lists, each opened from the home's news tab against the stub
 * server: local news with its city and weather, the city list, the specials.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class ChannelsTest {

    /**
     * Set by each home() call and null before it; tests pause and resume it to make the home's
     * channels run their resume reloads.
     */
    private ActivityController<? extends Activity> homeController;

    @Before
    public void placeTheDeviceInRiverton() {
        // The tests expect the area name "Riverton" and a longitude extra of "112.24", matching
        // the properties set here.
        System.setProperty("location.latitude", "30.33");
        System.setProperty("location.longitude", "112.24");
        System.setProperty("location.city", "Riverton");
        // Fine location is granted so the local channel is not stopped by a permission check
        // before it can resolve its city.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void clearPlaceAndCity() {
        // "name" is the city saved by the city list or by chosenCityLoadsItsSecondPageNext; left
        // in place it would make the next test start on a chosen city instead of the located one.
        XmlUtils.getInstance(RuntimeEnvironment.getApplication()).removeKey("name");
        System.clearProperty("location.latitude");
        System.clearProperty("location.longitude");
        System.clearProperty("location.city");
    }

    /** The home reached from the launcher, its controller kept for pausing and resuming. */
    @SuppressWarnings("unchecked")
    private Activity home() throws Exception {
        Activity splash = AppStart.launch();
        // A one-element array, because the lambda cannot assign a local variable but can store
        // into an array slot.
        Intent[] next = new Intent[1];
        AppStart.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        // The splash's intent names its target only as a class name, so the class is loaded
        // reflectively; a non-Activity class fails here with a ClassCastException.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
        // Built with the splash's own intent so any extras it set reach the home, and setup() runs
        // it through create, start and resume.
        homeController = Robolectric.buildActivity(type, next[0]).setup();
        Activity home = homeController.get();
        // The news tab is added asynchronously; waiting for both the fragment and its view keeps
        // openChannel from finding no pager.
        AppStart.waitFor(() -> newsTab(home) != null && newsTab(home).getView() != null);
        return home;
    }

    private static NewsContainers newsTab(Activity home) {
        // The news tab is the support fragment tagged "1"; this returns null until it is added,
        // which home() waits out.
        return (NewsContainers) ((android.support.v4.app.FragmentActivity) home).getSupportFragmentManager()
                .findFragmentByTag("1");
    }

    /** Shows the news tab's channel of that name and answers its page once it has a view. */
    private static BaseFragment openChannel(Activity home, String name) {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) home
                .findViewById(R.id.card_news_container_slideViewPager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // getPageTitle gives a CharSequence, so contentEquals compares its characters rather
            // than its identity.
            if (name.contentEquals(pager.getAdapter().getPageTitle(i))) {
                // false turns off smooth scrolling, so the page switch happens at once instead of
                // through an animation.
                pager.setCurrentItem(i, false);
                BaseFragment[] page = new BaseFragment[1];
                // The current page and its view appear only after the pager's adapter attaches the
                // fragment, so both are polled.
                AppStart.waitFor(() -> (page[0] = newsTab(home).getCurrentPage()) != null && page[0].getView() != null);
                return page[0];
            }
        }
        // Reached only when no page title matches the name, which fails the test.
        throw new AssertionError("no channel " + name);
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the view is not a TextView, or NullPointerException if root
        // has no view with that id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Rows of the list's adapter (headers and footers left out) as their titles, where they have one. */
    private static int rows(ListView list) {
        // A list with headers or footers wraps its adapter, so its count includes them; for
        // example 23 items with 2 headers and 1 footer leave 20 data rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void localChannelShowsTheLocatedCityWeatherAndASecondPage() throws Exception {
        Activity home = home();
        View local = openChannel(home, "Local").getView();
        AppStart.waitFor(() -> "Riverton".equals(text(local, R.id.areaname)));
        assertEquals("Sunny", text(local, R.id.weather));
        assertEquals("12~21", text(local, R.id.degrees));
        PullToRefreshListView refresh = (PullToRefreshListView) local.findViewById(R.id.newslistview);
        ListView list = refresh.getRefreshableView();
        // The stub's first page holds 20 rows; the second adds 2, which is what the 22 below waits
        // for.
        AppStart.waitFor(() -> rows(list) == 20);
        // A scroll that lands while the channel's own first refresh still runs is dropped, so the
        // reader scrolls again until the second page comes.
        AppStart.waitFor(() -> {
            if (rows(list) == 20) {
                // Selecting the last adapter position, footer included, scrolls the list to its
                // end; populateItems then lays out the children for that position.
                list.setSelection(list.getAdapter().getCount() - 1);
                shadowOf(list).populateItems();
                // An idle scroll state is what the refresh view's paging reacts to, so it is
                // delivered by hand after the scroll.
                refresh.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            }
            return rows(list) == 22;
        });
    }
    @Test
    public void choosingAnotherCityReloadsTheLocalChannelForIt() throws Exception {
        Activity home = home();
        BaseFragment channel = openChannel(home, "Local");
        View local = channel.getView();
        AppStart.waitFor(() -> "Riverton".equals(text(local, R.id.areaname)));
        // The channel drops a reload asked for while its own refresh still runs: wait that out.
        java.lang.reflect.Field loading = channel.getClass().getDeclaredField("loading");
        loading.setAccessible(true);
        AppStart.waitFor(() -> {
            try {
                return !loading.getBoolean(channel);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // The change button starts the city list with the device longitude and the channel's "13"
        // catalog id as string extras.
        local.findViewById(R.id.bton_change).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ChangeLocalCityActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("112.24", intent.getStringExtra("longitue"));
        assertEquals("13", intent.getStringExtra("strCatID"));

        // The city list is started on its own, since the home's started intent is only recorded,
        // not run.
        Activity cities = AppStart.start(intent);
        ListView list = (ListView) cities.findViewById(R.id.city_listview);
        AppStart.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(cities.getString(R.string.local_now_area, "Riverton"), text(cities.getWindow().getDecorView(), R.id.city_now_area));
        // The letter index holds the first letter of each of the three cities, in the same order
        // as the list.
        assertEquals(List.of("H", "L", "R"), AppStart.texts(cities.findViewById(R.id.city_letters)));
        shadowOf(list).populateItems();
        assertEquals(List.of("Hillford", "Lakeside", "Riverton"), AppStart.texts(list));
        // Position 1 is the second city, Lakeside; choosing it finishes the list and stores its
        // name under "name".
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(cities.isFinishing());
        assertEquals("Lakeside", XmlUtils.getInstance(cities).getKeyStringValue("name", ""));

        // Pausing and resuming the home lets the channel pick up the saved city and reload its
        // weather and news for Lakeside: Cloudy and 3 rows.
        homeController.pause().resume();
        AppStart.waitFor(() -> "Lakeside".equals(text(local, R.id.areaname)));
        assertEquals("Cloudy", text(local, R.id.weather));
        ListView news = ((PullToRefreshListView) local.findViewById(R.id.newslistview)).getRefreshableView();
        AppStart.waitFor(() -> rows(news) == 3);
    }

    /** A city's list pages one page at a time: its second page follows the first. */
    @Test
    public void chosenCityLoadsItsSecondPageNext() throws Exception {
        Activity home = home();
        View local = openChannel(home, "Local").getView();
        PullToRefreshListView refresh = (PullToRefreshListView) local.findViewById(R.id.newslistview);
        ListView list = refresh.getRefreshableView();
        AppStart.waitFor(() -> rows(list) == 20);
        // back from the city list with the located city chosen
        XmlUtils.getInstance(home).saveKey("name", "Riverton");
        homeController.pause().resume();
        AppStart.settle(local);
        // After the resume settles the list still holds exactly one page of 20, not the first page
        // added again.
        assertEquals(20, rows(list));
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(list).populateItems();
        refresh.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The scroll then loads page two: 20 plus 2 rows.
        AppStart.waitFor(() -> rows(list) == 22);
    }

    @Test
    public void rowTapWithoutNetworkShowsTheNoNetworkToast() throws Exception {
        Activity home = home();
        View local = openChannel(home, "Local").getView();
        ListView list = ((PullToRefreshListView) local.findViewById(R.id.newslistview)).getRefreshableView();
        AppStart.waitFor(() -> rows(list) == 20);
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(list).populateItems();
        // Adapter positions count headers first, so the header count is the position of the first
        // data row.
        int position = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(position), position, position);
        assertEquals(home.getString(R.string.nonet), ShadowToast.getTextOfLatestToast());
        // The toast replaces navigation: no activity is started by the tap.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    /** The special of the seed's "River bridge" channel: 9 tags, so 7 and "More" in the grid. */
    @Test
    public void specialShowsItsTagsAndArticles() throws Exception {
        Activity home = home();
        View special = openChannel(home, "River bridge").getView();
        ListView list = ((PullToRefreshListView) special.findViewById(R.id.speciallistview)).getRefreshableView();
        AppStart.waitFor(() -> rows(list) > 0);
        List<String> tags = List.of("The decision", "Traffic", "Money", "Environment", "People", "History",
                "Culture", "Sport", "Schools");
        android.widget.GridView grid = (android.widget.GridView) special.findViewById(R.id.news_classify_gv);
        // Nine tags fold into 8 grid cells: the first 7 tags and "More" at index 7.
        assertEquals(8, grid.getAdapter().getCount());
        assertEquals(home.getString(R.string.more), grid.getAdapter().getItem(7));
        shadowOf(grid).populateItems();
        // Tapping "More" expands the grid to all nine tags, which items() then reads back as
        // strings.
        grid.performItemClick(grid.getChildAt(7), 7, 7);
        assertEquals(tags, items(grid));
        // the tag rows and the articles under them, in the special's order
        assertEquals("The decision", ((NewItem) list.getAdapter().getItem(1)).getTitle());
        // Each tag has a heading row in the list; with the special's 15 articles that makes 9 + 15
        // = 24 rows.
        assertEquals(tags.size() + 15, rows(list));
        // a tap on a tag goes to its section of the list
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        int row = list.getSelectedItemPosition();
        // Article rows carry a content id and tag headings do not, so stepping back from the
        // selected row stops on the heading of its section.
        while (((NewItem) list.getAdapter().getItem(row)).getContentid() != null) {
            row--;
        }
        assertEquals("Traffic", ((NewItem) list.getAdapter().getItem(row)).getTitle());
    }

    /** A special whose top is a live stream plays it in the special's player, off Wi-Fi once confirmed. */
    @Test
    public void streamSpecialPlaysItsStreamAtTheTop() throws Exception {
        Activity home = home();
        View special = openChannel(home, "Cleanup live").getView();
        ListView list = ((PullToRefreshListView) special.findViewById(R.id.speciallistview)).getRefreshableView();
        AppStart.waitFor(() -> rows(list) == 4);
        ViewGroup top = (ViewGroup) special.findViewById(R.id.special_pic_top);
        assertEquals(View.VISIBLE, top.getVisibility());
        // The special's player is the first child of the top container.
        TvExoplayerView player = (TvExoplayerView) top.getChildAt(0);
        // Off Wi-Fi the player first shows the ts_wifi dialog and stays stopped; only its positive
        // button starts playback.
        AlertDialog wifi = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.ts_wifi), shadowOf(wifi).getMessage().toString());
        assertFalse(player.isPlaying());
        wifi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.waitFor(player::isPlaying);
        // The category row is hidden in a stream special.
        assertEquals(View.GONE, special.findViewById(R.id.news_categoryll).getVisibility());
    }

    private static final String PERSONAL_TO_ACTIVITY = "com.drabetro.cloud.activities.PersonalToActivity";

    @Test
    public void personalisedFeedListsItsBlocksAndAFollowWithoutSignInAsksForIt() throws Exception {
        Activity home = home();
        View feed = openChannel(home, "For you").getView();
        AppStart.waitFor(() -> AppStart.texts(feed).contains("For you today"));
        assertTrue(AppStart.texts(feed).contains("Council approves new river bridge"));
        ListView list = ((PullToRefreshListView) feed.findViewById(R.id.individuation_pullToRefreshListView))
                .getRefreshableView();
        List<String> blocks = new java.util.ArrayList<>();
        // Collects the title of each row from the end of the headers to the end of the adapter, in
        // list order.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            blocks.add(((IndividuationListEntity) list.getAdapter().getItem(i)).getTitle());
        }
        assertEquals(List.of("For you today", "Accounts to follow", "Handy services", "Culture picks"), blocks);

        // Scrolls to the third block so its service entries are laid out before they are tapped;
        // settle lets that layout run.
        list.setSelection(list.getHeaderViewsCount() + 2);
        AppStart.settle(feed);
        clickText(feed, "City services");
        Intent service = shadowOf(home).getNextStartedActivity();
        assertEquals(PERSONAL_TO_ACTIVITY, service.getComponent().getClassName());
        // A service opened from the feed is passed "false" in its "local" extra.
        assertEquals("false", service.getStringExtra("local"));
        assertEquals("City services", service.getStringExtra("name"));

        // The second block is the accounts block, whose follow button is then looked up.
        list.setSelection(list.getHeaderViewsCount() + 1);
        AppStart.settle(feed);
        View follow = feed.findViewById(R.id.individuation_account_follow);
        // The subscription rows are counted before the tap so the end of the test can check none
        // were added.
        int follows = CmsServer.shared().getStore().find("platform_subscriptions", row -> true).size();
        follow.performClick();
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        // Confirming the dialog leads to the login screen with the PLATFORMMAIN login type rather
        // than a follow.
        ask.findViewById(R.id.alertdialog_certain).performClick();
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals("com.drabetro.cloud.activities.LoginActivity", login.getComponent().getClassName());
        assertEquals(LoginType.PLATFORMMAIN, login.getSerializableExtra("LoginType"));
        assertEquals(View.VISIBLE, follow.getVisibility());
        // An unchanged count and a still-visible button show that no follow was made without
        // signing in.
        assertEquals(follows, CmsServer.shared().getStore().find("platform_subscriptions", row -> true).size());
    }

    @Test
    public void personalChannelGridOpensAServiceAndMoreChangesIt() throws Exception {
        Activity home = home();
        View page = openChannel(home, "My city").getView();
        AppStart.waitFor(() -> AppStart.texts(page).contains("City"));
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.personallistview)).getRefreshableView();
        // Five rows down brings the services grid into view so its entries are laid out.
        list.setSelection(list.getHeaderViewsCount() + 5);
        AppStart.settle(page);
        assertTrue(AppStart.texts(page).containsAll(List.of("City services", "Water and power bills", "Report a problem")));
        clickText(page, "City services");
        Intent service = shadowOf(home).getNextStartedActivity();
        assertEquals(PERSONAL_TO_ACTIVITY, service.getComponent().getClassName());
        assertEquals("false", service.getStringExtra("local"));

        clickText(page, home.getString(R.string.personal_more));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(PersonalMoreActivity.class.getName(), intent.getComponent().getClassName());
        // The more screen receives the grid's counts as int extras (16, 20 and 2) and the
        // channel's "15" catalog id.
        assertEquals(16, intent.getIntExtra("size", 0));
        assertEquals(20, intent.getIntExtra("totallist", 0));
        assertEquals(2, intent.getIntExtra("remomodsize", 0));
        assertEquals("15", intent.getStringExtra("strCatID"));
        Activity more = AppStart.start(intent);
        View moreView = more.getWindow().getDecorView();
        assertTrue(AppStart.texts(more.findViewById(R.id.personal_more_others)).contains("Permits"));
        clickText(more.findViewById(R.id.personal_more_others), "Permits");
        // Tapping an extra service while the shown set is full only brings up the
        // personal_more_full toast.
        assertEquals(more.getString(R.string.personal_more_full), ShadowToast.getTextOfLatestToast());
        // Tapping a shown service moves it into the others section on the more screen.
        clickText(more.findViewById(R.id.personal_more_shown), "Report a problem");
        AppStart.settle(moreView);
        assertTrue(AppStart.texts(more.findViewById(R.id.personal_more_others)).contains("Report a problem"));
        // The channel's grid updates on its own, dropping "Report a problem" and showing "Ask a
        // department" in its place.
        AppStart.waitFor(() -> !AppStart.texts(page).contains("Report a problem"));
        AppStart.settle(page);
        assertFalse(AppStart.texts(page).contains("Report a problem"));
        assertTrue(AppStart.texts(page).contains("Ask a department"));
    }

    /** Taps the innermost shown view under root that shows text. */
    private static void clickText(View root, String text) {
        // Descends into the first shown child whose text includes the target, so among matching
        // siblings the earliest wins and the deepest match is reached.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View child = ((ViewGroup) root).getChildAt(i);
                if (child.isShown() && AppStart.texts(child).contains(text)) {
                    clickText(child, text);
                    return;
                }
            }
        }
        // The matching view is often a label inside a clickable row, so the walk climbs parents
        // until one takes clicks.
        while (!root.isClickable()) {
            root = (View) root.getParent();
        }
        root.performClick();
    }

    private static List<String> items(android.widget.AdapterView<?> view) {
        List<String> items = new java.util.ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            // String.valueOf turns a null item into "null" instead of throwing, and items keep the
            // adapter's order.
            items.add(String.valueOf(view.getAdapter().getItem(i)));
        }
        return items;
    }
}
