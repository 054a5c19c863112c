/*
 * Drives DetailLiveActivity through Robolectric against the shared CmsServer and reads the
 * LiveAdapter behind its post list. open() starts the room the way a news list item of app id 11
 * does, and started() builds the activity from that intent and waits for posts to arrive. The
 * first test inserts a post into the server's live_posts store and checks that polling does not
 * fetch it while the news tab is selected. It then pages the news list and returns to the posts
 * tab, where the post appears. The second test sets a logged-in member, likes a post and reopens
 * the room to see the like restored, and tearDown removes any row addPost inserted.
 */
package com.drabetro.cloud.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.drabetro.cloud.adapters.LiveAdapter;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.wondertek.cj_yun.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import stubs.server.CmsServer;

/**
 * A live room opened from a news list (app id 11): its posts and pinned post, its news, a poll
 * that brings a post the server received while the posts show (and none while the news tab
 * shows), and a like that is kept for the member.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailLiveActivityTest {

    private CmsServer server;
    /**
     * The row inserted by addPost, kept so tearDown can take it out of the store again; it stays
     * null when a test inserts nothing.
     */
    private JSONObject addedPost;

    @Before
    public void setUp() throws Exception {
        server = CmsServer.shared();
    }

    @After
    public void tearDown() {
        // CmsServer.shared() hands every test the same server, so a row left in live_posts would
        // change the post counts other tests expect.
        if (addedPost != null) {
            server.getStore().list("live_posts").remove(addedPost);
        }
    }

    @Test
    public void listsPostsAndNewsAndPollsWhileShown() {
        DetailLiveActivity activity = open();
        assertEquals("Winter marathon, live", ((TextView) activity.findViewById(R.id.live_title)).getText().toString());
        ListView posts = postList(activity);
        LiveAdapter adapter = TvTestSupport.<LiveAdapter>adapter(posts);
        // A pictures-and-text room: its text and picture posts, newest first, the pinned one above.
        assertEquals(13, adapter.getCount());
        // The top row is publishid 15; the post added later uses 17, so it is expected to take
        // this place.
        assertEquals(15, adapter.getItem(0).getPublishid());
        assertNotNull(adapter.getItem(0).date);
        assertEquals(View.VISIBLE, adapter.getView(0, null, posts).findViewById(R.id.live_post_date).getVisibility());
        // A header above the rows is the only thing checked about the pinned post.
        assertTrue(posts.getHeaderViewsCount() > 0);
        ListView news = ((PullToRefreshListView) activity.findViewById(R.id.newslistview)).getRefreshableView();
        // The news tab's list is also loaded when the room opens, with 15 rows on its first page.
        assertEquals(15, TvTestSupport.adapter(news).getCount());

        // On the news tab the posts are not polled.
        addPost(16 + 1, "The leaders pass the bridge.");
        // The tab is switched before pollOnce, so the poll interval passes while the news tab
        // shows; the unchanged count of 13 proves the inserted post was not fetched.
        activity.findViewById(R.id.live_tab_news).performClick();
        pollOnce();
        assertEquals(13, adapter.getCount());
        // The news shown first are page 1, so one scroll to their end brings page 2.
        news.setSelection(news.getAdapter().getCount() - 1);
        // populateItems lays out the rows for the new selection so the scroll listener sees the
        // last item; the idle scroll state then loads the next page, 15 rows plus 7 making 22.
        shadowOf(news).populateItems();
        ((PullToRefreshListView) activity.findViewById(R.id.newslistview)).onScrollStateChanged(news,
                AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppStart.waitFor(() -> TvTestSupport.adapter(news).getCount() == 22);

        // Back on the posts, the new one comes first.
        activity.findViewById(R.id.live_tab_live).performClick();
        // Going back to the posts fetches the pending post, taking the list from 13 to 14.
        AppStart.waitFor(() -> adapter.getCount() == 14);
        assertEquals(17, adapter.getItem(0).getPublishid());
        assertEquals("The leaders pass the bridge.", adapter.getItem(0).getText());
    }

    @Test
    public void keepsALikeForTheMember() {
        AccountEntity member = new AccountEntity();
        member.setMemberid("m-live-1");
        // The member is set before open() so the room reads and saves likes under this member id;
        // the finally block clears it so later tests run logged out.
        AccountUtils.setAccountEntity(RuntimeEnvironment.getApplication(), member);
        try {
            DetailLiveActivity activity = open();
            ListView posts = postList(activity);
            LiveAdapter adapter = TvTestSupport.<LiveAdapter>adapter(posts);
            // Row 1 is liked and row 2 is checked afterwards, which shows that only the liked post
            // keeps its state.
            int likes = adapter.getItem(1).getLikes();
            View row = adapter.getView(1, null, posts);
            TextView like = (TextView) row.findViewById(R.id.live_post_like);
            assertFalse(like.isSelected());
            like.performClick();
            assertTrue(like.isSelected());
            // The label is a heart and the count, raised by one at once on the tapped row.
            assertEquals("♥ " + (likes + 1), like.getText().toString());
            // Reopening is only meaningful once the like is saved locally; the key waited for
            // contains the site id, member id and content id used in this test.
            AppStart.waitFor(() -> AppUtil.loadDataFromLocate(RuntimeEnvironment.getApplication(),
                    "all_media_live_10033_m-live-1_5301_301") != null);

            // A second activity has to read the saved like back; the wait is needed because the
            // row's like state may show after the posts do.
            DetailLiveActivity again = open();
            ListView postsAgain = postList(again);
            LiveAdapter adapterAgain = TvTestSupport.<LiveAdapter>adapter(postsAgain);
            AppStart.waitFor(() -> adapterAgain.getView(1, null, postsAgain).findViewById(R.id.live_post_like).isSelected());
            assertFalse(adapterAgain.getView(2, null, postsAgain).findViewById(R.id.live_post_like).isSelected());
        } finally {
            AccountUtils.setAccountEntity(RuntimeEnvironment.getApplication(), null);
        }
    }

    /** Opens the room of the marathon as a news list opens an item of app id 11. */
    private static DetailLiveActivity open() {
        // A bare activity is the caller, so its shadow can capture the intent that
        // startNewsDetailActivity sends.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        NewItem item = new NewItem();
        item.setContentid("5301");
        item.setSiteid("10033");
        item.setTitle("Winter marathon, live");
        item.setAppid(11);
        NewsItemEntity entity = new NewsItemEntity();
        entity.setLists(new ArrayList<>(Collections.singletonList(item)));
        entity.setPosition(0);
        Bundle extras = new Bundle();
        extras.putSerializable("entity", entity);
        // App id 11 is passed both as the argument and on the item; the assertion below checks
        // that it routes to DetailLiveActivity.
        ActivityUtils.startNewsDetailActivity(list, 11, new Intent(), extras, item, true);
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(DetailLiveActivity.class.getName(), started.getComponent().getClassName());
        return started(started);
    }

    /** The room's screen started with intent, once its posts show. */
    private static DetailLiveActivity started(Intent intent) {
        // setup() runs create, start and resume; the wait then covers the posts arriving from the
        // server on the main looper.
        DetailLiveActivity activity = Robolectric.buildActivity(DetailLiveActivity.class, intent).setup().get();
        AppStart.waitFor(() -> activity.findViewById(R.id.live_listview) != null
                && TvTestSupport.<LiveAdapter>adapter(postList(activity)).getCount() > 0);
        return activity;
    }

    private void addPost(int publishId, String text) {
        // The true argument makes fastjson keep the fields in insertion order.
        addedPost = new JSONObject(true);
        addedPost.put("liveid", 301);
        addedPost.put("publishid", publishId);
        // published_ts is seconds since the epoch, stored as a string.
        addedPost.put("published_ts", String.valueOf(System.currentTimeMillis() / 1000));
        addedPost.put("text", text);
        addedPost.put("kind", "text");
        addedPost.put("author", "Sports desk");
        addedPost.put("staticed", 0);
        addedPost.put("likes", 0);
        server.getStore().insert("live_posts", addedPost);
    }

    /** Lets the 10 s between polls pass and any answer come in. */
    private static void pollOnce() {
        // idleFor moves the main looper's clock past the 10 s interval so a scheduled poll runs;
        // the real-time wait of about one second that follows lets any server answer arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        long end = System.currentTimeMillis() + 1000;
        AppStart.waitFor(() -> System.currentTimeMillis() > end);
    }

    private static ListView postList(Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.live_listview)).getRefreshableView();
    }
}
