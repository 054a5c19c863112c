/*
 * Starts camera capture, gallery selection or the video upload screen for an activity, gated by
 * Android runtime permissions. selectMedia only registers a callback on the BaseActivity. When
 * that callback later receives an empty denied list, it reads the static mediaType and isCamera or
 * isRecord fields to choose what to open. Callers must therefore set those static fields before
 * the callback fires. The results return to the activity's onActivityResult under request codes
 * 103 (camera), 104 (gallery) and 101 (video upload).
 */
package com.drabetro.cloud.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.drabetro.cloud.activities.VideoUploadActivity;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.FileEntity;
import com.drabetro.cloud.entities.UploadFileEntity;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.MediaUtils;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;
import java.util.List;

public class MediaPicker {
	/**
	 * These static fields are shared process-wide, so every screen using this class reads and
	 * overwrites the same state.
	 */
	public static ArrayList<UploadFileEntity> uploadFiles = new ArrayList<>();
	/**
	 * Only 0 (images) and 1 (video) are acted on by the permission callback; any other value opens
	 * nothing, though the listener is still notified.
	 */
	public static int mediaType;
	public static boolean isCamera;
	public static boolean isRecord;
	/**
	 * Holds the timestamp-based file name last handed to the camera, so the capture result can be
	 * matched to it.
	 */
	public static String cameraImagePath;
	public static ArrayList<String> imagePaths = new ArrayList<>();


	/**
	 * 注册权限回调（图片）
	 */
	public static void selectImages(BaseActivity activity, final ArrayList<String> imageList, boolean isFromNewsBrokeEdit, final PermissionListener listener) {
		selectMedia(activity, imageList, null, isFromNewsBrokeEdit, listener);
	}

	/**
	 * 注册权限回调，授权后打开图片或视频选择
	 */
	public static void selectMedia(final BaseActivity activity, final ArrayList<String> imageList, final ArrayList<VideoUploadActivity.VideoEntity> videoList, final boolean isFromNewsBrokeEdit, final PermissionListener listener) {
		BaseActivity.PermissionCallback permissionCallback = new BaseActivity.PermissionCallback() {
			@Override
			public void noPermission(List<String> perms) {
				// An empty list means no permission was denied, so the media flow proceeds.
				if (perms.size() == 0) {
					if (mediaType == 0) {
						openCameraOrGallery(activity, imageList, MediaPicker.isCamera);
					} else if (mediaType == 1) {
						startVideoUpload(activity, videoList, MediaPicker.isRecord, isFromNewsBrokeEdit);
					}
					if (listener != null) {
						listener.onPermissionResult(perms);
					}
				} else {
					// Only the first denied permission is checked. The explanatory dialog appears
					// only when the system says no rationale should be shown for it.
					if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, perms.get(0))) {
						ActivityUtils.showPermDialog(activity, R.string.camera_perm_dialog_msg, new DialogUtils.OnAlertDialogListener() {

							@Override
							public void onPositiveClick(Dialog dialog, View view) {
								dialog.dismiss();
							}

							@Override
							public void onNegativeClick(Dialog dialog, View view) {

							}
						});
					}
				}
			}
		};
		// Nothing is requested here; the flow runs only when the activity invokes this callback.
		activity.setPermissionCallback(permissionCallback);
	}

	public static void startImageSelect(Activity activity, ArrayList<String> imageList, boolean isCamera) {
		MediaPicker.isCamera = isCamera;
		// With an empty permission array nothing can be missing, so this returns true and the
		// picker opens at once.
		if (checkAndRequestPermissions(activity, new String[]{})) {
			openCameraOrGallery(activity, imageList, isCamera);
		}
	}

	/**
	 * 申请权限
	 */
	public static boolean checkAndRequestPermissions(Activity activity, String[] permissions) {
		// Below API 23 permissions are granted at install time, so the check is skipped.
		if (Build.VERSION.SDK_INT >= 23) {
			List<String> needRequestPermissionList = new ArrayList<>();
			for (String perm : permissions) {
				if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
					needRequestPermissionList.add(perm);
				}
			}
			if (needRequestPermissionList.size() > 0) {
				// Requests the full input array, not just the missing entries, with request code
				// 100. Returning false tells the caller to wait for the permission result.
				ActivityCompat.requestPermissions(activity, permissions, 100);
				return false;
			}
		}
		return true;
	}

	public static void openCameraOrGallery(Activity activity, ArrayList<String> imageList, boolean isCamera) {
		if (isCamera) {
			// A millisecond timestamp gives each capture a distinct name unless two captures start
			// within the same millisecond.
			cameraImagePath = System.currentTimeMillis() + ".jpg";
			MediaUtils.startCamera(activity, 103, cameraImagePath);
		} else {
			ActivityUtils.startSelectImageActivity(activity, imageList, 104);
		}
	}

	public static void startVideoUpload(Activity activity, ArrayList<VideoUploadActivity.VideoEntity> videoList, boolean isRecord, boolean isFromNewsBrokeEdit) {
		Intent intent = new Intent(activity, VideoUploadActivity.class);
		intent.putExtra("isRecord", isRecord);
		intent.putExtra("isFromNewsBrokeEdit", isFromNewsBrokeEdit);
		intent.putParcelableArrayListExtra("list", videoList);
		// The upload screen is always told to allow 3 videos.
		intent.putExtra("videoCount", 3);
		activity.startActivityForResult(intent, 101);
		AnimationUtil.setAcitiityAnimation(activity, 0);
	}

	//存放所选文件
	public static ArrayList<FileEntity> selectedFiles = new ArrayList<>();

	/**
	 * Notified from the permission callback after the picker has been opened, always with the
	 * empty denied list.
	 */
	public interface PermissionListener {
		public void onPermissionResult(List<String> perms);
	}
}
