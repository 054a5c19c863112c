/*
 * Plays one recorded audio clip from a file path given in the intent and lets the user delete it.
 * The clip's duration, passed as "time", drives a once-per-second countdown shown next to an
 * animated icon while the MediaPlayer runs. The player and Handler created in initData are shared
 * by every method; closeAudio (reached by the back key and the close button) and onDestroy both
 * release the player and clear the handler. A delete tap returns the clip's list position as a
 * RESULT_OK result before closing.
 */
package com.drabetro.cloud.activities.broken;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.cmstopcloud.librarys.utils.BgTool;
import com.wondertek.cj_yun.R;

import java.io.IOException;

/**
 * Description:语音播放页
 */
public class NewsBrokeAudioActivity extends BaseActivity {

    private RelativeLayout titleLayout;
    private AnimationDrawable animation;
    private TextView backView, centerTitle, timeView;
    private ImageView iconView;
    private String path;
    /**
     * time is the clip length given by the caller, remainingTime is the value counted down while
     * playing, and position is the caller's index sent back on delete.
     */
    private int time, remainingTime, position;
    private MediaPlayer player;
    private Handler handler;

    private void closeAudio() {
        // isPlaying is checked before stop; release runs either way, and after it the player must
        // not be used again.
        if (player.isPlaying()) {
            player.stop();
        }
        player.release();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Pending callbacks are cleared before finishing, so no countdown tick touches the views
        // afterwards.
        finishActi(this, 1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeAudio();
            // Returning true consumes the back key, so the default back handling does not run and
            // closeAudio does the closing instead.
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
                closeAudio();
                break;
            case R.id.newsbrokeaudio_delete:
                Intent intent = new Intent();
                intent.putExtra("position", position);
                setResult(RESULT_OK, intent);
                closeAudio();
                break;
            case R.id.newsbrokeaudio_play:
                if (player.isPlaying()) {
                    // Stopping does not cancel the pending countdown tick; that tick finds the
                    // player stopped and ends the chain.
                    player.stop();
                    iconView.setImageResource(R.drawable.icon_sound_0);
                    timeView.setText(time + "\"");
                } else {
                    startPlayback();
                }
                break;
        }
    }

    private void startPlayback() {
        // Cancels a countdown left from an earlier run, so two tick chains never decrement
        // remainingTime at the same time.
        handler.removeCallbacksAndMessages(null);
        try {
            // A stopped or completed MediaPlayer accepts setDataSource only after reset, so reset
            // comes first, and prepare must come before start.
            player.reset();
            player.setDataSource(path);
            player.prepare();
            player.start();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    player.stop();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iconView.setImageResource(R.drawable.icon_sound_0);
                            timeView.setText(time + "\"");
                        }
                    });
                }
            });
            iconView.setImageResource(R.drawable.newsbroke_audio_anim);
            // newsbroke_audio_anim must be an animation-list drawable, or this cast throws outside
            // the catch blocks below.
            animation = (AnimationDrawable) iconView.getDrawable();
            animation.start();
            // Example: with time 5, the ticks show 4, 3, 2 and so on, one second apart, for as
            // long as playback continues.
            remainingTime = time;
            startCountdown();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void startCountdown() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                remainingTime--;
                if (player.isPlaying()) {
                    timeView.setText(remainingTime + "\"");
                    startCountdown();
                } else {
                    iconView.setImageResource(R.drawable.icon_sound_0);
                    timeView.setText(time + "\"");
                }
            }
        }, 1000);

    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.aty_newsbrokeaudio;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        path = getIntent().getStringExtra("path");
        // Missing extras default to 0, so time 0 shows 0" and position 0 is sent back on delete.
        time = getIntent().getIntExtra("time", 0);
        position = getIntent().getIntExtra("position", 0);
        player = new MediaPlayer();
        handler = new Handler();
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

        findView(R.id.newsbrokeaudio_delete).setOnClickListener(this);
        iconView = (ImageView) findView(R.id.newsbrokeaudio_icon);
        timeView = (TextView) findView(R.id.newsbrokeaudio_time);
        findView(R.id.newsbrokeaudio_play).setOnClickListener(this);
    }

    @Override
    protected void afterViewInit() {
        timeView.setText(time + "\"");
    }
}
