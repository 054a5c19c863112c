/*
 * initData reads the mode and the limit, initView registers the permission callback, and
 * afterViewInit either opens the gallery screen or checks the camera permission. Both ways end in
 * onActivityResult, which builds the list of paths, posts it to the bridge handler, and finishes
 * in every case. cameraFileName is set when the camera opens and read back when its result arrives
 * to rebuild the photo's path.
 */
package com.drabetro.cloud.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.drabetro.cloud.base.AppConfig;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.jsbridge.JsBridge;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.MediaUtils;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes photos for the page that asked (JsBridge photoSelect): one with the camera ("isCamera"
 * true) or up to "max" from the gallery. The paths go to the page's bridge as message 202, which
 * uploads them; a cancel hands on nothing.
 */
public class PicUploadActivity extends BaseActivity {

    private static final int REQUEST_CAMERA = 103;
    private static final int REQUEST_GALLERY = 104;

    private boolean isCamera;
    private int max;
    private String cameraFileName;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_media_pick;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        isCamera = getIntent().getBooleanExtra("isCamera", false);
        // With no "max" extra the gallery allows 9.
        max = getIntent().getIntExtra("max", 9);
    }

    @Override
    protected void initView() {
        setPermissionCallback(new PermissionCallback() {
            @Override
            public void noPermission(List<String> deniedPermissions) {
                // An empty denied list counts as granted, so the camera opens. Any denial shows a
                // toast and closes without a result.
                if (deniedPermissions.isEmpty()) {
                    openCamera();
                } else {
                    showToast(R.string.camera_perm_denied);
                    finishActi(PicUploadActivity.this, 1);
                }
            }
        });
    }

    @Override
    protected void afterViewInit() {
        if (!isCamera) {
            Intent intent = new Intent(this, PicGalleryActivity.class);
            intent.putExtra("max", max);
            startActivityForResult(intent, REQUEST_GALLERY);
            AnimationUtil.setAcitiityAnimation(this, 0);
        } else if (checkPerms(new String[]{Manifest.permission.CAMERA})) {
            openCamera();
        }
    }

    private void openCamera() {
        // The camera result rebuilds the full path from the image folder and this name, so the
        // same name must be used at both ends.
        cameraFileName = System.currentTimeMillis() + ".jpg";
        MediaUtils.startCamera(this, REQUEST_CAMERA, cameraFileName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<String> photos = null;
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                // MediaUtils.afterCamera runs on the finished file before the path is handed on.
                String path = AppConfig.IMAGE_FLODER_PATH + cameraFileName;
                MediaUtils.afterCamera(this, path);
                photos = new ArrayList<>();
                photos.add(path);
            } else if (requestCode == REQUEST_GALLERY && data != null) {
                photos = data.getStringArrayListExtra("selectPhotos");
            }
        }
        // Nothing is posted on a cancel, an empty selection, or when no page handler is set.
        if (photos != null && !photos.isEmpty() && JsBridge.callbackHandler != null) {
            Message message = JsBridge.callbackHandler.obtainMessage();
            message.what = 202;
            message.obj = photos;
            JsBridge.callbackHandler.sendMessage(message);
        }
        finishActi(this, 1);
    }
}
