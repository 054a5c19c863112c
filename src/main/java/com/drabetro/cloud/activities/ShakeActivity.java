/*
 * Listens to the accelerometer while the screen is resumed and treats any axis reading above 17 in
 * magnitude as a shake. A shake vibrates, shows two divider lines and slides the top and bottom
 * panels apart. Half a second later it vibrates again, and after another half second it slides the
 * panels back and hides the lines. The shaking flag is set in the sensor callback and cleared on
 * the UI thread, and it keeps one sequence running at a time. The sensor listener is registered in
 * onResume and removed in onPause, using the managers obtained in afterViewInit.
 */
package com.drabetro.cloud.activities;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.cmstopcloud.librarys.utils.BgTool;
import com.wondertek.cj_yun.R;

/**
 * 摇一摇
 */
public class ShakeActivity extends BaseActivity implements SensorEventListener {

    // 定义传感器管理器
    private SensorManager sensorManager = null;
    // 定义震动器
    private Vibrator vibrator = null;

    private RelativeLayout titleLayout;
    private LinearLayout topLayout;
    private LinearLayout bottomLayout;
    private ImageView topLine;
    private ImageView bottomLine;
    private TextView backView;
    private TextView titleView;
    /**
     * True from the start of a shake sequence until the closing animation starts, about one second
     * later. Readings above the limit are ignored during that time.
     */
    private boolean shaking = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tx_indicatorright:
                finishActi(this, 1);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.aty_shake;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {
        titleLayout = (RelativeLayout) findView(R.id.title_layout);
        titleLayout.setBackgroundColor(ActivityUtils.getThemeColor(this));
        // tx_indicatorright serves as the back button here, and onClick closes the screen when it
        // is tapped.
        backView = (TextView) findView(R.id.tx_indicatorright);
        backView.setOnClickListener(this);
        titleView = (TextView) findView(R.id.tx_indicatorcentra);
        titleView.setText(R.string.shake);
        BgTool.setTextBgIcon(this, backView, R.string.txicon_top_back_48);

        topLayout = (LinearLayout) findView(R.id.shake_top_layout);
        topLine = (ImageView) findView(R.id.shake_top_line);
        bottomLayout = (LinearLayout) findView(R.id.shake_bottom_layout);
        bottomLine = (ImageView) findView(R.id.shake_bottom_line);

        // The lines stay hidden until a shake, and are hidden again when the closing animation
        // ends.
        topLine.setVisibility(View.GONE);
        bottomLine.setVisibility(View.GONE);
    }

    @Override
    protected void afterViewInit() {
        // 获得传感器管理器
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // 获得震动器
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    }

    protected void onPause() {
        super.onPause();
        // Stops sensor callbacks while the screen is not in the foreground; pairs with the
        // registration in onResume.
        sensorManager.unregisterListener(this);
    }

    protected void onResume() {
        super.onResume();
        // Needs sensorManager to have been set in afterViewInit before this first runs.
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // 获取手机摇晃事件
        int sensorType = event.sensor.getType();
        //values[0]:X轴，values[1]：Y轴，values[2]：Z轴
        float[] values = event.values;
        //任一轴的加速度超过17即视为摇晃
        if (sensorType == Sensor.TYPE_ACCELEROMETER
                && (Math.abs(values[0]) > 17 || Math.abs(values[1]) > 17 || Math.abs(values[2]) > 17)) {
            // The flag is checked and set before the thread starts, so a burst of readings above
            // the limit starts only one sequence.
            if (!shaking) {
                shaking = true;
                // The sleeps run on a background thread so the UI thread is not blocked, and each
                // view change is posted back with runOnUiThread. Timeline: at 0 ms, vibrate and
                // open; at about 500 ms, vibrate; at about 1000 ms, close and clear the flag.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    vibrator.vibrate(300);
                                    topLine.setVisibility(View.VISIBLE);
                                    bottomLine.setVisibility(View.VISIBLE);

                                    // Opens the panels: the top one slides up by half its height
                                    // and the bottom one slides down by half its height.
                                    animateLayers(false);
                                }
                            });

                            Thread.sleep(500);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    vibrator.vibrate(300);
                                }
                            });

                            Thread.sleep(500);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Cleared before the closing animation starts, so a new shake
                                    // can begin while the panels are still returning.
                                    shaking = false;
                                    animateLayers(true);
                                }
                            });

                        } catch (InterruptedException e) {
                            // If the thread is interrupted, the remaining posts are skipped and
                            // shaking stays true.
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


    /**
     * Offsets are fractions of each view's own height. With isBack false, the top panel moves from
     * 0 to -0.5 and the bottom panel from 0 to 0.5; with isBack true, both moves are reversed. For
     * a 400-pixel-tall top panel, -0.5 means 200 pixels up.
     */
    private void animateLayers(boolean isBack) {
        float fromY1, toY1;
        float fromY2, toY2;
        if (isBack) {
            fromY1 = -0.5f;
            toY1 = 0;
            fromY2 = 0.5f;
            toY2 = 0;
        } else {
            fromY1 = 0;
            toY1 = -0.5f;
            fromY2 = 0;
            toY2 = 0.5f;
        }
        TranslateAnimation topAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY1, Animation.RELATIVE_TO_SELF, toY1);
        topAnimation.setDuration(200);
        // setFillAfter keeps each panel at its end offset after the 200 ms animation, so the open
        // state holds in the gap between the two calls.
        topAnimation.setFillAfter(true);

        TranslateAnimation bottomAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY2, Animation.RELATIVE_TO_SELF, toY2);
        bottomAnimation.setDuration(200);
        bottomAnimation.setFillAfter(true);

        if (isBack) {
            // Only the closing animation hides the lines, and it does so once the bottom panel is
            // back in place.
            bottomAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    topLine.setVisibility(View.GONE);
                    bottomLine.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        bottomLayout.startAnimation(bottomAnimation);
        topLayout.startAnimation(topAnimation);
    }
}
