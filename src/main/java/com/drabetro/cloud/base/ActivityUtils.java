package com.drabetro.cloud.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.drabetro.cloud.activities.PicGalleryActivity;
import com.drabetro.cloud.activities.broken.BrokeDetailActivity;
import com.drabetro.cloud.activities.DetailLiveActivity;
import com.drabetro.cloud.activities.DetailNewsActivity;
import com.drabetro.cloud.activities.DetailNewsAudioActivity;
import com.drabetro.cloud.activities.DetailPicItemActivity;
import com.drabetro.cloud.activities.LinkActivity;
import com.drabetro.cloud.activities.LoginActivity;
import com.drabetro.cloud.activities.consult.ConsultTwoDetailActivity;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.BrokeItem;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.entities.SlideNewItem;
import com.drabetro.cloud.entities.SplashStartEntity;
import com.drabetro.cloud.listener.LoginType;
import com.drabetro.cloud.utils.LogUtils;
import com.drabetro.ctmediacloud.CmsApiClient;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.sohu.cyan.android.sdk.api.CallBack;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.entity.AccountInfo;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers the screens share: the theme colour and status bar, the comment switches of the start
 * data, opening the sign-in, detail and image-picking screens, points for actions, permission and
 * update dialogs, speech input.
 */
public class ActivityUtils {
    private static final String TAG = "ActivityUtils";
    /** App id of a citizen tip; its detail is BrokeDetailActivity. */
    private static final int APP_ID_BROKE = 210;
    /** App id of a question to a department; its detail is ConsultTwoDetailActivity. */
    private static final int APP_ID_CONSULT = 10002;
    /** App id of a live room; its detail is DetailLiveActivity. */
    private static final int APP_ID_LIVE = 11;
    /** Index of the speech service's key among the start data's app keys. */
    private static final int APPKEY_INDEX_ASR = 99;

    /** Class name of the home screen that called {@link #initActivity}. */
    private static String homeActivityName;

    /** The theme colour of the start data, or the app's own when it names none. */
    public static int getThemeColor(Context context) {
        SplashStartEntity entity = AppData.getInstance().getSplashStartEntity(context);
        if (entity != null && entity.getDisplay() != null && !StringUtils.isEmpty(entity.getDisplay().getColor())) {
            try {
                return Color.parseColor(entity.getDisplay().getColor());
            } catch (IllegalArgumentException e) {
                LogUtils.error(TAG, "bad theme colour " + entity.getDisplay().getColor());
            }
        }
        return context.getResources().getColor(R.color.theme_color_default);
    }

    /** The theme colour as red, green and blue, 0 to 255 each. */
    public static Integer[] getThemeRGB(Context context) {
        int color = getThemeColor(context);
        return new Integer[]{Color.red(color), Color.green(color), Color.blue(color)};
    }

    /** Paints an image view's picture, or another view's background, in color. */
    public static void setViewPictureColor(Context context, View view, int color) {
        Drawable drawable = view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground();
        if (drawable != null) {
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            view.invalidate();
        }
    }

    /** Marks activity as the home screen, the one {@link #isHomeActivity} recognises. */
    public static void initActivity(Activity activity) {
        homeActivityName = activity.getClass().getName();
    }

    /** True when activity is the home screen. */
    public static boolean isHomeActivity(Activity activity) {
        return activity != null && activity.getClass().getName().equals(homeActivityName);
    }

    /**
     * Colours the status bar: translucent on KitKat (the screen draws a bar of the theme colour
     * under it), the theme colour from Lollipop on.
     */
    public static void setStatusBarStyle(Activity activity, boolean translucent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(getThemeColor(activity));
        } else if (translucent && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Offers the newest release when the start data names one above the installed version; the
     * update button opens its download address.
     */
    public static void createUpdateDialog(final Activity activity) {
        SplashStartEntity entity = AppData.getInstance().getSplashStartEntity(activity);
        if (entity == null || entity.getConfig() == null || entity.getConfig().getVersion() == null) {
            return;
        }
        final SplashStartEntity.Config.Version version = entity.getConfig().getVersion();
        try {
            int installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            if (version.getCode() <= installed || StringUtils.isEmpty(version.getUrl())) {
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        Dialog dialog = DialogUtils.getInstance(activity).createAlertDialog(activity.getString(R.string.update_dialog_title),
                version.getDesc(), activity.getString(R.string.update_dialog_update),
                activity.getString(R.string.update_dialog_later), new DialogUtils.OnAlertDialogListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog, View v) {
                        dialog.dismiss();
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.getUrl())));
                    }

                    @Override
                    public void onNegativeClick(Dialog dialog, View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Explains a permission the user refused for good; the confirm button goes to listener, the
     * other button closes the dialog and then tells listener.
     */
    public static void showPermDialog(Context context, int messageId, final DialogUtils.OnAlertDialogListener listener) {
        Dialog dialog = DialogUtils.getInstance(context).createAlertDialog(null, context.getString(messageId), null, null,
                new DialogUtils.OnAlertDialogListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog, View v) {
                        listener.onPositiveClick(dialog, v);
                    }

                    @Override
                    public void onNegativeClick(Dialog dialog, View v) {
                        dialog.dismiss();
                        listener.onNegativeClick(dialog, v);
                    }
                });
        dialog.show();
    }

    /** Web settings of the app's pages: scripts and storage on, pages fitted to the screen. */
    public static void setWebViewSetting(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    /** Opens the sign-in screen; type tells the screen that asked, so it can resume afterwards. */
    public static void startLoginActivity(Context context, LoginType type) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("LoginType", type);
        start(context, intent, true);
    }

    /** Opens the detail of the item at index of list; the detail screen gets the whole list. */
    public static void startNewsDetailActivity(Context context, int index, List<NewItem> list) {
        NewsItemEntity entity = new NewsItemEntity();
        entity.setPosition(index);
        entity.setLists(list);
        Bundle bundle = new Bundle();
        bundle.putSerializable("entity", entity);
        NewItem item = list.get(index);
        startNewsDetailActivity(context, item.getAppid(), new Intent(), bundle, item, true);
    }

    /**
     * Opens the detail screen of an item by its app id, with extras (the list under "entity") and
     * the app id under "modeID"; withAnimation slides the screen in. Articles (1, 4), galleries (2),
     * links (3), audio items (5), live rooms (11), tips (210) and questions to departments (10002)
     * have their screens; other app ids have none yet and open nothing.
     */
    public static void startNewsDetailActivity(Context context, int appId, Intent intent, Bundle extras,
                                               NewItem item, boolean withAnimation) {
        extras.putInt("modeID", appId);
        intent.putExtras(extras);
        switch (appId) {
            case 1:
            case 4:
                intent.setClass(context, DetailNewsActivity.class);
                break;
            case 2:
                intent.setClass(context, DetailPicItemActivity.class);
                break;
            case 3:
                intent.setClass(context, LinkActivity.class);
                intent.putExtra("url", item.getUrl());
                intent.putExtra("title", item.getTitle());
                break;
            case 5:
                intent.setClass(context, DetailNewsAudioActivity.class);
                break;
            case APP_ID_BROKE:
                BrokeItem brokeItem = new BrokeItem();
                brokeItem.setReportid(item.getContentid());
                brokeItem.setTitle(item.getTitle());
                intent.setClass(context, BrokeDetailActivity.class);
                intent.putExtra("entity", brokeItem);
                break;
            case APP_ID_CONSULT:
                intent.setClass(context, ConsultTwoDetailActivity.class);
                intent.putExtra("contentId", item.getContentid());
                break;
            case APP_ID_LIVE:
                intent.setClass(context, DetailLiveActivity.class);
                break;
            default:
                LogUtils.info(TAG, "no detail screen for app id " + appId);
                return;
        }
        start(context, intent, withAnimation);
    }

    /** Opens the image picker with the images chosen so far; it answers requestCode. */
    public static void startSelectImageActivity(Activity activity, ArrayList<String> selected, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, PicGalleryActivity.class);
        intent.putExtra("max", 9);
        intent.putStringArrayListExtra("selectPhotos", selected);
        activity.startActivityForResult(intent, requestCode);
        AnimationUtil.setAcitiityAnimation(activity, 0);
    }

    private static void start(Context context, Intent intent, boolean withAnimation) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (withAnimation && context instanceof Activity) {
            AnimationUtil.setAcitiityAnimation((Activity) context, 0);
        }
    }

    /** A slide as the news row it opens. */
    public static NewItem slideNewItemToNewItem(SlideNewItem slide) {
        NewItem item = new NewItem();
        item.setContentid(slide.getContentid());
        item.setTitle(slide.getTitle());
        item.setUrl(slide.getUrl());
        item.setThumb(slide.getThumb());
        item.setAppid(slide.getAppid());
        item.setType(slide.getType());
        item.setMenuID(slide.getMenuID());
        item.setSiteid(slide.getSiteid());
        return item;
    }

    /** An important-news row as the news row it opens: the fields of the same names are copied. */
    public static NewItem importantNewsToNewItem(Object importantItem) {
        return FastJsonTools.createJsonBean(FastJsonTools.createJsonString(importantItem), NewItem.class);
    }

    /**
     * Awards the signed-in member the points of an action ("SYS_LOGIN", "SYS_READ", "SYS_LIKE",
     * "SYS_COLLECT", "SYS_SHARE"). Nothing is shown; without a member nothing is sent.
     */
    public static void getIntegarl(Context context, final String type) {
        String memberId = AccountUtils.getMemberId(context);
        if (StringUtils.isEmpty(memberId)) {
            return;
        }
        CmsApiClient.post("member/integral", CmsApiClient.params("memberid", memberId, "type", type), String.class,
                new CmsApiClient.Result<String>() {
                    @Override
                    public void onSuccess(String data) {
                    }

                    @Override
                    public void onFailure(String message) {
                        LogUtils.info(TAG, "points for " + type + " not given: " + message);
                    }
                });
    }

    private static SplashStartEntity.Config.Global.Comment comment(Context context) {
        SplashStartEntity entity = AppData.getInstance().getSplashStartEntity(context);
        if (entity == null || entity.getConfig() == null || entity.getConfig().getGlobal() == null) {
            return null;
        }
        return entity.getConfig().getGlobal().getComment();
    }

    /** True when the start data opens comments at all. */
    public static boolean isCanComment(Context context) {
        SplashStartEntity.Config.Global.Comment comment = comment(context);
        return comment != null && comment.isEnable();
    }

    /** True when comments go through the Changyan service. */
    public static boolean isOpenChangYan(Context context) {
        SplashStartEntity.Config.Global.Comment comment = comment(context);
        return comment != null && "changyan".equals(comment.getType());
    }

    /** True when comments go through the app's own server. */
    public static boolean isOpenSysComment(Context context) {
        SplashStartEntity.Config.Global.Comment comment = comment(context);
        return comment != null && "sys".equals(comment.getType());
    }

    /** True when posting a comment on the app's own server needs a signed-in member. */
    public static boolean isLoginToSysComment(Context context) {
        SplashStartEntity.Config.Global.Comment comment = comment(context);
        return comment != null && comment.isLogin();
    }

    /**
     * Signs the signed-in member in to the Changyan comment service (its user id is the member
     * id); with nobody signed in, opens the sign-in screen and callBack hears an error.
     */
    public static void loginCyanSDK(Context context, CallBack callBack) {
        AccountEntity account = AccountUtils.getAccountEntity(context);
        if (account == null || StringUtils.isEmpty(account.getMemberid())) {
            startLoginActivity(context, LoginType.REPLYCOMMENT);
            if (callBack != null) {
                callBack.error(new CyanException(context.getString(R.string.comment_login_first)));
            }
            return;
        }
        AccountInfo info = new AccountInfo();
        info.isv_refer_id = account.getMemberid();
        info.nickname = account.getNickname();
        info.img_url = account.getThumb();
        CyanSdk.getInstance(context).setAccountInfo(info, callBack);
    }

    /**
     * The app id comments of a content are kept under on the app's server; the detail screens'
     * own ids (such as -4 for a question, -6 for a TV channel) are kept under themselves, as they
     * are posted.
     */
    public static int getModuleAppId(int appId) {
        return appId;
    }

    /** The label of a tip's handling state. */
    public static String getBrokeTagString(Context context, String status) {
        int resId;
        if ("1".equals(status)) {
            resId = R.string.broke_tag_refused;
        } else if ("2".equals(status)) {
            resId = R.string.broke_tag_waiting;
        } else if ("3".equals(status)) {
            resId = R.string.broke_tag_handling;
        } else if ("4".equals(status)) {
            resId = R.string.broke_tag_handled;
        } else {
            resId = R.string.broke_tag_checking;
        }
        return context.getString(resId);
    }

    /** The stamp of a question's state: -1 in review, 0 passed on, 1 accepted, 2 sent back, 3 answered. */
    public static int getConsultTwoTagIcon(String status) {
        if ("0".equals(status)) {
            return R.drawable.consult_tag_passed_on;
        } else if ("1".equals(status)) {
            return R.drawable.consult_tag_accepted;
        } else if ("2".equals(status)) {
            return R.drawable.consult_tag_sent_back;
        } else if ("3".equals(status)) {
            return R.drawable.consult_tag_answered;
        }
        return R.drawable.consult_tag_in_review;
    }

    /**
     * A speech recogniser for dictation, registered with the speech service under the app key of
     * the start data; null when the service could not be registered.
     */
    public static SpeechRecognizer initAsr(Context context) {
        SplashStartEntity entity = AppData.getInstance().getSplashStartEntity(context);
        if (entity != null && entity.getConfig() != null && entity.getConfig().getAppkey() != null) {
            for (SplashStartEntity.Config.Appkey appkey : entity.getConfig().getAppkey()) {
                if (appkey.getIndex() == APPKEY_INDEX_ASR && !StringUtils.isEmpty(appkey.getAppid())) {
                    SpeechUtility.createUtility(context, "appid=" + appkey.getAppid());
                }
            }
        }
        SpeechRecognizer recognizer = SpeechRecognizer.createRecognizer(context, new InitListener() {
            @Override
            public void onInit(int code) {
                if (code != 0) {
                    LogUtils.error(TAG, "speech recogniser failed to start: " + code);
                }
            }
        });
        if (recognizer == null) {
            LogUtils.error(TAG, "speech service not registered, no recogniser");
            return null;
        }
        recognizer.setParameter("domain", "iat");
        recognizer.setParameter("language", "zh_cn");
        recognizer.setParameter("accent", "mandarin");
        recognizer.setParameter("result_type", "json");
        return recognizer;
    }

    /**
     * The words of a dictation result: the first candidate of each word of
     * {"ws":[{"cw":[{"w":"…"}]}]}, joined.
     */
    public static String parseGrammarResult(Context context, String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONObject result = JSON.parseObject(json);
            JSONArray words = result == null ? null : result.getJSONArray("ws");
            for (int i = 0; words != null && i < words.size(); i++) {
                JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
                if (candidates != null && !candidates.isEmpty()) {
                    text.append(candidates.getJSONObject(0).getString("w"));
                }
            }
        } catch (RuntimeException e) {
            LogUtils.error(TAG, "bad dictation result " + json);
        }
        return text.toString();
    }
}
