/*
 * Opens the live TV screen and the single-video screen under Robolectric, with the
 * ConnectivityManager shadow reporting a connected Wi-Fi network. The length the player gives a
 * clip comes from the system property named by DURATION. The first test sets it only around the
 * click that starts a replay, so the live stream that returns later gets none; tearDown clears it
 * in any case. End of playback, title changes and the player's own timer are observed by moving
 * the main looper's clock through advance. The first test covers one whole visit: live, replay,
 * live again, landscape and back, the share panel, a volume key, and leaving with a result.
 */
package com.drabetro.cloud.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.drabetro.cloud.adapters.TvProgramAdapter;
import com.drabetro.cloud.entities.TvLivesDetailEntity.ContentItem;
import com.drabetro.cloud.entities.TvLivesEntity;
import com.drabetro.cloud.views.LivePlayerView;
import com.wondertek.cj_yun.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import stubs.server.CmsServer;

/**
 * A TV channel as the TV and radio screen opens it: the live stream plays above the schedule, a
 * programme plays again and its end brings the live stream back, full screen comes and goes,
 * the share panel opens, and leaving hands the channel back.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastTvDetailLiveActivityTest {

    /**
     * Name of the system property that sets a clip's length in milliseconds. A value of 2000 makes
     * a replay end within the next 2500 ms advance.
     */
    private static final String DURATION = "stub.player.durationMs";

    @Before
    public void setUp() throws Exception {
        CmsServer.shared();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are state CONNECTED, type Wi-Fi, subtype 0, available true and connected
        // true, so any network check the screens make sees Wi-Fi.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, true));
    }

    @After
    public void tearDown() {
        // Cleared here too, so that a test that fails before clearing it cannot pass its clip
        // length on to the next test.
        System.clearProperty(DURATION);
    }

    @Test
    public void playsLiveReplaysAProgrammeAndReturnsToLive() {
        TvLivesEntity.TvLiveItem channel = TvTestSupport.channels().getStream().get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BroadcastTvDetailLiveActivity.class)
                .putExtra("tvLiveItem", channel);
        ActivityController<BroadcastTvDetailLiveActivity> screen = Robolectric.buildActivity(
                BroadcastTvDetailLiveActivity.class, intent).setup();
        BroadcastTvDetailLiveActivity activity = screen.get();
        PullToRefreshListView refresh = (PullToRefreshListView) activity.findViewById(R.id.newslistview);
        ListView listView = refresh.getRefreshableView();
        TvProgramAdapter programs = TvTestSupport.adapter(listView);
        AppStart.waitFor(() -> programs.getCount() > 0);
        LivePlayerView player = (LivePlayerView) activity.findViewById(R.id.tv_exoplayer_view);
        TextView title = (TextView) player.findViewById(R.id.videotitle);
        // The live stream is already playing after setup, with no clock advance needed.
        assertTrue(player.isPlaying());
        assertEquals(channel.getName(), title.getText().toString());

        // A programme played again.
        int row = TvTestSupport.replayRow(refresh);
        ContentItem replay = programs.getItem(row);
        // Set only for the click, so just the replay gets the 2000 ms length.
        System.setProperty(DURATION, "2000");
        programs.getView(row, null, listView).performClick();
        System.clearProperty(DURATION);
        // 100 ms is enough for the replay to start and for its title to replace the channel name.
        advance(100);
        assertTrue(player.isPlaying());
        assertEquals(replay.getName(), title.getText().toString());
        assertTrue(programs.getItem(row).isSelected());

        // Its end brings the live stream back.
        advance(2500);
        assertTrue(player.isPlaying());
        assertEquals(channel.getName(), title.getText().toString());
        assertFalse(programs.getItem(row).isSelected());

        // Full screen hides share and zoom; Back leaves it, then leaves the screen with the channel.
        View zoom = player.findViewById(R.id.viewzoom);
        View share = player.findViewById(R.id.video_share);
        // Copies the current configuration and changes only its orientation, so that
        // configurationChange hands the activity a landscape version of its own setup.
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        screen.configurationChange(landscape);
        assertEquals(View.GONE, zoom.getVisibility());
        assertEquals(View.GONE, share.getVisibility());
        // In full screen the first Back only leaves full screen: the activity keeps running and
        // share shows again.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, share.getVisibility());

        share.performClick();
        // The share panel is the latest PopupWindow that the application shadow recorded.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // Volume keys are not taken by the screen.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // The second Back closes the screen with RESULT_OK and the channel under "tvLiveItem".
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Compared by id rather than by reference to the channel that was sent in.
        assertEquals(channel.getId(), ((TvLivesEntity.TvLiveItem) shadowOf(activity).getResultIntent()
                .getSerializableExtra("tvLiveItem")).getId());
    }

    @Test
    public void closesWithoutAChannel() {
        // An intent with no "tvLiveItem" makes the screen finish during setup.
        BroadcastTvDetailLiveActivity activity = Robolectric.buildActivity(BroadcastTvDetailLiveActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BroadcastTvDetailLiveActivity.class)).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aVideoOnItsOwnScreenStopsItsClockWhenTheScreenCloses() {
        // 60000 ms is long enough that the clip cannot end during the 3000 ms advance below.
        System.setProperty(DURATION, "60000");
        ActivityController<LiveVideoPalyActivity> screen = Robolectric.buildActivity(LiveVideoPalyActivity.class,
                new Intent().putExtra("url", "http://localhost/clip.mp4").putExtra("title", "Clip")).setup();
        LivePlayerView player = (LivePlayerView) screen.get().findViewById(R.id.live_video_player);
        advance(3000);
        assertTrue(player.isPlaying());
        // After 3000 ms the played-time label has moved off 00:00, which shows the player's timer
        // is running before the screen closes.
        assertFalse("00:00".equals(((TextView) player.findViewById(R.id.play_time)).getText().toString()));
        screen.pause().stop().destroy();
        advance(3000);
        // A next scheduled time of zero means the main looper holds no pending tasks, so the timer
        // did not reschedule itself after destroy.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
