/*
 * Stand-in for the texture-view player's presenter (jp.satorufujiwara.player.h): it plays its
 * source on the ExoPlayer stand-in, so nothing is decoded or shown in the VideoTextureView, and
 * hands the player's states (ExoPlayer.STATE_*) to its state listener (h.a) and errors to its
 * error listener (h.b). h.c is the video size listener type; this stand-in has no video size.
 */
package jp.satorufujiwara.player;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;

public class h implements ExoPlayer.Listener {

    /** State changes. */
    public interface a {
        void a(boolean playWhenReady, int playbackState);
    }

    /** Playback errors. */
    public interface b {
        void a(Exception e);
    }

    /** Video size changes. */
    public interface c {
        void a(int width, int height, float pixelWidthAspectRatio);
    }

    private final ExoPlayer player = ExoPlayer.Factory.newInstance(2);
    private a stateListener;
    private b errorListener;
    private g source;

    public h(VideoTextureView view) {
        player.addListener(this);
    }

    /** Sets the state listener. */
    public void a(a listener) {
        stateListener = listener;
    }

    /** Sets the error listener. */
    public void a(b listener) {
        errorListener = listener;
    }

    /** Sets the source; the next c() plays it from the start. */
    public void a(g source) {
        player.stop();
        this.source = source;
    }

    /** Seeks to a position in ms. */
    public void a(long positionMs) {
        player.seekTo(positionMs);
    }

    /** Stops; c() prepares the source again. */
    public void b() {
        player.stop();
    }

    /** Plays, preparing the source first when stopped. */
    public void c() {
        if (player.getPlaybackState() == ExoPlayer.STATE_IDLE && source != null) {
            player.prepare();
        }
        player.setPlayWhenReady(true);
    }

    /** Pauses. */
    public void d() {
        player.setPlayWhenReady(false);
    }

    /** Duration in ms, or ExoPlayer.UNKNOWN_TIME. */
    public long e() {
        return player.getDuration();
    }

    /** Position in ms. */
    public long f() {
        return player.getCurrentPosition();
    }

    /** Buffered percentage. */
    public int g() {
        return player.getBufferedPercentage();
    }

    /** Whether it is playing or about to, as opposed to paused, stopped or ended. */
    public boolean h() {
        int state = player.getPlaybackState();
        return player.getPlayWhenReady() && state != ExoPlayer.STATE_IDLE
                && state != ExoPlayer.STATE_ENDED;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (stateListener != null) {
            stateListener.a(playWhenReady, playbackState);
        }
    }

    @Override
    public void onPlayWhenReadyCommitted() {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        if (errorListener != null) {
            errorListener.a(error);
        }
    }
}
