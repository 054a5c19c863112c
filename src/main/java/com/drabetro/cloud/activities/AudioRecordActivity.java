/*
 * Records audio through AudioRecordUtils, lets the user pause and resume recording, play back what
 * has been recorded, and finish with a use-or-delete choice. Two fields, recordState and
 * playState, each hold STATE_IDLE, STATE_RUNNING or STATE_PAUSED, and every button handler checks
 * them before acting: playing is refused while recording runs, and recording is refused while
 * playback runs. One Handler drives a 100 ms record timer, a 1 s playback timer and two messages
 * for playback completion and a missing file. The finished file path and its length in seconds go
 * back either through setResult or through a message to JsBridge.callbackHandler, depending on an
 * intent extra.
 */
package com.drabetro.cloud.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AudioRecordUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.JsSdkAudioEntity;
import com.drabetro.cloud.entities.JsSdkEntity;
import com.drabetro.cloud.jsbridge.JsBridge;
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

public class AudioRecordActivity extends BaseActivity {
    /**
     * Shared state values for both recordState and playState.
     */
    public static int STATE_IDLE = 0;
    public static int STATE_RUNNING = 1;
    public static int STATE_PAUSED = 2;
    /**
     * Elapsed recording time, advanced by 100 on each record timer tick. It is static, so it is
     * reset in initView, on finish and when a fresh recording starts.
     */
    private static int recordedMillis;
    // 上次点击按钮的时间
    private long lastClickTime = 0L;
    // 播放状态
    private int playState = STATE_IDLE;
    // 录制状态
    private int recordState = STATE_IDLE;
    private boolean isPlayPaused = false;
    /**
     * Created once in initView, reset and reused for each playback in preparePlayback, and
     * released in onDestroy.
     */
    public MediaPlayer player = null;
    private TextView soundIcon;
    private View centerImage;
    /**
     * Each setBackgroundResource(R.drawable.slide_anim) call makes a new drawable, so this is
     * fetched again every time the animated background is set.
     */
    private AnimationDrawable recordAnim;
    private Activity activity;
    private TextView centerText;
    private TextView playText;
    //播放按钮
    private Button playButton;
    //录制按钮
    private Button recordButton;
    private Button finishButton;
    private RelativeLayout titleLayout;
    private TextView titleBackView;
    private TextView titleText;
    /**
     * Chooses which result path sendResult uses.
     */
    private boolean isFromNewsBrokeEdit;
    private AudioManager audioManager;
    /**
     * Whole seconds captured when finish is pressed; sent as the recording length.
     */
    private int recordedSeconds;
    private AudioRecordUtils recordUtils;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_audio_record;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        isFromNewsBrokeEdit = getIntent().getBooleanExtra("isFromNewsBrokeEdit", false);
    }

    @Override
    protected void initView() {
        centerImage = findView(R.id.audio_centerimage);
        //录音动画
        centerImage.setBackgroundResource(R.drawable.slide_anim);
        recordAnim = (AnimationDrawable) centerImage.getBackground();
        centerImage.setBackgroundResource(R.drawable.record_tingtong);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        activity = this;
        titleLayout = (RelativeLayout) findView(R.id.title_layout);
        titleLayout.setBackgroundColor(ActivityUtils.getThemeColor(this));
        titleBackView = (TextView) findView(R.id.tx_indicatorright);
        titleBackView.setOnClickListener(this);
        BgTool.setTextBgIcon(this, titleBackView, R.string.txicon_top_back_48);
        titleText = (TextView) findView(R.id.tx_indicatorcentra);
        titleText.setText(R.string.audioString);

        soundIcon = (TextView) findViewById(R.id.feedback_submit_top);
        // The speaker icon mirrors the current mute flag, which the icon's click handler toggles.
        if (muted) {
            soundIcon.setBackgroundResource(R.drawable.record_sound_no);
        } else {
            soundIcon.setBackgroundResource(R.drawable.record_sound_big);
        }
        findView(R.id.feedback_submit_top_layout).setOnClickListener(this);


        recordedMillis = 0;
        centerText = (TextView) findView(R.id.audio_centerText);
        centerText.setText(TimeUtils.convertMilliSecondToMinute2(recordedMillis));
        playText = (TextView) findViewById(R.id.audio_play_Text);
        playText.setText(TimeUtils.convertMilliSecondToMinute2(recordedMillis));
        playText.setVisibility(View.GONE);
        playButton = (Button) findView(R.id.audio_play_btn);
        recordButton = (Button) findView(R.id.audio_record_btn);
        finishButton = (Button) findView(R.id.audio_finish_btn);
        playButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        // At start only the record button works; play and finish stay disabled until something has
        // been recorded.
        playButton.setClickable(false);
        finishButton.setClickable(false);
        finishButton.setTextColor(activity.getResources().getColorStateList(R.color.record_cantfinish));
        recordButton.setClickable(true);

        recordUtils = new AudioRecordUtils(this);
        player = new MediaPlayer();
        playButton.setClickable(false);
        playButton.setBackgroundResource(R.drawable.record_forb_play);
        // Lets a permission grant that arrives after the record button was pressed continue into
        // toggleRecording.
        setPermissionCallback(permissionCallback);
    }

    /**
     * 设置正在播放时的按钮状态
     */
    public void showPlayingState() {
        playButton.setClickable(true);
        playButton.setBackgroundResource(R.drawable.record_pause_play);
        recordButton.setBackgroundResource(R.drawable.record_forb_record);
        recordButton.setClickable(false);
        finishButton.setClickable(true);
        finishButton.setTextColor(activity.getResources().getColorStateList(R.color.record_canfinish));
    }

    /**
     * Same body as resetPlayState: play and finish are enabled, and the record image depends on
     * whether recording is paused.
     */
    public void showPlayableState() {
        playButton.setClickable(true);
        playButton.setBackgroundResource(R.drawable.record_can_play);
        if (recordState == STATE_PAUSED) {
            recordButton.setBackgroundResource(R.drawable.record_can_record);
        } else {
            recordButton.setBackgroundResource(R.drawable.record_pause_record);
        }
        recordButton.setClickable(true);
        finishButton.setClickable(true);
        finishButton.setTextColor(activity.getResources().getColorStateList(R.color.record_canfinish));
    }

    public void resetPlayState() {
        playButton.setClickable(true);
        playButton.setBackgroundResource(R.drawable.record_can_play);
        if (recordState == STATE_PAUSED) {
            recordButton.setBackgroundResource(R.drawable.record_can_record);
        } else {
            recordButton.setBackgroundResource(R.drawable.record_pause_record);
        }
        recordButton.setClickable(true);
        finishButton.setClickable(true);
        finishButton.setTextColor(activity.getResources().getColorStateList(R.color.record_canfinish));
    }

    /**
     * While recording, playback is blocked.
     */
    public void showRecordingState() {
        playButton.setClickable(false);
        playButton.setBackgroundResource(R.drawable.record_forb_play);
        recordButton.setBackgroundResource(R.drawable.record_pause_record);
        recordButton.setClickable(true);
        finishButton.setClickable(true);
        finishButton.setTextColor(activity.getResources().getColorStateList(R.color.record_canfinish));
    }

    /**
     * 改变录制按钮状态
     */
    public void updateRecordButtons() {
        if (recordState == STATE_PAUSED) {
            playButton.setClickable(true);
            recordButton.setBackgroundResource(R.drawable.record_can_record);
            playButton.setBackgroundResource(R.drawable.record_can_play);
        } else {
            playButton.setClickable(false);
            recordButton.setBackgroundResource(R.drawable.record_pause_record);
            playButton.setBackgroundResource(R.drawable.record_forb_play);
        }
        recordButton.setClickable(true);
        finishButton.setClickable(true);
        finishButton.setTextColor(activity.getResources().getColorStateList(R.color.record_canfinish));
    }

    /**
     * Changes clickability only; the button images are left as they were.
     */
    public void showIdleButtons() {
        playButton.setClickable(false);
        recordButton.setClickable(true);
        finishButton.setClickable(true);
        finishButton.setTextColor(activity.getResources().getColorStateList(R.color.record_canfinish));
    }

    @Override
    protected void afterViewInit() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            sendResult(false);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_submit_top_layout:
                if (muted) {
                    muted = false;
                    // Mutes or unmutes the system music stream. onDestroy unmutes it again if it
                    // is still muted on exit.
                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, muted);
                    soundIcon.setBackgroundResource(R.drawable.record_sound_big);
                } else {
                    muted = true;
                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, muted);
                    soundIcon.setBackgroundResource(R.drawable.record_sound_no);
                }
                break;
            case R.id.audio_play_btn:

                // Shares lastClickTime with toggleRecording. A play click 200 ms after a record
                // click is ignored, and one after 300 ms is handled.
                if (System.currentTimeMillis() - lastClickTime < 300) {
                    break;
                }
                playText.setVisibility(View.VISIBLE);
                centerText.setVisibility(View.GONE);
                lastClickTime = System.currentTimeMillis();
                // Playback is allowed only while recording is idle or paused.
                if (recordState == STATE_IDLE || recordState == STATE_PAUSED) {
                    if (playState == STATE_PAUSED) {
                        playState = STATE_RUNNING;
                        showPlayingState();
                        player.start();
                        handler.post(playTimer);
                    } else if (playState == STATE_RUNNING) {
                        if (isPlayPaused)//暂停播放
                        {
                            playState = STATE_IDLE;
                            resetPlayState();
                        } else {
                            playState = STATE_PAUSED;
                            showPlayableState();
                        }
                        player.pause();
                    } else {
                        playState = STATE_RUNNING;
                        showPlayingState();
                        preparePlayback();
                        playText.setText(R.string.initial_time);
                        handler.post(playTimer);
                    }
                } else {
                    ToastUtils.show(activity, getResources().getString(R.string.Illegal_call_to_play_the_recording));
                }
                break;
            case R.id.audio_record_btn:
                // toggleRecording runs here only when checkPerms returns true; otherwise
                // permissionCallback may run it later.
                if (checkPerms(new String[]{android.Manifest.permission.RECORD_AUDIO})) {
                    toggleRecording();
                }
                break;
            case R.id.audio_finish_btn:
                if (recordAnim.isRunning()) {
                    recordAnim.stop();
                }
                centerImage.setBackgroundResource(R.drawable.record_tingtong);
                // Integer division drops the fraction: 12,350 ms becomes 12 s. The counter is
                // reset before the dialog so a new take starts from zero.
                recordedSeconds = recordedMillis / 1000;
                recordedMillis = 0;
                // The recorder is stopped only if a recording was started since the last finish.
                if (isRecordingStarted) {
                    player.stop();
                    // When recording is active, the same recordUtils.onPause call used by the
                    // pause branch of toggleRecording runs before stop.
                    if (isRecordingActive) {
                        recordUtils.onPause();
                    }
                    stopRecordTimer();
                    recordUtils.stop();
                    isRecordingStarted = false;
                }
                recordState = STATE_IDLE;
                playState = STATE_IDLE;
                playText.setVisibility(View.GONE);
                centerText.setVisibility(View.VISIBLE);
                showIdleButtons();
                // With a file present the user must choose to use or delete it; otherwise message
                // 1 shows a file-missing toast.
                if (recordUtils.bestFile.exists()) {
                    showUseAudioDialog();
                } else {
                    sendMessageWhat(handler, 1);
                }
                break;
            case R.id.tx_indicatorright:
                sendResult(false);
                break;
        }
    }

    /**
     * Handles the three record cases on recordState: resume when paused, pause when running, start
     * when idle. It is refused while playback is running.
     */
    private void toggleRecording() {
        if (System.currentTimeMillis() - lastClickTime < 300) {
            return;
        }
        playText.setVisibility(View.GONE);
        centerText.setVisibility(View.VISIBLE);
        lastClickTime = System.currentTimeMillis();
        if (playState == STATE_IDLE || playState == STATE_PAUSED) {
            // A paused playback is dropped to idle, so the next play click prepares the file
            // again.
            playState = STATE_IDLE;
            if (recordState == STATE_PAUSED) //恢复录音
            {
                recordState = STATE_RUNNING;
                centerImage.setBackgroundResource(R.drawable.slide_anim);
                recordAnim = (AnimationDrawable) centerImage.getBackground();
                if (!recordAnim.isRunning()) {
                    recordAnim.start();
                }
                // Resuming calls the same recordUtils.onPause used for pausing. The timer is
                // stopped before it is started so only one tick chain runs.
                recordUtils.onPause();
                stopRecordTimer();
                updateRecordButtons();
                startRecordTimer();
                isRecordingActive = true;
            } else if (recordState == STATE_RUNNING)//暂停
            {
                recordState = STATE_PAUSED;
                if (recordAnim.isRunning()) {
                    recordAnim.stop();
                }
                centerImage.setBackgroundResource(R.drawable.record_tingtong);
                updateRecordButtons();
                recordUtils.onPause();
                stopRecordTimer();
                isRecordingActive = false;
            } else  //启动录音
            {
                recordState = STATE_RUNNING;
                showRecordingState();
                recordUtils.start();
                centerImage.setBackgroundResource(R.drawable.slide_anim);
                recordAnim = (AnimationDrawable) centerImage.getBackground();
                if (!recordAnim.isRunning()) {
                    recordAnim.start();
                }
                // isRecordingStarted tells finish that the recorder must be stopped.
                // isRecordingActive tells it whether the recording is running or paused.
                isRecordingStarted = true;
                isRecordingActive = true;
                // A fresh recording counts from zero even if an earlier take was deleted.
                recordedMillis = 0;
                startRecordTimer();
            }
        } else {
            ToastUtils.show(activity, getResources().getString(R.string.illegal_call_recording));
        }
    }

    /**
     * Gets the playable file from recordUtils.onPauseToPlay, then runs reset, setDataSource,
     * prepare and start on the shared player. Any caught exception leaves started false, which
     * puts the buttons back to idle and shows the file-missing toast.
     */
    void preparePlayback() {
        File bestFile = recordUtils.onPauseToPlay();
        if (bestFile == null) {
            ToastUtils.show(activity, getResources().getString(R.string.file_does_not_exist));
        } else {
            boolean started = false;
            try {
                // reset returns the player to its idle state so a new data source can be set,
                // whatever state the previous playback left it in.
                player.reset();
                player.setDataSource(bestFile.getAbsolutePath());
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.prepare();
                player.start();
                started = true;
                playText.setText(R.string.initial_time);
                handler.post(playTimer);
                // On completion the player rewinds and pauses, and message 0 restores the buttons
                // and the 00:00 label on the handler.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer arg0) {
                        player.seekTo(0);
                        player.pause();
                        playState = STATE_IDLE;
                        sendMessageWhat(handler, 0);
                    }
                });
                player.setLooping(false);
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
                resetPlayState();
                ToastUtils.show(activity, getResources().getString(R.string.file_does_not_exist));
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick Use or Delete. Use returns the file
     * and closes the activity. Delete removes the file and leaves only the record button usable.
     */
    private void showUseAudioDialog() {
        Dialog confirmDialog = DialogUtils.getInstance(activity).createAlertDialog(
                getString(R.string.use_audio_title), getString(R.string.use_audio_message),
                getString(R.string.use), getString(R.string.delete),
                new DialogUtils.OnAlertDialogListener() {

                    @Override
                    public void onPositiveClick(Dialog dialog, View v) {
                        dialog.dismiss();
                        sendResult(true);
                    }

                    @Override
                    public void onNegativeClick(Dialog dialog, View v) {
                        dialog.dismiss();
                        playButton.setClickable(false);
                        playButton.setBackgroundResource(R.drawable.record_forb_play);
                        recordButton.setBackgroundResource(R.drawable.record_can_record);
                        finishButton.setClickable(false);
                        finishButton.setTextColor(activity.getResources()
                                .getColorStateList(R.color.record_cantfinish));
                        FileUtlis.deleteFile(recordUtils.bestFile.getAbsolutePath());
                    }
                });
        confirmDialog.setCancelable(false);
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
    }

    private void closeActivity() {
        finishActi(activity, 1);
    }

    /**
     * Both flags are set by toggleRecording. Finish reads them and clears isRecordingStarted.
     */
    public boolean isRecordingStarted = false;
    public boolean isRecordingActive = false;
    private boolean muted = false;

    /**
     * Holds the running record tick runnable; it is null while the timer is stopped.
     */
    private Runnable recordTimer;

    /**
     * Built with the no-argument constructor, so it runs on the thread that created the activity.
     * Message 0 comes from playback completion and message 1 from a missing file on finish.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    resetPlayState();
                    playText.setText(R.string.initial_time);
                    break;
                case 1:
                    ToastUtils.show(activity, getResources().getString(R.string.file_does_not_exist));
                default:
                    break;
            }
        }
    };
    /**
     * Shows the player position as mm:ss and reposts itself every second until the handler's
     * callbacks are removed.
     */
    Runnable playTimer = new Runnable() {
        public void run() {
            playText.setText(formatTime(player.getCurrentPosition()));
            handler.postDelayed(playTimer, 1000);
        }
    };

    /**
     * Sends a bare message carrying only its what code.
     */
    public static void sendMessageWhat(Handler handler, int what) {
        Message m = new Message();
        m.what = what;
        handler.sendMessage(m);
    }

    @Override
    protected void finishActi(Activity acti, int animation) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.finishActi(acti, animation);
    }

    /**
     * The time is counted in ticks, not read from a clock: 25 ticks show 2,500 ms. Any delay of a
     * tick on the handler's thread makes the display fall behind real time.
     */
    private void startRecordTimer() {
        recordTimer = new Runnable() {
            @Override
            public void run() {
                recordedMillis += 100;
                centerText.setText(TimeUtils.convertMilliSecondToMinute2(recordedMillis));
                handler.postDelayed(this, 100L);
            }
        };
        handler.postDelayed(recordTimer, 100L);
    }

    /**
     * Clearing recordTimer makes later calls a no-op, so finish and resume can call this safely
     * when no timer is running.
     */
    public void stopRecordTimer() {
        if (handler != null && recordTimer != null) {
            handler.removeCallbacks(recordTimer);
            recordTimer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        recordUtils.onDestroy();
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (muted && audioManager != null) {
            muted = false;
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    private BaseActivity.PermissionCallback permissionCallback = new BaseActivity.PermissionCallback() {
        @Override
        public void noPermission(List<String> deniedPerms) {
            // An empty denied list means the permission was granted, so recording proceeds. When
            // no rationale should be shown, a dialog explains that the record permission is
            // needed. Otherwise nothing happens.
            if (deniedPerms.size() == 0) {
                toggleRecording();
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(AudioRecordActivity.this, deniedPerms.get(0))) {
                ActivityUtils.showPermDialog(AudioRecordActivity.this, R.string.record_perm_dialog_msg, new DialogUtils.OnAlertDialogListener() {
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

    /**
     * 更新录音结果
     */
    private void sendResult(boolean isSuccess) {
        if (isFromNewsBrokeEdit) {
            if (isSuccess) {
                Intent intent = new Intent();
                intent.putExtra("path", recordUtils.bestFile.getAbsolutePath());
                intent.putExtra("time", recordedSeconds);
                setResult(Activity.RESULT_OK, intent);
            }
        } else {
            Message message = JsBridge.callbackHandler.obtainMessage();
            if (isSuccess) {
                message.what = 203;
                message.obj = recordUtils.bestFile.getAbsolutePath();
                message.arg1 = recordedSeconds;
                JsBridge.callbackHandler.sendMessage(message);
            } else {
                JsSdkEntity<JsSdkAudioEntity> jsSdkEntity = new JsSdkEntity<JsSdkAudioEntity>();
                jsSdkEntity.setMethod("audioRecord");
                JsSdkAudioEntity audioEntity = new JsSdkAudioEntity();
                audioEntity.setStatus("cancel");
                jsSdkEntity.setData(audioEntity);
                // If JSON building throws, no cancel message is sent, but the activity still
                // closes.
                try {
                    String cancelString = FastJsonTools.createJsonString(jsSdkEntity);
                    message.what = 200;
                    message.obj = cancelString;
                    JsBridge.callbackHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        closeActivity();
    }

    /**
     * Minutes are taken mod 60, so hours are dropped: 3,725,000 ms is 3725 s, or 62 min 5 s, and
     * shows as 02:05.
     */
    public static String formatTime(int millionSeconds) {
        int second = millionSeconds / 1000;
        //计算秒
        int miao = second % 60;
        //计算分
        int fen = second / 60;
        //分钟取余
        fen = fen % 60;
        return String.format("%02d:%02d", fen, miao);
    }
}
