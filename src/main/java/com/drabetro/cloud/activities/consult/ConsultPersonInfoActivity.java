/*
 * Collects the consulting person's name, phone and SMS verification code, and checks the code with
 * the server. It then uploads any pending attachments one at a time and submits the consultation
 * with the uploaded file ids. The attachment lists arrive in the launching intent and are shared
 * mutable state: uploadFiles is consumed from its head, uploadSuccessFiles grows with each
 * finished upload, and uploadPaths records attempted paths. Control runs from onClick to
 * submitConsult, then showSubmitConfirm, then uploadFilesThenSubmit, then uploadNextFile
 * repeatedly, and finally submitConsultData. The lists are handed back to the caller on back, or
 * forwarded to ConsultCompleteActivity after a successful submit.
 */
package com.drabetro.cloud.activities.consult;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.api.ApiCallbacks;
import com.drabetro.cloud.api.ConsultDataManager;
import com.drabetro.cloud.api.UploadHelper;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.base.TemplateManager;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.ConsultDataInfoEntity;
import com.drabetro.cloud.entities.ContentEditEnum;
import com.drabetro.cloud.entities.FileEntity;
import com.drabetro.cloud.entities.NewsBrokeSettingItem;
import com.drabetro.cloud.entities.UploadFileEntity;
import com.drabetro.cloud.entities.VerificationCodeEntity;
import com.drabetro.cloud.utils.ScreenUtils;
import com.drabetro.cloud.views.VerificationCodeDialog;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.base.BaseResultEntity;
import com.drabetro.ctmediacloud.base.CmsSubscriber;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.drabetro.cloud.utils.LogUtils;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.wondertek.cj_yun.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 咨询人信息填写及提交
 */
public class ConsultPersonInfoActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private String consultName;
    private String consultPhone;
    private String verificationCode;
    private CheckBox agreeCheckBox;
    private Button confirmButton;
    private RelativeLayout noticeLayout;
    private TextView deleteNoteButton;
    private TextView getCodeButton;
    private WebView noticeWebView;
    private Dialog progressDialog;
    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText codeEdit;
    /**
     * Pending attachments, used as a queue: index 0 is the file currently being uploaded or
     * retried, and it is removed only after its upload succeeds.
     */
    private ArrayList<UploadFileEntity> uploadFiles;
    /**
     * Paths of attachments whose upload has started; an entry is appended before each attempt and
     * the last one is removed again when that attempt fails.
     */
    private ArrayList<String> uploadPaths;
    /**
     * Server results for uploaded files, each tagged with its local path and type;
     * submitConsultData builds the attachment JSON from this list.
     */
    private ArrayList<FileEntity> uploadSuccessFiles;
    private Dialog uploadProgressDialog;
    private ProgressBar uploadProgressBar;
    private TextView uploadProgressMessage;
    /**
     * Number of attachments in the batch when uploading began; it stays fixed for the batch and is
     * the denominator of the overall upload percentage.
     */
    private int uploadCount;
    private String title;
    private String content;
    private Dialog submitDialog;
    /**
     * Sent to the server as "1" or "0" in submitConsultData.
     */
    private boolean isPublic = false;
    private int apiVersion;
    private Handler handler;
    /**
     * Seconds left before the get-code button is enabled again; startCountdown decrements it once
     * per second.
     */
    private int countdownSeconds;
    private TextView consultNoteText;
    private TextView backButton;
    private TextView titleText;
    private RelativeLayout headerLayout;
    private AccountEntity accountEntity;

    @Override
    public void onClick(View v) {
        // Input is read before the switch on every click, so the submit checks and
        // requestVerificationCode both see the current trimmed text.
        consultName = nameEdit.getText().toString().trim();
        consultPhone = phoneEdit.getText().toString().trim();
        verificationCode = codeEdit.getText().toString().trim();
        switch (v.getId()) {
            case R.id.tx_indicatorright:
                returnToPrevious();
                break;
            case R.id.get_code:
                requestVerificationCode();
                break;
            case R.id.consult_note:
                noticeLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.confirm_consult:
                // Checks run in order and only the first failure is shown. The name, phone and
                // code must be non-empty, the phone must pass the mobile number check, and the
                // notice must be agreed before the code is verified.
                if (StringUtils.isEmpty(consultName)) {
                    showToast(R.string.null_name);
                } else if (StringUtils.isEmpty(consultPhone)) {
                    showToast(R.string.input_phonenum);
                } else if (StringUtils.isEmpty(verificationCode)) {
                    showToast(R.string.input_verificationcode);
                } else if (!StringUtils.isMobileNO(consultPhone)) {
                    showToast(R.string.input_valid_phonenum);
                } else if (!StringUtils.isMobileNO(consultPhone)) {
                    showToast(R.string.input_valid_phonenum);
                } else if (!agreeCheckBox.isChecked()) {
                    showToast(R.string.null_consult_note);
                } else {
                    // The same progressDialog is also used by the verification-code flow, so it is
                    // shown only if not already visible.
                    if (!progressDialog.isShowing()) progressDialog.show();
                    submitConsult();
                }
                break;
            case R.id.delete_consult_note:
                noticeLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Verifies the SMS code with the server before anything is uploaded. Only on success does the
     * user see the send confirmation; otherwise a code-error toast is shown and nothing is sent.
     */
    private void submitConsult() {
        ConsultDataManager.getInstance().verifyCode(this, consultPhone, verificationCode, new ApiCallbacks.BaseResultCallback() {
            @Override
            public void onSuccess(BaseResultEntity entity) {
                progressDialog.dismiss();
                showSubmitConfirm();
            }

            @Override
            public void onFailure(String errorSr) {
                progressDialog.dismiss();
                showToast(R.string.verificationcode_error);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through returnToPrevious so the attachment lists are returned to the
        // caller in the result intent.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnToPrevious();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void setWindowFlag() {
        super.setWindowFlag();
        // FLAG_SECURE keeps the window content, including the typed name and phone number, out of
        // screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.consult_info_acticity;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // There are two separate progress dialogs: progressDialog for code requests and code
        // checks, and submitDialog for the final submit.
        progressDialog = DialogUtils.getInstance(this).createProgressDialog(null);
        handler = new Handler();
        submitDialog = DialogUtils.getInstance(this).createProgressDialog(null);
        // The three lists come from the launching screen, are changed in place here, and are
        // passed on again when the screen exits.
        uploadFiles = getIntent().getParcelableArrayListExtra("uploadFiles");
        uploadPaths = getIntent().getStringArrayListExtra("uploadPaths");
        uploadSuccessFiles = getIntent().getParcelableArrayListExtra("uploadSuccessFiles");
        isPublic = getIntent().getBooleanExtra("isPublic", false);
        // Concatenating with an empty string guarantees a non-null String for title and content.
        title = "" + getIntent().getStringExtra("title");
        content = "" + getIntent().getStringExtra("content");
        accountEntity = AccountUtils.getAccountEntity(this);
    }

    @Override
    protected void initView() {
        headerLayout = (RelativeLayout) findView(R.id.header);
        headerLayout.setBackgroundColor(ActivityUtils.getThemeColor(ConsultPersonInfoActivity.this.activity));
        backButton = (TextView) findView(R.id.tx_indicatorright);
        backButton.setOnClickListener(this);
        BgTool.setTextBgIcon(ConsultPersonInfoActivity.this, backButton, R.string.txicon_top_back_48);
        titleText = (TextView) findView(R.id.tx_indicatorcentra);
        titleText.setText(R.string.consult);
        nameEdit = (EditText) findView(R.id.name_consult_et);
        phoneEdit = (EditText) findView(R.id.phone_consult_et);
        codeEdit = (EditText) findView(R.id.code_consult_et);
        consultNoteText = (TextView) findView(R.id.consult_note);
        agreeCheckBox = (CheckBox) findView(R.id.cb_consult);
        confirmButton = (Button) findView(R.id.confirm_consult);
        noticeLayout = (RelativeLayout) findView(R.id.notice_consult_rl);
        deleteNoteButton = (TextView) findView(R.id.delete_consult_note);
        noticeWebView = (WebView) findView(R.id.consult_note_wv);
        getCodeButton = (TextView) findView(R.id.get_code);

    }

    @Override
    protected void afterViewInit() {
        // The WebView client and settings are applied before the notice is requested, so the
        // loaded HTML uses them.
        setupNoticeWebView();
        loadNotice();
        agreeCheckBox.setOnCheckedChangeListener(this);
        getCodeButton.setOnClickListener(this);
        deleteNoteButton.setOnClickListener(this);
        BgTool.setTextBgIcon(ConsultPersonInfoActivity.this, deleteNoteButton, R.string.txicon_top_close, R.color.color_999999);
        confirmButton.setOnClickListener(this);
        consultNoteText.setOnClickListener(this);
        // apiVersion is passed to every UploadHelper call made in uploadNextFile.
        apiVersion = TemplateManager.getApiVersion(this);
        // Prefills the phone field from the logged-in account when it has a mobile number; this
        // relies on accountEntity having been loaded in initData.
        if (!StringUtils.isEmpty(accountEntity.getMobile())) {
            phoneEdit.setText(accountEntity.getMobile());
        }
    }

    /**
     * Final confirmation after the code is verified. The positive button starts the
     * upload-then-submit step; the negative one only closes the dialog and leaves the form as it
     * is.
     */
    private void showSubmitConfirm() {
        Dialog addDialog = DialogUtils.getInstance(this).createAlertDialog(getString(R.string.send_consultedit), getString(R.string.consult_send), null, null, new DialogUtils.OnAlertDialogListener() {
            @Override
            public void onPositiveClick(Dialog dialog, View v) {
                dialog.dismiss();
                uploadFilesThenSubmit();
            }

            @Override
            public void onNegativeClick(Dialog dialog, View v) {
                dialog.dismiss();
            }
        });
        addDialog.setCanceledOnTouchOutside(false);
        addDialog.show();

    }

    private void uploadFilesThenSubmit() {
        // With no pending attachments, the consultation is submitted at once using whatever
        // uploadSuccessFiles already holds.
        if (uploadFiles.isEmpty()) {
            submitConsultData();
        } else {
            // Captured once here because uploadNextFile shrinks uploadFiles, and the progress
            // formula needs the original count.
            uploadCount = uploadFiles.size();
            // On Wi-Fi the upload starts directly. Otherwise the user is advised to use Wi-Fi, and
            // uploading starts only after confirming; cancelling uploads nothing.
            if (AppUtil.isWifi(ConsultPersonInfoActivity.this)) {
                showUploadProgress();
                uploadProgressBar.setProgress(0);
                uploadProgressMessage.setText(getString(R.string.aleady_upload) + 0 + "%");
                uploadNextFile();
            } else {
                Dialog addDialog = DialogUtils.getInstance(this).createAlertDialog(null, getString(R.string.suggest_send_with_wifi), getString(R.string.lib_sureTitle), null, new DialogUtils.OnAlertDialogListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog, View v) {
                        dialog.dismiss();
                        showUploadProgress();
                        uploadProgressBar.setProgress(0);
                        uploadProgressMessage.setText(getString(R.string.aleady_upload) + 0 + "%");
                        uploadNextFile();
                    }

                    @Override
                    public void onNegativeClick(Dialog dialog, View v) {
                        dialog.dismiss();
                    }
                });
                addDialog.setCanceledOnTouchOutside(false);
                addDialog.show();
            }
        }
    }

    /**
     * Builds the attachment list from uploadSuccessFiles and posts it with the form fields in one
     * request.
     */
    private void submitConsultData() {
        submitDialog.show();
        List<ConsultDataInfoEntity> dataInfos = new ArrayList<>();
        String dataInfo = "";
        for (FileEntity entity : uploadSuccessFiles) {
            String type = entity.getFile_identifier();
            // The type decides the mapping: "image" sends the file id, "sound" is sent as "audio"
            // with the vid, and any other identifier is sent as "video" with the vid. For example,
            // entries image(id 12) and sound(vid a7) become image 12 followed by audio a7.
            if (type.equals("image")) {
                ConsultDataInfoEntity dataInfoEntity = new ConsultDataInfoEntity("image", entity.getId());
                dataInfos.add(dataInfoEntity);
            } else if (type.equals("sound")) {
                ConsultDataInfoEntity dataInfoEntity = new ConsultDataInfoEntity("audio", entity.getVid());
                dataInfos.add(dataInfoEntity);
            } else {
                ConsultDataInfoEntity dataInfoEntity = new ConsultDataInfoEntity("video", entity.getVid());
                dataInfos.add(dataInfoEntity);
            }
        }
        try {
            // If serialization throws, dataInfo keeps its empty initial value and the request is
            // still sent.
            dataInfo = FastJsonTools.createJsonString(dataInfos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.debug("ConsultPersonInfoActivity", dataInfo);
        // The member id comes from the account loaded in initData, and the public flag is turned
        // into "1" or "0".
        ConsultDataManager.getInstance().submitConsult(activity, title, content, accountEntity.getMemberid(), isPublic ? "1" : "0", dataInfo, consultName, consultPhone, new ApiCallbacks.BaseResultVoidCallback() {
            @Override
            public void onSuccess(BaseResultEntity entity) {
                showToast(R.string.send_success);
                submitDialog.dismiss();
                // The order here matters. The result and the CONSULT_ADD event are published
                // before this screen finishes, and then ConsultCompleteActivity is started with
                // the final lists.
                setResult(RESULT_OK);
                EventBus.getDefault().post(ContentEditEnum.CONSULT_ADD);
                finishActi(ConsultPersonInfoActivity.this, 1);
                gotoCompletePage();
            }

            @Override
            public void onFailure(String errorSr) {
                // On failure the dialog closes and the user stays on the form. Uploaded files
                // remain in uploadSuccessFiles with uploadFiles empty, so a retry submits them
                // without uploading again.
                showToast(errorSr);
                submitDialog.dismiss();
            }
        });

    }

    /**
     * Builds the horizontal progress dialog on the first call and reuses it on later calls,
     * including retries after a failure.
     */
    private void showUploadProgress() {
        if (uploadProgressDialog == null) {
            View commentDialog = LayoutInflater.from(ConsultPersonInfoActivity.this).inflate(R.layout.view_horizontalprogressdialog, null);
            uploadProgressBar = (ProgressBar) commentDialog.findViewById(R.id.horizontal_progressbar);
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) uploadProgressBar.getLayoutParams();
            // The bar's width is the screen width minus DIMEN_100PX.
            layoutParams2.width = (int) (ScreenUtils.getScreenWidth(ConsultPersonInfoActivity.this) - getResources().getDimension(R.dimen.DIMEN_100PX));
            uploadProgressBar.setLayoutParams(layoutParams2);
            // A maximum of 100 makes the progress values percentages.
            uploadProgressBar.setMax(100);
            uploadProgressBar.setProgress(0);
            uploadProgressMessage = (TextView) commentDialog.findViewById(R.id.horizontal_progress_message);
            uploadProgressDialog = new Dialog(ConsultPersonInfoActivity.this, R.style.custom_dialog);
            // The dialog cannot be cancelled by the user, so it closes only through the upload
            // callbacks.
            uploadProgressDialog.setCancelable(false);
            uploadProgressDialog.setCanceledOnTouchOutside(false);
            uploadProgressDialog.setContentView(commentDialog);
        }
        uploadProgressDialog.show();
    }

    /**
     * Uploads the head of uploadFiles and, on success, chains to the next one, so files go up
     * strictly one at a time in list order. The last success closes the progress dialog and
     * submits.
     */
    private void uploadNextFile() {
        // The path is recorded before the attempt; onFailure removes this entry again so a retry
        // does not add the path twice.
        uploadPaths.add(uploadFiles.get(0).getPath());
        UploadHelper.uploadFile(this, uploadFiles.get(0).getType(), uploadFiles.get(0).getType(), uploadFiles.get(0).getPath(), false, new UploadHelper.UploadCallback() {
            @Override
            public void onUploadSuccess(FileEntity subscribeEntity) {
                // The server entity is tagged with the local path and type here because
                // submitConsultData picks the id or the vid by this type.
                subscribeEntity.setPath(uploadFiles.get(0).getPath());
                subscribeEntity.setFile_identifier(uploadFiles.get(0).getType());
                uploadSuccessFiles.add(subscribeEntity);
                // The head is removed only after success, so after a failure get(0) still points
                // at the file to retry.
                uploadFiles.remove(0);
                if (uploadFiles.isEmpty()) {
                    uploadProgressDialog.dismiss();
                    submitConsultData();
                } else {
                    uploadNextFile();
                }
            }

            @Override
            public void onProgress(long totalSize, long size, boolean isUploading, String filePath) {
                if (isUploading) {
                    // Uses long integer arithmetic: the current file's share plus the share of
                    // files already done. For example, with uploadCount 2 and totalSize 1000,
                    // halfway through the first file (size 500, 2 left) gives 100*500/2000 +
                    // 0*100/2 = 25. Halfway through the second file (1 left) gives 25 + 50 = 75.
                    float finished = 100 * size / (uploadCount * totalSize) + ((uploadCount - uploadFiles.size()) * 100 / uploadCount);
                    uploadProgressBar.setProgress((int) finished);
                    uploadProgressMessage.setText(getString(R.string.aleady_upload) + ((int) finished) + "%");
                }
            }

            @Override
            public void onFailure() {
                // The progress dialog is closed and the user is asked whether to retry the same
                // file.
                uploadProgressDialog.dismiss();
                uploadPaths.remove(uploadPaths.size() - 1);
                showUploadFailDialog();
            }
        }, apiVersion);
    }

    /**
     * Builds the failure message from the head of uploadFiles, showing getIndex() plus one, so
     * index 0 appears as 1.
     */
    private void showUploadFailDialog() {
        String type = uploadFiles.get(0).getType();
        int index = uploadFiles.get(0).getIndex() + 1;
        String message = "";
        if (type.equals("image")) {
            message = String.format(getString(R.string.image_attach_upload_fail), index);
        } else if (type.equals("sound")) {
            message = String.format(getString(R.string.audio_attach_upload_fail), index);
        } else {
            message = String.format(getString(R.string.video_attach_upload_fail), index);
        }
        Dialog uploadFailDialog = DialogUtils.getInstance(this).createAlertDialog(null, message, getString(R.string.continue_to_upload), null, new DialogUtils.OnAlertDialogListener() {
            @Override
            public void onPositiveClick(Dialog dialog, View v) {
                dialog.dismiss();
                showUploadProgress();
                // Retry restarts the chain at the same head file. The negative button leaves the
                // remaining files pending, and nothing is submitted.
                uploadNextFile();
            }

            @Override
            public void onNegativeClick(Dialog dialog, View v) {
                dialog.dismiss();
            }
        });
        uploadFailDialog.setCanceledOnTouchOutside(false);
        uploadFailDialog.show();
    }

    /**
     * Only the name and the phone format are checked here; the code field is not needed yet.
     */
    private void requestVerificationCode() {
        if (StringUtils.isEmpty(consultName)) {
            showToast(R.string.null_name);
        } else if (!StringUtils.isMobileNO(consultPhone)) {
            showToast(R.string.input_valid_phonenum);
        } else {
            // progressDialog is shown before the captcha dialog opens, and each listener callback
            // below dismisses it.
            progressDialog.show();
            VerificationCodeDialog verificationCodeDialog = new VerificationCodeDialog(ConsultPersonInfoActivity.this.activity, R.style.custom_dialog, consultPhone);
            verificationCodeDialog.setListener(new VerificationCodeDialog.VerificationCodeDialogListener() {
                @Override
                public void onRequestCode() {
                    // The button is disabled and greyed while a request is in flight so that it
                    // cannot request again; the failure path re-enables it.
                    getCodeButton.setEnabled(false);
                    getCodeButton.setTextColor(getResources().getColor(R.color.color_8c8c8c));
                    ConsultDataManager.getInstance().requestVerificationCode(activity, consultPhone, new ApiCallbacks.VerificationCodeCallback() {
                        @Override
                        public void onSuccess(VerificationCodeEntity verificationCodeEntity) {
                            progressDialog.dismiss();
                            // Starts a 60-second wait before another code can be requested.
                            countdownSeconds = 60;
                            startCountdown();
                        }

                        @Override
                        public void onFailure(String errStr) {
                            progressDialog.dismiss();
                            showToast(errStr);
                            getCodeButton.setEnabled(true);
                            getCodeButton.setTextColor(getResources().getColor(R.color.color_2589ff));
                        }
                    });
                }

                @Override
                public void onCaptchaEntered(String captcha) {
                    progressDialog.show();
                    getCodeButton.setEnabled(false);
                    getCodeButton.setTextColor(getResources().getColor(R.color.color_8c8c8c));
                    // This path sends the entered captcha with the phone through
                    // CTMediaCloudRequest, unlike onRequestCode, which goes through
                    // ConsultDataManager.
                    CTMediaCloudRequest.getInstance().requestConsultVerificationCode(consultPhone, captcha, VerificationCodeEntity.class, new CmsSubscriber(activity) {
                        @Override
                        public void onSuccess(Object o) {
                            handleVerificationCode((VerificationCodeEntity) o);
                        }

                        public void handleVerificationCode(VerificationCodeEntity verificationCodeEntity) {
                            progressDialog.dismiss();
                            countdownSeconds = 60;
                            startCountdown();
                        }

                        @Override
                        public void onFailure(String errStr) {
                            progressDialog.dismiss();
                            showToast(errStr);
                            getCodeButton.setEnabled(true);
                            getCodeButton.setTextColor(getResources().getColor(R.color.color_2589ff));
                        }
                    });
                }

                @Override
                public void onDismiss() {
                    progressDialog.dismiss();
                }

                @Override
                public void onCancel() {
                    // Cancelling restores the button with color_0a78cd, not the color_2589ff used
                    // after failures and after the countdown.
                    progressDialog.dismiss();
                    getCodeButton.setEnabled(true);
                    getCodeButton.setTextColor(getResources().getColor(R.color.color_0a78cd));
                }
            });
        }
    }

    /**
     * Loads the notice HTML into the WebView; a failure is ignored and the WebView is left without
     * notice content.
     */
    private void loadNotice() {
        ConsultDataManager.getInstance().getNoticeSetting(this, new ApiCallbacks.NewsBrokeSettingCallback() {
            @Override
            public void onSuccess(NewsBrokeSettingItem entity) {
                if (entity != null) {
                    // The notice is loaded as inline HTML with no base URL, and prefixing "" keeps
                    // the argument a non-null String.
                    noticeWebView.loadDataWithBaseURL(null, "" + entity.getNotice(), "text/html", "UTF-8", null);
                }
            }

            @Override
            public void onFailure(String errorSr) {
            }
        });
    }

    private void setupNoticeWebView() {
        // The argument is a percentage, so the page starts at 250 percent zoom.
        noticeWebView.setInitialScale(250);
        noticeWebView.clearCache(true);
        ActivityUtils.setWebViewSetting(noticeWebView);
        noticeWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links load inside this WebView, and returning true stops the system from
                // handling them itself.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Image loading is switched on once a page finishes, if the settings had it off.
                if (!noticeWebView.getSettings().getLoadsImagesAutomatically()) {
                    noticeWebView.getSettings().setLoadsImagesAutomatically(true);
                }
            }
        });
    }

    /**
     * Counts down by rescheduling itself: each tick shows the seconds left, then posts a task 1000
     * ms later that decrements and calls this again. Starting at 60, it shows 60 down to 1, and at
     * 0 it restores the button's enabled state, colour and text.
     */
    private void startCountdown() {
        if (countdownSeconds > 0) {
            getCodeButton.setText(String.format(getResources().getString(R.string.after_second_restart), countdownSeconds));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    countdownSeconds--;
                    startCountdown();
                }
            }, 1000);
        } else {
            getCodeButton.setEnabled(true);
            getCodeButton.setTextColor(getResources().getColor(R.color.color_2589ff));
            getCodeButton.setText(R.string.get_verification_code);
        }
    }


    /**
     * Called after finishActi in the submit success path, and starts ConsultCompleteActivity with
     * request code 520.
     */
    private void gotoCompletePage() {
        Intent intent = new Intent(ConsultPersonInfoActivity.this, ConsultCompleteActivity.class);
        intent.putParcelableArrayListExtra("uploadFiles", uploadFiles);
        intent.putStringArrayListExtra("uploadPaths", uploadPaths);
        intent.putParcelableArrayListExtra("uploadSuccessFiles", uploadSuccessFiles);
        startActivityForResult(intent, 520);
    }

    /**
     * Returns the current lists with RESULT_CANCELED, so uploads and queue changes made here reach
     * the calling screen.
     */
    private void returnToPrevious() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("uploadFiles", uploadFiles);
        intent.putStringArrayListExtra("uploadPaths", uploadPaths);
        intent.putParcelableArrayListExtra("uploadSuccessFiles", uploadSuccessFiles);
        setResult(RESULT_CANCELED, intent);
        finishActi(activity, 1);
    }

    @Override
    protected void onDestroy() {
        // Removes any pending countdown tick so startCountdown does not touch views after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The confirm button's enabled state follows the agree checkbox.
        if (isChecked) {
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);
        }
    }
}
