/*
 * Drives BroadcastDetailActivity with the first radio channel while an AudioPlayerService runs
 * under Robolectric, and checks the sound through the MediaPlayer shadows that the service
 * creates. setUp registers a create listener that collects each new MediaPlayer into players,
 * gives every data source the same length, and then starts the service with its notification flag.
 * The test treats players.get(0) as the service's player. Time moves only through advance, which
 * idles the main looper, so preparation and the end of a sound happen only when the looper clock
 * passes them. tearDown destroys the service, so each test gets a fresh one.
 */
package com.drabetro.cloud.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.drabetro.cloud.adapters.TvProgramAdapter;
import com.drabetro.cloud.entities.TvLivesDetailEntity.ContentItem;
import com.drabetro.cloud.entities.EBAudioUIEntity;
import com.drabetro.cloud.entities.TvLivesEntity;
import com.drabetro.cloud.listener.AudioPlayerType;
import com.drabetro.cloud.service.AudioPlayerService;
import com.wondertek.cj_yun.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import stubs.server.CmsServer;

/**
 * A radio channel as the TV and radio screen opens it: the sound plays in the audio service,
 * pauses and goes on from the player's button, a programme of the schedule plays again and its
 * end brings back the live channel.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastDetailActivityTest {

    /** Every sound the media player stand-in plays lasts this long. */
    private static final int SOUND_MS = 60000;

    /**
     * Filled in creation order by the create listener. Index 0 is read as the service's player, so
     * nothing else may create a player before the test reads it.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Kept as a field so tearDown can destroy the same service instance that setUp started.
     */
    private ServiceController<AudioPlayerService> service;

    @Before
    public void setUp() throws Exception {
        // Called only for its side effect; the returned server is not used in this class.
        CmsServer.shared();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // MediaInfo takes a duration and a preparation delay. Each source therefore lasts SOUND_MS
        // and needs 100 ms of looper time to prepare, which is why the test advances 200 ms before
        // it expects playback.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SOUND_MS, 100));
        // create() and then startCommand with flags 0 and start id 1. The "hasNotification" extra
        // is what later lets notificationText find the channel's name.
        service = Robolectric.buildService(AudioPlayerService.class,
                new Intent().putExtra("hasNotification", true)).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        // Ends the service so its player and notification do not carry over into the next test.
        service.destroy();
    }

    @Test
    public void playsPausesReplaysAndReturnsToLive() {
        TvLivesEntity.TvLiveItem radio = TvTestSupport.channels().getRadio().get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BroadcastDetailActivity.class)
                .putExtra("tvLiveItem", radio).putExtra("isFromTvb", true);
        // setup() takes the activity through create, start and resume, so it has asked for its
        // schedule by the time it returns.
        ActivityController<BroadcastDetailActivity> screen = Robolectric.buildActivity(BroadcastDetailActivity.class,
                intent).setup();
        BroadcastDetailActivity activity = screen.get();
        ListView listView = ((PullToRefreshListView) activity.findViewById(R.id.newslistview)).getRefreshableView();
        TvProgramAdapter programs = TvTestSupport.adapter(listView);
        // Waits until the schedule list has rows, because replayRow and getItem need them.
        AppStart.waitFor(() -> programs.getCount() > 0);

        // The live stream plays in the service, which shows it in a notification.
        advance(200);
        // By now 200 ms have passed, which covers the 100 ms preparation of the live source.
        MediaPlayer player = players.get(0);
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(radio.getVideo()), shadowOf(player).getDataSource());
        ImageView button = (ImageView) activity.findViewById(R.id.broadcast_play);
        // The play button shows video_paly while sound plays and video_pause once paused, as the
        // two checks show.
        assertEquals(R.drawable.video_paly, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals(radio.getName(), notificationText());

        button.performClick();
        // A zero-length advance runs the tasks the click posted without moving the clock.
        advance(0);
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.video_pause, shadowOf(button.getDrawable()).getCreatedFromResId());
        // Pausing removes the notification rather than changing its text, so notificationText
        // finds none and returns null.
        assertEquals(null, notificationText());

        button.performClick();
        advance(0);
        assertTrue(player.isPlaying());

        // A programme played again.
        int row = TvTestSupport.replayRow((PullToRefreshListView) activity.findViewById(R.id.newslistview));
        ContentItem replay = programs.getItem(row);
        // getView with a null convertView builds a fresh row, and clicking it fires the row's own
        // click handler instead of the list's item click.
        programs.getView(row, null, listView).performClick();
        advance(200);
        // The replay goes through the same MediaPlayer object; only its data source changes.
        assertEquals(DataSource.toDataSource(replay.getVideo_url()), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        TextView title = (TextView) activity.findViewById(R.id.broadcast_title);
        assertEquals(replay.getName(), title.getText().toString());
        assertTrue(programs.getItem(row).isSelected());

        // Its end brings the live channel back.
        advance(SOUND_MS + 200);
        assertEquals(DataSource.toDataSource(radio.getVideo()), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        assertEquals(radio.getName(), title.getText().toString());
        assertFalse(programs.getItem(row).isSelected());

        // Leaving pauses the sound, and a closed screen no longer restarts it.
        screen.pause().stop().destroy();
        advance(0);
        assertFalse(player.isPlaying());
        // The end-of-audio event is posted on the default EventBus by hand. With the screen
        // destroyed, nothing may resume playback in answer to it.
        EventBus.getDefault().post(new EBAudioUIEntity(AudioPlayerType.SERVICE_AUDIO_OVER));
        advance(200);
        assertFalse(player.isPlaying());
    }

    @Test
    public void closesWithoutAChannel() {
        BroadcastDetailActivity activity = Robolectric.buildActivity(BroadcastDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BroadcastDetailActivity.class)).setup().get();
        assertTrue(activity.isFinishing());
    }

    /**
     * Returns the content text of the first notification the NotificationManager shadow holds, or
     * null when none is posted.
     */
    private static String notificationText() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<android.app.Notification> shown = shadowOf(manager).getAllNotifications();
        return shown.isEmpty() ? null : String.valueOf(shadowOf(shown.get(0)).getContentText());
    }

    /** Lets the media clock run this long. */
    private static void advance(long millis) {
        // idleFor runs every main-looper task that falls due within the span and moves the looper
        // clock forward by it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
