package com.drabetro.cloud.invite;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cmstopcloud.librarys.utils.ShareSDKUtils;
import com.drabetro.cloud.base.AppData;
import com.drabetro.cloud.entities.SplashStartEntity;
import com.wondertek.cj_yun.R;

/**
 * The invite prompt of the home screens: a small "invite friends" badge over the home content
 * that shares the app's mobile site. The home tells it on each tab change whether the first tab
 * is shown (setShowOnTab); it shows only there, and the home hides it while the city popup is
 * open. One home at a time holds it, from init to destroy.
 */
public class InviteManager implements View.OnClickListener {

    private static InviteManager instance;

    private Activity activity;
    private TextView inviteView;
    private boolean showOnTab;

    public static synchronized InviteManager getInstance() {
        if (instance == null) {
            instance = new InviteManager();
        }
        return instance;
    }

    /**
     * Puts the badge over the home's content, above its tab bar. A home opens on its first tab,
     * so the badge shows.
     */
    public void init(Activity activity) {
        destroy();
        this.activity = activity;
        showOnTab = true;
        inviteView = new TextView(activity);
        inviteView.setText(R.string.invite_friends);
        inviteView.setTextColor(activity.getResources().getColor(R.color.invite_text));
        inviteView.setBackgroundResource(R.drawable.invite_bg);
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.invite_padding);
        inviteView.setPadding(padding, padding, padding, padding);
        inviteView.setOnClickListener(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        params.setMargins(0, 0, padding, activity.getResources().getDimensionPixelSize(R.dimen.invite_bottom_margin));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(inviteView, params);
        inviteView.setVisibility(showOnTab ? View.VISIBLE : View.GONE);
    }

    /** Whether the tab now shown is the one the prompt belongs to (the first). */
    public void setShowOnTab(boolean showOnTab) {
        this.showOnTab = showOnTab;
    }

    public boolean isShowOnTab() {
        return showOnTab;
    }

    public void show() {
        if (inviteView != null) {
            inviteView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (inviteView != null) {
            inviteView.setVisibility(View.GONE);
        }
    }

    /** Lets go of the home that init was given. */
    public void destroy() {
        if (inviteView != null && inviteView.getParent() != null) {
            ((ViewGroup) inviteView.getParent()).removeView(inviteView);
        }
        inviteView = null;
        activity = null;
    }

    @Override
    public void onClick(View v) {
        SplashStartEntity start = AppData.getInstance().getSplashStartEntity(activity);
        String url = start == null || start.getConfig() == null || start.getConfig().getDomain() == null
                ? null : start.getConfig().getDomain().getWapurl();
        String appName = activity.getString(R.string.app_name);
        ShareSDKUtils.showShare(activity, true, null, activity.getString(R.string.invite_share_text, appName),
                url, null, appName);
    }
}
