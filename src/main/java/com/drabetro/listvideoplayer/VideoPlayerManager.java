package com.drabetro.listvideoplayer;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays one list item's video in place, in its row; starting another stops the first. The lists
 * stop it when the row scrolls away or the screen goes out of view, and the home screen releases
 * it when it closes.
 */
public class VideoPlayerManager {
    private static VideoPlayerManager instance;

    private VideoView videoView;
    private ViewGroup container;
    private int playingPosition = -1;
    private View playingList;

    public static synchronized VideoPlayerManager getInstance() {
        if (instance == null) {
            instance = new VideoPlayerManager();
        }
        return instance;
    }

    private VideoPlayerManager() {
    }

    /**
     * Plays the video at url over the container (the row's picture frame).
     *
     * @param position the row's index in its adapter's data
     */
    public void play(ViewGroup container, String url, int position) {
        stopVideo();
        this.container = container;
        playingPosition = position;
        playingList = null;
        for (ViewParent parent = container.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof AbsListView) {
                playingList = (View) parent;
                break;
            }
        }
        videoView = new VideoView(container.getContext());
        videoView.setMediaController(new MediaController(container.getContext()));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopVideo();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stopVideo();
                return true;
            }
        });
        container.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }

    /** The adapter index of the row playing, -1 when none is. */
    public int getPlayingPosition() {
        return playingPosition;
    }

    /** Whether the video playing is in a row of this list. */
    public boolean isPlayingInList(View list) {
        return videoView != null && playingList == list;
    }

    /** Whether the video playing is in this container. */
    public boolean isPlayingIn(ViewGroup container) {
        return videoView != null && this.container == container;
    }

    /** Stops the video playing, if any, and takes it out of its row. */
    public void stopVideo() {
        if (videoView != null) {
            videoView.stopPlayback();
            if (container != null) {
                container.removeView(videoView);
            }
        }
        videoView = null;
        container = null;
        playingList = null;
        playingPosition = -1;
    }

    /** Stops the video and lets go of its views, as the screen holding the lists closes. */
    public void release() {
        stopVideo();
    }
}
