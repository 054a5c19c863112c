/*
 * Shares a link, text and image to one of five social platforms through ShareSDK, then tells the
 * user how it went with a short-lived system notification. share picks a platform by a numeric
 * type. The shareTo methods build the platform and its parameters, and doShare fills in the
 * content, attaches a listener and starts the share. The listener never touches the UI itself: it
 * posts a what=1 message to resultHandler, which maps the outcome to a string resource and calls
 * showNotification. showNotification then posts a delayed what=2 message back to the same handler
 * to remove the notice, so both message kinds share one handler and one fixed notification id.
 */
package com.drabetro.cloud.jsbridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.drabetro.cloud.base.ActivityUtils;
import com.cmstopcloud.librarys.utils.ShareSDKUtils;
import com.mob.tools.utils.ResHelper;
import com.wondertek.cj_yun.R;

import java.util.HashMap;

/**
 * The anonymous Handler holds a reference to this helper and its activity, so pending messages
 * keep them alive until they are delivered, up to two seconds after a notice is shown.
 */
@SuppressLint("HandlerLeak")
public class ShareHelper {
    /**
     * Used as the context for string lookups, image copying and the fallback share UI; the
     * notification itself is built from its application context.
     */
    private Activity activity;
    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs ShareHelper, and construction throws on a thread without one. A what=1 message
     * carries a share result, with arg1 1 for success, 2 for failure (obj is the Throwable) and 3
     * for cancel. A what=2 message carries a NotificationManager in obj and a notification id in
     * arg1 to cancel.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    //分享结果消息
                    int resId = 0;
                    // Each outcome looks up a string resource by name at runtime; a lookup result
                    // of 0 means no such resource, and then no notification is shown at all.
                    switch (msg.arg1) {
                        case 1: {
                            // 成功
                            resId = ResHelper.getStringRes(activity,
                                    "share_completed");
                            if (resId > 0) {
                                showNotification(2000,
                                        activity.getString(resId));
                            }
                        }
                        break;
                        case 2: {
                            // 失败
                            String expName = msg.obj.getClass().getSimpleName();
                            if ("WechatClientNotExistException".equals(expName)
                                    || "WechatTimelineNotSupportedException".equals(expName)
                                    || "WechatFavoriteNotSupportedException".equals(expName)) {
                                resId = ResHelper.getStringRes(activity,
                                        "wechat_client_inavailable");
                                if (resId > 0) {
                                    showNotification(2000,
                                            activity.getString(resId));
                                }
                            } else if ("GooglePlusClientNotExistException".equals(expName)) {
                                resId = ResHelper.getStringRes(activity,
                                        "google_plus_client_inavailable");
                                if (resId > 0) {
                                    showNotification(2000,
                                            activity.getString(resId));
                                }
                            } else if ("QQClientNotExistException".equals(expName)) {
                                resId = ResHelper.getStringRes(activity,
                                        "qq_client_inavailable");
                                if (resId > 0) {
                                    showNotification(2000,
                                            activity.getString(resId));
                                }
                            } else if ("YixinClientNotExistException".equals(expName)
                                    || "YixinTimelineNotSupportedException".equals(expName)) {
                                resId = ResHelper.getStringRes(activity,
                                        "yixin_client_inavailable");
                                if (resId > 0) {
                                    showNotification(2000,
                                            activity.getString(resId));
                                }
                            } else if ("KakaoTalkClientNotExistException".equals(expName)) {
                                resId = ResHelper.getStringRes(activity,
                                        "kakaotalk_client_inavailable");
                                if (resId > 0) {
                                    showNotification(2000,
                                            activity.getString(resId));
                                }
                            } else if ("KakaoStoryClientNotExistException".equals(expName)) {
                                resId = ResHelper.getStringRes(activity,
                                        "kakaostory_client_inavailable");
                                if (resId > 0) {
                                    showNotification(2000,
                                            activity.getString(resId));
                                }
                            } else if ("WhatsAppClientNotExistException".equals(expName)) {
                                resId = ResHelper.getStringRes(activity,
                                        "whatsapp_client_inavailable");
                                if (resId > 0) {
                                    showNotification(2000,
                                            activity.getString(resId));
                                }
                            } else {
                                resId = ResHelper.getStringRes(activity,
                                        "share_failed");
                                if (resId > 0) {
                                    showNotification(2000,
                                            activity.getString(resId));
                                }
                            }
                        }
                        break;
                        case 3: {
                            // 取消
                            resId = ResHelper.getStringRes(activity,
                                    "share_canceled");
                            if (resId > 0) {
                                showNotification(2000,
                                        activity.getString(resId));
                            }
                        }
                        break;
                    }
                }
                break;
                case 2: {
                    // 取消通知
                    NotificationManager nm = (NotificationManager) msg.obj;
                    if (nm != null) {
                        nm.cancel(msg.arg1);
                    }
                }
                break;
            }
        }
    };

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * type selects the platform: 1 Sina Weibo, 6 QZone, 22 WeChat friends, 23 WeChat Moments, 24
     * QQ. Any other value, including 0 or a negative one, goes to ShareSDKUtils.showShare with the
     * same content, and no listener from this class is attached on that path, so it produces no
     * result notice here.
     */
    public void share(int type, String shareUrl, String shareImage, String shareTitle, String shareContent) {
        switch (type) {
            case 1:
                shareToSinaWeibo(shareUrl, shareImage, shareTitle, shareContent);
                break;
            case 6:
                shareToQZone(shareUrl, shareImage, shareTitle, shareContent);
                break;
            case 22:
                shareToWechat(shareUrl, shareImage, shareTitle, shareContent);
                break;
            case 23:
                shareToWechatMoments(shareUrl, shareImage, shareTitle, shareContent);
                break;
            case 24:
                shareToQQ(shareUrl, shareImage, shareTitle, shareContent);
                break;
            default:
                ShareSDKUtils.showShare(activity, true, null, shareContent, shareUrl, shareImage, shareTitle);
        }
    }

    /**
     * 显示通知
     */
    private void showNotification(long cancelTime, String text) {
        try {
            Context app = activity.getApplicationContext();
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    app);
            NotificationManager nm = (NotificationManager) app
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            final int id = 165191050;
            // The old notification is cancelled and any pending what=2 message is dropped first. A
            // new result therefore replaces the previous one, and an earlier delayed cancel cannot
            // remove the new notice before its own two seconds are up.
            nm.cancel(id);
            resultHandler.removeMessages(2);
            // 设置通知的图标
            mBuilder.setSmallIcon(R.drawable.ic_launcher);

            // 设置通知的标题
            mBuilder.setContentTitle(app.getString(com.zt.player.R.string.app_name));

            // 设置通知的内容
            mBuilder.setContentText(text);

            // 创建通知的点击事件
            PendingIntent pi = PendingIntent.getActivity(app, 0, new Intent(),
                    0);
            mBuilder.setContentIntent(pi);

            // 点击后自动取消通知
            Notification notification = mBuilder.build();
            // FLAG_AUTO_CANCEL makes a tap dismiss the notification.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            nm.notify(id, notification);
            // A cancelTime of zero or below leaves the notification in place until the user
            // dismisses it.
            if (cancelTime > 0) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = nm;
                msg.arg1 = id;
                resultHandler.sendMessageDelayed(msg, cancelTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 执行分享
     */
    private void doShare(Platform platform, Platform.ShareParams params, String shareUrl, String shareImage, String shareTitle, String shareContent) {
        // A null platform ends the call silently: no share starts and no result message is posted.
        // Both the title link and the page url take shareUrl.
        if (null != platform) {
            params.setTitle(shareTitle);
            params.setText(shareContent);
            params.setTitleUrl(shareUrl);
            if (TextUtils.isEmpty(shareImage)) {
                params.setImagePath(ShareSDKUtils.copyImage2Data(R.drawable.ic_launcher, activity));
            } else if (shareImage.contains("http://") || shareImage.contains("https://")) {
                params.setImageUrl(shareImage);
            } else {
                params.setImagePath(ShareSDKUtils.copyImage2Data(R.drawable.ic_launcher, activity));
            }
            params.setUrl(shareUrl);
            // The listener is set before platform.share, so each callback of this share reaches
            // it. Each callback only posts a what=1 message, which leaves string lookup and
            // notification work to resultHandler's thread. arg2 carries the platform action, but
            // the handler does not read it.
            platform.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onError(Platform platform, int action, Throwable t) {
                    t.printStackTrace();
                    // 操作失败的处理代码
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = 2;
                    msg.arg2 = action;
                    msg.obj = t;
                    resultHandler.sendMessage(msg);
                    ShareSDK.logDemoEvent(4, platform);
                }

                @Override
                public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                    // 操作成功的处理代码
                    // 获取积分
                    ActivityUtils.getIntegarl(activity, "SYS_SHARE");
                    // Success and cancel send the platform as obj, which the handler ignores; only
                    // the failure path reads obj, for its Throwable.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = 1;
                    msg.arg2 = action;
                    msg.obj = platform;
                    resultHandler.sendMessage(msg);
                }

                @Override
                public void onCancel(Platform platform, int action) {
                    // 操作取消的处理代码
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = 3;
                    msg.arg2 = action;
                    msg.obj = platform;
                    resultHandler.sendMessage(msg);
                }
            });
            platform.share(params);
        }
    }

    /**
     * 微信好友分享执行
     */
    private void shareToWechat(String shareUrl, String shareImage, String shareTitle, String shareContent) {
        // The result of getPlatform goes straight to doShare, which does nothing if it is null.
        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        Platform.ShareParams params = new Platform.ShareParams();
        // Both WeChat targets use SHARE_WEBPAGE, a web page share that uses the url doShare sets.
        params.setShareType(Platform.SHARE_WEBPAGE);
        doShare(platform, params, shareUrl, shareImage, shareTitle, shareContent);
    }

    /**
     * 微信朋友圈分享执行
     */
    private void shareToWechatMoments(String shareUrl, String shareImage, String shareTitle, String shareContent) {
        Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
        Platform.ShareParams params = new Platform.ShareParams();
        params.setShareType(Platform.SHARE_WEBPAGE);
        doShare(platform, params, shareUrl, shareImage, shareTitle, shareContent);
    }

    /**
     * 腾讯QQ分享执行
     */
    private void shareToQQ(String shareUrl, String shareImage, String shareTitle, String shareContent) {
        Platform platform = ShareSDK.getPlatform(QQ.NAME);
        Platform.ShareParams params = new Platform.ShareParams();
        // The QQ, QZone and Sina Weibo calls set no share type here and rely on the platform's
        // handling of the fields doShare fills in.
        doShare(platform, params, shareUrl, shareImage, shareTitle, shareContent);
    }

    /**
     * QQ空间分享执行
     */
    private void shareToQZone(String shareUrl, String shareImage, String shareTitle, String shareContent) {
        Platform platform = ShareSDK.getPlatform(QZone.NAME);
        Platform.ShareParams params = new Platform.ShareParams();
        doShare(platform, params, shareUrl, shareImage, shareTitle, shareContent);
    }

    /**
     * 新浪微博分享执行
     */
    private void shareToSinaWeibo(String shareUrl, String shareImage, String shareTitle, String shareContent) {
        Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
        Platform.ShareParams params = new Platform.ShareParams();
        doShare(platform, params, shareUrl, shareImage, shareTitle, shareContent);
    }
}
