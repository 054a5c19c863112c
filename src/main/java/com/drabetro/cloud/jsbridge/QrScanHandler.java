/*
 * Opens the zbar CaptureActivity scanner from the held Activity with the intent extra isFromJsSdk
 * set to true, then applies the shared transition animation; no scan result is read here.
 */
package com.drabetro.cloud.jsbridge;

import android.app.Activity;
import android.content.Intent;

import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.zbar.lib.CaptureActivity;

/**
 * 二维码扫描接口，使用客户端原生扫码界面。
 */
public class QrScanHandler {

    private Activity activity;

    public QrScanHandler(Activity activity) {
        this.activity = activity;
    }

    public void openScanner() {
        Intent intent = new Intent(activity, CaptureActivity.class);
        intent.putExtra("isFromJsSdk", true);
        activity.startActivity(intent);
        AnimationUtil.setAcitiityAnimation(activity, 0);
    }

}
