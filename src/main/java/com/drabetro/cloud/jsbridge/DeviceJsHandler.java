/*
 * Answers the page's deviceGetInfo request with the phone model, OS version and device id, plus
 * fixed os, type, JSSDK version and site id strings. The reply is posted as message 200 on the
 * shared Handler.
 */
package com.drabetro.cloud.jsbridge;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.drabetro.cloud.entities.JsSdkDeviceEntity;
import com.drabetro.cloud.entities.JsSdkEntity;
import com.drabetro.ctmediacloud.util.DeviceUtils;
import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.cmstopcloud.librarys.utils.PhoneInfoUtils;

public class DeviceJsHandler {

    private Activity activity;
    private Handler callbackHandler;

    public DeviceJsHandler(Activity activity, Handler callbackHandler) {
        this.activity = activity;
        this.callbackHandler = callbackHandler;
    }

    public void sendDeviceInfo() {
        JsSdkEntity<JsSdkDeviceEntity> jsSdkEntity = new JsSdkEntity<>();
        JsSdkDeviceEntity deviceEntity = new JsSdkDeviceEntity();
        deviceEntity.setName(PhoneInfoUtils.getModel());
        deviceEntity.setOs("android");
        deviceEntity.setType("Android");
        deviceEntity.setVersion(PhoneInfoUtils.getSystemVerison());
        // The device id from DeviceUtils goes into the sign field.
        deviceEntity.setSign(DeviceUtils.getDeviceId(activity));
        deviceEntity.setJssdkVersion("1.0.0");
        deviceEntity.setSiteId("10033");
        jsSdkEntity.setMethod("deviceGetInfo");
        jsSdkEntity.setData(deviceEntity);
        // If serialization throws, the error is printed and swallowed, and the page gets no reply.
        try {
            String resultJson = FastJsonTools.createJsonString(jsSdkEntity);
            Message message = callbackHandler.obtainMessage();
            message.what = 200;
            message.obj = resultJson;
            callbackHandler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
