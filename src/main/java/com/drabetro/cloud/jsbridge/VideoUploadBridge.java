/*
 * Lets the web page record or pick a video, upload it and receive the outcome as JSON. pickVideo
 * opens VideoUploadActivity, and uploadVideo is then called with the chosen video and a progress
 * bar. uploadVideo sets the uploading flag, and sendVideoResult clears it when the upload succeeds
 * or fails. While the flag is set, pickVideo shows a toast instead of the chooser. Results reach
 * callbackHandler as what=200 messages that carry a videoSelect JSON string.
 */
package com.drabetro.cloud.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

import com.drabetro.cloud.activities.VideoUploadActivity;
import com.drabetro.cloud.api.UploadHelper;
import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.entities.FileEntity;
import com.drabetro.cloud.entities.JsSdkEntity;
import com.drabetro.cloud.entities.JsSdkVideoEntity;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.wondertek.cj_yun.R;

/**
 * 视频
 */
public class VideoUploadBridge {
    private Activity activity;
    private Handler callbackHandler;
    /**
     * True from the start of uploadVideo until sendVideoResult runs for that upload.
     */
    private boolean uploading;
    private String thumbBase64;

    public VideoUploadBridge(Activity activity, Handler callbackHandler) {
        this.activity = activity;
        this.callbackHandler = callbackHandler;
    }

    /**
     * 选取视频
     */
    public void pickVideo() {
        if (uploading) {
            ToastUtils.show(activity, activity.getString(R.string.uploading_video));
        } else {
            DialogUtils.getInstance(activity).showAlertDialogOption(activity.getString(R.string.open_video), activity.getString(R.string.open_video_gallery), true, new DialogUtils.OnAlertDialogOptionListener() {

                @Override
                public void onClickOption(int index) {
                    Intent intent = new Intent(activity, VideoUploadActivity.class);
                    // Option 0 records a new video and option 1 picks one from the gallery; any
                    // other index starts the activity with no isRecord extra.
                    switch (index) {
                        case 0:
                            intent.putExtra("isRecord", true);
                            break;
                        case 1:
                            intent.putExtra("isRecord", false);
                            break;
                    }

                    if (intent != null) {
                        activity.startActivity(intent);
                        AnimationUtil.setAcitiityAnimation(activity, 0);
                    }
                }
            });
        }
    }

    /**
     * 视频上传
     */
    public void uploadVideo(final VideoUploadActivity.VideoEntity entity, final ProgressBar progressBar, int indexCommon) {
        uploading = true;
        // The thumbnail is taken before the upload starts and kept in a field read by onUploadSuccess,
        // so an upload started later overwrites the thumbnail of an earlier one still running.
        Bitmap thumb = AppImageUtils.getVideoBitmap(entity.getPath(), 800, 600);
        thumbBase64 = "";
        if (thumb != null) {
            thumbBase64 = AppImageUtils.bitmapToBase64(thumb);
        }

        UploadHelper.uploadFile(activity, "video", entity.getPath(), entity.getPath(), false, new UploadHelper.UploadCallback() {
            @Override
            public void onUploadSuccess(FileEntity fileEntity) {
                //上传成功回调
                JsSdkVideoEntity sdkVideoEntity = new JsSdkVideoEntity();
                sdkVideoEntity.setVideoDuration(entity.getDuration());
                sdkVideoEntity.setVideoId(fileEntity.getVid());
                sdkVideoEntity.setVideoUrl(fileEntity.getUrl());
                sdkVideoEntity.setStatus("complete");
                sdkVideoEntity.setThumb(thumbBase64);
                sendVideoResult(sdkVideoEntity);
            }

            @Override
            public void onProgress(long total, long current, boolean isUploading, String path) {
                // The percentage is computed in long before the cast, so large sizes do not
                // overflow int; for example, current 512 of total 2048 gives 51200 / 2048 = 25.
                progressBar.setProgress((int) (current * 100 / total));
            }

            @Override
            public void onFailure() {
                // A failure reply carries only the status failed, with no id, url, duration or
                // thumbnail.
                JsSdkVideoEntity sdkVideoEntity = new JsSdkVideoEntity();
                sdkVideoEntity.setStatus("failed");
                sendVideoResult(sdkVideoEntity);
            }
        }, indexCommon);
    }

    /**
     * 视频选择结果回调
     */
    private void sendVideoResult(JsSdkVideoEntity videoEntity) {
        // The flag is cleared before serialization, so even if JSON creation fails, a new pick is
        // allowed again.
        uploading = false;
        JsSdkEntity<JsSdkVideoEntity> sdkEntity = new JsSdkEntity<>();
        sdkEntity.setMethod("videoSelect");
        sdkEntity.setData(videoEntity);
        String result = null;
        try {
            result = FastJsonTools.createJsonString(sdkEntity);
            Message message = callbackHandler.obtainMessage();
            message.what = 200;
            message.obj = result;
            callbackHandler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
