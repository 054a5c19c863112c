/*
 * Plays a recorded video from a file path in a VideoDetailView, with controls to delete it, switch
 * to full screen by changing orientation, and lock the orientation. Two flags hold the state.
 * locked blocks zoom and makes the back key unlock instead of leaving. fullScreen is updated only
 * by onConfigurationChanged, when the screen reports landscape or portrait. Zoom and back force an
 * orientation, and resetOrientationDelayed hands control back to the sensor a second later.
 * Lifecycle callbacks pause, resume and release the player through setPlayerState, and a delete
 * tap returns the clip's position as RESULT_OK.
 */
package com.drabetro.cloud.activities.broken;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.utils.ScreenUtils;
import com.drabetro.cloud.views.VideoDetailView;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.wondertek.cj_yun.R;

import java.lang.reflect.Method;

/**
 * Description:视频播放页
 */
public class NewsBrokeVideoActivity extends BaseActivity {
    private RelativeLayout titleLayout, detailTitleLayout;
    private TextView backView, centerTitle;
    private VideoDetailView videoView;
    private String path;
    private int position;
    /**
     * While true, the orientation is pinned; only the lock button or the back key clears it.
     */
    private boolean locked = false;
    /**
     * Follows the last reported configuration, not the last requested orientation, so it can lag
     * behind a forced orientation until the change arrives.
     */
    private boolean fullScreen = false;

    private void closeWithResult() {
        // Releases playback before finishing; onDestroy also calls this same release path.
        setPlayerState(2);
        finishActi(this, 1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back has three outcomes: unlock when locked, leave full screen when fullScreen is
            // set, and otherwise close.
            if (!locked) {
                if (fullScreen) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    exitFullScreen();
                    // Portrait is forced so the layout switches now, and the sensor takes over
                    // again about a second later.
                    resetOrientationDelayed();
                } else {
                    closeWithResult();
                }
            } else {
                locked = false;
                findView(R.id.ib_lock_button).setBackgroundResource(R.drawable.ic_lock);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                // Unlocking hands orientation back to the sensor at once, without the one-second
                // delay used by zoom and back.
                ToastUtils.show(getApplication(), getResources().getString(R.string.unlocked));
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tx_indicatorright:
                closeWithResult();
                break;
            case R.id.newsbrokevideo_delete:
                Intent intent = new Intent();
                intent.putExtra("position", position);
                setResult(RESULT_OK, intent);
                closeWithResult();
                break;
            // This branch has no lock check, so it returns to portrait even when locked.
            case R.id.iv_videoback:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                exitFullScreen();
                resetOrientationDelayed();
                break;
            case R.id.viewzoom:
                // Zoom is ignored while locked, so it cannot override the pinned orientation.
                if (!locked) {
                    if (fullScreen) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        exitFullScreen();
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        enterFullScreen();
                    }
                    resetOrientationDelayed();
                }

                break;
            case R.id.ib_lock_button:
                if (!locked) {
                    locked = true;
                    v.setBackgroundResource(R.drawable.ic_locked);
                    // SCREEN_ORIENTATION_LOCKED exists from API 18 on; older platforms pin the
                    // orientation computed from the current rotation instead.
                    if (Build.VERSION.SDK_INT >= 18) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                    } else {
                        setRequestedOrientation(computeTargetOrientation());
                    }
                } else {
                    locked = false;
                    v.setBackgroundResource(R.drawable.ic_lock);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.aty_newsbrokevideo;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Missing extras leave position 0 and a null path.
        position = getIntent().getIntExtra("position", 0);
        path = getIntent().getStringExtra("path");
    }

    @Override
    protected void initView() {
        titleLayout = (RelativeLayout) findView(R.id.title_layout);
        titleLayout.setBackgroundColor(ActivityUtils.getThemeColor(this));
        backView = (TextView) findView(R.id.tx_indicatorright);
        backView.setOnClickListener(this);
        BgTool.setTextBgIcon(this, backView, R.string.txicon_top_back_48);

        centerTitle = (TextView) findView(R.id.tx_indicatorcentra);
        centerTitle.setVisibility(View.INVISIBLE);

        videoView = (VideoDetailView) findView(R.id.newsbrokevideo_videoplayview);
        // The activity registers itself as the view's listener, and later passes itself as the
        // third startPlay argument.
        videoView.setOnViewListenter(this);
        findView(R.id.newsbrokevideo_delete).setOnClickListener(this);
        detailTitleLayout = (RelativeLayout) findView(R.id.newsbrokevideo_title_layout);
    }

    @Override
    protected void afterViewInit() {
        videoView.startPlay(path, "", this);
    }

    private void resetOrientationDelayed() {
        // Each call posts its own reset, so a forced portrait or landscape lasts about one second
        // before the sensor orientation applies.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }, 1000);
    }

    /**
     * 0: pause, 1: resume, 2: release the player.
     */
    public void setPlayerState(int type) {
        // Any other type value, or a view not yet bound, does nothing.
        if (videoView != null) {
            if (type == 0) {
                videoView.pausePlayback();
            } else if (type == 1) {
                videoView.resumePlayback();
            } else if (type == 2) {
                videoView.releasePlayback();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing and resuming follow the activity's lifecycle, so playback halts while the
        // activity is paused.
        setPlayerState(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setPlayerState(1);
    }

    @Override
    protected void onDestroy() {
        setPlayerState(2);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 检查屏幕的方向：横屏或竖屏
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape from any source, whether the sensor or a forced request, counts as full
            // screen.
            fullScreen = true;
            enterFullScreen();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            fullScreen = false;
            exitFullScreen();
        }
        // Orientations other than landscape and portrait change neither the flag nor the layout.
        super.onConfigurationChanged(newConfig);
    }

    private void enterFullScreen() {
        if (videoView != null) {
            // Hides the detail header and lets the video view and the window take the whole
            // screen.
            detailTitleLayout.setVisibility(View.GONE);
            videoView.showFullScreen();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void exitFullScreen() {
        if (videoView != null) {
            detailTitleLayout.setVisibility(View.VISIBLE);
            videoView.showNormalScreen();
            // setFlags changes only the bits inside the mask; the value has no FLAG_FULLSCREEN
            // bit, so this clears full screen and leaves layout-no-limits as it was.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Lock screen orientation with the current
     * screen rotation user might have set.
     */
    @TargetApi(9)
    private int computeTargetOrientation() {
        // Example: a phone that is tall at its natural rotation, held sideways at ROTATION_90, has
        // width greater than height. The flip below makes defaultWide false, and the default case
        // returns LANDSCAPE; at ROTATION_270 it returns REVERSE_LANDSCAPE.
        int rotation = getScreenRotation();

        // Compares the current dimensions; after the flip for 90 and 270, it tells whether the
        // device is wide at its natural rotation.
        boolean defaultWide = ScreenUtils.getScreenWidth(this) > ScreenUtils.getScreenHeight(this);
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
            defaultWide = !defaultWide;
        if (defaultWide) {
            // For devices that are wide by default, the mapping is shifted a quarter turn:
            // ROTATION_0 gives landscape and ROTATION_90 gives portrait.
            switch (rotation) {
                case Surface.ROTATION_90:
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                case Surface.ROTATION_180:
                    // Reverse orientations exist from API 8 on, so older platforms fall back to
                    // the nearest plain orientation.
                    return Build.VERSION.SDK_INT >= 8 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                case Surface.ROTATION_270:
                    return Build.VERSION.SDK_INT >= 8 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                default:
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        } else {
            switch (rotation) {
                case Surface.ROTATION_0:
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                case Surface.ROTATION_180:
                    return Build.VERSION.SDK_INT < 8 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                case Surface.ROTATION_270:
                    return Build.VERSION.SDK_INT < 8 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                default:
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        }
    }

    /**
     * Reads the current display rotation, via reflection on newer platforms.
     */
    @SuppressWarnings("deprecation")
    private int getScreenRotation() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int rotation;
        if (Build.VERSION.SDK_INT >= 8) {
            // Defaults to ROTATION_0, which is kept if the reflective lookup or the call throws.
            rotation = 0;
            try {
                // getDeclaredMethod looks only at the runtime Display class itself, not at its
                // superclasses.
                Method m = display.getClass().getDeclaredMethod("getRotation");
                rotation = (Integer) m.invoke(display);
            } catch (Exception ex) {}
        } else {
            // Before API 8, the deprecated getOrientation supplies the rotation.
            rotation = display.getOrientation();
        }
        return rotation;
    }

}
