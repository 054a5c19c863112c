/*
 * Opens the audio recorder and uploads a recorded file, then reports the result to the page as an
 * audioRecord reply posted as message 200 on the shared Handler. The uploading flag is set when an
 * upload starts and cleared in sendResult on both success and failure. While the flag is set,
 * openAudioRecord shows a toast instead of opening a new recording.
 */
package com.drabetro.cloud.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

import com.drabetro.cloud.activities.AudioRecordActivity;
import com.drabetro.cloud.api.UploadHelper;
import com.drabetro.cloud.entities.FileEntity;
import com.drabetro.cloud.entities.JsSdkAudioEntity;
import com.drabetro.cloud.entities.JsSdkEntity;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.wondertek.cj_yun.R;

/**
 * 处理音频录制的交互
 */
public class AudioJsHandler {

    private Activity activity;
    private Handler callbackHandler;
    private boolean uploading;

    public AudioJsHandler(Activity activity, Handler callbackHandler) {
        this.activity = activity;
        this.callbackHandler = callbackHandler;
    }

    /**
     * 打开录音页面
     */
    public void openAudioRecord() {
        if (uploading) {
            ToastUtils.show(activity, activity.getString(R.string.uploading_audio));
        } else {
            Intent intent = new Intent(activity, AudioRecordActivity.class);
            activity.startActivity(intent);
            AnimationUtil.setAcitiityAnimation(activity, 0);
        }
    }

    /**
     * Called from JsBridge's handler on message 203, with the file path taken from obj and the
     * duration from arg1. The same path is passed twice to UploadHelper.uploadFile, along with the
     * type string sound.
     */
    public void uploadAudio(final String path, final int time, final ProgressBar progressBar,
                            int indexCommon) {
        uploading = true;
        UploadHelper.uploadFile(activity, "sound", path, path, false, new UploadHelper.UploadCallback() {
            @Override
            public void onUploadSuccess(FileEntity entity) {
                JsSdkAudioEntity result = new JsSdkAudioEntity();
                result.setAudioDuration(time);
                result.setAudioId(entity.getVid());
                result.setAudioUrl(entity.getUrl());
                result.setStatus("complete");
                sendResult(result);
            }

            @Override
            public void onProgress(long total, long current, boolean isUploading, String file) {
                // Turns the byte counts into a percentage for a bar whose max is 100; for example,
                // 512 of 2048 bytes gives 25.
                progressBar.setProgress((int) (current * 100 / total));
            }

            @Override
            public void onFailure() {
                // A failed reply carries only the status failed, with no id, url or duration.
                JsSdkAudioEntity result = new JsSdkAudioEntity();
                result.setStatus("failed");
                sendResult(result);
            }
        }, indexCommon);
    }

    private void sendResult(JsSdkAudioEntity result) {
        // Clearing the flag first, before serialization, lets recording reopen even if building
        // the JSON throws.
        uploading = false;
        JsSdkEntity<JsSdkAudioEntity> entity = new JsSdkEntity<>();
        entity.setMethod("audioRecord");
        entity.setData(result);
        try {
            String resultJson = FastJsonTools.createJsonString(entity);
            Message message = callbackHandler.obtainMessage();
            message.what = 200;
            message.obj = resultJson;
            callbackHandler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
