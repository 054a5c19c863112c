/*
 * Asks the server for the state of one upload and hands the answer to the page side as a JSON
 * string. queryUploadStatus starts the request, and its callback always ends in sendStatusResult.
 * That method wraps the result under the method name transStatusQuery and posts it to
 * callbackHandler with what=200.
 */
package com.drabetro.cloud.jsbridge;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.drabetro.cloud.api.ApiCallbacks;
import com.drabetro.cloud.api.ConsultDataManager;
import com.drabetro.cloud.entities.JsSdkEntity;
import com.drabetro.cloud.entities.JsSdkUploadQueryEntity;
import com.drabetro.cloud.entities.UploadQueryEntity;
import com.cmstopcloud.librarys.utils.FastJsonTools;

/**
 * 上传状态查询类
 */
public class UploadStatusQuery {
    private Activity activity;
    private Handler callbackHandler;

    public UploadStatusQuery(Activity activity, Handler callbackHandler) {
        this.activity = activity;
        this.callbackHandler = callbackHandler;
    }

    /**
     * 当前上传任务状态
     */
    public void queryUploadStatus(final String id) {
        ConsultDataManager.getInstance().queryUploadState(activity, id, new ApiCallbacks.UploadQueryCallback() {
            @Override
            public void onSuccess(UploadQueryEntity entity) {
                // A null entity and a failed request both send data null, so the caller gets a
                // transStatusQuery reply in every case; the failure text errorSr is dropped. The
                // id in the reply is the one passed in, not one read from the response.
                if (entity != null) {
                    JsSdkUploadQueryEntity uploadQueryEntity = new JsSdkUploadQueryEntity();
                    uploadQueryEntity.setId(id);
                    uploadQueryEntity.setStatus(entity.getState());
                    sendStatusResult(uploadQueryEntity);
                } else {
                    sendStatusResult(null);
                }
            }

            @Override
            public void onFailure(String errorSr) {
                sendStatusResult(null);
            }
        });
    }

    /**
     * 状态结果回调
     */
    private void sendStatusResult(JsSdkUploadQueryEntity queryEntity) {
        JsSdkEntity<JsSdkUploadQueryEntity> sdkEntity = new JsSdkEntity<>();
        sdkEntity.setMethod("transStatusQuery");
        sdkEntity.setData(queryEntity);
        String result = null;
        // If JSON creation throws, the error is only printed and nothing is posted.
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
