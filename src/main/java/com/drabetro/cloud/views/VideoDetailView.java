package com.drabetro.cloud.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.wondertek.cj_yun.R;

/**
 * Plays one video (an attachment of a tip being written) with a zoom button. In full screen it
 * shows a back button with the title and an orientation lock. The screen that holds it hears
 * these buttons (ids viewzoom, iv_videoback, ib_lock_button) and turns itself.
 */
public class VideoDetailView extends RelativeLayout {

    private final VideoView videoView;
    private final View fullScreenBar;
    private final View lockButton;
    private final int normalHeight;

    public VideoDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_video_detail, this);
        videoView = (VideoView) findViewById(R.id.video_detail_video);
        fullScreenBar = findViewById(R.id.video_detail_top);
        lockButton = findViewById(R.id.ib_lock_button);
        normalHeight = getResources().getDimensionPixelSize(R.dimen.DIMEN_450PX);
        showNormalScreen();
    }

    /** The listener of the zoom, back and lock buttons. */
    public void setOnViewListenter(OnClickListener listener) {
        findViewById(R.id.viewzoom).setOnClickListener(listener);
        findViewById(R.id.iv_videoback).setOnClickListener(listener);
        lockButton.setOnClickListener(listener);
    }

    /** Plays the file or address path; title shows in full screen. */
    public void startPlay(String path, String title, Context context) {
        ((TextView) findViewById(R.id.video_detail_title)).setText(title);
        videoView.setVideoPath(path);
        videoView.start();
    }

    public void pausePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    public void resumePlayback() {
        videoView.start();
    }

    public void releasePlayback() {
        videoView.stopPlayback();
    }

    public void showFullScreen() {
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        fullScreenBar.setVisibility(VISIBLE);
        lockButton.setVisibility(VISIBLE);
    }

    public void showNormalScreen() {
        setHeight(normalHeight);
        fullScreenBar.setVisibility(GONE);
        lockButton.setVisibility(GONE);
    }

    private void setHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.height = height;
            setLayoutParams(params);
        }
    }
}
