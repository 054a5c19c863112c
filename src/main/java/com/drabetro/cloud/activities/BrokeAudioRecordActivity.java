/*
 * Records audio in segments that can be paused and resumed, plays the recording back, and returns
 * the file path and its length in seconds to the caller. Two fields gate every click: recordState
 * and playState, each holding STATE_IDLE, STATE_RUNNING or STATE_PAUSED. Playback is refused while
 * a segment is recording, and recording is refused while playback runs. One main-thread Handler
 * runs the 100 ms record timer and the one-second playback clock, and it also receives message 0
 * (playback done) and message 1 (file missing). The finish button opens a use-or-delete dialog,
 * and the result goes out either as an activity result or as a message to
 * JsBridge.callbackHandler, depending on the isFromNewsBrokeEdit extra.
 */
package com.drabetro.cloud.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AudioRecordUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.jsbridge.JsBridge;
import com.drabetro.cloud.entities.JsSdkAudioEntity;
import com.drabetro.cloud.entities.JsSdkEntity;
import com.drabetro.cloud.views.AudioRecordView;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.cmstopcloud.librarys.utils.FileUtlis;
import com.cmstopcloud.librarys.utils.TimeUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.wondertek.cj_yun.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class BrokeAudioRecordActivity extends BaseActivity {
    /**
     * Values shared by playState and recordState. A recordState of PAUSED means a recorded segment
     * exists that can be resumed or played.
     */
    public static int STATE_IDLE = 0;
    public static int STATE_RUNNING = 1;
    public static int STATE_PAUSED = 2;
    private int playState = STATE_IDLE;
    private int recordState = STATE_IDLE;
    private boolean playPaused = false;

    private Button playButton;
    private TextView recordTimeText;
    private TextView playTimeText;
    private RelativeLayout titleLayout;
    private TextView backText;
    private TextView titleText;
    private TextView muteButton;
    private Button recordButton;
    private Button finishButton;
    private Button reRecordButton;
    private AudioRecordUtils audioRecorder;
    /**
     * Shared by the play and record buttons. A click on either within 300 ms of the last accepted
     * click is ignored.
     */
    private long lastClickTime = 0;
    public MediaPlayer mediaPlayer = null;
    /**
     * recording stays true from the first start() until finish or re-record, so those paths know
     * to stop the recorder. recordingStarted is true only while the segment begun by start() is
     * running, and every pause clears it.
     */
    public boolean recording = false;
    public boolean recordingStarted = false;
    private ImageView centerImage;
    private AudioManager audioManager;
    private boolean muted = false;
    /**
     * Recorded length in milliseconds, advanced 100 at a time by the record timer. It is static,
     * so every instance shares it, which is why initView zeroes it.
     */
    private static int recordTime;
    /**
     * Also the progress view's maximum. The limit toast divides it by 1000, so it reports 600
     * seconds.
     */
    private int maxDuration = 600000;//默认为10min
    /**
     * Set when the timer reaches maxDuration. While it is set, starting a new recording from idle
     * only shows a toast. Finish and re-record clear it.
     */
    private boolean reachedMaxDuration = false;
    private AudioRecordView progressView;
    private Activity activity;
    /**
     * Whole seconds taken from recordTime before recordTime is cleared, and sent back as the
     * length. For example, 45,600 ms gives 45.
     */
    private int recordedSeconds;
    /**
     * Chooses how finishWithResult delivers the outcome: an activity result when true, JsBridge
     * messages when false.
     */
    private boolean fromNewsBrokeEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.broke_audio_record;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Absent extra means false, so the JsBridge path is used.
        fromNewsBrokeEdit = getIntent().getBooleanExtra("isFromNewsBrokeEdit", false);
    }

    @Override
    protected void initView() {
        centerImage = (ImageView) findView(R.id.audio_centerimage);

        // Used only to mute and unmute STREAM_MUSIC.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        activity = this;
        titleLayout = (RelativeLayout) findView(R.id.title_layout);
        titleLayout.setBackgroundColor(Color.WHITE);
        backText = (TextView) findView(R.id.tx_indicatorright);
        backText.setOnClickListener(this);
        BgTool.setTextBgIcon(this, backText, R.string.txicon_top_back_48, android.R.color.darker_gray);

        titleText = (TextView) findView(R.id.tx_indicatorcentra);
        titleText.setText(R.string.audioString);
        titleText.setTextColor(getResources().getColor(android.R.color.black));
        muteButton = (TextView) findViewById(R.id.feedback_submit_top);
        // muted is false on a new instance, so the sound-on icon is shown at start.
        if (muted) {
            muteButton.setBackgroundResource(R.drawable.broke_record_sound_no);
        } else {
            muteButton.setBackgroundResource(R.drawable.broke_record_sound_big);
        }
        // The listener sits on the surrounding layout, so onClick matches the layout id, not the
        // icon's id.
        findView(R.id.feedback_submit_top_layout).setOnClickListener(this);

        // Reset because the static value may still hold a time from an earlier instance.
        recordTime = 0;
        recordTimeText = (TextView) findView(R.id.audio_centerText);
        recordTimeText.setText(TimeUtils.convertMilliSecondToMinute2(recordTime));
        playTimeText = (TextView) findViewById(R.id.audio_play_Text);
        playTimeText.setText(TimeUtils.convertMilliSecondToMinute2(recordTime));
        playTimeText.setVisibility(View.GONE);

        playButton = (Button) findView(R.id.audio_play_btn);
        recordButton = (Button) findView(R.id.audio_record_btn);
        finishButton = (Button) findView(R.id.audio_finish_btn);

        playButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);

        // Initial layout: only recording is possible, and play, finish and re-record stay disabled
        // until audio exists.
        playButton.setClickable(false);


        finishButton.setClickable(false);
        finishButton.setTextColor(activity.getResources().getColorStateList(R.color.record_cantfinish));
        setFinishButtonTint(1);
        recordButton.setClickable(true);

        // audioRecorder owns the recorded file (bestFile) and its pause/resume handling. The one
        // MediaPlayer is reused for every playback through reset().
        audioRecorder = new AudioRecordUtils(this);
        mediaPlayer = new MediaPlayer();

        playButton.setClickable(false);
        playButton.setBackgroundResource(R.drawable.broke_record_forb_play);

        progressView = (AudioRecordView) findView(R.id.audio_progress);
        // Progress is measured in milliseconds, so setProgress(recordTime) fills in proportion.
        // For example, 300,000 ms fills half.
        progressView.setMaxProgress(maxDuration);

        reRecordButton = (Button) findView(R.id.audio_re_record);
        reRecordButton.setOnClickListener(this);
        reRecordButton.setClickable(false);
        reRecordButton.setBackgroundResource(R.drawable.broke_forb_re_record);

        // Receives the outcome of the checkPerms call made by the record button.
        setPermissionCallback(permissionCallback);

    }

    /**
     * While playing, record and re-record are locked so the file is not changed under the player,
     * and the play button shows the pause icon.
     */
    public void setPlayingUi() {
        playButton.setClickable(true);
        playButton.setBackgroundResource(R.drawable.broke_record_pause);
        recordButton.setBackgroundResource(R.drawable.record_forb_record);
        recordButton.setClickable(false);
        finishButton.setClickable(true);
        finishButton.setTextColor(activity.getResources().getColorStateList(R.color.record_canfinish));
        setFinishButtonTint(0);
        reRecordButton.setClickable(false);
        reRecordButton.setBackgroundResource(R.drawable.broke_forb_re_record);
    }

    /**
     * The record icon depends on recordState: PAUSED shows the resume-recording icon. Play,
     * record, finish and re-record are all enabled.
     */
    public void setPausedUi() {
        playButton.setClickable(true);
        playButton.setBackgroundResource(R.drawable.broke_record_can_play);
        if (recordState == STATE_PAUSED) {
            recordButton.setBackgroundResource(R.drawable.record_can_record);
        } else {
            recordButton.setBackgroundResource(R.drawable.record_pause_record);
        }
        recordButton.setClickable(true);
        finishButton.setClickable(true);
        finishButton.setTextColor(activity.getResources().getColorStateList(R.color.record_canfinish));
        setFinishButtonTint(0);

        reRecordButton.setClickable(true);
        reRecordButton.setBackgroundResource(R.drawable.broke_can_re_record);
    }

    /**
     * Same effect as setPausedUi. Used when playback stops or ends, and when it fails to start.
     */
    public void setIdleUi() {
        playButton.setClickable(true);
        playButton.setBackgroundResource(R.drawable.broke_record_can_play);
        if (recordState == STATE_PAUSED) {
            recordButton.setBackgroundResource(R.drawable.record_can_record);
        } else {
            recordButton.setBackgroundResource(R.drawable.record_pause_record);
        }
        recordButton.setClickable(true);
        finishButton.setClickable(true);
        finishButton.setTextColor(activity.getResources().getColorStateList(R.color.record_canfinish));
        setFinishButtonTint(0);

        reRecordButton.setClickable(true);
        reRecordButton.setBackgroundResource(R.drawable.broke_can_re_record);
    }

    /**
     * Play is disabled while recording, and the record button becomes a pause control. Re-record
     * is left as it was.
     */
    public void setRecordingUi() {
        playButton.setClickable(false);
        playButton.setBackgroundResource(R.drawable.broke_record_forb_play);
        recordButton.setBackgroundResource(R.drawable.record_pause_record);
        recordButton.setClickable(true);

        finishButton.setClickable(true);
        finishButton.setTextColor(activity.getResources().getColorStateList(R.color.record_canfinish));
        setFinishButtonTint(0);
    }

    /**
     * Called after recordState flips, from toggleRecording and onPause. PAUSED enables play and
     * re-record, RUNNING disables them, and record and finish are enabled in both cases.
     */
    public void updateRecordButtons() {
        if (recordState == STATE_PAUSED) {
            playButton.setClickable(true);
            recordButton.setBackgroundResource(R.drawable.record_can_record);
            playButton.setBackgroundResource(R.drawable.broke_record_can_play);
            reRecordButton.setClickable(true);
            reRecordButton.setBackgroundResource(R.drawable.broke_can_re_record);
        } else {
            playButton.setClickable(false);
            recordButton.setBackgroundResource(R.drawable.record_pause_record);
            playButton.setBackgroundResource(R.drawable.broke_record_forb_play);

            reRecordButton.setClickable(false);
            reRecordButton.setBackgroundResource(R.drawable.broke_forb_re_record);
        }

        recordButton.setClickable(true);

        finishButton.setClickable(true);
        finishButton.setTextColor(activity.getResources().getColorStateList(R.color.record_canfinish));
        setFinishButtonTint(0);

    }

    /**
     * Turns off play clicks without changing the play icon, and enables record and finish.
     */
    public void setPlayDisabledUi() {
        playButton.setClickable(false);

        recordButton.setClickable(true);

        finishButton.setClickable(true);
        finishButton.setTextColor(activity.getResources().getColorStateList(R.color.record_canfinish));
        setFinishButtonTint(0);

    }

    @Override
    protected void afterViewInit() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always cancels and finishes; other keys (volume) keep their use.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Mutes or unmutes the device's STREAM_MUSIC, not just this screen. The muted flag
            // lets onPause lift the mute and onResume put it back.
            case R.id.feedback_submit_top_layout:
                if (muted) {
                    muted = false;
                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                    muteButton.setBackgroundResource(R.drawable.broke_record_sound_big);
                } else {
                    muted = true;
                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                    muteButton.setBackgroundResource(R.drawable.broke_record_sound_no);
                }
                break;
            case R.id.audio_play_btn:
                // A rejected click does not update lastClickTime, so the 300 ms window runs from
                // the last accepted click.
                if (System.currentTimeMillis() - lastClickTime < 300) {
                    break;
                }
                playTimeText.setVisibility(View.VISIBLE);
                recordTimeText.setVisibility(View.GONE);
                centerImage.setImageResource(R.drawable.broke_record_play_status);
                progressView.setVisibility(View.GONE);
                lastClickTime = System.currentTimeMillis();

                // Play is allowed only when no segment is recording.
                if (recordState != STATE_IDLE && recordState != STATE_PAUSED) {
                    ToastUtils.show(activity, getResources().getString(R.string.Illegal_call_to_play_the_recording));
                    break;
                }
                // A paused player resumes from its current position, and the clock task is posted
                // again.
                if (playState == STATE_PAUSED) {
                    playState = STATE_RUNNING;
                    setPlayingUi();
                    mediaPlayer.start();
                    handler.post(playProgressTask);

                } else if (playState == STATE_RUNNING) {

                    if (playPaused) {
                        playState = STATE_IDLE;
                        setIdleUi();
                    } else {
                        playState = STATE_PAUSED;
                        setPausedUi();
                    }
                    mediaPlayer.pause();

                } else {
                    playState = STATE_RUNNING;
                    setPlayingUi();
                    playRecording();//单击播放录音文件
                }

                break;
            case R.id.audio_record_btn:
                // Recording toggles only when checkPerms reports the microphone permission.
                // permissionCallback also toggles when its list of missing permissions is empty.
                if (checkPerms(new String[]{"android.permission.RECORD_AUDIO"})) {
                    toggleRecording();
                }
                break;
            case R.id.audio_finish_btn:
                // The seconds are captured before recordTime is zeroed, so finishWithResult can
                // still report them after the dialog.
                reachedMaxDuration = false;
                recordedSeconds = recordTime / 1000;
                recordTime = 0;

                // Tears down only when a recording was begun since the last finish or re-record.
                // The running segment is paused before the timer and recorder stop.
                if (recording) {
                    mediaPlayer.stop();
                    if (recordingStarted) {
                        audioRecorder.onPause();
                    }

                    stopRecordTimer();
                    audioRecorder.stop();
                    recording = false;
                }
                // Both state machines return to idle, so the next record click begins a fresh
                // recording.
                recordState = STATE_IDLE;
                playState = STATE_IDLE;
                playTimeText.setVisibility(View.GONE);
                recordTimeText.setVisibility(View.VISIBLE);
                setPlayDisabledUi();
                // Without a file there is nothing to use, so message 1 shows the missing-file
                // toast instead of the dialog.
                if (!audioRecorder.bestFile.exists()) {
                    sendMessage(handler, 1);
                } else {
                    showUseAudioDialog();
                }
                break;
            case R.id.tx_indicatorright:
                finishWithResult(false);
                break;
            case R.id.audio_re_record:
                // Same teardown as finish. The recorded file is then deleted and the buttons go
                // back to the initial layout.
                reachedMaxDuration = false;
                recordedSeconds = recordTime / 1000;
                recordTime = 0;

                if (recording) {
                    mediaPlayer.stop();
                    if (recordingStarted) {
                        audioRecorder.onPause();
                    }
                    stopRecordTimer();
                    audioRecorder.stop();
                    recording = false;
                }
                recordState = STATE_IDLE;
                playState = STATE_IDLE;
                playTimeText.setVisibility(View.GONE);
                recordTimeText.setVisibility(View.VISIBLE);
                setPlayDisabledUi();
                playButton.setClickable(false);
                playButton.setBackgroundResource(R.drawable.broke_record_forb_play);
                recordButton.setBackgroundResource(R.drawable.record_can_record);
                finishButton.setClickable(false);
                // The finish button's grey styling and the delete happen only when a file exists.
                // The finish button is disabled either way.
                if (audioRecorder.bestFile.exists()) {
                    finishButton.setTextColor(activity.getResources().getColorStateList(R.color.record_cantfinish));
                    setFinishButtonTint(1);
                    FileUtlis.deleteFile(audioRecorder.bestFile.getAbsolutePath());
                }
                progressView.setVisibility(View.GONE);

                reRecordButton.setClickable(false);
                reRecordButton.setBackgroundResource(R.drawable.broke_forb_re_record);

                // recordTime is 0 here, so the display shows a zero time.
                recordTimeText.setText(TimeUtils.convertMilliSecondToMinute2(recordTime));


                break;
        }
    }

    /**
     * Runs a three-way switch on recordState. PAUSED resumes, RUNNING pauses, and IDLE starts a
     * new recording unless the limit was reached. Both resume and pause go through
     * audioRecorder.onPause(); only starting from idle calls start().
     */
    private void toggleRecording() {
        // Shares the 300 ms debounce and lastClickTime with the play button.
        if (System.currentTimeMillis() - lastClickTime < 300) {
            return;
        }
        playTimeText.setVisibility(View.GONE);
        recordTimeText.setVisibility(View.VISIBLE);
        centerImage.setImageResource(R.drawable.broke_audio_record);
        progressView.setVisibility(View.VISIBLE);
        lastClickTime = System.currentTimeMillis();

        // Refused while playback runs. A paused player is abandoned: playState becomes IDLE, so
        // the next play click reloads the file through playRecording.
        if (playState != STATE_IDLE && playState != STATE_PAUSED) {
            ToastUtils.show(activity, getResources().getString(R.string.illegal_call_recording));
            return;
        }

        playState = STATE_IDLE;
        if (recordState == STATE_PAUSED) {
            recordState = STATE_RUNNING;
            audioRecorder.onPause();
            // The old timer is removed before a new one is posted, so only one timer runs.
            // recordTime is not zeroed, so the count continues from where it paused.
            stopRecordTimer();
            updateRecordButtons();
            startRecordTimer(); // 计时继续
            recordingStarted = false;

        } else if (recordState == STATE_RUNNING) {
            recordState = STATE_PAUSED;
            updateRecordButtons();
            audioRecorder.onPause();
            stopRecordTimer(); // 计时暂停
            recordingStarted = false;
        } else {
            // After the limit, onRecordingFinished sets recordState to IDLE, so clicks land here
            // and only toast until finish or re-record clears the flag.
            if (reachedMaxDuration) {
                ToastUtils.show(BrokeAudioRecordActivity.this, String.format(getResources().getString(R.string.broke_record_max), maxDuration / 1000));
            } else {
                recordState = STATE_RUNNING;
                setRecordingUi();

                audioRecorder.start();
                recording = true;
                recordingStarted = true;
                // A new recording restarts the count from zero.
                recordTime = 0;
                startRecordTimer();
            }

        }

    }

    /**
     * Asks the recorder for a playable file through onPauseToPlay, and shows a toast when it
     * returns null. reset() lets the same player be loaded again whatever state it was left in.
     */
    void playRecording() {
        File playFile = audioRecorder.onPauseToPlay();
        if (playFile == null) {
            ToastUtils.show(activity, getResources().getString(R.string.file_does_not_exist));
            return;
        }
        // Set only after start() returns. Any caught exception leaves it false, so the UI drops
        // back to idle with the missing-file toast.
        boolean started = false;
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(playFile.getAbsolutePath());
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();
            mediaPlayer.start();
            started = true;
            playTimeText.setText("00:00");
            handler.post(playProgressTask);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // On completion the player is rewound and paused. Message 0 then sets the idle
                    // layout and a zero clock.
                    mediaPlayer.seekTo(0);
                    mediaPlayer.pause();
                    playState = STATE_IDLE;
                    sendMessage(handler, 0);
                }
            });
            mediaPlayer.setLooping(false);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!started) {
            playState = STATE_IDLE;
            setIdleUi();
            ToastUtils.show(activity, getResources().getString(R.string.file_does_not_exist));
        }
    }

    /**
     * Created during construction on the main thread, so posted runnables and messages run there
     * and may touch views. Message 0 ends playback in the UI, and message 1 reports a missing
     * file.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    setIdleUi();
                    playTimeText.setText("00:00");
                    break;
                case 1:
                    ToastUtils.show(activity, getResources().getString(R.string.file_does_not_exist));
                    break;
            }
        }
    };

    /**
     * Reposts itself every 1000 ms while it stays queued. Only removeCallbacksAndMessages in
     * finishActi or onDestroy clears it.
     */
    Runnable playProgressTask = new Runnable() {
        @Override
        public void run() {
            playTimeText.setText(formatTime(mediaPlayer.getCurrentPosition()));
            handler.postDelayed(playProgressTask, 1 * 1000);
        }
    };

    /**
     * Use returns the file through finishWithResult(true). Delete removes the file and restores
     * the initial layout. The dialog cannot be cancelled, so one of the two must be chosen.
     */
    private void showUseAudioDialog() {

        Dialog dialog = DialogUtils.getInstance(activity).createAlertDialog(getString(R.string.use_audio_title), getString(R.string.use_audio_message),
                getString(R.string.use), getString(R.string.delete), new DialogUtils.OnAlertDialogListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog, View v) {
                        dialog.dismiss();
                        finishWithResult(true);
                    }

                    @Override
                    public void onNegativeClick(Dialog dialog, View v) {
                        dialog.dismiss();

                        playButton.setClickable(false);
                        playButton.setBackgroundResource(R.drawable.broke_record_forb_play);
                        recordButton.setBackgroundResource(R.drawable.record_can_record);
                        finishButton.setClickable(false);
                        finishButton.setTextColor(activity.getResources().getColorStateList(R.color.record_cantfinish));
                        setFinishButtonTint(1);
                        FileUtlis.deleteFile(audioRecorder.bestFile.getAbsolutePath());
                        reRecordButton.setClickable(false);
                        reRecordButton.setBackgroundResource(R.drawable.broke_forb_re_record);

                        progressView.setVisibility(View.GONE);

                        // The finish click zeroed recordTime, so this shows a zero time.
                        recordTimeText.setText(TimeUtils.convertMilliSecondToMinute2(recordTime));
                    }
                });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void finishActivity() {
        // Passes animation choice 1 to finishActi.
        finishActi(activity, 1);
    }

    public static void sendMessage(Handler handler, int msgId) {
        Message msg = new Message();
        msg.what = msgId;
        handler.sendMessage(msg);
    }

    /**
     * Clears the pending record timer, playback clock and messages so none of them run against a
     * finishing activity.
     */
    @Override
    protected void finishActi(Activity acti, int whichAnim) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.finishActi(acti, whichAnim);
    }

    /**
     * Called by the record timer at maxDuration. It captures the seconds (600 at the default
     * limit), pauses the recorder, stops the timer, and enables play, finish and re-record.
     */
    private void onRecordingFinished() {

        recordedSeconds = recordTime / 1000;

        audioRecorder.onPause();
        stopRecordTimer();
        recordingStarted = false;

        recordState = STATE_IDLE;
        playState = STATE_IDLE;
        playTimeText.setVisibility(View.GONE);
        recordTimeText.setVisibility(View.VISIBLE);

        finishButton.setClickable(true);
        finishButton.setTextColor(activity.getResources().getColorStateList(R.color.record_canfinish));
        setFinishButtonTint(0);

        playButton.setClickable(true);
        playButton.setBackgroundResource(R.drawable.broke_record_can_play);
        recordButton.setBackgroundResource(R.drawable.record_can_record);
        finishButton.setClickable(true);

        reRecordButton.setClickable(true);
        reRecordButton.setBackgroundResource(R.drawable.broke_can_re_record);
    }

    /**
     * Each call builds a new task and keeps it in recordTimerTask so stopRecordTimer can remove
     * it. The first tick comes 100 ms after posting.
     */
    private void startRecordTimer() {
        recordTimerTask = new Runnable() {
            @Override
            public void run() {
                recordTime += 100;
                recordTimeText.setText(TimeUtils.convertMilliSecondToMinute2(recordTime));

                // For example, a tick at 599,900 ms brings recordTime to 600,000. The task then
                // ends the recording, pins the progress to the maximum, and does not repost.
                if (recordTime >= maxDuration) {
                    onRecordingFinished();
                    progressView.setProgress(maxDuration);
                    reachedMaxDuration = true;
                } else {
                    // Below the limit, the task reposts itself for the next 100 ms tick.
                    handler.postDelayed(this, 100);
                    progressView.setProgress(recordTime);
                }
            }
        };
        handler.postDelayed(recordTimerTask, 100);
    }

    private PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void noPermission(List<String> perms) {
            // An empty list means nothing is missing, so recording toggles. When the system would
            // not show a rationale for the first missing permission, a dialog explains the need
            // instead.
            if (perms.size() == 0) {
                toggleRecording();
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(BrokeAudioRecordActivity.this, perms.get(0))) {
                ActivityUtils.showPermDialog(BrokeAudioRecordActivity.this, R.string.record_perm_dialog_msg, new DialogUtils.OnAlertDialogListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog, View v) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeClick(Dialog dialog, View v) {
                    }
                });
            }
        }
    };

    private Runnable recordTimerTask;

    /**
     * Nulling the task makes a second call do nothing until a new timer starts.
     */
    public void stopRecordTimer() {
        if (handler != null && recordTimerTask != null) {
            handler.removeCallbacks(recordTimerTask);
            recordTimerTask = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen lets go of the microphone; a recording running is paused with it.
        if (recordState == STATE_RUNNING) {
            recordState = STATE_PAUSED;
            updateRecordButtons();
            stopRecordTimer();
            recordingStarted = false;
        }
        // The recorder's onDestroy runs on every pause, whether or not recording was running.
        audioRecorder.onDestroy();
        // A mute set on this screen is lifted while the screen is away, and onResume applies it
        // again.
        if (muted) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (muted) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the timer, clock and pending messages before the player is released, so no clock
        // tick reads a released player.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Always finishes the screen. From the edit screen, success sets RESULT_OK with path and time,
     * and a cancel sets no result. Otherwise success posts what 203 with the path in obj and the
     * seconds in arg1. A cancel posts what 200 with JSON for method audioRecord and status cancel;
     * if building the JSON throws, nothing is posted.
     */
    private void finishWithResult(boolean success) {
        if (fromNewsBrokeEdit) {
            if (success) {
                Intent intent = new Intent();
                intent.putExtra("path", audioRecorder.bestFile.getAbsolutePath());
                intent.putExtra("time", recordedSeconds);
                setResult(RESULT_OK, intent);
            }
        } else {
            Message message = JsBridge.callbackHandler.obtainMessage();
            if (success) {
                message.what = 203;
                message.obj = audioRecorder.bestFile.getAbsolutePath();
                message.arg1 = recordedSeconds;
                JsBridge.callbackHandler.sendMessage(message);
            } else {
                JsSdkEntity<JsSdkAudioEntity> jsSdkEntity = new JsSdkEntity<JsSdkAudioEntity>();
                jsSdkEntity.setMethod("audioRecord");
                JsSdkAudioEntity audioEntity = new JsSdkAudioEntity();
                audioEntity.setStatus("cancel");
                jsSdkEntity.setData(audioEntity);
                String jsonStr = null;
                try {
                    jsonStr = FastJsonTools.createJsonString(jsSdkEntity);
                    message.what = 200;
                    message.obj = jsonStr;
                    JsBridge.callbackHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        finishActivity();
    }

    /**
     * Converts milliseconds to mm:ss, with minutes wrapping at 60. For example, 125,400 ms gives
     * 125 s, shown as 02:05, and 3,700,000 ms gives 3700 s, shown as 01:40.
     */
    public static String formatTime(int ms) {

        int time = ms / 1000;

        int seconds = time % 60;
        int minutes = (time / 60) % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Status 0 applies the tint used with the can-finish text color, and any other value applies
     * the tint used with the cant-finish color. It assumes the button background is a
     * GradientDrawable.
     */
    private void setFinishButtonTint(int status) {
        if (finishButton != null) {
            if (status == 0) {
                GradientDrawable drawable = (GradientDrawable) finishButton.getBackground();
                drawable.setColorFilter(Color.rgb(0xb6, 0xe8, 0x49), PorterDuff.Mode.SRC_ATOP);
            } else {
                GradientDrawable drawable = (GradientDrawable) finishButton.getBackground();
                drawable.setColorFilter(Color.rgb(0xbd, 0xbd, 0xbd), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

}
