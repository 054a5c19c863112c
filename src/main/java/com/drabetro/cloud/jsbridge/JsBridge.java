package com.drabetro.cloud.jsbridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.drabetro.cloud.activities.VideoUploadActivity;
import com.drabetro.cloud.base.AppData;
import com.drabetro.cloud.base.TemplateManager;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.SplashStartEntity;
import com.drabetro.cloud.webview.CmsWebView;
import com.drabetro.cloud.webview.CmsWebViewClient;
import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.drabetro.cloud.utils.LogUtils;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.wondertek.cj_yun.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理JSSDK的交互逻辑
 */
@SuppressLint("HandlerLeak")
public class JsBridge implements CmsWebViewClient.UrlHandler {
    /**
     * Static, so each new JsBridge replaces the handler seen through this field, while each
     * sub-handler keeps the instance it was constructed with.
     */
    public static Handler callbackHandler;
    /**
     * Scroll distance set through setDistance and passed on to photo previews.
     */
    private int distance;
    private AccountJsHandler accountHandler;//处理用户交互
    private LinkOpenJsHandler linkHandler;//处理打开外链事件
    private ShareHelper shareHandler;//处理分享逻辑
    private LocationJsHandler locationHandler;//处理定位交互
    private DeviceJsHandler deviceHandler;//处理获取设备交互
    private NetworkInfoHandler networkHandler;//处理网络状态交互
    private QrScanHandler qrcodeHandler;//处理扫描二维码交互
    private PhotoSelectHandler photoHandler;//处理选择图片拍照或者照片交互
    private AudioJsHandler audioHandler;//处理音频录制交互
    private VideoUploadBridge videoHandler;//处理视频上传交互
    private ShakeHandler shakeHandler;//处理摇一摇交互
    private UploadStatusQuery transStatusHandler;//查询上传视频状态交互
    private NavigationHandler pushHandler;
    private CmsWebView webView;
    private ProgressBar progressBar;
    /**
     * Tracks whether progressBar is currently attached to the web view, so hideProgress removes it
     * only once.
     */
    private boolean progressVisible;
    /**
     * When false, userGetInfo, userLogin, locationGetInfo, deviceGetInfo, userGetEncryptInfo and
     * reLogin are still reported as handled but send no reply.
     */
    private boolean siteMode;
    /**
     * Optional item whose root menu id is copied onto articles opened through openContentView.
     */
    private NewItem newItem;

    public JsBridge(Activity activity, CmsWebView webView, String url) {
        init(activity, webView);
        // siteMode starts false and becomes true only if the page URL's host matches one of the
        // auth_domain entries in the splash config. A missing config at any level leaves it false.
        siteMode = false;
        SplashStartEntity startEntity = AppData.getInstance().getSplashStartEntity(activity);
        //判断网站配置的判断CMS地址
        if (startEntity != null && startEntity.getConfig() != null && startEntity.getConfig().getGlobal() !=
                null && startEntity.getConfig().getGlobal().getAuth_domain() != null) {
            for (SplashStartEntity.Config.Global.AuthDomain authDomain : startEntity.getConfig()
                    .getGlobal().getAuth_domain()) {
                if (authDomain.getUrl() != null && isAuthHost(url, authDomain.getUrl().toString
                        ())) {
                    siteMode = true;
                    break;
                }
            }
        }
    }

    public JsBridge(Activity activity, CmsWebView webView) {
        init(activity, webView);
        siteMode = true;
    }

    private static boolean isAuthHost(String url, String domain) {
        String host = Uri.parse(url).getHost();
        String domainHost = Uri.parse(domain).getHost();
        if (domainHost == null) {
            domainHost = domain.split("[/:]")[0];
        }
        if (host == null || StringUtils.isEmpty(domainHost)) {
            return false;
        }
        host = host.toLowerCase();
        domainHost = domainHost.toLowerCase();
        return host.equals(domainHost) || host.endsWith(domainHost.startsWith(".") ? domainHost : "." + domainHost);
    }

    public JsBridge(Activity activity, CmsWebView webView, boolean siteapi) {
        init(activity, webView);
        // siteapi sets siteMode directly; the two-argument constructor behaves the same way with
        // true.
        siteMode = siteapi;
    }

    public void setNewItem(NewItem newItem) {
        this.newItem = newItem;
    }

    private void init(final Activity activity, CmsWebView webView) {
        // The API version is read once here and captured for every upload the handler starts.
        final int indexCommon = TemplateManager.getApiVersion(activity);
        this.webView = webView;
        // The no-argument Handler binds to the Looper of the thread running init, so messages are
        // handled on that thread.
        callbackHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 200:
                        // Any 200 reply hides the upload progress bar, whichever action produced
                        // it.
                        hideProgress();
                        // The JSON is inserted unquoted as the function argument, so it reaches
                        // the page as an object literal.
                        webView.loadJavascript("javascript:mediaCloudCallback(" + (String) msg
                                .obj + ")");
                        LogUtils.info("JsBridge", (String) msg.obj);
                        break;
                    case 202://上传图片
                        showProgress();
                        ArrayList imageList = (ArrayList) msg.obj;
                        // The shared progressBar is handed to each upload sub-handler so it can
                        // report progress on it.
                        photoHandler.uploadPhotos(imageList, progressBar, indexCommon);
                        break;
                    case 203://上传音频
                        showProgress();
                        String path = (String) msg.obj;
                        // For audio, arg1 carries the recording duration and obj the file path.
                        audioHandler.uploadAudio(path, msg.arg1, progressBar, indexCommon);
                        break;
                    case 204://上传视频
                        showProgress();
                        VideoUploadActivity.VideoEntity videoEntity = (VideoUploadActivity.VideoEntity) msg.obj;
                        videoHandler.uploadVideo(videoEntity, progressBar, indexCommon);
                        break;
                }
            }
        };

        // The bar sits at the web view's top-left with full width and a small fixed height. Its
        // max of 100 matches the percentages the upload callbacks set.
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) activity.getResources().getDimension
                (R.dimen.DIMEN_5PX), 0, 0));
        progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable
                .webview_progressbar_bg));
        progressBar.setMax(100);

        accountHandler = new AccountJsHandler(activity, callbackHandler);
        linkHandler = new LinkOpenJsHandler(activity);
        shareHandler = new ShareHelper(activity);
        locationHandler = new LocationJsHandler(activity, callbackHandler);
        deviceHandler = new DeviceJsHandler(activity, callbackHandler);
        networkHandler = new NetworkInfoHandler(activity, callbackHandler);
        qrcodeHandler = new QrScanHandler(activity);
        photoHandler = new PhotoSelectHandler(activity, callbackHandler);
        audioHandler = new AudioJsHandler(activity, callbackHandler);
        videoHandler = new VideoUploadBridge(activity, callbackHandler);
        shakeHandler = new ShakeHandler(activity, callbackHandler);
        transStatusHandler = new UploadStatusQuery(activity, callbackHandler);
        pushHandler = new NavigationHandler(activity, callbackHandler);
    }

    private void showProgress() {
        if (webView != null) {
            // Resets to 0 before attaching so a new upload does not start at the last percentage.
            progressBar.setProgress(0);
            webView.addView(progressBar);
            progressVisible = true;
        }
    }

    private void hideProgress() {
        if (webView != null && progressVisible) {
            webView.removeView(progressBar);
            progressVisible = false;
        }
    }

    /**
     * 处理JSSDK URL的跳转逻辑
     */
    public boolean handleUrl(String url) {
        // The whole URL is percent-decoded first, so JSON arguments arrive unescaped; if decoding
        // fails, the raw URL is kept. Returns true when the URL is taken as a handled bridge call
        // and false otherwise.
        try {
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (!StringUtils.isEmpty(url) && url.startsWith("cloudjs://")) {
            url = url.replace("cloudjs://", "");
            if (!StringUtils.isEmpty(url)) {
                // Actions are matched by prefix in this order, so an action name that begins with
                // an earlier name would be taken by the earlier branch.
                if (url.startsWith("userGetInfo")) {//获取用户信息
                    if (siteMode) {
                        accountHandler.requestUserInfo();
                    }
                    return true;
                } else if (url.startsWith("userLogin")) {//用户登录
                    if (siteMode) {
                        accountHandler.requestLogin(false);
                    }
                    return true;
                } else if (url.startsWith("linkOpen")) {//打开链接
                    // Splitting on every equals sign would break JSON that itself contains one, so
                    // joinParams joins the later pieces back together. With no equals sign, the
                    // branch falls through and the method returns false.
                    String[] data = url.split("=");
                    if (data.length >= 2) {
                        return openLink(joinParams(data));
                    }
                } else if (url.startsWith("sharePanel")) {//打开分享面板
                    String[] data = url.split("=");
                    if (data.length >= 2) {
                        return openSharePanel(joinParams(data));
                    }
                } else if (url.startsWith("locationGetInfo")) {//获取定位
                    if (siteMode) {
                        locationHandler.sendLocationInfo();
                    }
                    return true;
                } else if (url.startsWith("locationMap")) {//地图导航
                    String[] data = url.split("=");
                    if (data.length >= 2) {
                        return openLocationMap(joinParams(data));
                    }
                } else if (url.startsWith("deviceGetInfo")) {//获取设备信息
                    if (siteMode) {
                        deviceHandler.sendDeviceInfo();
                    }
                    return true;
                } else if (url.startsWith("networkGetInfo")) {//获取网络信息
                    networkHandler.requestNetworkInfo();
                    return true;
                } else if (url.startsWith("qrcodeScan")) {//打开扫描页
                    qrcodeHandler.openScanner();
                    return true;
                } else if (url.startsWith("photoSelect")) {//选择照片
                    String[] data = url.split("=");
                    if (data.length >= 2) {
                        return selectPhotos(joinParams(data));
                    }
                } else if (url.startsWith("photoPreview")) {//预览照片
                    String[] data = url.split("=");
                    if (data.length >= 2) {
                        return previewPhotos(joinParams(data));
                    }
                } else if (url.startsWith("audioRecord")) {//录音
                    audioHandler.openAudioRecord();
                    return true;
                } else if (url.startsWith("videoSelect")) {//选择视频
                    videoHandler.pickVideo();
                    return true;
                } else if (url.startsWith("shakeEnable")) {//开启摇一摇
                    shakeHandler.toggleListening();
                    return true;
                } else if (url.startsWith("transStatusQuery")) {//查询视频转码状态
                    String[] data = url.split("=");
                    if (data.length >= 2) {
                        return queryTransStatus(joinParams(data));
                    }
                } else if (url.startsWith("pushLiveViewController")) {//直播类
                    // The push actions split on params= and need exactly two parts. A missing key
                    // or bad JSON is printed, but the URL is still reported as handled.
                    String[] data = url.split("params=");
                    if (data.length == 2) {
                        try {
                            JSONObject jsonObject = new JSONObject(data[1]);
                            pushHandler.openLiveDetail(jsonObject.getString("contentid"), jsonObject
                                    .getString("title"), jsonObject.getString("sharesiteid"));
                            return true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                } else if (url.startsWith("pushBrokeViewController")) {
                    String[] data = url.split("params=");
                    if (data.length == 2) {
                        try {
                            JSONObject jsonObject = new JSONObject(data[1]);
                            pushHandler.openServerApp210(jsonObject.getString("title"));
                            return true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                } else if (url.startsWith("pushPoliticsViewController")) {//政务
                    String[] data = url.split("params=");
                    if (data.length == 2) {
                        try {
                            JSONObject jsonObject = new JSONObject(data[1]);
                            pushHandler.openServerApp10002(jsonObject.getString("title"));
                            return true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                } else if (url.startsWith("push2WeiViewController")) {
                    String[] data = url.split("params=");
                    if (data.length == 2) {
                        try {
                            JSONObject jsonObject = new JSONObject(data[1]);
                            pushHandler.openServerApp10018(jsonObject.getString("title"));
                            return true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                } else if (url.startsWith("pushLinkViewController")) {//外链
                    String[] params = url.split("params=");
                    if (params.length == 2) {
                        try {
                            JSONObject jsonObject = new JSONObject(params[1]);
                            pushHandler.openLinkMenu(jsonObject.getString("title"), jsonObject.getString("url"));
                            return true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                } else if (url.startsWith("pushTvStreamController")) {//流媒体
                    String[] data = url.split("params=");
                    if (data.length == 2) {
                        try {
                            JSONObject jsonObject = new JSONObject(data[1]);
                            // sharesiteid is read as an int here, while the live action reads it
                            // as a string.
                            pushHandler.openStreamServer(jsonObject.getString("title"), jsonObject
                                    .getInt("sharesiteid"));
                            return true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                } else if (url.startsWith("pushPicDetailController")) {//图集
                    String[] data = url.split("params=");
                    if (data.length == 2) {
                        try {
                            JSONObject jsonObject = new JSONObject(data[1]);
                            pushHandler.openPicItemDetail(jsonObject.getString("siteid"), jsonObject
                                    .getString("contentid"));
                            return true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                } else if (url.startsWith("userGetEncryptInfo")) {//获取用户签名信息
                    if (siteMode) {
                        accountHandler.sendEncryptInfo("userGetEncryptInfo");
                    }
                    return true;
                } else if (url.startsWith("reLogin")) {//重新登录
                    if (siteMode) {
                        accountHandler.requestLogin(true);
                    }
                    return true;
                } else if (url.startsWith("openContentView")) {//打开稿件
                    String[] params = url.split("params=");
                    if (params.length == 2) {
                        try {
                            // Parsed into a NewItem by FastJsonTools. Unlike the push actions
                            // above, any parse or open failure is caught and falls through to
                            // return false.
                            NewItem item = FastJsonTools.createJsonBean(params[1], NewItem.class);
                            if (newItem != null) {
                                item.setRootMenuId(newItem.getRootMenuId());
                            }
                            pushHandler.openNewsDetail(item);
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }
        return false;
    }

    /**
     * JS调用函数中的参数中允许有=，这里需要将后面的拼接起来
     */
    private String joinParams(String[] data) {
        // Starts from the second piece and appends each later one with its equals sign restored;
        // for a=b=c the pieces are a, b and c, which gives b=c. Needs at least two pieces, and
        // every caller checks for that.
        String params = data[1];
        for (int i = 0; i < data.length; i++) {
            if (i > 1) {
                params = params + "=" + data[i];
            }
        }
        return params;
    }

    /**
     * 打开外网链接
     */
    private boolean openLink(String data) {
        // Expects JSON with a url string; a missing key throws JSONException, and the call then
        // returns false.
        if (!StringUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String url = jsonObject.getString("url");
                linkHandler.openUrl(url);
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 打开分享面板
     */
    private boolean openSharePanel(String data) {
        // Only type is required; title, content, image and url default to empty strings when
        // absent.
        if (!StringUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                int type = jsonObject.getInt("type");
                String title = "", content = "", imageUrl = "", url = "";
                if (jsonObject.has("title")) {
                    title = jsonObject.getString("title");
                }
                if (jsonObject.has("content")) {
                    content = jsonObject.getString("content");
                }
                if (jsonObject.has("image")) {
                    imageUrl = jsonObject.getString("image");
                }
                if (jsonObject.has("url")) {
                    url = jsonObject.getString("url");
                }
                shareHandler.share(type, url, imageUrl, title, content);
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 打开地图导航页
     */
    private boolean openLocationMap(String data) {
        // longitude, latitude and address are all required, and openMap receives latitude before
        // longitude.
        if (!StringUtils.isEmpty(data)) {
            try {
                JSONObject object = new JSONObject(data);
                double lng = object.getDouble("longitude");
                double lat = object.getDouble("latitude");
                String address = object.getString("address");
                locationHandler.openMap(lat, lng, address);
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 打开选择照片页
     */
    private boolean selectPhotos(String data) {
        // The required max value is passed unchanged to showImageSourceDialog.
        if (!StringUtils.isEmpty(data)) {
            try {
                JSONObject object = new JSONObject(data);
                int max = object.getInt("max");
                photoHandler.showImageSourceDialog(max);
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 预览照片内容
     */
    private boolean previewPhotos(String data) {
        // imgs and id are required, and id is passed as the position. left, top, width and height
        // default to 0 when absent, and the stored scroll distance is passed along.
        if (!StringUtils.isEmpty(data)) {
            try {
                JSONObject object = new JSONObject(data);
                JSONArray jsonArray = object.getJSONArray("imgs");
                ArrayList<String> imageUrls = new ArrayList<>();
                int position = object.getInt("id");
                int left = 0, top = 0, width = 0, height = 0;
                if (object.has("left")) {
                    left = object.getInt("left");
                }
                if (object.has("top")) {
                    top = object.getInt("top");
                }
                if (object.has("width")) {
                    width = object.getInt("width");
                }
                if (object.has("height")) {
                    height = object.getInt("height");
                }
                for (int index = 0; index < jsonArray.length(); index++) {
                    imageUrls.add(jsonArray.getString(index));
                }
                photoHandler.previewPhotos(imageUrls, position, left, top, width, height,
                        distance);
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 查询视频上传转码状态
     */
    private boolean queryTransStatus(String data) {
        // The required id field is the task id handed to queryUploadStatus.
        if (!StringUtils.isEmpty(data)) {
            try {
                JSONObject object = new JSONObject(data);
                String taskId = object.getString("id");
                transStatusHandler.queryUploadStatus(taskId);
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void setDistance(int scrollDistance) {
        // Only stored here; previewPhotos reads it later.
        distance = scrollDistance;
    }

}
