/*
 * Lets the user compose and send a tip: a title of at most 36 characters, body text, a location, a
 * brand chosen from a spinner, a public or anonymous flag, and up to 9 photos, 5 audio clips and 3
 * videos. Each media screen is started for a result, and its answer is merged into the local lists
 * and into mediaIndexList, which keeps every attachment in the order it was added. On send,
 * submitBroke queues the files not yet uploaded and asks for confirmation. It then warns when not
 * on Wi-Fi, converts the images in the background and uploads the queue one file at a time.
 * Finally publishBroke posts the text together with a JSON list of the uploaded files.
 * uploadedPaths and uploadedFiles remember what already reached the server, so a retry or resend
 * skips those files.
 */
package com.drabetro.cloud.activities.broken;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.drabetro.cloud.activities.BoundMobileActivity;
import com.drabetro.cloud.activities.BrokeAudioRecordActivity;
import com.drabetro.cloud.activities.PicGalleryActivity;
import com.drabetro.cloud.activities.PicPreviewActivity;
import com.drabetro.cloud.activities.VideoUploadActivity;
import com.drabetro.cloud.api.ApiCallbacks;
import com.drabetro.cloud.api.ConsultDataManager;
import com.drabetro.cloud.api.UploadHelper;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppConfig;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.base.TemplateManager;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.AudioEntity;
import com.drabetro.cloud.entities.BrokeDataInfoEntity;
import com.drabetro.cloud.entities.BrokeImageDataEntity;
import com.drabetro.cloud.entities.BrokeItem;
import com.drabetro.cloud.entities.BrokeMediaIndex;
import com.drabetro.cloud.entities.BrokeMenuEntity;
import com.drabetro.cloud.entities.BrokePublish;
import com.drabetro.cloud.entities.ContentEditEnum;
import com.drabetro.cloud.entities.FileEntity;
import com.drabetro.cloud.entities.UploadFileEntity;
import com.drabetro.cloud.helper.ImageCompressor;
import com.drabetro.cloud.utils.ScreenUtils;
import com.drabetro.cloud.utils.ImageLoadUtils;
import com.drabetro.cloud.views.AudioPlayerView;
import com.drabetro.ctmediacloud.base.BaseResultEntity;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.cmstopcloud.librarys.utils.LocationUtils;
import com.cmstopcloud.librarys.utils.MediaUtils;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tencent.map.geolocation.TencentLocation;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 爆料添加
 */
public class BrokeEditActivity extends BaseActivity implements View.OnFocusChangeListener {
    /**
     * publishBroke sends this as "1" when true and "0" when false; only the type dialog changes
     * it, and initData resets it to false.
     */
    private boolean isPublic = false;//是否公开 默认匿名
    private LinearLayout audioContainer1;
    private LinearLayout audioContainer2;
    private LinearLayout videoContainer;
    private LinearLayout imageContainer1;
    private LinearLayout imageContainer2;
    private LinearLayout imageContainer3;
    // 标题文本内容
    private EditText titleEdit;
    private EditText contentEdit;
    /**
     * Replaced wholesale by the list the video screen returns for request 101; a thumbnail's view
     * id of 100 plus the index links it back to its entry.
     */
    private ArrayList<VideoUploadActivity.VideoEntity> videoEntities;
    /**
     * Upload queue built by submitBroke. uploadNextFile always works on element 0 and removes it
     * only after that file succeeds, so a failed file stays at the head for the retry.
     */
    private List<UploadFileEntity> pendingUploads;// 要上传的文件路径
    /**
     * One entry per successful upload, tagged with its local path and its type string ("image",
     * "sound" or "video"); publishBroke turns these into the attachment JSON.
     */
    private List<FileEntity> uploadedFiles;// 已上传文件的实体
    /**
     * Local paths that are uploaded or currently uploading; submitBroke skips them, so sending
     * again after a failure or an edit does not upload the same file twice.
     */
    private List<String> uploadedPaths;
    /**
     * Recorded clips, appended one at a time from request 102; a view id of 200 plus the index
     * maps a clip view back to its entry.
     */
    private List<AudioEntity> audioEntities;
    /**
     * Local image paths shown as thumbnails with view ids of 300 plus the index; the camera
     * appends to it, and gallery or preview results replace it.
     */
    private ArrayList<String> photoPaths;
    private TextView sendButton;
    private TextView backButton;
    private TextView titleText;
    private TextView titleCountText;
    private ImageView cleanButton;
    private TextView locationIcon;
    private TextView locationText;
    private TextView typeText;
    private DisplayImageOptions imageOptions;
    /**
     * Shared progress dialog, shown both while images are being converted and while the tip itself
     * is being published.
     */
    private Dialog loadingDialog;
    private TencentLocation location;
    /**
     * Queue length taken when uploading starts and left unchanged while it runs, so
     * (totalUploadCount - pendingUploads.size()) counts the files already finished for the
     * progress percent.
     */
    private int totalUploadCount;// 总的上传文件数量
    /**
     * Remembered choices (camera or gallery for images, record or pick for videos) so the
     * permission callback can resume the same action after the user grants access.
     */
    private boolean isCameraAction;
    private boolean isRecordAction;
    /**
     * Name of the camera output file under AppConfig.IMAGE_FLODER_PATH; set just before the camera
     * opens and read back when request 103 returns.
     */
    private String imageFileName = "";
    private Dialog uploadProgressDialog;
    private ProgressBar uploadProgressBar;
    private TextView uploadProgressText;
    private Spinner brandSpinner;
    private RelativeLayout titleLayout;
    /**
     * Brand list from the launching intent; the spinner ignores its element 0, see
     * initBrandSpinner. It stays null when no extras are passed.
     */
    private BrokeMenuEntity brokeMenu;
    /**
     * Index into brokeMenu's list taken from the intent; 0 means no brand preselected, so the hint
     * entry is shown.
     */
    private int menuPosition = 0;
    /**
     * Filled in asynchronously by checkBlacklist. It stays false until the reply arrives and also
     * when the request fails.
     */
    private boolean inBlacklist = false;
    private AccountEntity accountEntity;
    /**
     * Sent with the tip as strings. They hold "360" when no location fix was available and "0"
     * when the map screen returned an empty value.
     */
    private String longitude;
    private String latitude;
    /**
     * Stops a second send confirmation from opening; true from submitBroke until that dialog
     * closes by either button or by a cancel.
     */
    private boolean submitting = false;
    /**
     * 0 for a pending image action and 1 for a pending video action; permissionCallback reads it
     * to know what to resume.
     */
    private int pendingActionType;
    /**
     * Every attachment in the order the user added it, each with a path and a type code (2 image,
     * 3 audio, 4 video as used in this class). This order decides the upload order. The picker
     * screens receive this list and hand back an updated copy.
     */
    private ArrayList<BrokeMediaIndex> mediaIndexList;
    /**
     * Read once in afterViewInit and passed to every file upload.
     */
    private int apiVersion;
    /**
     * Runs on the main thread. The code 300 handled here is the same value that
     * transformImagesThenUpload hands to ImageCompressor.compressInBackground together with this
     * handler.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 300:
                    onTransformDone();
                    break;
            }
        }
    };

    /**
     * Confirms leaving the editor: the positive button finishes the screen and drops the draft,
     * the negative button only closes the dialog.
     */
    private void showExitDialog() {
        DialogUtils.getInstance(this).createAlertDialog(getString(R.string.cancle_newsbrokeedit), getString(R.string.sure_exit_edit),
                null, null, new DialogUtils.OnAlertDialogListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog, View v) {
                        dialog.dismiss();
                        finishActi(BrokeEditActivity.this, 1);
                    }

                    @Override
                    public void onNegativeClick(Dialog dialog, View v) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so that the draft is never lost without the confirmation
        // dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tx_indicatorleft:
                showExitDialog();
                break;
            case R.id.newsbrokeedit_send:
                // Counts the raw text including spaces, the same way the title counter does. For
                // example, 37 characters block sending with a toast even though the button may be
                // enabled.
                if (titleEdit.getText().toString().length() > 36) {
                    showToast(R.string.title_not_gt_36);
                } else {
                    // A bound mobile number is required first; the bind screen reports back
                    // through request 108, and the user must press send again afterwards.
                    if (StringUtils.isEmpty(accountEntity.getMobile())) {
                        showBindMobileDialog();
                    } else {
                        submitBroke();
                    }
                }
                break;
            case R.id.broke_edit_clean:
                titleEdit.setText("");
                break;
            case R.id.newsbrokeedit_location_layout:
                Intent intent = new Intent(BrokeEditActivity.this, NewsBrokeMapActivity.class);
                startActivityForResult(intent, 107);
                AnimationUtil.setAcitiityAnimation(BrokeEditActivity.this, 0);
                break;
            case R.id.newsbrokeedit_type:
                showTypeDialog();
                break;
            case R.id.newsbrokeedit_image:
                openImageChooser();
                break;
            case R.id.newsbrokeedit_video:
                openVideoChooser();
                break;
            case R.id.newsbrokeedit_audio:
                openAudioRecorder();
                break;
            default:
                // Thumbnails get generated ids, so the id range tells the media kind and the
                // remainder gives the list index. Examples: the second video has id 101 and 101 %
                // 100 = 1; the third clip has id 202, giving audio index 2; the fifth photo has id
                // 304, giving image index 4. The limits of 3, 5 and 9 keep the ranges apart.
                if (v.getId() >= 0 && v.getId() < 200) { // 当播放视频预览时，视频索引号范围设定义0~199
                    Intent intent2 = new Intent(BrokeEditActivity.this, NewsBrokeVideoActivity.class);
                    intent2.putExtra("position", v.getId() % 100);
                    intent2.putExtra("path", videoEntities.get(v.getId() % 100).getPath());
                    startActivityForResult(intent2, 106);
                    AnimationUtil.setAcitiityAnimation(this, 0);
                } else if (v.getId() < 300 && v.getId() >= 200) {
                    Intent intent2 = new Intent(BrokeEditActivity.this, BrokeAudioActivity.class);
                    intent2.putExtra("position", v.getId() % 200);
                    intent2.putExtra("path", audioEntities.get(v.getId() % 200).getPath());
                    intent2.putExtra("time", audioEntities.get(v.getId() % 200).getAudioTime());
                    startActivityForResult(intent2, 105);
                    AnimationUtil.setAcitiityAnimation(BrokeEditActivity.this, 0);
                } else if (v.getId() >= 300 && v.getId() < 400) {

                    // The preview screen receives the photo list and the media order and can
                    // remove photos; its result comes back under request 104, the same code the
                    // gallery uses.
                    Intent intent1 = new Intent(this, PicPreviewActivity.class);
                    intent1.putStringArrayListExtra("photoList", photoPaths);
                    intent1.putExtra("index", v.getId() % 300);
                    intent1.putExtra("isFromNewsBrokeEdit", true);
                    intent1.putParcelableArrayListExtra("mediaList", mediaIndexList);
                    startActivityForResult(intent1, 104);
                    AnimationUtil.setAcitiityAnimation(this, 0);
                }
                break;
        }
    }

    /**
     * Started once from initData. Because the answer arrives later, a send pressed before the
     * reply is not blocked.
     */
    private void checkBlacklist() {
        ConsultDataManager.getInstance().getBrokePublishStatus(this, accountEntity.getMemberid(), new ApiCallbacks.BrokePublishCallback() {
            @Override
            public void onFailure(String errorSr) {
                // A failed check counts as not blacklisted.
                inBlacklist = false;
            }

            @Override
            public void onSuccess(BrokePublish result) {
                if (result.isIs_in_blacklist()) {
                    inBlacklist = true;
                } else {
                    inBlacklist = false;
                }
            }
        });
    }

    // 开始发布爆料,此方法会判断上传图片，声音，视频，发布爆料
    private void submitBroke() {
        // Blacklisted users get a toast, and nothing is queued or shown.
        if (inBlacklist) {
            ToastUtils.show(this, getResources().getString(R.string.broke_in_black_list));
            return;
        }

        if (!submitting) {
            submitting = true;
            pendingUploads = new ArrayList<>();
            int imgIndex = 0;
            int audioIndex = 0;
            int videoIndex = 0;
            // Walks the attachments in insertion order and skips paths already uploaded; the
            // per-type counters number only the files queued now. Example: [image a, video v,
            // image b] with a already uploaded gives [video v index 0, image b index 0].
            for (int i = 0; i < mediaIndexList.size(); i++) {
                int mediaType = mediaIndexList.get(i).getType();
                String mediaPath = mediaIndexList.get(i).getPath();
                // Type codes other than 2, 3 and 4 are not queued.
                switch (mediaType) {
                    case 4:
                        if (!uploadedPaths.contains(mediaPath)) {
                            pendingUploads.add(new UploadFileEntity(mediaPath, "video", videoIndex++));
                        }
                        break;
                    case 3:
                        if (!uploadedPaths.contains(mediaPath)) {
                            pendingUploads.add(new UploadFileEntity(mediaPath, "sound", audioIndex++));
                        }
                        break;
                    case 2:
                        if (!uploadedPaths.contains(mediaPath)) {
                            pendingUploads.add(new UploadFileEntity(mediaPath, "image", imgIndex++));
                        }
                        break;
                }
            }

            // The confirmation is shown even when the queue is empty; sendOrConfirmWifi decides
            // afterwards whether any upload is needed.
            showSendConfirm();
        }
    }

    /**
     * 要发布的类型弹出框
     */
    private void showTypeDialog() {
        // Option 0 makes the tip public and option 1 makes it anonymous; any other position leaves
        // the flag and label unchanged.
        DialogUtils.getInstance(BrokeEditActivity.this).showAlertDialogOption(getString(R.string.type_public_publish), getString(R.string.type_anonymity_publish), false, new DialogUtils.OnAlertDialogOptionListener() {
            @Override
            public void onClickOption(int pos) {
                switch (pos) {
                    case 0:
                        isPublic = true;
                        typeText.setText(R.string.type_public);
                        break;
                    case 1:
                        isPublic = false;
                        typeText.setText(R.string.type_anonymity);
                        break;
                }
            }
        });
    }

    /**
     * 要发送的爆料提示框
     */
    private void showSendConfirm() {
        Dialog dialog = DialogUtils.getInstance(this).createAlertDialog(
                getString(R.string.send_newsbrokeedit), getString(R.string.sure_send_edit),
                null, null, new DialogUtils.OnAlertDialogListener() {
            @Override
            public void onPositiveClick(Dialog dialog, View v) {
                dialog.dismiss();
                // submitting is cleared on all three ways out (confirm, cancel button, dialog
                // cancel), so pressing send again always works; the upload itself is not guarded
                // by this flag.
                submitting = false;
                sendOrConfirmWifi();
            }

            @Override
            public void onNegativeClick(Dialog dialog, View v) {
                dialog.dismiss();
                submitting = false;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                submitting = false;
            }
        });
        dialog.show();
    }

    /**
     * 绑定手机提示框
     */
    private void showBindMobileDialog() {
        // The positive button opens BoundMobileActivity with the current account; the number it
        // returns is stored under request 108.
        DialogUtils.getInstance(this).createAlertDialog(null, getString(R.string.please_bound_mobile), null, null, new DialogUtils.OnAlertDialogListener() {
            @Override
            public void onPositiveClick(Dialog dialog, View v) {
                dialog.dismiss();
                Intent intent = new Intent(BrokeEditActivity.this, BoundMobileActivity.class);
                intent.putExtra("accountEntity", accountEntity);
                startActivityForResult(intent, 108);
                AnimationUtil.setAcitiityAnimation(BrokeEditActivity.this, 0);
            }

            @Override
            public void onNegativeClick(Dialog dialog, View v) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * The loading dialog stays up until the handler receives message 300 and calls
     * onTransformDone.
     */
    private void transformImagesThenUpload() {
        loadingDialog.show();
        ImageCompressor.compressInBackground(this, pendingUploads, 300, handler);
    }

    /**
     * The progress bar is reset to 0% here because the same dialog is reused for every submission.
     */
    private void onTransformDone() {
        loadingDialog.dismiss();
        showUploadProgress();
        uploadProgressBar.setProgress(0);
        uploadProgressText.setText(getString(R.string.aleady_upload) + 0 + "%");
        uploadNextFile();
    }

    /**
     * An empty queue means the tip is text only or every file was already uploaded, so the tip is
     * published at once.
     */
    private void sendOrConfirmWifi() {
        if (pendingUploads.isEmpty()) {
            publishBroke();
        } else {
            totalUploadCount = pendingUploads.size();
            // On other networks the user is asked first. Declining leaves both the queue and
            // uploadedPaths untouched, so a later send rebuilds the same queue.
            if (AppUtil.isWifi(this)) {
                transformImagesThenUpload();
            } else {
                Dialog dialog = DialogUtils.getInstance(this).createAlertDialog(null, getString(R.string.suggest_send_with_wifi), getString(R.string.lib_sureTitle), null,
                        new DialogUtils.OnAlertDialogListener() {
                            @Override
                            public void onPositiveClick(Dialog dialog, View v) {
                                dialog.dismiss();
                                transformImagesThenUpload();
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

    /**
     * 图片异步后，上传图片、音频、视频
     */
    private void uploadNextFile() {
        // The path is recorded before the request finishes. Since uploads run one at a time, the
        // last entry is this file, and onFailure removes exactly that entry.
        uploadedPaths.add(pendingUploads.get(0).getPath());
        UploadHelper.uploadFile(this, pendingUploads.get(0).getType(),
                pendingUploads.get(0).getType(), pendingUploads.get(0).getPath(),
                true, new UploadHelper.UploadCallback() {
                    @Override
                    public void onUploadSuccess(FileEntity fileurl) {
                        // Tagging with the local path lets removeUploadedPath find the entry
                        // later; the type string tells publishBroke how to label it.
                        fileurl.setPath(pendingUploads.get(0).getPath());
                        fileurl.setFile_identifier(pendingUploads.get(0).getType());
                        uploadedFiles.add(fileurl);
                        // The head is removed only on success; the next file starts by recursion,
                        // so at most one upload runs at a time.
                        pendingUploads.remove(0);
                        if (pendingUploads.isEmpty()) {
                            uploadProgressDialog.dismiss();
                            // Called once, after the last file of the queue has uploaded and
                            // before publishing.
                            ImageCompressor.deleteCompressedCache();
                            publishBroke();
                        } else {
                            uploadNextFile();
                        }
                    }

                    @Override
                    public void onProgress(long total, long current, boolean isImage, String path) {
                        // Only image callbacks move the bar, using long integer division. Example
                        // with 3 files: the first file at 50 of 100 gives 5000/300 = 16, plus
                        // (3-3)*100/3 = 0, so 16%. The second file halfway gives 16 + (3-2)*100/3
                        // = 16 + 33 = 49%.
                        if (isImage) {
                            float percent = (long) (100 * current) / (total * totalUploadCount) + (totalUploadCount - pendingUploads.size()) * 100 / totalUploadCount;
                            uploadProgressBar.setProgress((int) percent);
                            uploadProgressText.setText(getString(R.string.aleady_upload) + (int) percent + "%");
                        }
                    }

                    @Override
                    public void onFailure() {
                        // The failed file stays at the head of the queue, and its path is taken
                        // back out of uploadedPaths so that a later resend queues it again.
                        uploadProgressDialog.dismiss();
                        uploadedPaths.remove(uploadedPaths.size() - 1);
                        showUploadFailDialog();
                    }

                }, apiVersion);
    }

    /**
     * Built once and reused. It cannot be cancelled by the back key or an outside touch, so only
     * success or failure closes it.
     */
    private void showUploadProgress() {
        if (uploadProgressDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.view_horizontalprogressdialog, null);
            uploadProgressBar = (ProgressBar) view.findViewById(R.id.horizontal_progressbar);
            LinearLayout.LayoutParams progresslr = (LinearLayout.LayoutParams) uploadProgressBar.getLayoutParams();
            // The bar is the screen width minus the DIMEN_100PX margin.
            progresslr.width = (int) (ScreenUtils.getScreenWidth(this) - getResources().getDimension(R.dimen.DIMEN_100PX));
            uploadProgressBar.setLayoutParams(progresslr);
            uploadProgressBar.setMax(100);
            uploadProgressBar.setProgress(0);
            uploadProgressText = (TextView) view.findViewById(R.id.horizontal_progress_message);
            uploadProgressDialog = new Dialog(this, R.style.custom_dialog);
            uploadProgressDialog.setCancelable(false);
            uploadProgressDialog.setCanceledOnTouchOutside(false);
            uploadProgressDialog.setContentView(view);
        }
        uploadProgressDialog.show();
    }

    private void showUploadFailDialog() {
        // The number shown is the file's per-type index within this queue plus one. Example: two
        // images queued and the second fails gives index 1, so the message says 2.
        String type = pendingUploads.get(0).getType();
        int index = pendingUploads.get(0).getIndex() + 1;
        String template;
        if (type.equals("image")) {
            template = getString(R.string.image_attach_upload_fail);
        } else if (type.equals("sound")) {
            template = getString(R.string.audio_attach_upload_fail);
        } else {
            // Any type other than "image" or "sound" is reported as a video.
            template = getString(R.string.video_attach_upload_fail);
        }
        String message = String.format(template, index);
        Dialog dialog = DialogUtils.getInstance(this).createAlertDialog(null, message, getString(R.string.continue_to_upload), null, new DialogUtils.OnAlertDialogListener() {
            @Override
            public void onPositiveClick(Dialog dialog, View v) {
                // Retrying resumes with the same head entry. The progress dialog reopens showing
                // the bar's last value, because showUploadProgress does not reset it.
                dialog.dismiss();
                showUploadProgress();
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

    // 发布爆料内容
    private void publishBroke() {
        // Stays visible until the publish request answers either way.
        loadingDialog.show();
        List<BrokeDataInfoEntity> dataInfos = new ArrayList<>();
        // Attachments follow uploadedFiles, which is upload completion order. Images carry id and
        // url; the "sound" type is sent as "audio" and, like video, carries only the vid.
        for (FileEntity file : uploadedFiles) {
            String type = file.getFile_identifier();
            if (type.equals("image")) {
                BrokeImageDataEntity imageEntity = new BrokeImageDataEntity(file.getId(), file.getUrl());
                dataInfos.add(new BrokeDataInfoEntity("image", imageEntity));
            } else if (type.equals("sound")) {
                dataInfos.add(new BrokeDataInfoEntity("audio", file.getVid()));
            } else {
                dataInfos.add(new BrokeDataInfoEntity("video", file.getVid()));
            }
        }
        // If serialisation throws, the tip is sent with an empty attachment string.
        String dataInfo = "";
        try {
            dataInfo = FastJsonTools.createJsonString(dataInfos);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Spinner positions are shifted by one against the brand list, so adding 1 maps back.
        // Example: spinner position 0 gives list element 1.
        String brandId = ((BrokeMenuEntity.BrokeMenuItem) brokeMenu.getList().get(brandSpinner.getSelectedItemPosition() + 1)).getId();
        ConsultDataManager.getInstance().publishBroke(this, titleEdit.getText().toString().trim(),
                contentEdit.getText().toString().trim(), accountEntity.getMemberid(),
                locationText.getText().toString(), longitude, latitude, isPublic ? "1" : "0",
                brandId, 2, dataInfo, new ApiCallbacks.BaseResultVoidCallback() {
                    @Override
                    public void onFailure(String errorSr) {
                        // On failure only a toast is shown; uploadedFiles and uploadedPaths are
                        // kept, so sending again publishes without uploading again.
                        showToast(errorSr);
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(BaseResultEntity result) {
                        showToast(R.string.send_success);
                        loadingDialog.dismiss();
                        // Listeners are notified before the screen finishes. The detail screen
                        // opens afterwards, only when the response carries a publish record that
                        // parses.
                        EventBus.getDefault().post(ContentEditEnum.BROKE_ADD);
                        finishActi(BrokeEditActivity.this, 1);
                        if (result.getData() != null) {
                            try {
                                BrokePublish publish = FastJsonTools.createJsonBean(result.getData().getPublish(), BrokePublish.class);
                                if (publish != null) {
                                    openBrokeDetail(publish);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.broke_edit_layout;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Extras are optional; without them brokeMenu stays null and initBrandSpinner returns
        // before building the spinner.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            brokeMenu = (BrokeMenuEntity) bundle.getSerializable("menuEntity");
            menuPosition = bundle.getInt("pos");
        }

        mediaIndexList = new ArrayList<>();
        uploadedFiles = new ArrayList<>();
        uploadedPaths = new ArrayList<>();
        videoEntities = new ArrayList<>();
        audioEntities = new ArrayList<>();
        photoPaths = new ArrayList<>();

        imageOptions = ImageOptionsUtils.getListOptions(1);
        // The location is read once here; afterViewInit turns a null into the "360" coordinates.
        location = LocationUtils.getInstance().getLocation();
        isPublic = false;
        accountEntity = AccountUtils.getAccountEntity(this);
        loadingDialog = DialogUtils.getInstance(this).createProgressDialog(null);
        // The blacklist check starts here, before any view is ready, because its answer arrives
        // asynchronously.
        checkBlacklist();
    }

    @Override
    protected void initView() {
        titleLayout = (RelativeLayout) findView(R.id.title_layout);
        titleLayout.setBackgroundColor(ActivityUtils.getThemeColor(this));
        // Hides the right indicator; the send button, location row, type label and clear button
        // all route to onClick.
        findView(R.id.iv_indicatorright).setVisibility(View.INVISIBLE);

        backButton = (TextView) findView(R.id.tx_indicatorleft);
        backButton.setOnClickListener(this);
        BgTool.setTextBgIcon(this, backButton, R.string.txicon_top_back_48);

        titleText = (TextView) findView(R.id.tx_indicatorcentra);
        titleText.setText(R.string.send_newsbroke);
        sendButton = (TextView) findView(R.id.newsbrokeedit_send);
        sendButton.setOnClickListener(this);

        titleEdit = (EditText) findView(R.id.newsbrokeedit_title);
        contentEdit = (EditText) findView(R.id.newsbrokeedit_content);
        titleCountText = (TextView) findView(R.id.newsbrokeedit_titlesize);
        locationIcon = (TextView) findView(R.id.newsbrokeedit_location_icon);
        BgTool.setTextBgIcon(this, locationIcon, R.string.txicon_location, R.color.color_999999);
        locationText = (TextView) findView(R.id.newsbrokeedit_location);
        findView(R.id.newsbrokeedit_location_layout).setOnClickListener(this);
        typeText = (TextView) findView(R.id.newsbrokeedit_type);
        typeText.setOnClickListener(this);
        cleanButton = (ImageView) findView(R.id.broke_edit_clean);
        cleanButton.setOnClickListener(this);
        // The clear button appears only once the title has non-blank text, see the title watcher.
        cleanButton.setVisibility(View.GONE);

        audioContainer1 = (LinearLayout) findView(R.id.newsbrokeedit_audio_layout1);
        audioContainer2 = (LinearLayout) findView(R.id.newsbrokeedit_audio_layout2);
        videoContainer = (LinearLayout) findView(R.id.newsbrokeedit_video_layout);
        imageContainer1 = (LinearLayout) findView(R.id.newsbrokeedit_image_layout1);
        imageContainer2 = (LinearLayout) findView(R.id.newsbrokeedit_image_layout2);
        imageContainer3 = (LinearLayout) findView(R.id.newsbrokeedit_image_layout3);
        findView(R.id.newsbrokeedit_video).setOnClickListener(this);
        findView(R.id.newsbrokeedit_audio).setOnClickListener(this);
        findView(R.id.newsbrokeedit_image).setOnClickListener(this);
        ((ImageView) findView(R.id.newsbrokeedit_image)).getDrawable().setColorFilter(ActivityUtils.getThemeColor(this), PorterDuff.Mode.SRC_ATOP);
        ((ImageView) findView(R.id.newsbrokeedit_video)).getDrawable().setColorFilter(ActivityUtils.getThemeColor(this), PorterDuff.Mode.SRC_ATOP);
        ((ImageView) findView(R.id.newsbrokeedit_audio)).getDrawable().setColorFilter(ActivityUtils.getThemeColor(this), PorterDuff.Mode.SRC_ATOP);

        // Media rows start hidden; the refresh methods show them once something is added.
        videoContainer.setVisibility(View.GONE);

        audioContainer1.setVisibility(View.GONE);
        audioContainer2.setVisibility(View.GONE);

        imageContainer1.setVisibility(View.GONE);
        imageContainer2.setVisibility(View.GONE);
        imageContainer3.setVisibility(View.GONE);

        findView(R.id.broke_edit_line).setBackgroundColor(ActivityUtils.getThemeColor(this));
        initBrandSpinner();
        // Lets checkPerms report its result to permissionCallback.
        setPermissionCallback(permissionCallback);
    }

    /**
     * Tints the arrow even when no brand list was given, then stops if brokeMenu is null.
     */
    private void initBrandSpinner() {
        ((ImageView) findView(R.id.broke_spinner_arrow_background)).getDrawable().setColorFilter(ActivityUtils.getThemeColor(this), PorterDuff.Mode.SRC_ATOP);
        if (brokeMenu == null) {
            return;
        }

        brandSpinner = (Spinner) findView(R.id.broke_spnnier);
        // List element 0 is skipped, and the last array slot holds the hint. Example: a list of 4
        // gives [name1, name2, name3, hint], and because the adapter hides its last item the
        // dropdown offers only the three names.
        int menuCount = brokeMenu.getList().size();
        String[] menuArray = new String[menuCount];
        for (int i = 1; i < menuCount; i++) {
            String menuName = ((BrokeMenuEntity.BrokeMenuItem) brokeMenu.getList().get(i)).getName();
            menuArray[i - 1] = StringUtils.isEmpty(menuName) ? "" : menuName;
        }
        menuArray[menuCount - 1] = getResources().getString(R.string.broke_select_brand);

        BrokeSpinnerAdapter brandSpinnerAdapter = new BrokeSpinnerAdapter(this, R.layout.spinner_item, menuArray);
        brandSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
        brandSpinner.setAdapter(brandSpinnerAdapter);
        // Position 0 selects getCount(), which is the hint's index; otherwise list index n is
        // shown at n - 1, so 2 selects name2 at position 1.
        if (menuPosition == 0) {
            brandSpinner.setSelection(brandSpinnerAdapter.getCount());
        } else {
            brandSpinner.setSelection(menuPosition - 1);
        }

        // Every selection change re-evaluates whether sending is allowed.
        brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                updatePublishButton();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Adapter whose last array element is a placeholder hint: getCount hides it from the dropdown,
     * while the closed spinner can still display it as the selection.
     */
    public class BrokeSpinnerAdapter extends ArrayAdapter<String> {
        private Context context;
        private String[] items = new String[]{};

        public BrokeSpinnerAdapter(final Context context, final int textViewResourceId, final String[] objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
            this.items = objects;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {

            // Reuses the recycled view when there is one; otherwise it inflates spinner_item, the
            // same layout given to the constructor.
            View v = convertView;
            if (v == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                v = inflater.inflate(R.layout.spinner_item, parent, false);
            }
            final TextView txtvwDisplay = (TextView) v.findViewById(android.R.id.text1);
            txtvwDisplay.setText(items[position]);
            txtvwDisplay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            // Only the hint sits at index getCount(), so it alone is drawn grey, and the real
            // brands are black.
            if (position == getCount()) {
                txtvwDisplay.setTextColor(getResources().getColor(R.color.color_c3c3c3));
            } else {
                txtvwDisplay.setTextColor(Color.BLACK);
            }
            return v;
        }


        // 最后一项为提示文字，不在下拉列表中显示
        @Override
        public int getCount() {
            int count = super.getCount();
            return count - 1;
        }
    }

    /**
     * Sending is enabled only when a real brand is chosen (not the hint at index size - 1, and
     * never without a brand list), the
     * title is not empty, and there is body text or at least one photo, clip or video. The
     * 36-character limit is checked in onClick instead.
     */
    private void updatePublishButton() {
        if (brandSpinner != null && brandSpinner.getSelectedItemPosition() != brokeMenu.getList().size() - 1 &&
                !StringUtils.isEmpty(titleEdit.getText().toString()) && (!StringUtils.isEmpty(contentEdit.getText().toString()) || !photoPaths.isEmpty() || !audioEntities.isEmpty() || !videoEntities.isEmpty())) {
            sendButton.setEnabled(true);
            sendButton.setTextColor(getResources().getColor(R.color.color_ffffff));
        } else {
            sendButton.setEnabled(false);
            sendButton.setTextColor(getResources().getColor(R.color.color_cccccc));
        }
    }

    @Override
    protected void afterViewInit() {
        // Read here once; every later upload uses this value.
        apiVersion = TemplateManager.getApiVersion(this);
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // The clear button shows only for a title that is not blank after trimming.
                if (titleEdit.getText().toString().trim().equals("")) {
                    cleanButton.setVisibility(View.GONE);
                } else {
                    cleanButton.setVisibility(View.VISIBLE);
                }
                // The counter shows the characters left out of 36 in green, or the excess in red.
                // Example: 40 characters show a red 4, and 30 show a green 6.
                int nowTitleSize = titleEdit.getText().toString().length();
                if (nowTitleSize > 36) {
                    titleCountText.setTextColor(Color.RED);
                    titleCountText.setText("" + (nowTitleSize - 36));
                } else {
                    titleCountText.setTextColor(getResources().getColor(R.color.color_04be02));
                    titleCountText.setText("" + (36 - nowTitleSize));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updatePublishButton();
            }
        });
        // Both fields report focus changes to onFocusChange.
        titleEdit.setOnFocusChangeListener(this);
        contentEdit.setOnFocusChangeListener(this);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updatePublishButton();
            }
        });
        // Hides the keyboard and sets the send button's first state, which is disabled while the
        // title is empty.
        closeKeyboard();
        updatePublishButton();
        if (location != null) {
            longitude = location.getLongitude() + "";
            latitude = location.getLatitude() + "";
            // Joins province, city, district, street and number, dropping any part equal to
            // "Unknown".
            locationText.setText(("Unknown".equals(location.getProvince()) ? "" : location.getProvince()) + ("Unknown".equals(location.getCity()) ? "" : location.getCity()) +
                    ("Unknown".equals(location.getDistrict()) ? "" : location.getDistrict()) + ("Unknown".equals(location.getStreet()) ? "" : location.getStreet()) +
                    ("Unknown".equals(location.getStreetNo()) ? "" : location.getStreetNo()));
        } else {
            longitude = "360";
            latitude = "360";
            locationText.setText(getResources().getString(R.string.not_location));
        }
        // The counter starts at 36 to match the empty title, and the label starts as anonymous to
        // match isPublic.
        titleCountText.setText("36");
        typeText.setText(R.string.type_anonymity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so cancelled pickers change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    if (data != null) {
                        // The video screen returns the full video list and the full media order,
                        // which replace the local ones.
                        videoEntities = data.getParcelableArrayListExtra("list");
                        mediaIndexList = data.getParcelableArrayListExtra("mediaList");
                        refreshVideoViews();
                    }
                    break;
                case 102:
                    if (data != null) {
                        AudioEntity audioEntity = new AudioEntity();
                        audioEntity.setAudioTime(data.getIntExtra("time", 0));
                        audioEntity.setPath(data.getStringExtra("path"));
                        audioEntities.add(audioEntity);
                        // A new clip is appended to both the clip list and the media order with
                        // type code 3.
                        mediaIndexList.add(new BrokeMediaIndex(3, audioEntity.getPath()));
                        refreshAudioViews();
                    }
                    break;
                case 103:
                    // The camera result carries no data; the file path is rebuilt from the
                    // imageFileName saved in openImageSource.
                    MediaUtils.afterCamera(this, AppConfig.IMAGE_FLODER_PATH + imageFileName);
                    photoPaths.add(AppConfig.IMAGE_FLODER_PATH + imageFileName);
                    mediaIndexList.add(new BrokeMediaIndex(2, AppConfig.IMAGE_FLODER_PATH + imageFileName));
                    refreshImageViews();
                    break;
                case 104:
                    if (data != null) {
                        //用户取消选择后，判断是涉及到已选取之前已上传过的文件
                        List<String> delfiles = new ArrayList<>(uploadedPaths);
                        for (String selectPath : data.getStringArrayListExtra("selectPhotos")) {
                            if (uploadedPaths
                                    .contains(selectPath)) {
                                delfiles.remove(selectPath);
                            }
                        }
                        for (FileEntity fileEntity : uploadedFiles) {
                            if (fileEntity.getFile_identifier().equals("sound") || fileEntity.getFile_identifier().equals("video")) {
                                delfiles.remove(fileEntity.getPath());
                            }
                        }
                        for (String path : delfiles) {
                            removeUploadedPath(path);
                        }

                        // The photo list and the media order are both replaced by what the picker
                        // returned.
                        photoPaths.clear();
                        photoPaths.addAll(data.getStringArrayListExtra("selectPhotos"));
                        mediaIndexList = data.getParcelableArrayListExtra("mediaList");
                        refreshImageViews();
                    }
                    break;
                case 105://删除音频
                    if (data != null) {
                        // The returned position indexes the clip list; its path is dropped from
                        // the upload records, the clip list and the media order, and then the
                        // views are rebuilt.
                        String audioPath = audioEntities.get(data.getIntExtra("position", 0)).getPath();
                        removeUploadedPath(audioPath);

                        audioEntities.remove(data.getIntExtra("position", 0));
                        removeMediaIndex(audioPath);
                        refreshAudioViews();
                    }

                    break;
                case 106://删除视频
                    if (data != null) {
                        // The same removal steps as for audio, applied to the chosen video.
                        String videoPath = videoEntities.get(data.getIntExtra("position", 0)).getPath();
                        removeUploadedPath(videoPath);

                        videoEntities.remove(data.getIntExtra("position", 0));
                        removeMediaIndex(videoPath);
                        refreshVideoViews();
                    }

                    break;
                case 107:
                    if (data != null) {
                        // Empty coordinates from the map screen become "0", and an empty address
                        // keeps the current label.
                        longitude = StringUtils.isEmpty(data.getStringExtra("lng")) ? "0" : data.getStringExtra("lng");
                        latitude = StringUtils.isEmpty(data.getStringExtra("lat")) ? "0" : data.getStringExtra("lat");
                        String address = StringUtils.isEmpty(data.getStringExtra("address")) ? locationText.getText().toString() : data.getStringExtra("address");
                        locationText.setText(address);
                    }
                    break;
                case 108://绑定手机号码
                    if (data != null) {
                        // The returned number is stored on the account and saved through
                        // AccountUtils, so the next send passes the mobile check.
                        accountEntity.setMobile(data.getStringExtra("mobile"));
                        AccountUtils.setAccountEntity(BrokeEditActivity.this, accountEntity);
                    }
                    break;
            }
        }
    }

    /**
     * Searches from the end and compares paths ignoring case, so only the last matching entry is
     * removed.
     */
    private void removeMediaIndex(String path) {
        int removeIndex = -1;
        for (int i = mediaIndexList.size() - 1; i >= 0; i--) {
            if (path.equalsIgnoreCase(mediaIndexList.get(i).getPath())) {
                removeIndex = i;
                break;
            }
        }

        mediaIndexList.remove(removeIndex);
    }

    /**
     * Drops the path and the first uploaded file with that path. Indexing the copy is valid
     * because the loop stops right after its single removal, so indexes in the copy still match
     * the original.
     */
    private void removeUploadedPath(String path) {
        uploadedPaths.remove(path);

        List<FileEntity> tmpFiles = new ArrayList<>(uploadedFiles);
        for (int i = 0; i < tmpFiles.size(); i++) {
            if (tmpFiles.get(i).getPath().equals(path)) {
                uploadedFiles.remove(i);
                break;
            }
        }
    }

    /**
     * 打开视频提示框
     */
    private void openVideoChooser() {
        // At most 3 videos; option 0 records a new video and option 1 picks one from the gallery.
        if (videoEntities.size() == 3) {
            showToast(R.string.video_not_gt_three);
        } else {
            DialogUtils.getInstance(this).showAlertDialogOption(getString(R.string.open_video), getString(R.string.open_video_gallery), true, new DialogUtils.OnAlertDialogOptionListener() {
                @Override
                public void onClickOption(int pos) {
                    switch (pos) {
                        case 0:
                            startVideoAction(true);
                            break;
                        case 1:
                            startVideoAction(false);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Stores the pending action first; checkPerms opens the screen at once when the camera
     * permission is held, otherwise permissionCallback resumes it later.
     */
    private void startVideoAction(boolean isRecord) {
        pendingActionType = 1;
        isRecordAction = isRecord;
        if (checkPerms(new String[]{Manifest.permission.CAMERA})) {
            openVideoRecorder(isRecord);
        }
    }

    /**
     * Hands over the current videos, the media order and the limit of 3; request 101 returns the
     * updated lists.
     */
    private void openVideoRecorder(boolean isRecord) {
        Intent intentImage = new Intent(this, VideoUploadActivity.class);
        intentImage.putExtra("isRecord", isRecord);
        intentImage.putExtra("isFromNewsBrokeEdit", true);
        intentImage.putParcelableArrayListExtra("list", videoEntities);
        intentImage.putParcelableArrayListExtra("mediaList", mediaIndexList);
        intentImage.putExtra("videoCount", 3);
        startActivityForResult(intentImage, 101);
        AnimationUtil.setAcitiityAnimation(BrokeEditActivity.this, 0);
    }

    /**
     * 打开音频录制
     */
    private void openAudioRecorder() {
        // At most 5 clips; each recording returns through request 102.
        if (audioEntities.size() == 5) {
            showToast(R.string.audio_not_gt_five);
        } else {
            Intent intentAudio = new Intent(this, BrokeAudioRecordActivity.class);
            intentAudio.putExtra("isFromNewsBrokeEdit", true);
            startActivityForResult(intentAudio, 102);
            AnimationUtil.setAcitiityAnimation(BrokeEditActivity.this, 0);
        }
    }

    private void openImageChooser() {
        // At most 9 photos; option 0 opens the camera and option 1 the gallery.
        if (photoPaths.size() == 9) {
            showToast(R.string.audio_not_gt_nine);
        } else {
            DialogUtils.getInstance(this).showAlertDialogOption(getString(R.string.open_camera), getString(R.string.open_gallery), true, new DialogUtils.OnAlertDialogOptionListener() {
                @Override
                public void onClickOption(int pos) {
                    switch (pos) {
                        case 0:
                            startImageAction(true);
                            break;
                        case 1:
                            startImageAction(false);
                            break;
                    }
                }
            });
        }
    }

    private void startImageAction(boolean isCamera) {
        isCameraAction = isCamera;
        pendingActionType = 0;
        if (checkPerms(new String[]{Manifest.permission.CAMERA})) {
            openImageSource(isCamera);
        }
    }

    /**
     * An empty refused list means access was granted, so the remembered image or video action
     * resumes. When the first refused permission should show no rationale, a dialog with the
     * camera permission message is shown; otherwise nothing happens.
     */
    BaseActivity.PermissionCallback permissionCallback = new BaseActivity.PermissionCallback() {
        @Override
        public void noPermission(List<String> refusedPermission) {
            if (refusedPermission.size() == 0) {
                if (pendingActionType == 0) {
                    openImageSource(isCameraAction);
                } else if (pendingActionType == 1) {
                    openVideoRecorder(isRecordAction);
                }
            } else {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        BrokeEditActivity.this,
                        refusedPermission.get(0))) {
                    ActivityUtils.showPermDialog(BrokeEditActivity.this,
                            R.string.camera_perm_dialog_msg,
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
        }
    };

    private void openImageSource(boolean isCamera) {
        if (isCamera) {
            // A timestamp gives the camera file a fresh name; request 103 rebuilds the same path
            // from imageFileName.
            imageFileName = System.currentTimeMillis() + ".jpg";
            MediaUtils.startCamera(this, 103, imageFileName);
        } else {
            Intent intent = new Intent(this, PicGalleryActivity.class);
            // The gallery receives the current selection and media order with a maximum of 9 and
            // answers under request 104.
            intent.putExtra("max", 9);
            intent.putStringArrayListExtra("selectPhotos", photoPaths);
            intent.putParcelableArrayListExtra("mediaList", mediaIndexList);
            startActivityForResult(intent, 104);
            AnimationUtil.setAcitiityAnimation(this, 0);
        }
    }

    private int getThumbSize() {
        return (int) getResources().getDimension(R.dimen.DIMEN_140PX);
    }

    private int getMarginSize() {
        return (int) getResources().getDimension(R.dimen.DIMEN_20PX);
    }

    /**
     * 更新视频部分的布局
     */
    private void refreshVideoViews() {
        // The video row is rebuilt from scratch each time; each tile gets id 100 plus its index
        // for onClick.
        videoContainer.setVisibility(View.GONE);
        videoContainer.removeAllViews();
        if (videoEntities.size() > 0) {
            videoContainer.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < videoEntities.size(); i++) {
            RelativeLayout video = new RelativeLayout(this);
            video.setId(i + 100);
            LinearLayout.LayoutParams lliv = new LinearLayout.LayoutParams(
                    getThumbSize(), getThumbSize());
            lliv.setMargins(0, 0, getMarginSize(), 0);
            video.setLayoutParams(lliv);

            ImageView iv_image = new ImageView(this);
            iv_image.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            iv_image.setScaleType(ScaleType.FIT_XY);
            iv_image.setImageBitmap(videoEntities.get(i).getThumbnail());
            video.addView(iv_image);

            // A play icon centred over the thumbnail marks the tile as a video.
            ImageView iv_image1 = new ImageView(this);
            RelativeLayout.LayoutParams lliv1 = new RelativeLayout.LayoutParams(
                    (int) getResources().getDimension(R.dimen.DIMEN_60PX),
                    (int) getResources().getDimension(R.dimen.DIMEN_60PX));
            lliv1.addRule(RelativeLayout.CENTER_IN_PARENT);
            iv_image1.setLayoutParams(lliv1);
            iv_image1.setImageResource(R.drawable.ic_live_video_play);
            video.addView(iv_image1);

            video.setOnClickListener(this);
            videoContainer.addView(video);
        }

        updatePublishButton();
    }

    /**
     * 更新器声音布局
     */
    private void refreshAudioViews() {
        // Rebuilds the clips from scratch; every clip goes into audioContainer1 with id 200 plus
        // its index, and audioContainer2 is only cleared and hidden.
        audioContainer1.setVisibility(View.GONE);
        audioContainer2.setVisibility(View.GONE);
        audioContainer1.removeAllViews();
        audioContainer2.removeAllViews();
        if (audioEntities.size() <= 5 && audioEntities.size() > 0) {
            audioContainer1.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < audioEntities.size(); i++) {
            LinearLayout audio = new LinearLayout(this);
            audio.setId(i + 200);
            LinearLayout.LayoutParams lliv = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            audio.setLayoutParams(lliv);
            audio.setOrientation(LinearLayout.VERTICAL);
            audio.setGravity(Gravity.CENTER);
            AudioPlayerView apv = new AudioPlayerView(this);
            apv.setAudioTime("" + audioEntities.get(i).getAudioTime());
            apv.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            audio.addView(apv);
            audio.setOnClickListener(this);
            audioContainer1.addView(audio);
        }

        updatePublishButton();
    }

    /**
     * 更新图片布局
     */
    private void refreshImageViews() {
        imageContainer1.setVisibility(View.GONE);
        imageContainer2.setVisibility(View.GONE);
        imageContainer3.setVisibility(View.GONE);
        imageContainer1.removeAllViews();
        imageContainer2.removeAllViews();
        imageContainer3.removeAllViews();
        // Four photos fit in a row. Example: 6 photos show rows 1 and 2, and 9 show all three; an
        // empty list leaves all three rows hidden.
        if (photoPaths.size() > 8) {

            imageContainer1.setVisibility(View.VISIBLE);
            imageContainer2.setVisibility(View.VISIBLE);
            imageContainer3.setVisibility(View.VISIBLE);
        } else if (photoPaths.size() > 4 && photoPaths.size() <= 8) {

            imageContainer1.setVisibility(View.VISIBLE);
            imageContainer2.setVisibility(View.VISIBLE);
        } else if (photoPaths.size() > 0 && photoPaths.size() <= 4) {

            imageContainer1.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < photoPaths.size(); i++) {
            ImageView iv_image = new ImageView(this);
            LinearLayout.LayoutParams lliv = new LinearLayout.LayoutParams(
                    getThumbSize(), getThumbSize());
            // Indexes 3, 7 and 11 end a row, so they get no right margin.
            if (i != 3 && i != 7 && i != 11) {
                lliv.setMargins(0, 0, getMarginSize(), 0);
            }
            iv_image.setLayoutParams(lliv);
            iv_image.setId(i + 300);
            iv_image.setScaleType(ScaleType.FIT_XY);
            ImageLoadUtils.displayImage2(activity, "file://" + photoPaths.get(i),
                    iv_image, R.drawable.loading_more_default_bg,
                    imageOptions);
            iv_image.setOnClickListener(this);
            // Index 0 to 3 go in row 1, 4 to 7 in row 2 and the rest in row 3; each thumbnail gets
            // id 300 plus its index.
            if (i < 4 && i >= 0) {
                imageContainer1.addView(iv_image);
            } else if (i < 8 && i >= 4) {
                imageContainer2.addView(iv_image);
            } else {
                imageContainer3.addView(iv_image);
            }
        }

        updatePublishButton();
    }

    /**
     * Registered for both edit fields but takes no action on a focus change.
     */
    @Override
    public void onFocusChange(View view, boolean b) {
    }

    /**
     * Runs after finishActi, during publish success; without a network it shows a toast instead.
     * The detail screen receives a BrokeItem holding only the report id, marked as the user's own
     * tip opened from the editor.
     */
    private void openBrokeDetail(BrokePublish publish) {
        if (AppUtil.isNetworkAvailable(this)) {
            BrokeItem brokeItem = new BrokeItem();
            brokeItem.setReportid(publish.getReportid());
            Intent intent = new Intent(this, BrokeDetailActivity.class);
            intent.putExtra("entity", brokeItem);
            intent.putExtra("isMyBroke", true);
            intent.putExtra("isFromEdit", true);
            startActivity(intent);
            AnimationUtil.setAcitiityAnimation(BrokeEditActivity.this, 0);
        } else {
            ToastUtils.show(this, getString(R.string.nonet));
        }
    }
}
