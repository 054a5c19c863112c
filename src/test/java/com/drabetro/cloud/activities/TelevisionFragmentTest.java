/*
 * Drives the TV and radio screen end to end in a plain FragmentActivity against the stub server,
 * with Robolectric's media player and connectivity shadows. Setup records every MediaPlayer the
 * app creates, gives every media source a length, and reports a connected Wi-Fi network. The test
 * loads the screen by class name, resumes it by hand, and waits for the channel adapter to fill.
 * It checks TV playback, then builds the audio service from the intent the screen started, which
 * must happen before the radio tab is clicked. It then switches channels through a result, and
 * checks full screen and Back. Teardown destroys the service if one was built.
 */
package com.drabetro.cloud.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.drabetro.cloud.adapters.TvLiveAdapter;
import com.drabetro.cloud.entities.TvLivesEntity.TvLiveItem;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.service.AudioPlayerService;
import com.drabetro.cloud.views.LivePlayerView;
import com.wondertek.cj_yun.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import stubs.server.CmsServer;

/**
 * The TV and radio screen: TV first with its channels and the first one playing, radio on its
 * tab through the audio service, a channel's row opening its detail screen, the radio screen's
 * answer switching the channel, full screen and Back. The screen joins the build with its host
 * PersonalToActivity, so it is reached by name.
 */
@RunWith(RobolectricTestRunner.class)
public class TelevisionFragmentTest {

    /**
     * Loaded through Class.forName and newInstance, so the class needs a public no-argument
     * constructor.
     */
    private static final String TV = "com.drabetro.cloud.fragments.TelevisionFragment";

    /**
     * Filled in creation order by the shadow's create listener; the radio checks read element 0 as
     * the player the audio service plays through.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Stays null unless the test gets as far as building the service, so teardown checks before
     * destroying it.
     */
    private ServiceController<AudioPlayerService> service;

    @Before
    public void setUp() throws Exception {
        // Taken before anything else so the shared stub server is in place when the screen sends
        // its first request.
        CmsServer.shared();
        // Without this listener the test would have no handle on the players the app creates
        // internally.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Every data source reports a 600000 ms (ten-minute) duration and a 100 ms preparation
        // delay, so prepare completes and playback can start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 100));
        // A connected Wi-Fi network is reported so the screen plays without any mobile-data
        // branch.
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, true));
    }

    @After
    public void tearDown() {
        // Null when the test failed before the service was built.
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void showsTvThenRadioAndOpensChannels() throws Exception {
        // Hosted as PersonalToActivity hosts it: no arguments, told when the host resumes.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The fragment is hosted without arguments.
        BaseFragment tv = (BaseFragment) Class.forName(TV).newInstance();
        // commitNow attaches the fragment synchronously, so its views can be found on the very
        // next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tv).commitNow();
        // Nothing resumes the fragment here the way its host would, so the resume callback is
        // invoked directly.
        tv.onFragmentResume();
        ListView list = ((PullToRefreshListView) host.findViewById(R.id.newslistview)).getRefreshableView();
        // The list's own adapter, with the pull-to-refresh header wrapper removed, so item
        // positions start at the first channel.
        TvLiveAdapter channels = TvTestSupport.adapter(list);
        // Channels arrive asynchronously from the stub server; nothing below is meaningful until
        // at least one is loaded.
        AppStart.waitFor(() -> channels.getCount() > 0);

        // TV first: its channels, the first one playing.
        assertEquals(List.of("Riverton TV 1", "Riverton TV 2"), names(channels));
        TextView title = (TextView) host.findViewById(R.id.videotitle);
        assertEquals("Riverton TV 1", title.getText().toString());
        // Walks up from the title view through its parents until it reaches the LivePlayerView
        // that contains it.
        View player = title;
        while (!(player instanceof LivePlayerView)) {
            player = (View) player.getParent();
        }
        assertTrue(((LivePlayerView) player).isPlaying());

        // The radio tab: its channels, the first one played by the audio service the screen started.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AudioPlayerService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("hasNotification", false));
        // Creates the service, then delivers the same intent with flags 0 and start id 1, as the
        // system would for a first start.
        service = Robolectric.buildService(AudioPlayerService.class, started).create().startCommand(0, 1);
        // The tab click reuses the same list and adapter, so the names below come from the same
        // channels object.
        host.findViewById(R.id.btn_broadcast).performClick();
        // Waits for the first created player to be both present and playing, because preparation
        // takes the 100 ms set in setup.
        AppStart.waitFor(() -> !players.isEmpty() && players.get(0).isPlaying());
        assertEquals(List.of("River FM 98.6", "Riverton News Radio 101.2"), names(channels));
        TvLiveItem radio = channels.getItem(0);
        // The radio player's source must be the first radio channel's video URL.
        assertEquals(DataSource.toDataSource(radio.getVideo()), shadowOf(players.get(0)).getDataSource());
        assertEquals(radio.getName(), ((TextView) host.findViewById(R.id.broadcast_title)).getText().toString());

        // A radio row opens the radio screen; its answer switches the channel here.
        int first = list.getHeaderViewsCount();
        list.performItemClick(null, first, 0);
        // The row starts the radio screen for a result, so it is read from the for-result queue
        // rather than the plain started-activity queue.
        ShadowActivity.IntentForResult radioScreen = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(BroadcastDetailActivity.class.getName(), radioScreen.intent.getComponent().getClassName());
        assertTrue(radioScreen.intent.getBooleanExtra("isFromTvb", false));
        TvLiveItem other = channels.getItem(1);
        // Delivers the radio screen's answer carrying the second channel; the same player is
        // expected to switch its source to it rather than a new player being made.
        shadowOf(host).receiveResult(radioScreen.intent, Activity.RESULT_OK, new Intent().putExtra("tvLiveItem", other));
        AppStart.waitFor(() -> DataSource.toDataSource(other.getVideo()).equals(shadowOf(players.get(0)).getDataSource()));
        assertEquals(other.getName(), ((TextView) host.findViewById(R.id.broadcast_title)).getText().toString());

        // Back on TV: a TV row opens the TV screen; full screen turns the screen and Back undoes it.
        host.findViewById(R.id.btn_tv).performClick();
        // Back on the TV tab, the same header offset gives the first TV row.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent tvScreen = shadowOf(host).getNextStartedActivity();
        assertEquals(BroadcastTvDetailLiveActivity.class.getName(), tvScreen.getComponent().getClassName());
        // The zoom control requests landscape on the host and puts the fragment into a state where
        // Back is owed to it.
        host.findViewById(R.id.viewzoom).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.getRequestedOrientation());
        assertTrue(tv.isNeedBack());
        // goBack leaves full screen, so isNeedBack turns false and the orientation returns to
        // portrait.
        tv.goBack();
        assertFalse(tv.isNeedBack());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.getRequestedOrientation());
    }

    /**
     * Reads each adapter item's name in order, so the test can compare whole channel lists in one
     * assertion.
     */
    private static List<String> names(TvLiveAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(adapter.getItem(i).getName());
        }
        return names;
    }
}
