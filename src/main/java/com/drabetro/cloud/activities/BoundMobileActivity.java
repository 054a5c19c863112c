/*
 * Sends an SMS code to a typed number and then asks the server to bind that number to the member
 * of "accountEntity". requestCode checks the number, disables the get-code button and gives a
 * VerificationCodeDialog a listener. That listener asks for the code either plainly or with an
 * entered captcha, and both requests end in codeSent or codeFailed. codeSent starts a one-second
 * tick on the shared handler that counts countdownSeconds down to zero and then re-enables the
 * button. onDestroy removes that tick and closes the progress dialog, which every request opens
 * and every callback closes.
 */
package com.drabetro.cloud.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.drabetro.cloud.api.ApiCallbacks;
import com.drabetro.cloud.api.ConsultDataManager;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.VerificationCodeEntity;
import com.drabetro.cloud.views.VerificationCodeDialog;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.base.CmsSubscriber;
import com.wondertek.cj_yun.R;

/**
 * Binds a mobile number to the member of extra "accountEntity": an SMS code is sent to the number
 * (through VerificationCodeDialog), and the server binds the number when the code is right. The
 * signed-in member then carries the number, and the screen answers RESULT_OK with extra "mobile".
 */
public class BoundMobileActivity extends BaseActivity {

    private AccountEntity accountEntity;
    private EditText mobileEdit;
    private EditText codeEdit;
    private Button getCodeButton;
    private Dialog progressDialog;
    private final Handler handler = new Handler();
    /**
     * Seconds left before another code may be asked for: codeSent sets it to 60 and each countdown
     * tick takes one away.
     */
    private int countdownSeconds;

    /** Ticks the wait before another code may be asked for, once a second. */
    private final Runnable countdown = new Runnable() {
        @Override
        public void run() {
            // The post-decrement shows the current value before lowering it. From 60 the button
            // shows 60, 59, … 1, and the tick after 1 finds 0, so the label is restored about 60
            // seconds after codeSent.
            if (countdownSeconds > 0) {
                getCodeButton.setText(getString(R.string.bound_mobile_countdown, countdownSeconds--));
                // The tick posts itself again; onDestroy removes it so no tick touches the button
                // after the screen is gone.
                handler.postDelayed(this, 1000);
            } else {
                getCodeButton.setText(R.string.bound_mobile_get_code);
                getCodeButton.setEnabled(true);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.aty_bound_mobile;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The member the number is bound to; bindMobile sends its member id and compares it with
        // the signed-in member.
        accountEntity = (AccountEntity) getIntent().getSerializableExtra("accountEntity");
    }

    @Override
    protected void initView() {
        RelativeLayout titleLayout = findView(R.id.title_layout);
        titleLayout.setBackgroundColor(ActivityUtils.getThemeColor(this));
        TextView backIcon = findView(R.id.tx_indicatorright);
        backIcon.setOnClickListener(this);
        BgTool.setTextBgIcon(this, backIcon, R.string.txicon_top_back_48);
        TextView titleText = findView(R.id.tx_indicatorcentra);
        titleText.setText(R.string.bound_mobile);
        mobileEdit = findView(R.id.bound_mobile_number);
        codeEdit = findView(R.id.bound_mobile_code);
        getCodeButton = findView(R.id.bound_mobile_getcode);
        getCodeButton.setOnClickListener(this);
        findView(R.id.bound_mobile_submit).setOnClickListener(this);
        // One progress dialog serves every request on this screen; each success or failure
        // callback dismisses it.
        progressDialog = DialogUtils.getInstance(this).createProgressDialog(null);
    }

    @Override
    protected void afterViewInit() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tx_indicatorright:
                // No setResult here, so the caller gets Android's default RESULT_CANCELED.
                finishActi(this, 1);
                break;
            case R.id.bound_mobile_getcode:
                requestCode();
                break;
            case R.id.bound_mobile_submit:
                bindMobile();
                break;
        }
    }

    private void requestCode() {
        final String mobile = mobileEdit.getText().toString().trim();
        // An invalid number stops here with the button still enabled and no dialog created.
        if (!StringUtils.isMobileNO(mobile)) {
            showToast(R.string.bound_mobile_invalid);
            return;
        }
        progressDialog.show();
        // The button stays disabled until codeFailed, onCancel or the end of the countdown, so
        // only one code request runs at a time.
        getCodeButton.setEnabled(false);
        VerificationCodeDialog dialog = new VerificationCodeDialog(this, R.style.custom_dialog, mobile);
        dialog.setListener(new VerificationCodeDialog.VerificationCodeDialogListener() {
            @Override
            public void onRequestCode() {
                // The plain request path, without a captcha; it ends in the same codeSent and
                // codeFailed as the captcha path.
                ConsultDataManager.getInstance().requestVerificationCode(activity, mobile,
                        new ApiCallbacks.VerificationCodeCallback() {
                            @Override
                            public void onSuccess(VerificationCodeEntity data) {
                                codeSent();
                            }

                            @Override
                            public void onFailure(String errorStr) {
                                codeFailed(errorStr);
                            }
                        });
            }

            @Override
            public void onCaptchaEntered(String captcha) {
                // The progress dialog is shown again for the captcha request, and both of its
                // outcomes dismiss it.
                progressDialog.show();
                CTMediaCloudRequest.getInstance().requestConsultVerificationCode(mobile, captcha,
                        VerificationCodeEntity.class, new CmsSubscriber<VerificationCodeEntity>(activity) {
                            @Override
                            public void onSuccess(VerificationCodeEntity data) {
                                codeSent();
                            }

                            @Override
                            public void onFailure(String errorStr) {
                                codeFailed(errorStr);
                            }
                        });
            }

            @Override
            public void onDismiss() {
                // Dismissing only hides the progress dialog and leaves the button disabled;
                // cancelling also re-enables the button.
                progressDialog.dismiss();
            }

            @Override
            public void onCancel() {
                progressDialog.dismiss();
                getCodeButton.setEnabled(true);
            }
        });
    }

    /** The code is on its way: another may be asked for after 60 seconds. */
    private void codeSent() {
        progressDialog.dismiss();
        countdownSeconds = 60;
        // Running the tick at once shows 60 straight away instead of after the first second.
        countdown.run();
    }

    /**
     * The server's message is shown as it is, and the button is usable again at once with no
     * countdown.
     */
    private void codeFailed(String message) {
        progressDialog.dismiss();
        showToast(message);
        getCodeButton.setEnabled(true);
    }

    private void bindMobile() {
        final String mobile = mobileEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        if (!StringUtils.isMobileNO(mobile)) {
            showToast(R.string.bound_mobile_invalid);
            return;
        }
        // The code is only checked for being non-empty; the server decides whether it is right.
        if (StringUtils.isEmpty(code)) {
            showToast(R.string.bound_mobile_input_code);
            return;
        }
        closeKeyboard();
        progressDialog.show();
        ConsultDataManager.getInstance().bindMobile(this, accountEntity.getMemberid(), mobile, code,
                new ApiCallbacks.AccountCallback() {
                    @Override
                    public void onSuccess(AccountEntity account) {
                        progressDialog.dismiss();
                        AccountEntity signedIn = AccountUtils.getAccountEntity(activity);
                        // The stored account is updated only when the bound member is the
                        // signed-in one, so binding another member's number leaves local sign-in
                        // data alone.
                        if (signedIn != null && accountEntity.getMemberid().equals(signedIn.getMemberid())) {
                            signedIn.setMobile(mobile);
                            AccountUtils.setAccountEntity(activity, signedIn);
                        }
                        showToast(R.string.bound_mobile_success);
                        // The caller reads the bound number from extra "mobile".
                        setResult(RESULT_OK, new Intent().putExtra("mobile", mobile));
                        finishActi(BoundMobileActivity.this, 1);
                    }

                    @Override
                    public void onFailure(String errorStr) {
                        // On failure the screen stays open with the fields filled in, so the user
                        // can correct them and submit again.
                        progressDialog.dismiss();
                        showToast(errorStr);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Pending countdown ticks are removed and a dialog left open is dismissed before the
        // window goes away.
        handler.removeCallbacks(countdown);
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
