package com.drabetro.cloud.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
 * Sign-in with the app's own account: a phone number or user name and a password, checked by the
 * server. On success the member is kept as the signed-in one and the screen answers RESULT_OK, which
 * LoginActivity takes as the end of the login flow.
 */
public class LoginCloudActivity extends BaseActivity {

    protected EditText accountEdit;
    protected EditText passwordEdit;
    private Dialog progressDialog;
    private RequestHandle signInHandle;

    /** Keeps the member the server answered as the signed-in one and closes with RESULT_OK. */
    protected final ApiCallbacks.AccountLoginCallback signInCallback = new ApiCallbacks.AccountLoginCallback() {
        @Override
        public void onSuccess(AccountEntity account) {
            progressDialog.dismiss();
            AccountUtils.setAccountEntity(activity, account);
            showToast(R.string.login_success);
            setResult(RESULT_OK);
            finishActi(activity, 1);
        }

        @Override
        public void onFailure(String errorStr) {
            progressDialog.dismiss();
            showToast(errorStr);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.aty_login_cloud;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView() {
        RelativeLayout titleLayout = findView(R.id.title_layout);
        titleLayout.setBackgroundColor(ActivityUtils.getThemeColor(this));
        TextView backIcon = findView(R.id.tx_indicatorright);
        backIcon.setOnClickListener(this);
        BgTool.setTextBgIcon(this, backIcon, R.string.txicon_top_back_48);
        TextView titleText = findView(R.id.tx_indicatorcentra);
        titleText.setText(AccountStringUtils.getCloudAccountOther(this, getTitleId()));
        accountEdit = findView(R.id.login_account);
        passwordEdit = findView(R.id.login_password);
        findView(R.id.login_submit).setOnClickListener(this);
        progressDialog = DialogUtils.getInstance(this).createProgressDialog(null);
    }

    @Override
    protected void afterViewInit() {
    }

    /** The title, with %s for the app's name. */
    protected int getTitleId() {
        return R.string.account_login;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tx_indicatorright:
                finishActi(this, 1);
                break;
            case R.id.login_submit:
                submit();
                break;
        }
    }

    /** Checks that a user name and a password are given, then signs in. */
    protected void submit() {
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        if (StringUtils.isEmpty(account)) {
            showToast(R.string.login_input_account);
        } else if (StringUtils.isEmpty(password)) {
            showToast(R.string.login_input_password);
        } else {
            closeKeyboard();
            signIn(account, password);
        }
    }

    protected void signIn(String account, String password) {
        progressDialog.show();
        signInHandle = request(account, password);
    }

    /** Sends the sign-in; the answer goes to signInCallback. */
    protected RequestHandle request(String account, String password) {
        return ConsultDataManager.getInstance().login(this, account, password, signInCallback);
    }

    @Override
    protected void onDestroy() {
        cancleApiRequest(this, signInHandle);
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
