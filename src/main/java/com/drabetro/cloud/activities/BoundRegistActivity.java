package com.drabetro.cloud.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.drabetro.cloud.api.ApiCallbacks;
import com.drabetro.cloud.api.ConsultDataManager;
import com.drabetro.cloud.base.AccountStringUtils;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.AccountEntity;
import com.loopj.android.http.RequestHandle;
import com.wondertek.cj_yun.R;

/**
 * Opened by LoginActivity when the server knows no member for a social account (extra "platName",
 * the ShareSDK platform name): a user name or phone and a password bind the social account to that
 * member, or register a new member under them when there is none. On success the member is kept as
 * the signed-in one and the screen answers RESULT_OK.
 */
public class BoundRegistActivity extends BaseActivity {

    protected String platName;
    protected TextView tipText;
    protected EditText accountEdit;
    protected EditText passwordEdit;
    private Dialog progressDialog;
    private RequestHandle bindHandle;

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
        RelativeLayout titleLayout = findView(R.id.title_layout);
        titleLayout.setBackgroundColor(ActivityUtils.getThemeColor(this));
        TextView backIcon = findView(R.id.tx_indicatorright);
        backIcon.setOnClickListener(this);
        BgTool.setTextBgIcon(this, backIcon, R.string.txicon_top_back_48);
        TextView titleText = findView(R.id.tx_indicatorcentra);
        titleText.setText(AccountStringUtils.getCloudAccountOther(this, R.string.regist_and_bound_account));
        tipText = findView(R.id.bound_tip);
        tipText.setText(getString(R.string.bound_platform_tip, getPlatformLabel()));
        accountEdit = findView(R.id.bound_account);
        passwordEdit = findView(R.id.bound_password);
        findView(R.id.bound_submit).setOnClickListener(this);
        progressDialog = DialogUtils.getInstance(this).createProgressDialog(null);
    }

    @Override
    protected void afterViewInit() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tx_indicatorright:
                finishActi(this, 1);
                break;
            case R.id.bound_submit:
                submit();
                break;
        }
    }

    /** Checks the user name and password, then binds. */
    protected void submit() {
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        if (StringUtils.isEmpty(account)) {
            showToast(R.string.login_input_account);
        } else if (StringUtils.isEmpty(password)) {
            showToast(R.string.login_input_password);
        } else {
            closeKeyboard();
            bind(null, account, password);
        }
    }

    /** Binds the signed-in social account to the member memberId, or to the member of account and password. */
    protected void bind(String memberId, String account, String password) {
        Platform.PlatformDb db = ShareSDK.getPlatform(platName).getDb();
        progressDialog.show();
        bindHandle = ConsultDataManager.getInstance().bindSocial(this, getPlatformCode(), db.getUserId(),
                db.getUserName(), db.getUserIcon(), memberId, account, password, new ApiCallbacks.AccountCallback() {
                    @Override
                    public void onSuccess(AccountEntity entity) {
                        progressDialog.dismiss();
                        AccountUtils.setAccountEntity(BoundRegistActivity.this, entity);
                        showToast(R.string.login_success);
                        setResult(RESULT_OK);
                        finishActi(BoundRegistActivity.this, 1);
                    }

                    @Override
                    public void onFailure(String errorStr) {
                        progressDialog.dismiss();
                        showToast(errorStr);
                    }
                });
    }

    /** The server's code of the platform, as LoginActivity sends it. */
    private String getPlatformCode() {
        return SinaWeibo.NAME.equals(platName) ? "sina" : QQ.NAME.equals(platName) ? "qq" : "wechat";
    }

    protected String getPlatformLabel() {
        return getString(SinaWeibo.NAME.equals(platName) ? R.string.login_sinaweibo
                : QQ.NAME.equals(platName) ? R.string.login_qq : R.string.login_wechat);
    }

    @Override
    protected void onDestroy() {
        cancleApiRequest(this, bindHandle);
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
