package com.drabetro.cloud.activities;

import android.os.Bundle;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.drabetro.cloud.api.ConsultDataManager;
import com.loopj.android.http.RequestHandle;
import com.wondertek.cj_yun.R;

/**
 * Opened by LoginActivity when the server knows no member for a social account (extra "platName",
 * the ShareSDK platform name): a user name or phone and a password bind the social account to that
 * member, or register a new member under them when there is none. On success the member is signed
 * in as on LoginCloudActivity, and the screen answers RESULT_OK.
 */
public class BoundRegistActivity extends LoginCloudActivity {

    protected String platName;
    protected TextView tipText;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_bound_regist;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        platName = getIntent().getStringExtra("platName");
    }

    @Override
    protected void initView() {
        super.initView();
        tipText = findView(R.id.bound_tip);
        tipText.setText(getString(R.string.bound_platform_tip, getPlatformLabel()));
    }

    @Override
    protected int getTitleId() {
        return R.string.regist_and_bound_account;
    }

    /** Binds the signed-in social account to the member of account and password, or to getMemberId's. */
    @Override
    protected RequestHandle request(String account, String password) {
        Platform.PlatformDb db = ShareSDK.getPlatform(platName).getDb();
        return ConsultDataManager.getInstance().bindSocial(this, getPlatformCode(), db.getUserId(),
                db.getUserName(), db.getUserIcon(), getMemberId(), account, password, signInCallback);
    }

    /** The member to bind to when already known; null binds to the member of the user name. */
    protected String getMemberId() {
        return null;
    }

    /** The server's code of the platform, as LoginActivity sends it. */
    private String getPlatformCode() {
        return SinaWeibo.NAME.equals(platName) ? "sina" : QQ.NAME.equals(platName) ? "qq" : "wechat";
    }

    protected String getPlatformLabel() {
        return getString(SinaWeibo.NAME.equals(platName) ? R.string.login_sinaweibo
                : QQ.NAME.equals(platName) ? R.string.login_qq : R.string.login_wechat);
    }
}
