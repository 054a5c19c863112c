package com.drabetro.cloud.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.drabetro.ctmediacloud.CmsApiClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wondertek.cj_yun.R;

/**
 * Gets an SMS code sent to a phone. Setting the listener starts it: the server tells whether the
 * phone must first pass a picture code (after several codes in a short time). Without one the
 * listener requests the code at once ({@code onRequestCode}); with one this dialog shows the picture,
 * and the characters entered go to {@code onCaptchaEntered}, to be sent with the request.
 */
public class VerificationCodeDialog extends Dialog implements View.OnClickListener {

    /** Told how the dialog ends; the caller sends the code request. */
    public interface VerificationCodeDialogListener {
        /** No picture code is needed: request the SMS code now. */
        void onRequestCode();

        /** The picture code entered; request the SMS code with it. Comes right after onDismiss. */
        void onCaptchaEntered(String captcha);

        /** The picture code dialog closed with an entry. */
        void onDismiss();

        /** Nothing is requested: the user cancelled, or the server could not be asked. */
        void onCancel();
    }

    private final String phone;
    private final EditText captchaInput;
    private final ImageView captchaImage;
    private VerificationCodeDialogListener listener;

    public VerificationCodeDialog(Context context, int theme, String phone) {
        super(context, theme);
        this.phone = phone;
        setContentView(R.layout.dialog_verification_code);
        captchaInput = (EditText) findViewById(R.id.captcha_input);
        captchaImage = (ImageView) findViewById(R.id.captcha_image);
        findViewById(R.id.captcha_ok).setOnClickListener(this);
        findViewById(R.id.captcha_cancel).setOnClickListener(this);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    /** Sets the listener and asks the server whether a picture code is needed (see the class comment). */
    public void setListener(VerificationCodeDialogListener listener) {
        this.listener = listener;
        CmsApiClient.get("sms/captcha", CmsApiClient.params("phone", phone), JSONObject.class,
                new CmsApiClient.Result<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        if (data != null && data.getBooleanValue("need")) {
                            ImageLoader.getInstance().displayImage(data.getString("image"), captchaImage);
                            show();
                        } else {
                            VerificationCodeDialog.this.listener.onRequestCode();
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        ToastUtils.show(getContext(), message);
                        VerificationCodeDialog.this.listener.onCancel();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.captcha_cancel) {
            cancel();
        } else if (v.getId() == R.id.captcha_ok) {
            String captcha = captchaInput.getText().toString().trim();
            if (StringUtils.isEmpty(captcha)) {
                ToastUtils.show(getContext(), getContext().getString(R.string.captcha_title));
                return;
            }
            dismiss();
            listener.onDismiss();
            listener.onCaptchaEntered(captcha);
        }
    }
}
