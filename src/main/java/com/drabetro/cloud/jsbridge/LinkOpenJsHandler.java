package com.drabetro.cloud.jsbridge;

import android.app.Activity;
import android.content.Intent;

import com.drabetro.cloud.activities.LinkActivity;
import com.cmstopcloud.librarys.utils.AnimationUtil;

/**
 * Opens the address of a page's linkOpen call in the app's web page screen.
 */
public class LinkOpenJsHandler {

    private Activity activity;

    public LinkOpenJsHandler(Activity activity) {
        this.activity = activity;
    }

    public void openUrl(String url) {
        Intent intent = new Intent(activity, LinkActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
        AnimationUtil.setAcitiityAnimation(activity, 0);
    }
}
