/*
 * Shows a confirmation screen after a consultation is submitted and closes itself when a short
 * countdown runs out. initView binds and styles the title bar, and afterViewInit wires the click
 * handlers and starts a Timer. The timer's task lowers the shared countDown field once a second
 * and pushes the new value to the screen on the UI thread. onDestroy cancels both the timer and
 * the task. Three of the four clickable views close the page early, and one of those first posts a
 * "toRank" event; the fourth opens a new consultation editor without stopping the countdown.
 */
package com.drabetro.cloud.activities.consult;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.wondertek.cj_yun.R;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 咨询提交完成的提示页面，倒计时结束后自动关闭
 */
public class ConsultCompleteActivity extends BaseActivity {

    private TextView countDownText;
    private TextView toHomeText;
    private TextView rightIndicatorText;
    private TextView titleText;
    private TextView leftIndicatorText;
    private LinearLayout continueLayout;
    private LinearLayout rankingLayout;
    private Button backButton;
    private RelativeLayout titleLayout;

    //计数器
    private int countDown = 5;
    //定时器
    Timer timer = new Timer();
    //定时任务
    TimerTask countDownTask = new TimerTask() {
        @Override
        public void run() {
            // Starting from 5, the ticks at 1 s to 5 s show 4, 3, 2, 1, 0. The tick at 6 s finds
            // the counter at 0 and takes the finish branch, so the page stays up for about six
            // seconds.
            if (countDown > 0) {
                countDown--;
                // TimerTask runs on a background thread, so the text update is posted to the UI
                // thread; the Runnable reads countDown when it runs, not when it was posted.
                runOnUiThread(new Runnable() {
                    public void run() {
                        countDownText.setText("" + countDown);
                    }
                });
            } else
                finishActi(activity, 1);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.to_consult_home:
                this.finishActi(this,1);
                break;
            case R.id.continue_consult:
                // The countdown keeps running while the editor is on top, so this page can still
                // close itself in the background.
                startActivity(new Intent(this, ConsultEditActivityTwo.class));
                AnimationUtil.setAcitiityAnimation(this, 0);
                break;
            case R.id.look_ranking:
                // Subscribers on the default EventBus receive the plain string "toRank" before
                // this page closes.
                EventBus.getDefault().post("toRank");
                this.finishActi(this,1);
                break;
            case R.id.back_consult_complete:
                this.finishActi(this,1);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.consult_complete_activity;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {
        countDownText = (TextView) findView(R.id.count_down);
        toHomeText = (TextView) findView(R.id.to_consult_home);
        continueLayout = (LinearLayout) findView(R.id.continue_consult);
        rankingLayout = (LinearLayout) findView(R.id.look_ranking);
        backButton = (Button) findView(R.id.back_consult_complete);
        titleLayout = (RelativeLayout) findView(R.id.title_layout);
        rightIndicatorText = (TextView) findView(R.id.tx_indicatorright);
        titleText = (TextView) findView(R.id.tx_indicatorcentra);
        leftIndicatorText = (TextView) findView(R.id.tv_indicatorleft);
        titleText.setText(R.string.consult);
        titleText.setTextColor(Color.WHITE);
        rightIndicatorText.setVisibility(View.INVISIBLE);
        leftIndicatorText.setVisibility(View.INVISIBLE);
        titleLayout.setBackgroundColor(ActivityUtils.getThemeColor(this));
    }

    @Override
    protected void afterViewInit() {
        toHomeText.setOnClickListener(this);
        continueLayout.setOnClickListener(this);
        rankingLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // First tick after one second, then one every second. The task writes to countDownText, so
        // the views bound in initView must already exist when this runs.
        timer.schedule(countDownTask, 1000, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks, so the task no longer updates views or finishes the page
        // once it is destroyed.
        timer.cancel();
        countDownTask.cancel();
    }
}
