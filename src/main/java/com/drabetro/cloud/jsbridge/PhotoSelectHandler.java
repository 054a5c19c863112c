/*
 * Handles photo picking, previewing and uploading. A dialog lets the user choose camera or gallery
 * and starts PicUploadActivity, while previewPhotos opens DetailPicPreviewActivity on a list of
 * photos. uploadPhotos starts one UploadHelper upload per local path; its callbacks share
 * uploadSize as a countdown and selectedImages as the result list. When the countdown reaches
 * zero, sendUploadResult posts one "photoSelect" JSON message (what 200) to the Handler and clears
 * isUploading. jsLocation caches the first location found, and later images in this and later
 * uploads reuse it.
 */
package com.drabetro.cloud.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

import com.drabetro.cloud.activities.PicUploadActivity;
import com.drabetro.cloud.entities.FileEntity;
import com.drabetro.cloud.entities.JsSdkEntity;
import com.drabetro.cloud.entities.JsSdkLocationEntity;
import com.drabetro.cloud.entities.JsSdkPictureEntity;
import com.drabetro.cloud.interact.DetailPicPreviewActivity;
import com.drabetro.cloud.api.UploadHelper;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.cmstopcloud.librarys.utils.FileUtlis;
import com.cmstopcloud.librarys.utils.LocationUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.tencent.map.geolocation.TencentLocation;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * js端调用客户端相册能力：用户选择或拍照上传图片并返回图片信息
 */
public class PhotoSelectHandler {

    private Activity activity;
    private Handler handler;
    /**
     * Recreated at the start of each uploadPhotos call; it holds one entry per successful upload,
     * in the order the success callbacks arrive.
     */
    private List<JsSdkPictureEntity.Imgs> selectedImages;
    // 尚未完成（成功或失败）的上传数量
    private int uploadSize;
    /**
     * True from the start of uploadPhotos until sendUploadResult runs; while it is true,
     * showImageSourceDialog only shows a toast.
     */
    private boolean isUploading;

    public PhotoSelectHandler(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * The max argument reaches PicUploadActivity unchanged as the "max" extra.
     */
    public void showImageSourceDialog(final int max) {
        if (isUploading) {
            ToastUtils.show(activity, activity.getString(R.string.uploading_image));
        } else {
            DialogUtils.getInstance(activity).showAlertDialogOption(activity.getString(R.string.open_camera),
                    activity.getString(R.string.open_gallery), true, new DialogUtils.OnAlertDialogOptionListener() {
                        @Override
                        public void onClickOption(int index) {
                            Intent intent = new Intent(activity, PicUploadActivity.class);
                            // The first option (camera) sets isCamera to true and the second
                            // (gallery) sets it to false; any other index starts the activity
                            // without the isCamera extra.
                            switch (index) {
                                case 0:
                                    intent.putExtra("isCamera", true);
                                    break;
                                case 1:
                                    intent.putExtra("isCamera", false);
                                    break;
                                default:
                                    break;
                            }
                            if (intent != null) {
                                intent.putExtra("max", max);
                                activity.startActivity(intent);
                                AnimationUtil.setAcitiityAnimation(activity, 0);
                            }
                        }
                    });
        }
    }

    /**
     * The starting index, the left/top/width/height values and the distance are forwarded
     * unchanged as extras alongside the photo list.
     */
    public void previewPhotos(ArrayList<String> photos, int index, int left, int top, int width, int height, int distance) {
        Intent intent = new Intent(activity, DetailPicPreviewActivity.class);
        intent.putStringArrayListExtra("photoList", photos);
        intent.putExtra("index", index);
        intent.putExtra("left", left);
        intent.putExtra("top", top);
        intent.putExtra("width", width);
        intent.putExtra("height", height);
        intent.putExtra("distance", distance);
        activity.startActivity(intent);
    }

    /**
     * Starts one upload per path and replies once, when every upload has finished; an empty list
     * replies at once with the failed status.
     */
    public void uploadPhotos(final List<String> photos, final ProgressBar uploadProgressBar, int type) {
        // The flag is set before the empty check, so an empty list still goes through
        // sendUploadResult, which replies "failed" and clears it again; photos must not be null.
        isUploading = true;
        selectedImages = new ArrayList<>();
        uploadSize = photos.size();
        if (uploadSize == 0) {
            sendUploadResult(false);
            return;
        }
        for (String photoPath : photos) {
            // Each success or failure callback decrements the shared uploadSize, so whichever
            // callback arrives last sends the single reply. For example, with 3 paths where 2
            // succeed and 1 fails, the counter goes 3→0 and the reply is "complete" with 2 images;
            // if all 3 fail, it is "failed".
            UploadHelper.uploadFile(activity, "image", photoPath, photoPath, false, new UploadHelper.UploadCallback() {
                @Override
                public void onUploadSuccess(FileEntity fileEntity) {
                    uploadSize--;

                    JsSdkPictureEntity.Imgs imgEntity = new JsSdkPictureEntity.Imgs();
                    imgEntity.setCreateAt(System.currentTimeMillis());
                    // The size is computed by FileUtlis from the returned entity's file
                    // identifier, with 2 passed as its second argument.
                    imgEntity.setSize(FileUtlis.getFileOrFilesSize(fileEntity.getFile_identifier(), 2));
                    imgEntity.setUrl(fileEntity.getUrl());

                    // The location is resolved once. The first success that finds a LocationUtils
                    // location fills jsLocation; while none is available, images get a null
                    // location and the next success tries again.
                    if (jsLocation == null) {
                        TencentLocation location = LocationUtils.getInstance().getLocation();
                        if (location == null) {
                            imgEntity.setLocation(null);
                        } else {
                            jsLocation = new JsSdkLocationEntity.JSLocation();
                            jsLocation.setLatitude(location.getLatitude());
                            jsLocation.setLongitude(location.getLongitude());
                            jsLocation.setCountry(location.getNation());
                            jsLocation.setArea(location.getDistrict());
                            jsLocation.setCity(location.getCity());
                            // Builds the address by joining the location parts with no separators
                            // between them.
                            String address = location.getNation() + location.getProvince() + location.getCity() + location.getDistrict() + location.getTown()
                                    + location.getVillage() + location.getStreet() + location.getStreetNo();
                            jsLocation.setAddress(address);
                            imgEntity.setLocation(jsLocation);
                        }
                    } else {
                        imgEntity.setLocation(jsLocation);
                    }
                    selectedImages.add(imgEntity);

                    // Replies only after the last outstanding upload; the status is "complete" if
                    // at least one image succeeded.
                    if (uploadSize == 0) {
                        sendUploadResult(!selectedImages.isEmpty());
                    }
                }

                @Override
                public void onFailure() {
                    uploadSize--;
                    if (uploadSize == 0) {
                        sendUploadResult(!selectedImages.isEmpty());
                    }
                }

                @Override
                public void onProgress(long total, long current, boolean isUploading, String filePath) {
                    // Progress counts finished successful uploads, not bytes: with 1 of 4 done it
                    // shows 25, whatever the total and current arguments are.
                    uploadProgressBar.setProgress(selectedImages.size() * 100 / photos.size());
                }
            }, type);
        }
    }

    /**
     * Clears isUploading first, then replies; a failed reply carries only the status, with no
     * image list.
     */
    private void sendUploadResult(boolean isSuccess) {
        isUploading = false;
        JsSdkEntity<JsSdkPictureEntity> jsSdkEntity = new JsSdkEntity<>();
        jsSdkEntity.setMethod("photoSelect");
        JsSdkPictureEntity jsSdkPictureEntity = new JsSdkPictureEntity();
        if (isSuccess) {
            jsSdkPictureEntity.setStatus("complete");
            jsSdkPictureEntity.setImgs(selectedImages);
        } else {
            jsSdkPictureEntity.setStatus("failed");
        }
        jsSdkEntity.setData(jsSdkPictureEntity);

        // Uses the same JSON-to-Handler path (what 200) as the other handlers; if serialization
        // throws, nothing is sent, though isUploading is already false.
        try {
            String responseString = FastJsonTools.createJsonString(jsSdkEntity);
            Message message = handler.obtainMessage();
            message.what = 200;
            message.obj = responseString;
            handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cached location shared by all uploads; nothing in this class clears it.
     */
    private JsSdkLocationEntity.JSLocation jsLocation;

}
