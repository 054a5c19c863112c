/*
 * Reports the current network state through the supplied Handler. requestNetworkInfo asks
 * NetWorkUtil for the network type and fills a "networkGetInfo" JsSdkEntity. It serializes that
 * entity to JSON with FastJsonTools and posts the string as the obj of a message whose what is
 * 200.
 */
package com.drabetro.cloud.jsbridge;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.drabetro.cloud.entities.JsSdkEntity;
import com.drabetro.cloud.entities.JsSdkNetworkEntity;
import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.cmstopcloud.librarys.utils.NetWorkUtil;
import com.cmstopcloud.librarys.utils.StringUtils;

/**
 * 网络相关能力。
 */

public class NetworkInfoHandler {

    private Activity activity;
    private Handler handler;

    public NetworkInfoHandler(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public void requestNetworkInfo() {
        JsSdkEntity<JsSdkNetworkEntity> jsSdkEntity = new JsSdkEntity<>();
        jsSdkEntity.setMethod("networkGetInfo");
        JsSdkNetworkEntity jsSdkNetworkEntity = new JsSdkNetworkEntity();
        String currentNetworkType = NetWorkUtil.getCurrentNetworkType(activity);
        // A null or empty type from NetWorkUtil counts as no network: state is false and type
        // stays unset; otherwise state is true and the type string is copied.
        if (StringUtils.isEmpty(currentNetworkType)) {
            jsSdkNetworkEntity.setState(false);
        } else {
            jsSdkNetworkEntity.setState(true);
            jsSdkNetworkEntity.setType(currentNetworkType);
        }
        jsSdkEntity.setData(jsSdkNetworkEntity);

        // If serialization throws, the error is only printed and no message is sent, so the
        // receiver gets no reply for this request.
        try {
            String responseString = FastJsonTools.createJsonString(jsSdkEntity);
            Message message = handler.obtainMessage();
            message.what = 200;
            message.obj = responseString;
            handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
