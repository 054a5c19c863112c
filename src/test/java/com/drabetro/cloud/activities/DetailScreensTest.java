/*
 * Opens detail screens the way the app's own code does and checks what they show against rows of
 * the shared CmsServer store. openFromNewsList hosts a NewsItemFragment for channel 11, waits for
 * the wanted row and taps it, returning the intent the tap starts; start then builds that activity
 * with Robolectric. keepStartData runs before each test and parses the server's start object into
 * AppData. waitFor pumps the main looper in small real-time steps, which the server's answers need
 * to come in. The tests cover an article marked read, previous and next, a gallery with comments
 * and preview, audio played through AudioPlayerService, and a failed load followed by a retry.
 */
package com.drabetro.cloud.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppData;
import com.drabetro.cloud.database.NewsReadedUtils;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.entities.SplashStartEntity;
import com.drabetro.cloud.fragments.NewsItemFragment;
import com.drabetro.cloud.interact.DetailPicPreviewActivity;
import com.drabetro.cloud.service.AudioPlayerService;
import com.wondertek.cj_yun.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.CmsServer;

/**
 * The detail screens as the news list opens them, against the stub server's seed: an article, a
 * gallery and an audio item, and previous and next through the list.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

    @Before
    public void startServer() throws Exception {
        keepStartData();
    }

    /** The start data of the stub server, kept as the launcher keeps it. */
    static void keepStartData() throws Exception {
        // The stored start object holds a {base} placeholder, which is replaced with the running
        // server's base URL before the JSON is parsed into a SplashStartEntity and kept in
        // AppData.
        String start = CmsServer.shared().getStore().object("start").toJSONString()
                .replace("{base}", CmsServer.shared().getBaseUrl());
        AppData.getInstance().setSplashStartEntity(RuntimeEnvironment.getApplication(),
                JSON.parseObject(start, SplashStartEntity.class));
    }

    /**
     * Runs the main looper, its clock going on with the real one, until the condition holds; the
     * server's answers arrive on it.
     */
    static void waitFor(BooleanSupplier condition) {
        // The deadline is ten seconds of real time; past it the test fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each pass moves the looper's clock 10 ms and then sleeps 10 ms, so looper time keeps
            // pace with wall time and answers posted from other threads get time to arrive before
            // the next check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being ignored.
                throw new AssertionError(e);
            }
        }
    }

    static JSONObject seedRow(String contentId) throws Exception {
        // Returns the first news row whose contentid matches; the gallery test changes a field of
        // this row and restores it afterwards.
        return CmsServer.shared().getStore().first("news", "contentid", contentId);
    }

    /** The intent the news list of channel 11 starts when its row of contentId is tapped. */
    static Intent openFromNewsList(String contentId) {
        // Menu 11 on site 10033 is the channel whose list is loaded; the fragment gets it through
        // its "entity" argument.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MenuChildEntity menu = new MenuChildEntity();
        menu.setMenuid(11);
        menu.setSiteid(10033);
        Bundle args = new Bundle();
        args.putSerializable("entity", menu);
        NewsItemFragment fragment = new NewsItemFragment();
        fragment.setArguments(args);
        // commitNow attaches the fragment at once, so its views exist for the find below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView list = find(host.getWindow().getDecorView(), ListView.class);
        // A one-element array lets the lambda record the row it found, since locals captured by a
        // lambda must be effectively final.
        int[] row = {-1};
        waitFor(() -> {
            // Each position's item is checked for type and content id, so header rows or other
            // items at the top need no fixed offset.
            for (int i = 0; i < list.getCount(); i++) {
                Object item = list.getItemAtPosition(i);
                if (item instanceof NewItem && contentId.equals(((NewItem) item).getContentid())) {
                    row[0] = i;
                    return true;
                }
            }
            return false;
        });
        // The click passes a null view and uses the row index as both position and id; the list's
        // listener then starts the detail screen.
        list.performItemClick(null, row[0], row[0]);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /**
     * Depth-first search that can match the root itself and returns the first view of the type, or
     * null when the tree has none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensAnArticleFromTheNewsListAndMarksItRead() throws Exception {
        Intent intent = openFromNewsList("5001");
        assertEquals(DetailNewsActivity.class.getName(), intent.getComponent().getClassName());
        DetailNewsActivity article = start(DetailNewsActivity.class, intent);
        JSONObject seed = seedRow("5001");
        // The title and body are read only after the web view has been given its HTML, which
        // happens once the server answers.
        waitFor(() -> shadowOf((android.webkit.WebView) article.findViewById(R.id.detail_news_webview))
                .getLastLoadDataWithBaseURL() != null);
        assertEquals(seed.getString("title"), text(article, R.id.detail_news_title));
        String page = shadowOf((android.webkit.WebView) article.findViewById(R.id.detail_news_webview))
                .getLastLoadDataWithBaseURL().data;
        // The HTML passed to loadDataWithBaseURL has to contain the article body text from the
        // seed.
        assertTrue(page.contains("The city council voted 31 to 4"));
        // Opening the article is expected to record content id 5001 as read.
        assertTrue(NewsReadedUtils.isReaded(RuntimeEnvironment.getApplication(), "5001"));
    }

    @Test
    public void previousAndNextGoThroughTheList() throws Exception {
        List<NewItem> list = new ArrayList<>();
        list.add(ArticleActionsTest.item("5001"));
        list.add(ArticleActionsTest.item("5005"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens position 0 of a two-item list; as asserted below, 5005 opens as a gallery.
        ActivityUtils.startNewsDetailActivity(host, 0, list);
        DetailNewsActivity first = start(DetailNewsActivity.class, shadowOf(host).getNextStartedActivity());

        // On the first item, "previous" only shows the detail_first toast and starts nothing.
        first.findViewById(R.id.newsdetail_bottom_more_last).performClick();
        assertEquals(first.getString(R.string.detail_first), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(first).getNextStartedActivity());

        // "Next" starts the screen for position 1 and finishes this one, so the screens replace
        // each other instead of stacking.
        first.findViewById(R.id.newsdetail_bottom_more_next).performClick();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(DetailPicItemActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, ((NewsItemEntity) next.getSerializableExtra("entity")).getPosition());
        assertTrue(first.isFinishing());
    }

    @Test
    public void opensAGalleryWithItsPhotosAndCommentCount() throws Exception {
        Intent intent = openFromNewsList("5005");
        assertEquals(DetailPicItemActivity.class.getName(), intent.getComponent().getClassName());
        JSONObject row = seedRow("5005");
        // The seeded count is saved and 4 is written in before the screen loads; the finally block
        // restores it so other tests see the seed.
        int comments = row.getIntValue("comments");
        row.put("comments", 4);
        // An array holds the activity so that both the lambda and the code after the try can reach
        // it.
        DetailPicItemActivity[] opened = new DetailPicItemActivity[1];
        try {
            opened[0] = start(DetailPicItemActivity.class, intent);
            // The index reads current / total, here the first of 3 photos.
            waitFor(() -> "1 / 3".equals(text(opened[0], R.id.detail_pic_index)));
        } finally {
            row.put("comments", comments);
        }
        DetailPicItemActivity gallery = opened[0];
        assertEquals("Volunteers gather at the harbour gate at dawn.", text(gallery, R.id.detail_pic_description));
        ((ViewPager) gallery.findViewById(R.id.detail_pic_pager)).setCurrentItem(2);
        // setCurrentItem(2) is zero-based, so the third photo shows as 3 / 3.
        assertEquals("3 / 3", text(gallery, R.id.detail_pic_index));
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.newsdetail_bottom_four).getVisibility());
        // The bar shows the 4 written into the row, which proves the count came from the server's
        // answer.
        assertEquals("4", text(gallery, R.id.fourmode_comments));
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.fourmode_comments).getVisibility());

        // The bar's comments open the comment list of the item, once for a quick second tap.
        gallery.findViewById(R.id.fourmode_comments_click).performClick();
        // The second tap comes right after the first; the assertNull below shows that only one
        // comment screen is started.
        gallery.findViewById(R.id.fourmode_comments_click).performClick();
        Intent comments4 = shadowOf(gallery).getNextStartedActivity();
        assertEquals(CommentFloorListActivity.class.getName(), comments4.getComponent().getClassName());
        assertEquals("5005", comments4.getStringExtra("topicSourceId"));
        // The comment list is started with the item's content id and app id 2.
        assertEquals(2, comments4.getIntExtra("app_id", 0));
        assertNull(shadowOf(gallery).getNextStartedActivity());

        // A tap shows the photos full screen from the one shown.
        gallery.onClick(null);
        // onClick(null) opens the full-screen preview at the shown page, index 2.
        Intent preview = shadowOf(gallery).getNextStartedActivity();
        assertEquals(2, preview.getIntExtra("index", -1));
        Activity photos = start(DetailPicPreviewActivity.class, preview);
        // The preview shows the same position, 3 / 3.
        assertEquals("3 / 3", text(photos, R.id.pic_preview_indicator));
    }

    @Test
    public void opensAnAudioItemThatPlaysThroughTheAudioService() throws Exception {
        // Each MediaPlayer created is collected so the test can reach the one the service uses.
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Every data source is given a 60000 ms duration and a 100 ms preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 100));
        Intent intent = openFromNewsList("5008");
        assertEquals(DetailNewsAudioActivity.class.getName(), intent.getComponent().getClassName());
        DetailNewsAudioActivity audio = start(DetailNewsAudioActivity.class, intent);
        // The screen starts the audio service, which the host then creates.
        Intent started = shadowOf(audio).getNextStartedService();
        assertEquals(AudioPlayerService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run a started service by itself, so the test builds it from the
        // captured intent and delivers one start command; destroy in the finally block tears it
        // down.
        ServiceController<AudioPlayerService> service = Robolectric.buildService(AudioPlayerService.class, started)
                .create().startCommand(0, 1);
        try {
            // The name text showing the seeded title means the item has loaded.
            waitFor(() -> seedTitle("5008").equals(text(audio, R.id.detail_audio_name)));
            audio.findViewById(R.id.detail_audio_play).performClick();
            // 200 ms of looper time covers the 100 ms preparation delay, after which playback has
            // begun.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            MediaPlayer player = players.get(0);
            assertTrue(player.isPlaying());
            // The player's source is the audio file's URL under the server's base URL.
            assertEquals(DataSource.toDataSource(CmsServer.shared().getBaseUrl() + "files/audio-5008.wav"),
                    shadowOf(player).getDataSource());
            assertEquals(audio.getString(R.string.detail_audio_pause), text(audio, R.id.detail_audio_play));

            audio.findViewById(R.id.detail_audio_play).performClick();
            assertFalse(player.isPlaying());
            assertEquals(audio.getString(R.string.detail_audio_play), text(audio, R.id.detail_audio_play));

            // Played to its end, the clip is over and the screen offers play again.
            audio.findViewById(R.id.detail_audio_play).performClick();
            // 60200 ms is more than the whole 60000 ms clip, so playback reaches its end wherever
            // it resumed from.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60200));
            assertFalse(player.isPlaying());
            assertEquals(audio.getString(R.string.detail_audio_play), text(audio, R.id.detail_audio_play));
        } finally {
            service.destroy();
        }
    }

    static String seedTitle(String contentId) {
        try {
            // Wraps the checked exception so the helper can be called inside a BooleanSupplier
            // lambda.
            return seedRow(contentId).getString("title");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void anItemTheServerDoesNotKnowShowsTheFailedStateAndRetries() throws Exception {
        NewItem missing = ArticleActionsTest.item("5001");
        // The item keeps the fields of 5001 but gets a content id the server has no row for.
        missing.setContentid("999999");
        List<NewItem> list = new ArrayList<>();
        list.add(missing);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityUtils.startNewsDetailActivity(host, 0, list);
        DetailNewsActivity article = start(DetailNewsActivity.class, shadowOf(host).getNextStartedActivity());
        String failed = article.getString(R.string.loading_view_failed);
        waitFor(() -> failed.equals(text(article, R.id.loading_view_text)));
        // Tapping the loading view retries, and its text turns back to the loading string at once.
        article.findViewById(R.id.detail_news_loading).performClick();
        assertEquals(article.getString(R.string.loading_view_loading), text(article, R.id.loading_view_text));
    }
}
