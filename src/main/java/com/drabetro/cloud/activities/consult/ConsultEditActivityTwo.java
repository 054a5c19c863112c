/*
 * Builds a consultation question from a title, free text and up to 9 images, 5 audio clips and 3
 * videos, then hands it to ConsultPersonInfoActivity through an Intent. Each attachment is added
 * or removed by starting a helper activity with a fixed request code; onActivityResult updates the
 * matching list and redraws its thumbnails. Thumbnails get generated view ids (video 100+i, audio
 * 200+i, image 300+i), and onClick maps them back to list positions. The upload lists uploadPaths
 * and uploadSuccessFiles travel to the next screen and back on cancel, so files already uploaded
 * are not queued again. Speech input appends recognized text to the content field while a
 * millisecond timer runs.
 */
package com.drabetro.cloud.activities.consult;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.activities.AudioRecordActivity;
import com.drabetro.cloud.activities.PicGalleryActivity;
import com.drabetro.cloud.activities.PicPreviewActivity;
import com.drabetro.cloud.activities.VideoUploadActivity;
import com.drabetro.cloud.activities.broken.NewsBrokeAudioActivity;
import com.drabetro.cloud.activities.broken.NewsBrokeVideoActivity;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppConfig;
import com.drabetro.cloud.base.AppData;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.AudioEntity;
import com.drabetro.cloud.entities.FileEntity;
import com.drabetro.cloud.entities.SplashStartEntity;
import com.drabetro.cloud.entities.UploadFileEntity;
import com.drabetro.cloud.utils.ImageLoadUtils;
import com.drabetro.cloud.utils.LogUtils;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.MediaUtils;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.TimeUtils;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我要问编辑界面
 */
public class ConsultEditActivityTwo extends BaseActivity implements View.OnFocusChangeListener {

    /**
     * View references are bound once in initView and are non-null only after it runs, so every
     * handler assumes initView has already run.
     */
    private RelativeLayout titleLayout;
    private TextView backButton;
    private TextView centerTitle;
    private TextView nextButton;
    private EditText titleEdit;
    private EditText contentEdit;
    private TextView titleSizeText;
    private TextView typeText;
    private TextView deleteTitleButton;

    private LinearLayout videoLayout;
    private LinearLayout audioLayout1;
    private LinearLayout audioLayout2;
    private LinearLayout imageLayout1;
    private LinearLayout imageLayout2;
    private LinearLayout imageLayout3;

    private ImageView asrButton;
    private LinearLayout asrLayout;
    private LinearLayout rootLayout;
    private LinearLayout editTypeLayout;
    private LinearLayout editBottomLayout;
    private TextView videoTimeText;
    private TextView audioAboutText;

    /**
     * True for public, false for anonymous; it defaults to false, which is why afterViewInit shows
     * the anonymous label, and it is sent to the next screen as the isPublic extra.
     */
    private boolean isPublic = false;
    /**
     * Holds the name generated for the last camera shot; request 103 rebuilds the full path from
     * it, so it must not change between launching the camera and the result.
     */
    private String cameraFileName = "";

    private DisplayImageOptions imageOptions;
    /**
     * Replaced wholesale by the list returned for request 101, because the video screen receives
     * the current list and returns the full selection.
     */
    private ArrayList<VideoUploadActivity.VideoEntity> videoList;
    private List<AudioEntity> audioList;
    private ArrayList<String> imageList;

    /**
     * Built fresh on each Next press and holds only files whose path is not yet in uploadPaths; on
     * cancel it is restored from the next screen's result.
     */
    private ArrayList<UploadFileEntity> uploadFiles;
    /**
     * Paths already uploaded; it is round-tripped through ConsultPersonInfoActivity and pruned by
     * removeUploadedPath when an attachment is deleted here.
     */
    private ArrayList<String> uploadPaths;
    /**
     * Upload results kept alongside uploadPaths; each entry carries a path and a file_identifier
     * of "image", "sound" or "video", which request 104 uses to separate image entries.
     */
    private ArrayList<FileEntity> uploadSuccessFiles;

    /**
     * Records which action waits on a permission: 0 image source, 1 video source, 2 speech input;
     * the permission callback replays it once permissions are granted.
     */
    private int pendingMediaAction;
    private boolean pendingIsCamera;
    private boolean pendingIsRecord;

    /**
     * Registered in initView through setPermissionCallback; it runs after checkPerms has asked the
     * user, using the pending fields set just before that call.
     */
    private BaseActivity.PermissionCallback permissionCallback = new BaseActivity.PermissionCallback() {
        @Override
        public void noPermission(List<String> denied) {
            // An empty denied list means every requested permission was granted, so the deferred
            // action runs with the same camera or record flag the user chose.
            if (denied.size() == 0) {
                if (pendingMediaAction == 0) {
                    launchImageSource(pendingIsCamera);
                } else if (pendingMediaAction == 1) {
                    launchVideoUpload(pendingIsRecord);
                } else if (pendingMediaAction == 2) {
                    asrLayout.setVisibility(View.VISIBLE);
                    speechRecognizer.startListening(recognizerListener);
                }

            } else {
                // The dialog appears only when the platform says no rationale should be shown for
                // the first denied permission; its positive button closes this screen, and its
                // negative button does nothing.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(ConsultEditActivityTwo.this, denied.get(0))) {
                    ActivityUtils.showPermDialog(ConsultEditActivityTwo.this, R.string.camera_perm_dialog_msg, new DialogUtils.OnAlertDialogListener() {
                        @Override
                        public void onPositiveClick(Dialog dialog, View view) {
                            dialog.dismiss();
                            finish();
                        }

                        @Override
                        public void onNegativeClick(Dialog dialog, View view) {

                        }
                    });
                }
            }
        }
    };

    /**
     * Shared by the back key and the top-right button, so both leave only after the user confirms
     * and the edit is thrown away.
     */
    private void showExitDialog() {
        DialogUtils.getInstance(this).createAlertDialog(getString(R.string.cancle_consultedit),
                getString(R.string.sure_exit_edit), null, null, new DialogUtils.OnAlertDialogListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog, View view) {
                        dialog.dismiss();
                        finishActi(ConsultEditActivityTwo.this, 1);
                    }

                    @Override
                    public void onNegativeClick(Dialog dialog, View view) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity is not finished directly; only the
        // dialog's positive button leaves.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(final View view) {
        int id = view.getId();
        switch (id) {
            case R.id.tx_indicatorright:
                showExitDialog();
                break;
            case R.id.consultedit_next:
                // The same 25-character limit drives the live counter; for example, a 26-character
                // title shows a toast and nothing is sent.
                if (titleEdit.getText().toString().length() > 25) {
                    showToast(R.string.title_not_gt_25);
                    return;
                }
                // Each queued entry keeps its position within its own media list, so image 2 and
                // audio 2 both carry index 2 and differ only by their type string.
                uploadFiles = new ArrayList<UploadFileEntity>();
                for (int i = 0; i < imageList.size(); i++) {
                    // Skipping paths already in uploadPaths prevents a second upload after the
                    // user returns from the next screen and presses Next again.
                    if (!uploadPaths.contains(imageList.get(i))) {
                        uploadFiles.add(new UploadFileEntity(imageList.get(i), "image", i));
                    }
                }
                for (int i = 0; i < audioList.size(); i++) {
                    if (!uploadPaths.contains(audioList.get(i).getPath())) {
                        uploadFiles.add(new UploadFileEntity(audioList.get(i).getPath(), "sound", i));
                    }
                }
                for (int i = 0; i < videoList.size(); i++) {
                    if (!uploadPaths.contains(videoList.get(i).getPath())) {
                        uploadFiles.add(new UploadFileEntity(videoList.get(i).getPath(), "video", i));
                    }
                }
                // Both upload lists go to the next screen so it can continue from the current
                // upload state and return them under the same extra names on cancel.
                Intent nextIntent = new Intent(activity, ConsultPersonInfoActivity.class);
                nextIntent.putParcelableArrayListExtra("uploadFiles", uploadFiles);//上传文件集合
                nextIntent.putStringArrayListExtra("uploadPaths", uploadPaths);
                nextIntent.putExtra("isPublic", isPublic);
                nextIntent.putParcelableArrayListExtra("uploadSuccessFiles", uploadSuccessFiles);
                nextIntent.putExtra("title", titleEdit.getText().toString());
                nextIntent.putExtra("content", contentEdit.getText().toString());
                // Request 107 finishes this screen on RESULT_OK, or on RESULT_CANCELED restores
                // the upload lists from the returned data.
                startActivityForResult(nextIntent, 107);
                AnimationUtil.setAcitiityAnimation(activity, 0);
                break;

            case R.id.delete_title_consult:
                titleEdit.setText("");
                break;

            case R.id.consultedit_type:
                showTypeDialog();
                break;

            case R.id.consultedit_image:
                showImagePicker();
                break;

            case R.id.consultedit_audio:
                openAudioRecorder();
                break;

            case R.id.consultedit_video:
                showVideoPicker();
                break;
            case R.id.video_asr:
                // The flag is set before checkPerms so that, if a dialog interrupts, the
                // permission callback knows to start speech input.
                pendingMediaAction = 2;
                if (checkPerms(new String[]{Manifest.permission.RECORD_AUDIO})) {
                    asrLayout.setVisibility(View.VISIBLE);
                    speechRecognizer.startListening(recognizerListener);
                }
                break;
            default:
                // Reached only for generated thumbnail ids; the remainder gives the list index,
                // for example id 102 gives video 2 and id 203 gives audio 3 from the 200–299
                // range.
                if (id >= 0 && id < 200) {
                    //video
                    Intent videoIntent = new Intent(this, NewsBrokeVideoActivity.class);
                    // The preview screen returns this position for request 106, which tells
                    // onActivityResult which video to delete.
                    videoIntent.putExtra("position", id % 100);
                    videoIntent.putExtra("path", videoList.get(id % 100).getPath());
                    startActivityForResult(videoIntent, 106);
                    AnimationUtil.setAcitiityAnimation(this, 0);
                } else if (id < 300 && id >= 200) {
                    //audio
                    Intent audioIntent = new Intent(this, NewsBrokeAudioActivity.class);
                    audioIntent.putExtra("position", id % 200);
                    audioIntent.putExtra("path", audioList.get(id % 200).getPath());
                    audioIntent.putExtra("time", audioList.get(id % 200).getAudioTime());
                    startActivityForResult(audioIntent, 105);
                    AnimationUtil.setAcitiityAnimation(this, 0);

                } else if (id >= 300 && id < 400) {
                    //image
                    Intent imageIntent = new Intent(this, PicPreviewActivity.class);
                    // The whole image list goes to the preview with the tapped index, for example
                    // id 305 opens image 5; the preview returns its remaining selection through
                    // request 104.
                    imageIntent.putStringArrayListExtra("photoList", imageList);
                    imageIntent.putExtra("index", id % 300);
                    imageIntent.putExtra("isFromNewsBrokeEdit", true);
                    startActivityForResult(imageIntent, 104);
                    AnimationUtil.setAcitiityAnimation(this, 0);
                }
                break;
        }
    }

    /**
     * Option 0 sets public publishing and option 1 anonymous; the label and isPublic are always
     * changed together so the label reflects the value sent on Next.
     */
    private void showTypeDialog() {
        DialogUtils.getInstance(this).showAlertDialogOption(getString(R.string.type_public_publish), getString(R.string.type_anonymity_publish),
                false, new DialogUtils.OnAlertDialogOptionListener() {
                    @Override
                    public void onClickOption(int postion) {
                        switch (postion) {
                            case 0:
                                isPublic = true;
                                typeText.setText(R.string.type_public_publish);
                                break;
                            case 1:
                                isPublic = false;
                                typeText.setText(R.string.type_anonymity_publish);
                                break;
                        }
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.aty_consultedit_2;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // All lists start empty here, before initView and afterViewInit call refreshNextButton,
        // which reads imageList, audioList and videoList.
        uploadSuccessFiles = new ArrayList<>();
        uploadPaths = new ArrayList<>();
        videoList = new ArrayList<>();
        audioList = new ArrayList<>();
        imageList = new ArrayList<>();
        imageOptions = ImageOptionsUtils.getListOptions(1);
        this.isPublic = false;
        // The recognizer is created even when hasAsrConfig is false; only the button's visibility
        // depends on that check.
        speechRecognizer = ActivityUtils.initAsr(this);
    }

    @Override
    protected void initView() {
        titleLayout = findView(R.id.title_layout);
        titleLayout.setBackgroundColor(ActivityUtils.getThemeColor(this));
        findView(R.id.iv_indicatorleft).setVisibility(View.INVISIBLE);
        backButton = findView(R.id.tx_indicatorright);
        backButton.setOnClickListener(this);
        BgTool.setTextBgIcon(this, backButton, R.string.txicon_top_back_48);
        centerTitle = findView(R.id.tx_indicatorcentra);
        centerTitle.setText(R.string.consult);
        nextButton = findView(R.id.consultedit_next);
        nextButton.setOnClickListener(this);
        titleEdit = findView(R.id.consultedit_title);
        contentEdit = findView(R.id.consultedit_content);
        titleSizeText = findView(R.id.consultedit_titlesize);
        typeText = findView(R.id.consultedit_type);
        typeText.setOnClickListener(this);
        audioLayout1 = findView(R.id.consultedit_audio_layout1);
        audioLayout2 = findView(R.id.consultedit_audio_layout2);
        videoLayout = findView(R.id.consultedit_video_layout);
        imageLayout1 = findView(R.id.consultedit_image_layout1);
        imageLayout2 = findView(R.id.consultedit_image_layout2);
        imageLayout3 = findView(R.id.consultedit_image_layout3);
        findView(R.id.consultedit_video).setOnClickListener(this);
        findView(R.id.consultedit_audio).setOnClickListener(this);
        findView(R.id.consultedit_image).setOnClickListener(this);
        // Every attachment row starts hidden; the refresh methods show rows only when their list
        // has items.
        videoLayout.setVisibility(View.GONE);
        audioLayout1.setVisibility(View.GONE);
        audioLayout2.setVisibility(View.GONE);
        imageLayout1.setVisibility(View.GONE);
        imageLayout2.setVisibility(View.GONE);
        imageLayout3.setVisibility(View.GONE);
        rootLayout = findView(R.id.ll);
        deleteTitleButton = findView(R.id.delete_title_consult);
        deleteTitleButton.setOnClickListener(this);
        asrButton = findView(R.id.video_asr);
        asrLayout = findView(R.id.video_ll);
        videoTimeText = findView(R.id.video_time);
        asrButton.setOnClickListener(this);
        videoTimeText.setOnClickListener(this);
        editTypeLayout = findView(R.id.ll_edit_type);
        editBottomLayout = findView(R.id.ll_edit_bottom);
        audioAboutText = findView(R.id.consult_audio_about);
        // This must be registered before any checkPerms call, or a granted permission would not
        // resume the pending action.
        setPermissionCallback(permissionCallback);
    }

    /**
     * Next is enabled only with a non-empty title plus at least one of: content text, an image, an
     * audio clip or a video; a title with nothing else leaves it grey and disabled.
     */
    private void refreshNextButton() {
        if (!StringUtils.isEmpty(titleEdit.getText().toString()) && (!StringUtils.isEmpty(contentEdit.getText().toString()) || !imageList.isEmpty() ||
                !audioList.isEmpty() || !videoList.isEmpty())) {
            nextButton.setEnabled(true);
            nextButton.setTextColor(getResources().getColor(R.color.color_ffffff));
        } else {
            nextButton.setEnabled(false);
            nextButton.setTextColor(getResources().getColor(R.color.color_cccccc));
        }
    }

    /**
     * Speech input is offered only when the cached splash config holds an appkey entry whose index
     * is 99 and a recogniser was made; a missing entity, config or empty list returns false.
     */
    private boolean hasAsrConfig() {
        if (speechRecognizer == null) {
            return false;
        }
        SplashStartEntity entity = AppData.getInstance().getSplashStartEntity(this);
        if (entity == null || entity.getConfig() == null || entity.getConfig().getAppkey().size() == 0) {
            return false;
        }
        List<SplashStartEntity.Config.Appkey> appkey = entity.getConfig().getAppkey();
        for (SplashStartEntity.Config.Appkey append : appkey) {
            if (append.getIndex() == 99) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void afterViewInit() {
        // Checked once at start for the initial state; the layout listener below then repeats the
        // check whenever the keyboard state changes.
        if (hasAsrConfig()) {
            asrButton.setVisibility(View.VISIBLE);
        } else {
            asrButton.setVisibility(View.GONE);
        }
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows remaining characters in green, or the overflow in red: 20
                // characters shows green 5, while 30 shows red 5.
                int nowTitleSize = titleEdit.getText().toString().length();
                if (nowTitleSize > 25) {
                    titleSizeText.setTextColor(Color.RED);
                    titleSizeText.setText(nowTitleSize - 25 + "");
                } else {
                    titleSizeText.setTextColor(getResources().getColor(R.color.color_04be02));
                    titleSizeText.setText(25 - nowTitleSize + "");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming hides the clear button for whitespace-only titles, although
                // refreshNextButton checks the untrimmed text.
                if (titleEdit.getText().toString().trim().length() == 0) {
                    deleteTitleButton.setVisibility(View.INVISIBLE);
                } else {
                    deleteTitleButton.setVisibility(View.VISIBLE);
                }
                refreshNextButton();
            }
        });

        titleEdit.setOnFocusChangeListener(this);
        contentEdit.setOnFocusChangeListener(this);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshNextButton();
            }
        });
        // Layout passes are used to detect the soft keyboard, since the root layout shrinks when
        // the keyboard opens.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // A gap of at most 100 pixels counts as keyboard hidden; for example, 1920 minus
                // 1900 gives 20 and shows the mic button, while a gap of 800 hides the button and
                // the recording panel.
                int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
                if (heightDiff <= 100 && hasAsrConfig()) {
                    //键盘下去了
                    asrButton.setVisibility(View.VISIBLE);
                } else {
                    asrLayout.setVisibility(View.GONE);
                    asrButton.setVisibility(View.GONE);
                }
            }
        });
        // The counter starts at "25" because the title is empty, and Next starts disabled because
        // refreshNextButton finds no title.
        closeKeyboard();
        refreshNextButton();
        titleSizeText.setText("25");
        typeText.setText(R.string.type_anonymity_publish);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK changes the attachment lists; a cancelled helper screen leaves them as
        // they were, except for request 107 below.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The video screen returns the full list, which replaces the old one instead of
                // being appended.
                case 101:
                    if (data != null) {
                        videoList = data.getParcelableArrayListExtra("list");
                        refreshVideoItems();
                    }
                    break;
                // A missing "time" extra gives a 0-second clip; each recording adds one entry, and
                // openAudioRecorder blocks recording at 5.
                case 102:
                    if (data != null) {
                        AudioEntity audioEntity = new AudioEntity();
                        audioEntity.setAudioTime(data.getIntExtra("time", 0));
                        audioEntity.setPath(data.getStringExtra("path"));
                        audioList.add(audioEntity);
                        refreshAudioItems();
                    }
                    break;
                // The camera writes to the folder path plus cameraFileName, so no Intent data is
                // read; the same path is added to the image list.
                case 103:
                    MediaUtils.afterCamera(this, AppConfig.IMAGE_FLODER_PATH + cameraFileName);
                    imageList.add(AppConfig.IMAGE_FLODER_PATH + cameraFileName);
                    refreshImageItems();
                    break;

                // Both the gallery and the preview return here with the full current selection in
                // "selectPhotos".
                case 104:
                    if (data != null) {
                        //处理取消已经上传的一些图片
                        List<String> tempList = new ArrayList<>(uploadPaths);
                        for (String string : data.getStringArrayListExtra("selectPhotos")) {
                            if (uploadPaths.contains(string)) {
                                tempList.remove(string);
                            }
                        }
                        //已上传的音频和视频不在此处移除
                        for (FileEntity uploadSuccessFile : uploadSuccessFiles) {
                            if (uploadSuccessFile.getFile_identifier().equals("sound") || uploadSuccessFile.getFile_identifier().equals("video")) {
                                tempList.remove(uploadSuccessFile.getPath());
                            }
                        }
                        for (String path : tempList) {
                            removeUploadedPath(path);
                        }
                        // The list is replaced instead of merged, because the result already holds
                        // every selected photo.
                        imageList.clear();
                        imageList.addAll(data.getStringArrayListExtra("selectPhotos"));

                        refreshImageItems();
                    }
                    break;
                // The preview returns the position of the clip to delete; its upload record is
                // removed first, while the path can still be read from the list.
                case 105:
                    if (data != null) {
                        removeUploadedPath(audioList.get(data.getIntExtra("position", 0)).getPath());
                        // A missing "position" extra defaults to 0, so the first clip would be
                        // deleted.
                        audioList.remove(data.getIntExtra("position", 0));
                        refreshAudioItems();
                    }
                    break;
                case 106:
                    if (data != null) {
                        removeUploadedPath(videoList.get(data.getIntExtra("position", 0)).getPath());
                        videoList.remove(data.getIntExtra("position", 0));
                        refreshVideoItems();
                    }
                    break;
                // RESULT_OK from the next screen means the question was submitted, so this screen
                // finishes too.
                case 107:
                    finishActi(activity, 1);
                    break;
                default:
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == 107) {
            if (data != null) {
                uploadFiles = data.getParcelableArrayListExtra("uploadFiles");
                uploadPaths = data.getStringArrayListExtra("uploadPaths");
                uploadSuccessFiles = data.getParcelableArrayListExtra("uploadSuccessFiles");
            }
        }
    }

    /**
     * Removes a path from both upload records; a path that was never uploaded changes nothing.
     */
    private void removeUploadedPath(String path) {        //移除上传标记
        uploadPaths.remove(path);
        // Only the first match is removed and the loop then returns, so index i in the copy still
        // matches the live list at that moment.
        List<FileEntity> tempList = new ArrayList<>(uploadSuccessFiles);
        for (int i = 0; i < tempList.size(); i++) {
            if (tempList.get(i).getPath().equals(path)) {
                uploadSuccessFiles.remove(i);
                return;
            }
        }
    }

    /**
     * The check uses ==, so picking stops once exactly 3 videos are attached; the video screen
     * also receives videoCount 3.
     */
    private void showVideoPicker() {
        if (videoList.size() == 3) {
            showToast(R.string.video_not_gt_three);
            return;
        }
        DialogUtils.getInstance(ConsultEditActivityTwo.this).showAlertDialogOption(getString(R.string.open_video), getString(R.string.open_video_gallery),
                true, new DialogUtils.OnAlertDialogOptionListener() {
                    @Override
                    public void onClickOption(int postion) {
                        switch (postion) {
                            case 0://拍摄
                                openVideoSource(true);
                                break;
                            case 1://video
                                openVideoSource(false);
                                break;
                        }
                    }
                });
    }

    /**
     * The camera flag is stored first so the permission callback can replay the same choice after
     * a permission prompt.
     */
    private void openVideoSource(boolean camera) {
        pendingMediaAction = 1;
        pendingIsRecord = camera;
        if (checkPerms(new String[]{Manifest.permission.CAMERA})) {
            launchVideoUpload(camera);
        }
    }

    /**
     * The current list is passed in so the video screen starts with the existing selection; it
     * returns the full list for request 101.
     */
    private void launchVideoUpload(boolean camera) {
        Intent videoIntent = new Intent(ConsultEditActivityTwo.this, VideoUploadActivity.class);
        videoIntent.putExtra("isRecord", camera);
        videoIntent.putExtra("isFromNewsBrokeEdit", true);
        videoIntent.putParcelableArrayListExtra("list", videoList);
        videoIntent.putExtra("videoCount", 3);
        startActivityForResult(videoIntent, 101);
        AnimationUtil.setAcitiityAnimation(ConsultEditActivityTwo.this, 0);
    }

    /**
     * Recording needs no permission check here and stops at exactly 5 clips.
     */
    private void openAudioRecorder() {
        if (audioList.size() == 5) {
            showToast(R.string.audio_not_gt_five);
            return;
        }
        Intent intent = new Intent(ConsultEditActivityTwo.this, AudioRecordActivity.class);
        intent.putExtra("isFromNewsBrokeEdit", true);
        startActivityForResult(intent, 102);
        AnimationUtil.setAcitiityAnimation(ConsultEditActivityTwo.this, 0);
    }

    /**
     * Blocked at exactly 9 images, which matches the "max" of 9 passed to the gallery.
     */
    private void showImagePicker() {
        if (imageList.size() == 9) {
            showToast(R.string.audio_not_gt_nine);
            return;
        }
        DialogUtils.getInstance(ConsultEditActivityTwo.this).showAlertDialogOption(getString(R.string.open_camera), getString(R.string.open_gallery),
                true, new DialogUtils.OnAlertDialogOptionListener() {
                    @Override
                    public void onClickOption(int postion) {
                        switch (postion) {
                            case 0://拍摄
                                openImageSource(true);
                                break;
                            case 1://图库选择
                                openImageSource(false);
                                break;
                        }
                    }
                });
    }

    /**
     * Both the camera and the gallery ask for the CAMERA permission before launching.
     */
    private void openImageSource(boolean camera) {
        pendingMediaAction = 0;
        pendingIsCamera = camera;
        String[] perms = new String[]{Manifest.permission.CAMERA};
        if (checkPerms(perms)) {
            launchImageSource(camera);
        }
    }

    /**
     * On success the camera result arrives as request 103 and the gallery result as request 104.
     */
    private void launchImageSource(boolean camera) {
        if (camera) {
            // A millisecond timestamp gives each shot a distinct file name, for example a name
            // ending in ".jpg" built from the current time.
            cameraFileName = System.currentTimeMillis() + ".jpg";
            MediaUtils.startCamera(this, 103, cameraFileName);
        } else {
            Intent intent = new Intent(ConsultEditActivityTwo.this, PicGalleryActivity.class);
            intent.putExtra("max", 9);
            intent.putStringArrayListExtra("selectPhotos", imageList);
            startActivityForResult(intent, 104);
            AnimationUtil.setAcitiityAnimation(ConsultEditActivityTwo.this, 0);
        }
    }

    /**
     * Every thumbnail is a square of this size; dimension values are cast down to whole pixels.
     */
    private int getThumbSize() {
        return (int) getResources().getDimension(R.dimen.DIMEN_140PX);
    }

    private int getItemMargin() {
        return (int) getResources().getDimension(R.dimen.DIMEN_20PX);
    }

    /**
     * Rebuilds the whole video row from videoList on every change, so views and ids always follow
     * the current list order.
     */
    private void refreshVideoItems() {
        videoLayout.setVisibility(View.GONE);
        videoLayout.removeAllViews();
        if (videoList.size() > 0) {
            videoLayout.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < videoList.size(); i++) {
            RelativeLayout ll_videoItem = new RelativeLayout(this);
            // The id 100+i lets onClick map a tap back to index i; the row holds at most 3 videos,
            // so the ids used are 100 to 102.
            ll_videoItem.setId(i + 100);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    getThumbSize(), getThumbSize());
            params.setMargins(0, 0, getItemMargin(), 0);
            ll_videoItem.setLayoutParams(params);

            ImageView iv_thumb = new ImageView(this);
            iv_thumb.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            iv_thumb.setScaleType(ImageView.ScaleType.FIT_XY);
            iv_thumb.setImageBitmap(videoList.get(i).getThumbnail());
            ll_videoItem.addView(iv_thumb);

            ImageView iv_icon = new ImageView(this);
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                    (int) getResources().getDimension(R.dimen.DIMEN_60PX), (int) getResources().getDimension(R.dimen.DIMEN_60PX));
            iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            iv_icon.setLayoutParams(iconParams);
            iv_icon.setImageResource(R.drawable.ic_live_video_play);
            ll_videoItem.addView(iv_icon);
            // Taps reach onClick's default branch through the generated id.
            ll_videoItem.setOnClickListener(this);

            videoLayout.addView(ll_videoItem);
        }
        refreshNextButton();
    }

    /**
     * Audio clips show in rows of four: indices 0–3 go in the first row and index 4 in the second,
     * which covers the limit of 5.
     */
    private void refreshAudioItems() {
        audioLayout1.setVisibility(View.GONE);
        audioLayout2.setVisibility(View.GONE);
        audioLayout1.removeAllViews();
        audioLayout2.removeAllViews();
        // With 1 to 4 clips only the first row shows; 5 clips show both rows, and 0 clips leave
        // both hidden.
        if (audioList.size() <= 4 && audioList.size() > 0) {
            audioLayout1.setVisibility(View.VISIBLE);
        } else if (audioList.size() > 4) {
            audioLayout1.setVisibility(View.VISIBLE);
            audioLayout2.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < audioList.size(); i++) {
            LinearLayout ll_audioItem = new LinearLayout(this);
            // The id 200+i maps back to the clip index in onClick, for example 204 gives the fifth
            // clip.
            ll_audioItem.setId(i + 200);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    getThumbSize(), getThumbSize());
            // Index 3 is last in the first row, so it gets no right margin and four items fit
            // without trailing space.
            if (i != 3) {
                params.setMargins(0, 0, getItemMargin(), 0);
            }
            ll_audioItem.setLayoutParams(params);
            ll_audioItem.setOrientation(LinearLayout.VERTICAL);
            ll_audioItem.setBackgroundColor(getResources().getColor(R.color.color_cccccc));
            ll_audioItem.setGravity(Gravity.CENTER);

            ImageView iv_icon = new ImageView(this);
            iv_icon.setLayoutParams(new LinearLayout.LayoutParams(
                    (int) getResources().getDimension(R.dimen.DIMEN_60PX), (int) getResources().getDimension(R.dimen.DIMEN_60PX)));
            iv_icon.setImageResource(R.drawable.icon_sound_0);
            ll_audioItem.addView(iv_icon);

            TextView tv_time = new TextView(this);
            tv_time.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            tv_time.setTextColor(getResources().getColor(R.color.color_ffffff));
            tv_time.setTextSize(getResources().getDimension(R.dimen.DIMEN_14PX));
            tv_time.setText(audioList.get(i).getAudioTime() + "\"");
            ll_audioItem.addView(tv_time);
            ll_audioItem.setOnClickListener(this);
            // Only indices 0 to 4 are placed, matching the limit of 5 set in openAudioRecorder.
            if (i < 4) {
                audioLayout1.addView(ll_audioItem);
            } else if (i == 4) {
                audioLayout2.addView(ll_audioItem);
            }
        }
        refreshNextButton();
    }

    /**
     * Images show in rows of four across three rows; the limit of 9 means the third row only ever
     * holds index 8.
     */
    private void refreshImageItems() {
        imageLayout1.setVisibility(View.GONE);
        imageLayout2.setVisibility(View.GONE);
        imageLayout3.setVisibility(View.GONE);
        imageLayout1.removeAllViews();
        imageLayout2.removeAllViews();
        imageLayout3.removeAllViews();
        // Row visibility follows the count: 1–4 show one row, 5–8 two and 9 all three, for example
        // 6 images show the first two rows.
        if (imageList.size() <= 4 && imageList.size() > 0) {
            imageLayout1.setVisibility(View.VISIBLE);
        } else if (imageList.size() <= 8 && imageList.size() > 4) {
            imageLayout1.setVisibility(View.VISIBLE);
            imageLayout2.setVisibility(View.VISIBLE);
        } else if (imageList.size() > 8) {
            imageLayout1.setVisibility(View.VISIBLE);
            imageLayout2.setVisibility(View.VISIBLE);
            imageLayout3.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < imageList.size(); i++) {
            final ImageView iv_image = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    getThumbSize(), getThumbSize());
            // Indices 3, 7 and 11 end a row, so they get no right margin.
            if (i != 3 && i != 7 && i != 11) {
                params.setMargins(0, 0, getItemMargin(), 0);
            }
            iv_image.setLayoutParams(params);
            // The id 300+i is decoded in onClick, for example 302 opens the preview at index 2.
            iv_image.setId(300 + i);
            iv_image.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageLoadUtils.displayImage2(activity, "file://" + imageList.get(i), iv_image, R.drawable.loading_more_default_bg, imageOptions);
            iv_image.setOnClickListener(this);
            if (i < 4 && i >= 0) {
                imageLayout1.addView(iv_image);
            } else if (i < 8 && i >= 4) {
                imageLayout2.addView(iv_image);
            } else {
                imageLayout3.addView(iv_image);
            }
        }
        refreshNextButton();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            if (view.getId() == R.id.consultedit_title) {
                titleSizeText.setVisibility(View.VISIBLE);
            } else if (view.getId() == R.id.consultedit_content) {
                titleSizeText.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Despite the name this counts milliseconds, rising by 100 each tick, so after 3 seconds it
     * holds 3000.
     */
    private int recordSeconds = 0;
    /**
     * Created on the thread that builds the activity, so the timer's text updates run on that
     * thread.
     */
    private Handler handler = new Handler() {
    };
    private Runnable timerRunnable;

    /**
     * Resets to zero and ticks every 100 ms; each tick posts itself again, so only removeCallbacks
     * in onEndOfSpeech or onDestroy stops it.
     */
    private void startRecordTimer() {

        recordSeconds = 0;
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                recordSeconds = recordSeconds + 100;
                videoTimeText.setText(TimeUtils.convertMilliSecondToMinute2(recordSeconds));
                handler.postDelayed(this, 100);
            }
        };
        handler.postDelayed(timerRunnable, 100);
    }

    /**
     * Created in initData and started from onClick or the permission callback with
     * recognizerListener.
     */
    private SpeechRecognizer speechRecognizer;
    private RecognizerListener recognizerListener = new RecognizerListener() {
        // Rebuilt on each result from the content text and the words heard, then written back.
        private StringBuffer resultBuffer;

        @Override
        public void onVolumeChanged(int i, byte[] bytes) {
        }

        @Override
        public void onBeginOfSpeech() {
            asrButton.setImageResource(R.drawable.record_consult_started);
            asrButton.setClickable(false);
            editTypeLayout.setVisibility(View.GONE);
            editBottomLayout.setVisibility(View.GONE);
            audioAboutText.setVisibility(View.VISIBLE);
            startRecordTimer();
        }

        @Override
        public void onEndOfSpeech() {
            // This stops the timer, and the reset restores the layouts hidden in onBeginOfSpeech.
            handler.removeCallbacks(timerRunnable);
            asrButton.setClickable(true);
            videoTimeText.setText("00:00");
            asrLayout.setVisibility(View.GONE);
            editTypeLayout.setVisibility(View.VISIBLE);
            editBottomLayout.setVisibility(View.VISIBLE);
            audioAboutText.setVisibility(View.INVISIBLE);
            asrButton.setImageResource(R.drawable.record_consult);
        }

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean isLast) {
            if (null != recognizerResult) {
                resultBuffer = new StringBuffer();
                LogUtils.debug("xunfei", "recognizer result：" + recognizerResult.getResultString());
                resultBuffer.append(contentEdit.getText().toString().trim());
                resultBuffer.append(ActivityUtils.parseGrammarResult(ConsultEditActivityTwo.this, recognizerResult.getResultString()));
                // The buffer starts with the trimmed content text, so writing it back appends the
                // spoken text; the cursor moves to the end.
                contentEdit.setText(resultBuffer.toString());
                contentEdit.setSelection(resultBuffer.length());
            } else {
                LogUtils.debug("xunfei", "recognizer result : null");
            }
        }

        @Override
        public void onError(SpeechError speechError) {
            LogUtils.debug("xunfei", "error:" + speechError.getPlainDescription(true));
            onEndOfSpeech();
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(timerRunnable);
    }
}
