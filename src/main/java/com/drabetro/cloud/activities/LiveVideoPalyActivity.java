/*
 * Plays one video in a LivePlayerView. initData reads the extras, afterViewInit hands them to the
 * view and starts it, and the pause, resume and destroy callbacks are passed on to the view in
 * step with the screen. The zoom button asks for the other orientation, and onConfigurationChanged
 * puts the view into or out of full-screen mode to match the orientation that results.
 */
package com.drabetro.cloud.activities;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.views.LivePlayerView;
import com.wondertek.cj_yun.R;

/**
 * Plays one video on its own screen: extras "url" (the video) and "title". The zoom button turns
 * the screen to landscape and back; back leaves.
 */
public class LiveVideoPalyActivity extends BaseActivity {

    private LivePlayerView playerView;
    private String url;
    private String title;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_live_video;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
    }

    @Override
    protected void initView() {
        playerView = findView(R.id.live_video_player);
        playerView.setClickListener(this);
    }

    @Override
    protected void afterViewInit() {
        playerView.play(url, title, false);
        playerView.startPlay();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_videoback:
                finishActi(this, 1);
                break;
            case R.id.viewzoom:
                // Chooses from the orientation the screen has now, with no stored flag: landscape
                // asks for portrait, and any other value asks for landscape.
                setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                        ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than landscape leaves full-screen mode, so the view's mode follows
        // the screen whichever way it was turned.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            playerView.enterFullScreenMode();
        } else {
            playerView.exitFullScreenMode();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        playerView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        playerView.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        playerView.onDestroy();
    }
}
