/*
 * Stand-in for ExoPlayer v1's player (com.google.android.exoplayer.ExoPlayer): it decodes and
 * renders nothing. It keeps a play clock and reports its states to its listeners on the main
 * thread: prepare goes preparing -> ready, stop goes back to idle, and the end of the media gives
 * ended. The media length comes from the setting "stub.player.durationMs" (system property);
 * without it the length is unknown, as for a live stream, and playback never ends by itself.
 */
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ExoPlayer {

    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;

    public static final int TRACK_DISABLED = -1;
    public static final int TRACK_DEFAULT = 0;

    public static final long UNKNOWN_TIME = -1;

    /**
     * Receives state changes and errors.
     */
    public interface Listener {

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    public static final class Factory {

        private Factory() {
        }

        public static ExoPlayer newInstance(int rendererCount) {
            return new ExoPlayer(rendererCount);
        }
    }

    private final int rendererCount;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = UNKNOWN_TIME;
    /** Position when the clock last stopped or started. */
    private long positionMs;
    /** elapsedRealtime when the clock started, or -1 while it stands. */
    private long clockStart = -1;

    private final Runnable onReady = new Runnable() {
        @Override
        public void run() {
            setState(STATE_READY);
        }
    };

    private final Runnable onEnd = new Runnable() {
        @Override
        public void run() {
            stopClock();
            positionMs = durationMs;
            setState(STATE_ENDED);
        }
    };

    private ExoPlayer(int rendererCount) {
        this.rendererCount = rendererCount;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void prepare() {
        durationMs = Long.getLong("stub.player.durationMs", UNKNOWN_TIME);
        setState(STATE_PREPARING);
        handler.post(onReady);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        stopClock();
        this.playWhenReady = playWhenReady;
        startClock();
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
            listener.onPlayWhenReadyCommitted();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    public void seekTo(long positionMs) {
        stopClock();
        this.positionMs = durationMs == UNKNOWN_TIME ? Math.max(0, positionMs)
                : Math.max(0, Math.min(positionMs, durationMs));
        if (state == STATE_ENDED) {
            setState(STATE_READY);
        } else {
            startClock();
        }
    }

    /**
     * Back to idle from the start of the media; a later prepare begins again.
     */
    public void stop() {
        if (state == STATE_IDLE) {
            return;
        }
        handler.removeCallbacks(onReady);
        stopClock();
        positionMs = 0;
        setState(STATE_IDLE);
    }

    public long getCurrentPosition() {
        long position = positionMs;
        if (clockStart >= 0) {
            position += SystemClock.elapsedRealtime() - clockStart;
        }
        return durationMs == UNKNOWN_TIME ? position : Math.min(position, durationMs);
    }

    public long getDuration() {
        return state == STATE_IDLE ? UNKNOWN_TIME : durationMs;
    }

    /**
     * Nothing is loaded, so all is buffered once the media is ready.
     */
    public int getBufferedPercentage() {
        return state == STATE_READY || state == STATE_ENDED ? 100 : 0;
    }

    public int getSelectedTrack(int rendererIndex) {
        return rendererIndex < rendererCount ? TRACK_DEFAULT : TRACK_DISABLED;
    }

    private void setState(int state) {
        stopClock();
        this.state = state;
        startClock();
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void stopClock() {
        positionMs = getCurrentPosition();
        clockStart = -1;
        handler.removeCallbacks(onEnd);
    }

    private void startClock() {
        if (state == STATE_READY && playWhenReady) {
            clockStart = SystemClock.elapsedRealtime();
            if (durationMs != UNKNOWN_TIME) {
                handler.postDelayed(onEnd, durationMs - positionMs);
            }
        }
    }
}
