package com.cmstopcloud.librarys.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.wondertek.cj_yun.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Sharing a page through the social platforms of ShareSDK.
 */
public class ShareSDKUtils {

    private static final String[] PLATFORMS = {
            Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME, SinaWeibo.NAME};
    private static final int[] PLATFORM_LABELS = {
            R.string.share_wechat, R.string.share_wechat_moments, R.string.share_qq,
            R.string.share_qzone, R.string.share_sina_weibo};

    /**
     * Shares a web page (title, text, link url, image): straight to the platform named platform,
     * or, when platform is null, to the one the user picks in a share panel. An imageUrl that is
     * not an http(s) address is replaced by the app icon. With showResult the outcome (shared,
     * failed, cancelled, app not installed) is shown in a toast.
     */
    public static void showShare(final Context context, final boolean showResult, String platform,
                                 final String text, final String url, final String imageUrl, final String title) {
        if (platform != null) {
            share(context, showResult, platform, text, url, imageUrl, title);
            return;
        }
        String[] labels = new String[PLATFORMS.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = context.getString(PLATFORM_LABELS[i]);
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.share_to)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        share(context, showResult, PLATFORMS[which], text, url, imageUrl, title);
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    /**
     * Writes the drawable resId as a PNG into the app's files (once per resource) and returns the
     * file's path, for sharing a local image.
     */
    public static String copyImage2Data(int resId, Context context) {
        File file = new File(context.getFilesDir(), "share_image_" + resId + ".png");
        if (file.exists()) {
            return file.getPath();
        }
        try {
            Drawable drawable = context.getResources().getDrawable(resId);
            int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 96;
            int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 96;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file.getPath();
    }

    private static void share(final Context context, final boolean showResult, String name,
                              String text, String url, String imageUrl, String title) {
        Platform platform = ShareSDK.getPlatform(name);
        if (platform == null) {
            return;
        }
        Platform.ShareParams params = new Platform.ShareParams();
        params.setShareType(Platform.SHARE_WEBPAGE);
        params.setTitle(title);
        params.setText(text);
        params.setTitleUrl(url);
        params.setUrl(url);
        if (imageUrl != null && (imageUrl.startsWith("http://") || imageUrl.startsWith("https://"))) {
            params.setImageUrl(imageUrl);
        } else {
            params.setImagePath(copyImage2Data(context.getApplicationInfo().icon, context));
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                showResult(R.string.share_completed);
            }

            @Override
            public void onError(Platform platform, int action, Throwable t) {
                String name = t == null ? "" : t.getClass().getSimpleName();
                if ("WechatClientNotExistException".equals(name)) {
                    showResult(R.string.wechat_client_inavailable);
                } else if ("QQClientNotExistException".equals(name)) {
                    showResult(R.string.qq_client_inavailable);
                } else {
                    showResult(R.string.share_failed);
                }
            }

            @Override
            public void onCancel(Platform platform, int action) {
                showResult(R.string.share_canceled);
            }

            /** Platforms may answer off the main thread; the toast is shown on it. */
            private void showResult(final int textRes) {
                if (!showResult) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(context, context.getString(textRes));
                    }
                });
            }
        });
        platform.share(params);
    }
}
