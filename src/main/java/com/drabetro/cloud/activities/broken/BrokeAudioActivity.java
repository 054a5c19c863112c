/*
 * Plays back one recorded audio clip, taking its file path, duration and list position from the
 * launching Intent, and shows a countdown while it plays. initData creates the MediaPlayer and
 * Handler, and initView wires the back, delete and play buttons. The play button switches between
 * playAudio and stopping. playAudio prepares the player synchronously, starts an animated
 * background and begins a one-second Handler loop in setText that decrements count while the
 * player is playing. Every exit path stops and releases the player and clears pending ticks before
 * finishing; delete also returns the position as RESULT_OK.
 */
package com.drabetro.cloud.activities.broken;

import android.content.Intent;
import android.graphics.PorterDuff;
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
 * Comments：爆料音频
 */
public class BrokeAudioActivity extends BaseActivity {
    private TextView tx_indicatorright;
    private TextView tx_indicatorcentra;
    private RelativeLayout title_layout;
    private MediaPlayer mediaPlayer;
    private String path;
    private TextView audioText;
    private int time;
    private AnimationDrawable audioAnim;
    private Handler mHandler;
    private int count;
    private int position;

    /**
     * Treats the hardware back key like the title back button in onClick: stop if playing,
     * release, drop pending countdown ticks, then finish. All other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            // A released MediaPlayer cannot be reused, which is acceptable only because the
            // activity finishes right after.
            mediaPlayer.release();
            // Passing a null token removes every posted countdown Runnable, so no tick updates
            // views after the activity finishes.
            if (mHandler != null)
                mHandler.removeCallbacksAndMessages(null);
            finishActi(this, 1);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.broke_audio_layout;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // 获取音频的播放路径,获取音频的播放
        path = getIntent().getStringExtra("path");
        // The duration is the starting countdown value and defaults to 0 when absent. The position
        // is echoed back unchanged on delete.
        time = getIntent().getIntExtra("time", 0);
        position = getIntent().getIntExtra("position", 0);
        mediaPlayer = new MediaPlayer();
        mHandler = new Handler();
    }

    @Override
    protected void initView() {
        title_layout = (RelativeLayout) findView(R.id.title_layout);
        title_layout.setBackgroundColor(ActivityUtils.getThemeColor(this));
        tx_indicatorright = (TextView) findView(R.id.tx_indicatorright);
        tx_indicatorright.setOnClickListener(BrokeAudioActivity.this);
        BgTool.setTextBgIcon(this, tx_indicatorright,
                R.string.txicon_top_back_48);
        tx_indicatorcentra = (TextView) findView(R.id.tx_indicatorcentra);
        tx_indicatorcentra.setVisibility(View.INVISIBLE);
        findView(R.id.newsbrokeaudio_delete).setOnClickListener(this);
        audioText = (TextView) findView(R.id.broke_audio_text);
        findView(R.id.newsbrokeaudio_play).setOnClickListener(this);
        ImageView imageView = (ImageView) findView(R.id.broke_audio_circle);
        imageView.getDrawable().setColorFilter(
                ActivityUtils.getThemeColor(this),
                PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    protected void afterViewInit() {
        // Shows the full duration before any playback starts.
        audioText.setText(String.format(getResources().getString(R.string.s), time));
    }

    @Override
    protected void onDestroy() {
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null)
            mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tx_indicatorright:
                if (mediaPlayer.isPlaying())
                    mediaPlayer.stop();
                mediaPlayer.release();
                if (mHandler != null)
                    mHandler.removeCallbacksAndMessages(null);
                finishActi(this, 1);
                break;
            // The caller receives only the position back and decides what to remove. setResult
            // comes before finishing so that the result is delivered.
            case R.id.newsbrokeaudio_delete:
                Intent intent = new Intent();
                intent.putExtra("position", position);
                setResult(RESULT_OK, intent);
                if (mediaPlayer.isPlaying())
                    mediaPlayer.stop();
                mediaPlayer.release();
                if (mHandler != null)
                    mHandler.removeCallbacksAndMessages(null);
                finishActi(this, 1);
                break;
            case R.id.newsbrokeaudio_play:
                // If audio is playing, it is stopped, ticks are cancelled, and the static
                // background and full-duration text are restored. Otherwise playback restarts from
                // the beginning.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    if (mHandler != null)
                        mHandler.removeCallbacksAndMessages(null);
                    audioText.setBackgroundResource(R.drawable.broke_edit_voice);
                    audioText.setText(String.format(getResources().getString(R.string.s), time));
                } else
                    playAudio();
                break;
        }
    }

    /**
     * 播放音频
     */
    private void playAudio() {
        try {
            // reset returns the player to the idle state, so setDataSource is allowed even after
            // an earlier stop or completion.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            // prepare blocks until the source is ready. Any exception from these calls is only
            // logged, and the UI is left unchanged.
            mediaPlayer.prepare();
            mediaPlayer.start();
            // On natural completion the player stops, and the UI thread clears ticks and restores
            // the static background and the full-duration text.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mediaPlayer.stop();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mHandler != null)
                                mHandler.removeCallbacksAndMessages(null);
                            audioText.setBackgroundResource(R.drawable.broke_edit_voice);
                            audioText.setText(String.format(getResources().getString(R.string.s), time));
                        }
                    });
                }
            });
            audioText.setBackgroundResource(R.drawable.broke_edit_voice_anim);
            // The animated background resource is cast to AnimationDrawable. Its frames keep
            // running until the background is replaced.
            audioAnim = (AnimationDrawable) audioText.getBackground();
            audioAnim.start();
            // The countdown starts from the Intent duration; with time 5 the text shows 4, 3, 2
            // and so on, one step per second.
            count = time;
            setText();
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

    /**
     * 设置显text
     */
    private void setText() {
        // Each tick runs one second later, decrements count, and reposts itself only while the
        // player is still playing. With time 3 it shows 2 after one second and 1 after two. Once
        // playback has ended, the tick restores the static background and leaves the last count
        // shown.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                count--;
                if (mediaPlayer.isPlaying()) {
                    audioText.setText(String.format(getResources().getString(R.string.s), count));
                    setText();
                } else {
                    audioText.setBackgroundResource(R.drawable.broke_edit_voice);
                    audioText.setText(String.format(getResources().getString(R.string.s), count));
                }
            }
        }, 1000);
    }
}
