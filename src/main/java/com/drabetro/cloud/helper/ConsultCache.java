/*
 * Reads and writes the consult page's start data in local storage under one fixed key, each on a
 * one-shot HandlerThread that quits after its work. loadConsultStartData posts the loaded object
 * to the caller's handler with what 1024, and saveConsultStartData stores the given entity under
 * the same key.
 */
package com.drabetro.cloud.helper;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.drabetro.cloud.entities.ConsultStartDataEntity;
import com.cmstopcloud.librarys.utils.AppUtil;

/**
 * 咨询页面基础数据的缓存读写
 */
public class ConsultCache {

    public static void loadConsultStartData(final Context mContext, final Handler mHandler) {
        HandlerThread handlerThread = new HandlerThread("consult_start_data_cache");

        handlerThread.start();

        Handler handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                Message message = Message.obtain();
                message.what = 1024;
                message.obj = AppUtil.loadDataFromLocate(mContext, "CONSULT_START_DATA_CACHE_PATH");
                // Unlike the comment caches, the message is sent even when the load returns null,
                // so the handler must accept a null obj.
                mHandler.sendMessage(message);

                handlerThread.quit();
            }
        };
        handler.sendEmptyMessage(0);
    }

    /**
     * 存储咨询页面的基础模块
     */
    public static void saveConsultStartData(final Context mContext,
                                            final ConsultStartDataEntity consultStartDataEntity) {

        HandlerThread handlerThread = new HandlerThread("save_likes_cache");
        handlerThread.start();

        Handler handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // The entity is written by reference on the worker thread. The key must match the
                // one loadConsultStartData reads.
                AppUtil.saveDataToLocate(mContext, "CONSULT_START_DATA_CACHE_PATH",
                        consultStartDataEntity);

                handlerThread.quit();
            }
        };

        handler.sendEmptyMessage(0);
    }
}
