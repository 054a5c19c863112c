package com.drabetro.cloud.views;

import android.content.Context;
import android.util.AttributeSet;

import com.cmstopcloud.librarys.utils.AppUtil;
import com.drabetro.cloud.entities.Rate;

/**
 * The player of the TV screens: a {@link TvExoplayerView} that plays a channel's live stream or
 * a programme's replay (play(url, title[, isLive]), startPlay), with the calls those screens make
 * around it: pause and resume with the screen, release, the channel's aspect ratio, full screen,
 * and a network change. End of playback and errors go to its {@link PlayerStateListener}.
 */
public class LivePlayerView extends TvExoplayerView {

    private boolean stopped = true;
    private boolean paused;
    private boolean pausedByNetwork;

    public LivePlayerView(Context context) {
        super(context);
    }

    public LivePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void startPlay() {
        stopped = false;
        paused = false;
        super.startPlay();
    }

    /** Pauses playback; {@link #resume()} goes on from here. */
    public void pause() {
        if (isPlaying()) {
            paused = true;
        }
        resumePlayback();
    }

    /**
     * Goes on with a stream that {@link #pause()} paused; one the user paused with the play button
     * stays paused, and a released player waits for {@link #startPlay()}.
     */
    public void resume() {
        if (paused && !stopped) {
            paused = false;
            playWithWifiCheck();
        }
    }

    /** Releases the stream; a new source plays after play(...) and {@link #startPlay()}. */
    public void onDestroy() {
        stopped = true;
        paused = false;
        stop();
    }

    public boolean isStopped() {
        return stopped;
    }

    /** The channel's ratio x:y sets the player's height, or fallback when the channel has none. */
    public void setAspectRatio(Rate rate, Rate fallback) {
        setR(rate != null && rate.getX() != 0 && rate.getY() != 0 ? rate : fallback);
    }

    public void enterFullScreenMode() {
        setLandscapeLayout();
    }

    public void exitFullScreenMode() {
        setPortraitLayout();
    }

    /** Pauses when the network goes and goes on when it comes back, asking again off Wi-Fi. */
    public void onNetworkChanged() {
        if (!AppUtil.isNetworkAvailable(getContext())) {
            if (isPlaying()) {
                pausedByNetwork = true;
                pause();
            }
        } else if (pausedByNetwork) {
            pausedByNetwork = false;
            resume();
        }
    }
}
