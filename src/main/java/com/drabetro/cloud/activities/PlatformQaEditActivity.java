/*
 * Lets the user write a question of 5 to 50 characters, attach up to three images from the camera
 * or gallery, and publish it. The "type" extra picks the title, and parentId is passed through to
 * the publish call. Chosen local paths live in selectedPaths, whose order matches the three
 * on-screen slots. On send, paths not yet uploaded are queued in uploadFiles and transformed by
 * MediaUtils, which posts code 302 to transformHandler. They are then uploaded one at a time from
 * the head of the queue. uploadedPaths and uploadedFiles record what has already reached the
 * server, so a retry or resend does not upload it again before publishing.
 */
package com.drabetro.cloud.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.api.ApiCallbacks;
import com.drabetro.cloud.api.ConsultDataManager;
import com.drabetro.cloud.api.UploadHelper;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppConfig;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.base.TemplateManager;
import com.drabetro.cloud.entities.FileEntity;
import com.drabetro.cloud.entities.PlatformCommon;
import com.drabetro.cloud.entities.PlatformQaDataEntity;
import com.drabetro.cloud.entities.UploadFileEntity;
import com.drabetro.cloud.helper.ImageCompressor;
import com.drabetro.cloud.utils.ImageLoadUtils;
import com.drabetro.cloud.utils.ScreenUtils;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.cmstopcloud.librarys.utils.MediaUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;
import java.util.List;

public class PlatformQaEditActivity extends BaseActivity implements TextWatcher {
    private RelativeLayout titleLayout;
    private TextView backView;
    private TextView titleView;
    private TextView sendView;
    private EditText contentEdit;
    /**
     * Snapshot of the text taken in beforeTextChanged; afterTextChanged restores it when an edit
     * pushes the trimmed length past 50.
     */
    private String textBeforeChange;
    private TextView inputCountView;
    private TextView imageCountView;
    private TextView wordLimitView;
    private ImageView closeKeyboardView;
    private ImageView image1;
    private ImageView image2;
    private ImageView image3;
    private ImageView deleteImage1;
    private ImageView deleteImage2;
    private ImageView deleteImage3;
    private Dialog selectDialog;
    private LinearLayout imageListLayout;
    private RelativeLayout imageLayout1;
    private RelativeLayout imageLayout2;
    private RelativeLayout imageLayout3;
    /**
     * Whether the image attachment row is open; the select-image button toggles it and the
     * close-keyboard button clears it.
     */
    private boolean imageListShown;
    private String cameraFileName = "";
    private DisplayImageOptions imageOptions;
    /**
     * Local file paths of the chosen images, at most three, in slot order; the delete buttons
     * remove by slot index, so the order must match the image views.
     */
    private ArrayList<String> selectedPaths;
    /**
     * Remembers which source was requested so permissionCallback can launch the right one after
     * the permission check.
     */
    private boolean useCamera;
    /**
     * Upload queue rebuilt on every send; the head entry is always the file being uploaded, and it
     * is removed only after that file succeeds.
     */
    private List<UploadFileEntity> uploadFiles;
    private List<FileEntity> uploadedFiles;
    /**
     * Queue size when uploading started, used as the denominator for overall progress while the
     * queue shrinks.
     */
    private int uploadTotal;
    /**
     * Paths already handed to the uploader; an entry is added before each upload starts and
     * removed again on failure, so it lists only successful uploads once a call completes.
     */
    private List<String> uploadedPaths;
    private Dialog uploadProgressDialog;
    private Dialog loadingDialog;
    private ProgressBar progressBar;
    private TextView progressMessage;
    private int apiVersion;
    private String parentId;
    private String accountId;
    private String type;
    private int screenWidth;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_platform_qa_edit;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // accountId and parentId are passed unchanged to publishQuestion; type only chooses the
        // title text.
        accountId = intent.getStringExtra("accountid");
        parentId = intent.getStringExtra("parentid");
        type = intent.getStringExtra("type");
        uploadedFiles = new ArrayList<FileEntity>();
        uploadedPaths = new ArrayList<>();
        selectedPaths = new ArrayList<>();
        imageOptions = ImageOptionsUtils.getListOptions(1);
        // One loading dialog, reused both during image transformation and during the final publish
        // request.
        loadingDialog = DialogUtils.getInstance(this).createProgressDialog(null);
    }

    @Override
    protected void initView() {
        titleLayout = (RelativeLayout) findView(R.id.title_layout);
        titleLayout.setBackgroundColor(ActivityUtils.getThemeColor(this));
        findView(R.id.iv_indicatorleft).setVisibility(View.INVISIBLE);
        backView = (TextView) findView(R.id.tx_indicatorright);
        backView.setOnClickListener(this);
        BgTool.setTextBgIcon(this, backView, R.string.txicon_top_back_48);
        titleView = (TextView) findView(R.id.tx_indicatorcentra);
        sendView = (TextView) findView(R.id.platform_qa_edit_send);
        // The send button starts grey and turns white in afterTextChanged once at least 5
        // characters are typed.
        sendView.setTextColor(ContextCompat.getColor(this, R.color.color_dddddd));
        sendView.setOnClickListener(this);
        contentEdit = (EditText) findView(R.id.qa_edit_content);
        inputCountView = (TextView) findView(R.id.input_text_sum);
        wordLimitView = (TextView) findView(R.id.tv_word_limit);
        // Displayed limit; it matches the hard-coded 50 checked in afterTextChanged and
        // validateAndSubmit.
        wordLimitView.setText("50");
        imageCountView = (TextView) findView(R.id.ask_select_img_sum);
        imageCountView.setVisibility(View.GONE);
        contentEdit.addTextChangedListener(this);
        contentEdit.setOnClickListener(this);
        closeKeyboardView = (ImageView) findView(R.id.close_keyboard);
        closeKeyboardView.setOnClickListener(this);
        findView(R.id.platform_select_image).setOnClickListener(this);
        imageListLayout = (LinearLayout) findView(R.id.img_list_layout);
        image1 = (ImageView) findView(R.id.platform_qa_img1);
        image2 = (ImageView) findView(R.id.platform_qa_img2);
        image3 = (ImageView) findView(R.id.platform_qa_img3);
        imageLayout1 = (RelativeLayout) findView(R.id.rl_img1);
        imageLayout2 = (RelativeLayout) findView(R.id.rl_img2);
        imageLayout3 = (RelativeLayout) findView(R.id.rl_img3);
        deleteImage1 = (ImageView) findView(R.id.platform_delete_img1);
        deleteImage2 = (ImageView) findView(R.id.platform_delete_img2);
        deleteImage3 = (ImageView) findView(R.id.platform_delete_img3);
        image1.setOnClickListener(this);
        image2.setOnClickListener(this);
        image3.setOnClickListener(this);
        deleteImage1.setOnClickListener(this);
        deleteImage2.setOnClickListener(this);
        deleteImage3.setOnClickListener(this);
        // Camera permission results from checkPerms arrive in permissionCallback.
        setPermissionCallback(permissionCallback);
    }

    @Override
    protected void afterViewInit() {
        if ("ASK".equals(type)) {
            titleView.setText(R.string.put_question_label);
        } else {
            titleView.setText(R.string.platfom_continue_question);
        }
        // Read once here and passed to every UploadHelper.uploadFile call.
        apiVersion = TemplateManager.getApiVersion(this);


        //设置图片宽高
        screenWidth= ScreenUtils.getScreenWidth(this);
        // Three square images share the row with four gaps: left edge, two between, right edge.
        // For example, a 1080px screen with a 20px dimen gives (1080 - 80) / 3 = 333px per side.
        int imageWidth= ( screenWidth- getResources().getDimensionPixelOffset(R.dimen.DIMEN_20PX)*4)/3;
        // One LayoutParams instance is assigned to all three image views, so they share the same
        // size.
        RelativeLayout.LayoutParams layoutParam=new RelativeLayout.LayoutParams(imageWidth,imageWidth);
        image1.setLayoutParams(layoutParam);
        image2.setLayoutParams(layoutParam);
        image3.setLayoutParams(layoutParam);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tx_indicatorright:
                finishActi(this,1);
                break;
            case R.id.platform_qa_edit_send:
                validateAndSubmit();
                break;
            case R.id.qa_edit_content:
                // Tapping the text field hides the attachment row without changing imageListShown.
                imageListLayout.setVisibility(View.GONE);
                break;
            case R.id.close_keyboard:
                closeKeyboard();
                if (imageListShown) { // 关闭键盘同时关闭附件工具
                    imageListLayout.setVisibility(View.GONE);
                    // Always ends false here because the branch runs only when the flag was true,
                    // so the next select-image tap reopens the row.
                    imageListShown = imageListShown ? false : true;
                }
                break;
            case R.id.platform_select_image:
                closeKeyboard();
                if (imageListShown) {
                    imageListLayout.setVisibility(View.GONE);
                } else {
                    imageListLayout.setVisibility(View.VISIBLE);
                }
                imageListShown = imageListShown ? false : true;
                break;
            // All three image slots open the same source chooser; the new image is appended to
            // selectedPaths rather than placed in the tapped slot.
            case R.id.platform_qa_img1:
                showSelectDialog();
                break;
            case R.id.platform_delete_img1:
                // Slot indexes 0, 1 and 2 match list positions because refreshImageViews fills the
                // slots in list order and shows each delete button only over a filled slot.
                removeUploadedFile(selectedPaths.remove(0));
                refreshImageViews();
                break;
            case R.id.platform_qa_img2:
                showSelectDialog();
                break;
            case R.id.platform_delete_img2:
                removeUploadedFile(selectedPaths.remove(1));
                refreshImageViews();
                break;
            case R.id.platform_qa_img3:
                showSelectDialog();
                break;
            case R.id.platform_delete_img3:
                removeUploadedFile(selectedPaths.remove(2));
                refreshImageViews();
                break;
            case R.id.item_cancel:
                if (selectDialog != null) {
                    selectDialog.cancel();
                }
                break;
            case R.id.item_open_camera:
                if (selectDialog != null) {
                    selectDialog.cancel();
                }
                openImageSource(true);
                break;
            case R.id.item_open_gallary:
                if (selectDialog != null) {
                    selectDialog.cancel();
                }
                openImageSource(false);
                break;
            default:
                break;

        }
    }

    private void validateAndSubmit() {
        // Trimmed length, so leading and trailing spaces count toward neither bound.
        int size = contentEdit.getText().toString().trim().length();
        if (size > 50) {
            showToast(R.string.platfom_word_exceed);
        } else if (size < 5) {
            showToast(R.string.platfom_word_under_five);
        } else {
            // Paths already uploaded by an earlier attempt are skipped, and each queued entry
            // keeps its slot index i. The failure dialog uses that index to tell the user which
            // image failed.
            uploadFiles = new ArrayList<>();
            for (int i = 0; i < selectedPaths.size(); i++) {
                if (!uploadedPaths.contains(selectedPaths.get(i))) {
                    uploadFiles.add(new UploadFileEntity(selectedPaths.get(i), "image", i));
                }
            }
            showSendConfirm();
        }
    }

    private void showSendConfirm() {
        // Uploading starts only from the confirm button; dismissing leaves the queue built but
        // unused until the next send rebuilds it.
        Dialog dialog = DialogUtils.getInstance(this).createAlertDialog(getString(R.string.platfom_putout_qa), getString(R.string.sure_send_edit), null, null, new DialogUtils.OnAlertDialogListener() {
            @Override
            public void onPositiveClick(Dialog dialog, View v) {
                dialog.dismiss();
                checkWifiAndUpload();
            }

            @Override
            public void onNegativeClick(Dialog dialog, View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The transform task gets the same queue that uploadNextFile later consumes, and it signals
     * completion with code 302 through transformHandler.
     */
    private void startUpload() {
        loadingDialog.show();
        // 302: message sent to the handler once the images are transformed
        ImageCompressor.compressInBackground(this, uploadFiles, 302, transformHandler);
    }

    /**
     * Runs on the main thread via transformHandler. showProgressDialog must come before the
     * progress calls because it creates progressBar and progressMessage on first use.
     */
    private void onTransformDone() {
        loadingDialog.dismiss();
        showProgressDialog();
        progressBar.setProgress(0);
        progressMessage.setText(getString(R.string.aleady_upload) + "0%");
        uploadNextFile();
    }

    private void checkWifiAndUpload() {
        // With nothing left to upload (no images, or all already uploaded) the question is
        // published straight away using whatever is in uploadedFiles.
        if (uploadFiles.isEmpty()) {
            submitQuestion();
        } else {
            // Fixed before any upload so onProgress can compute overall progress as the queue
            // shrinks.
            uploadTotal = uploadFiles.size();
            if (AppUtil.isWifi(this)) {
                startUpload();
            } else {
                // On a non-Wi-Fi connection the user must confirm before any data is uploaded;
                // declining aborts without changing any state.
                Dialog dialog = DialogUtils.getInstance(this).createAlertDialog(null, getString(R.string.suggest_send_with_wifi), getString(R.string.lib_sureTitle), null, new DialogUtils.OnAlertDialogListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog, View v) {
                        dialog.dismiss();
                        startUpload();
                    }

                    @Override
                    public void onNegativeClick(Dialog dialog, View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    }

    private void submitQuestion() {
        loadingDialog.show();
        // Every successfully uploaded file becomes an id/url pair, and the list is serialised to
        // JSON for the publish call.
        List<PlatformQaDataEntity> dataInfos = new ArrayList<>();
        for (FileEntity entity : uploadedFiles) {
            dataInfos.add(new PlatformQaDataEntity(entity.getId(), entity.getUrl()));
        }
        String uploadDataInfo = "";
        try {
            // If serialisation throws, uploadDataInfo keeps its initial value and the question is
            // still published.
            uploadDataInfo = FastJsonTools.createJsonString(dataInfos);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ConsultDataManager.getInstance().publishQuestion(this, AccountUtils.getMemberId(this)
                , accountId, contentEdit.getText().toString().trim(), uploadDataInfo, parentId, new

                        ApiCallbacks.PlatformJoinCallback() {
                            @Override
                            public void onFailure(String errorSr) {
                                // On failure the screen stays open and uploadedFiles is kept, so a
                                // resend publishes again without re-uploading images.
                                showToast(errorSr);
                                loadingDialog.dismiss();
                            }

                            @Override
                            public void onSuccess(PlatformCommon entity) {
                                showToast(R.string.send_success);
                                loadingDialog.dismiss();
                                // Result code 1 is used for both a successful publish and the back
                                // button.
                                finishActi(PlatformQaEditActivity.this, 1);
                            }
                        });
    }

    private void uploadNextFile() {
        // Recorded before the upload so the path counts as uploaded; onFailure removes this last
        // entry again.
        uploadedPaths.add(uploadFiles.get(0).getPath());
        // Always uploads the head of the queue; the entry's type is passed in two argument
        // positions.
        UploadHelper.uploadFile(this, uploadFiles.get(0).getType(), uploadFiles.get(0).getType(), uploadFiles.get(0).getPath(), false, new UploadHelper.UploadCallback() {
            @Override
            public void onUploadSuccess(FileEntity entity) {
                // The local path is stored on the server entity so removeUploadedFile can later
                // find it when the user deselects that image.
                entity.setPath(uploadFiles.get(0).getPath());
                entity.setFile_identifier(uploadFiles.get(0).getType());
                uploadedFiles.add(entity);
                // The head is removed only after success, so the recursive call below moves on to
                // the next file.
                uploadFiles.remove(0);
                if (uploadFiles.isEmpty()) {
                    uploadProgressDialog.dismiss();
                    // After the last file, the backup files made by the transform step are
                    // deleted, then the question is published.
                    ImageCompressor.deleteCompressedCache();
                    submitQuestion();
                } else {
                    uploadNextFile();
                }
            }

            @Override
            public void onProgress(long total, long current, boolean isUploading, String path) {
                if (isUploading) {
                    // Integer arithmetic: current file's share plus completed files' share. With
                    // uploadTotal 3 and 2 files still queued (one done), and current 50 of total
                    // 100: 5000 / 300 = 16 plus 100 * 1 / 3 = 33, giving 49%.
                    float progress = (current * 100 / (total * uploadTotal)) + ((100 * (uploadTotal - uploadFiles.size()))) / uploadTotal;
                    progressBar.setProgress((int) progress);
                    progressMessage.setText(getString(R.string.aleady_upload) + (int) progress + "%");
                }
            }

            @Override
            public void onFailure() {
                uploadProgressDialog.dismiss();
                // Undoes the add at the start of uploadNextFile; the failed file stays at the
                // queue head for a retry.
                uploadedPaths.remove(uploadedPaths.size() - 1);
                showUploadFailDialog();
            }
        }, apiVersion);
    }

    private void showUploadFailDialog() {
        // 弹出是否继续上传的对话框
        int index = uploadFiles.get(0).getIndex() + 1;
        String message = String.format(
                getString(R.string.image_attach_upload_fail),
                index);
        Dialog dialog = DialogUtils.getInstance(this).createAlertDialog(null, message, getString(R.string.continue_to_upload), null, new DialogUtils.OnAlertDialogListener() {
            @Override
            public void onPositiveClick(Dialog dialog, View v) {
                dialog.dismiss();
                // Continuing reopens the progress dialog and retries the same head file. Declining
                // leaves the queue and uploadedFiles as they are, and the next send rebuilds the
                // queue from the paths still missing.
                showProgressDialog();
                uploadNextFile();
            }

            @Override
            public void onNegativeClick(Dialog dialog, View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showProgressDialog() {
        // Built once and reused; it is not cancelable, so the user cannot dismiss it mid-upload,
        // and only the upload callbacks close it.
        if (uploadProgressDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.view_horizontalprogressdialog, null);
            progressBar = (ProgressBar) view.findViewById(R.id.horizontal_progressbar);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
            // The bar spans the screen width minus the DIMEN_100PX dimension.
            layoutParams.width = (int) (ScreenUtils.getScreenWidth(this) - getResources().getDimension(R.dimen.DIMEN_100PX));
            progressBar.setLayoutParams(layoutParams);
            progressBar.setMax(100);
            progressBar.setProgress(0);
            progressMessage = (TextView) view.findViewById(R.id.horizontal_progress_message);
            uploadProgressDialog = new Dialog(this, R.style.custom_dialog);
            uploadProgressDialog.setCancelable(false);
            uploadProgressDialog.setCanceledOnTouchOutside(false);
            uploadProgressDialog.setContentView(view);
        }

        uploadProgressDialog.show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        if (s != null) {
            textBeforeChange = s.toString();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String contentInfo = contentEdit.getText().toString().trim();
        // Lengths 1 to 50 show the count in dark text, and 0 shows a grey "0". Anything over 50
        // warns and restores the snapshot; that setText re-enters this watcher with the earlier
        // text.
        if (contentInfo.length() <= 50 && contentInfo.length() > 0) {
            inputCountView.setText("" + contentInfo.length());
            inputCountView.setTextColor(ContextCompat.getColor(this, R.color.color_3b3b3b));
        } else if (contentInfo.length() == 0) {
            inputCountView.setText("0");
            inputCountView.setTextColor(ContextCompat.getColor(this, R.color.color_bbbbbb));
        } else {
            ToastUtils.show(this, getResources().getString(R.string.platfom_word_exceed));
            contentEdit.setText(textBeforeChange);
        }
        // The threshold of 5 matches the lower bound checked in validateAndSubmit.
        if (contentInfo.length() >= 5) {
            sendView.setTextColor(ContextCompat.getColor(this, R.color.color_ffffff));
        } else {
            sendView.setTextColor(ContextCompat.getColor(this, R.color.color_dddddd));
        }
    }

    private void openImageSource(boolean isCamera) {
        this.useCamera = isCamera;
        // The CAMERA permission is checked for both the camera and the gallery. When it is
        // missing, permissionCallback resumes the launch using useCamera.
        if (checkPerms(new String[]{"android.permission.CAMERA"})) {
            launchImageSource(isCamera);
        }
    }

    private void launchImageSource(boolean isCamera) {
        if (isCamera) {
            // A millisecond timestamp names the photo, and onActivityResult rebuilds the same path
            // from AppConfig.IMAGE_FLODER_PATH and this field.
            this.cameraFileName = System.currentTimeMillis() + ".jpg";
            MediaUtils.startCamera(this, 101, cameraFileName);
        } else {
            Intent intent = new Intent(this, PicGalleryActivity.class);
            // The gallery allows at most 3 images and receives the current selection, so it
            // returns the complete new selection rather than additions.
            intent.putExtra("max", 3);
            intent.putStringArrayListExtra("selectPhotos", selectedPaths);
            startActivityForResult(intent, 102);
            AnimationUtil.setAcitiityAnimation(PlatformQaEditActivity.this, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    MediaUtils.afterCamera(this, AppConfig.IMAGE_FLODER_PATH + cameraFileName);
                    // The camera photo is appended after the existing selection, up to three.
                    if (selectedPaths.size() < 3) {
                        selectedPaths.add(AppConfig.IMAGE_FLODER_PATH + cameraFileName);
                    }
                    refreshImageViews();
                    break;

                case 102:
                    // Collects paths that were uploaded earlier but are no longer in the returned
                    // selection. Their server records are dropped so they are not published.
                    List<String> list = new ArrayList<>(uploadedPaths);
                    for (String path : data.getStringArrayListExtra("selectPhotos")) {
                        if (uploadedPaths.contains(path)) {
                            list.remove(path);
                        }
                    }
                    for (String path : list) {
                        this.removeUploadedFile(path);
                    }
                    selectedPaths.clear();
                    // The gallery result replaces the whole selection in the order it returns.
                    selectedPaths.addAll(data.getStringArrayListExtra("selectPhotos"));
                    refreshImageViews();
                    break;
                default:
                    break;
            }
        }
    }

    private void refreshImageViews() {
        // Every slot is first reset to visible with no delete button, then each case below reveals
        // only what its image count needs.
        imageLayout1.setVisibility(View.VISIBLE);
        imageLayout2.setVisibility(View.VISIBLE);
        imageLayout3.setVisibility(View.VISIBLE);
        deleteImage1.setVisibility(View.GONE);
        deleteImage2.setVisibility(View.GONE);
        deleteImage3.setVisibility(View.GONE);
        int size = selectedPaths.size();
        // With one image, slot 1 shows it, slot 2 becomes the add button and slot 3 is hidden;
        // INVISIBLE keeps its space so the row layout does not shift.
        if (size == 1) {
            imageCountView.setVisibility(View.VISIBLE);
            imageCountView.setText("1");
            ImageLoadUtils.displayImage2(activity, "file://" + selectedPaths.get(0), image1, R.drawable.loading_more_default_bg, imageOptions);
            deleteImage1.setVisibility(View.VISIBLE);
            image2.setImageResource(R.drawable.platform_imge_add);
            imageLayout3.setVisibility(View.INVISIBLE);
        } else if (size == 2) {
            imageCountView.setVisibility(View.VISIBLE);
            imageCountView.setText("2");
            ImageLoadUtils.displayImage2(activity, "file://" + selectedPaths.get(0), image1, R.drawable.loading_more_default_bg, imageOptions);
            ImageLoadUtils.displayImage2(activity, "file://" + selectedPaths.get(1), image2, R.drawable.loading_more_default_bg, imageOptions);
            image3.setImageResource(R.drawable.platform_imge_add);
            deleteImage1.setVisibility(View.VISIBLE);
            deleteImage2.setVisibility(View.VISIBLE);
        } else if (size == 3) {
            imageCountView.setVisibility(View.VISIBLE);
            imageCountView.setText("3");
            ImageLoadUtils.displayImage2(activity, "file://" + selectedPaths.get(0), image1, R.drawable.loading_more_default_bg, imageOptions);
            ImageLoadUtils.displayImage2(activity, "file://" + selectedPaths.get(1), image2, R.drawable.loading_more_default_bg, imageOptions);
            ImageLoadUtils.displayImage2(activity, "file://" + selectedPaths.get(2), image3, R.drawable.loading_more_default_bg, imageOptions);
            deleteImage1.setVisibility(View.VISIBLE);
            deleteImage2.setVisibility(View.VISIBLE);
            deleteImage3.setVisibility(View.VISIBLE);
        } else {
            // Covers an empty selection: slot 1 is the add button and the other two are hidden.
            imageCountView.setVisibility(View.GONE);
            image1.setImageResource(R.drawable.platform_imge_add);
            imageLayout2.setVisibility(View.INVISIBLE);
            imageLayout3.setVisibility(View.INVISIBLE);
        }
    }

    private void removeUploadedFile(String path) {
        uploadedPaths.remove(path);
        // Iterates a copy but removes from uploadedFiles by the same index; the indexes stay
        // aligned because the loop stops right after the single removal.
        List<FileEntity> list = new ArrayList<>(uploadedFiles);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getPath().equals(path)) {
                uploadedFiles.remove(i);
                break;
            }
        }
    }

    private void showSelectDialog() {
        // A new chooser dialog is built on each tap; its three items route back to onClick, which
        // cancels it.
        selectDialog = new Dialog(this, R.style.dialog);
        selectDialog.show();
        View view = LayoutInflater.from(this).inflate(R.layout.platform_file_select_dialog, null);

        TextView openCamera = (TextView) view.findViewById(R.id.item_open_camera);
        TextView openGallary = (TextView) view.findViewById(R.id.item_open_gallary);
        TextView dialogCancel = (TextView) view.findViewById(R.id.item_cancel);
        openCamera.setOnClickListener(this);
        openGallary.setOnClickListener(this);
        dialogCancel.setOnClickListener(this);

        selectDialog.setContentView(view);
        // The chooser sits at the bottom of the screen at full width and only as tall as its
        // content.
        Window window = selectDialog.getWindow(); // 使其在底部
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

    }

    private void showExitDialog() {
        Dialog dialog = DialogUtils.getInstance(this).createAlertDialog(getString(R.string.platfom_cancel_qa), getString(R.string.sure_exit_edit), null, null, new DialogUtils.OnAlertDialogListener() {
            @Override
            public void onPositiveClick(Dialog dialog, View v) {
                dialog.dismiss();
                finishActi(PlatformQaEditActivity.this, 1);
            }

            @Override
            public void onNegativeClick(Dialog dialog, View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b;
        // The back key is always consumed and goes through the exit confirmation instead of
        // closing the screen directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            b = true;
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    Handler transformHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Code 302 is the message startUpload asked the transform task to send.
                case 302:
                    onTransformDone();
                    break;
                default:
                    break;
            }
        }
    };

    BaseActivity.PermissionCallback permissionCallback = new BaseActivity.PermissionCallback() {

        @Override
        public void noPermission(List<String> permissions) {
            // An empty list of missing permissions means the permission is granted, so the source
            // that was requested is opened.
            if (permissions.size() == 0) {
                launchImageSource(useCamera);
                return;
            }
            // When the system will not show a rationale for the first missing permission, an
            // explanation dialog is shown instead; its confirm button only dismisses it.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(PlatformQaEditActivity.this, permissions.get(0))) {
                ActivityUtils.showPermDialog(PlatformQaEditActivity.this, R.string.camera_perm_dialog_msg,
                        new DialogUtils.OnAlertDialogListener() {
                            @Override
                            public void onPositiveClick(Dialog dialog, View v) {
                                dialog.dismiss();

                            }

                            @Override
                            public void onNegativeClick(Dialog dialog, View v) {

                            }
                        });
            }
        }
    };
}
