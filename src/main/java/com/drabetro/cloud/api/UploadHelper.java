/*
 * Sends multipart POST requests through the xUtils HTTP client to replace a member's thumbnail or
 * to upload a file, and turns the JSON reply into a ThumbEntity or a FileEntity. Both methods
 * follow one order: add the fixed common query parameters, add the call-specific ones, copy all
 * query parameters into a map, sign that map together with the current time, then append sign and
 * time and attach the file as a body part. Progress, success and failure of the request are
 * relayed to the caller's callback, and each such call is skipped when the callback is null.
 */
package com.drabetro.cloud.api;

import android.content.Context;

import com.drabetro.cloud.entities.FileEntity;
import com.drabetro.cloud.entities.ThumbEntity;
import com.drabetro.ctmediacloud.base.BaseResultEntity;
import com.drabetro.ctmediacloud.util.DeviceUtils;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.drabetro.ctmediacloud.CmsApiClient;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.HashMap;

/**
 * 上传文件、缩略图
 */
public class UploadHelper {
    /**
     * Receives the outcome of updateThumb: onSuccess with the parsed thumbnail, onProgress during
     * the transfer together with the local path that was passed in, or onFailure, which carries no
     * detail, for every kind of failure.
     */
    public interface ThumbCallback {
        void onSuccess(ThumbEntity body);

        void onProgress(long total, long current, boolean isDownloading,String localPath);

        void onFailure();
    }

    /**
     * fid is signed and sent as the memberid body field, but it is never added as a query
     * parameter. The method returns at once, and results arrive only through callBack.
     */
    public static void updateThumb(Context context, String fid, String path, final ThumbCallback callBack) {
        String url = CmsApiClient.url("member");
        RequestParams entity = new RequestParams(url);
        addCommonParams(context, entity);
        entity.addQueryStringParameter("modules", "editthumb:1");
        long currTime = System.currentTimeMillis();
        HashMap<String, String> paramsMap = new HashMap<>();
        // Takes the query parameters before sign and time are added, so those two are not part of
        // the signed content; the "" + conversion turns a null value into the text "null".
        for (KeyValue keyValue :
                entity.getQueryStringParams()) {
            paramsMap.put(keyValue.key, "" + keyValue.value);
        }
        // memberid goes into the map only, so the signature covers it even though it travels in
        // the body.
        paramsMap.put("memberid", fid);
        // The same currTime string is passed to createSign and then sent as time, so the server
        // gets the timestamp that was signed.
        String sign = SignHelper.createSign(paramsMap, "" + currTime);
        entity.addQueryStringParameter("sign", sign);
        entity.addQueryStringParameter("time", "" + currTime);
        entity.addBodyParameter("thumb", new File(path));
        entity.setMultipart(true);
        entity.addBodyParameter("memberid", fid);
        x.http().post(entity, new Callback.ProgressCallback<String>() {

            @Override
            public void onSuccess(String result) {
                parseResult(result);
            }

            /**
             * 网络请求之前回调
             */
            @Override
            public void onStarted() {

            }

            @Override
            public void onFinished() {

            }

            /**
             * 网络请求成功调用
             * 对返回数据进行操作的
             */
            public void parseResult(String result) {
                // Success needs state to be true and both data and editthumb to be non-null;
                // editthumb is then parsed again as a ThumbEntity. Any other reply, and any
                // exception during parsing, falls through to onFailure.
                try {
                    BaseResultEntity cloudResult = FastJsonTools.createJsonBean(result, BaseResultEntity.class);
                    if (cloudResult.isState() && cloudResult.getData() != null && cloudResult.getData().getEditthumb() != null) {
                        ThumbEntity entity = FastJsonTools.createJsonBean(cloudResult.getData().getEditthumb(), ThumbEntity.class);
                        if (callBack != null) {
                            callBack.onSuccess(entity);
                        }
                        // Returning here keeps the trailing onFailure from firing after a success.
                        return;

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callBack != null) {
                    callBack.onFailure();
                }
            }

            /**
             * 网络请求错误调用
             */
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors and cancellation reach the caller as the same onFailure with no
                // arguments, so it cannot tell them apart or see the Throwable.
                if (callBack != null) {
                    callBack.onFailure();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (callBack != null) {
                    callBack.onFailure();
                }
            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // isDownloading is inverted before forwarding: while this upload is being sent
                // xUtils passes false, so the callback gets true. path tells a caller running
                // several uploads which file the numbers belong to.
                if (callBack != null) {
                    callBack.onProgress(total, current, !isDownloading,path);
                }
            }
        });
    }

    /**
     * Fixed values plus the device id and local IP read at call time; both methods add them before
     * copying parameters into the map, so all of them are covered by the signature.
     */
    private static void addCommonParams(Context context, RequestParams entity) {
        entity.addQueryStringParameter("device_id", DeviceUtils.getDeviceId(context));
        entity.addQueryStringParameter("siteid", "10033");
        entity.addQueryStringParameter("clientid", "1");
        entity.addQueryStringParameter("ip", AppUtil.getLocalIP());
        entity.addQueryStringParameter("system_name", "1.0.1");
        entity.addQueryStringParameter("type", "android");
    }

    /**
     * Same contract as ThumbCallback except that success delivers a FileEntity through
     * onUploadSuccess.
     */
    public interface UploadCallback {
        void onUploadSuccess(FileEntity body);

        void onProgress(long total, long current, boolean isDownloading,String localPath);

        void onFailure();
    }

    /**
     * modules is appended to "common:", so 3 gives modules=common:3. When isBroke is true, appid
     * is added before the map is copied and is therefore signed too.
     */
    public static void uploadFile(Context context, String file_type, String file_identifier, String path, boolean isBroke,
                                  final UploadCallback callBack, int modules) {
        String url = CmsApiClient.url("upload");
        RequestParams entity = new RequestParams(url);
        addCommonParams(context, entity);
        entity.addQueryStringParameter("modules", "common:" + modules);
        if (isBroke) {
            entity.addQueryStringParameter("appid", "210");
        }
        entity.addQueryStringParameter("file_type", file_type);
        entity.addQueryStringParameter("file_identifier", file_identifier);
        // Copied after file_type and file_identifier are added, so both are inside the signature,
        // while sign and time are not.
        HashMap<String, String> paramsMap = new HashMap<>();
        for (KeyValue keyValue :
                entity.getQueryStringParams()) {
            paramsMap.put(keyValue.key, "" + keyValue.value);
        }

        long currTime = System.currentTimeMillis();
        String sign = SignHelper.createSign(paramsMap, "" + currTime);
        entity.addQueryStringParameter("sign", sign);
        entity.addQueryStringParameter("time", "" + currTime);

        entity.setMultipart(true);
        entity.addBodyParameter("file", new File(path));
        x.http().post(entity, new Callback.ProgressCallback<String>() {

            @Override
            public void onSuccess(String result) {
                parseResult(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (callBack != null) {
                    callBack.onFailure();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (callBack != null) {
                    callBack.onFailure();
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                if (callBack != null) {
                    // Inverts isDownloading the same way as the thumbnail upload and passes along
                    // the local path.
                    callBack.onProgress(total, current, !isDownloading,path);
                }
            }

            public void parseResult(String result) {
                try {
                    BaseResultEntity cloudResult = FastJsonTools.createJsonBean(result, BaseResultEntity.class);
                    // Same rules as the thumbnail reply, except the payload comes from data.common
                    // and is parsed as a FileEntity.
                    if (cloudResult.isState() && cloudResult.getData() != null && cloudResult.getData().getCommon() != null) {
                        FileEntity entity = FastJsonTools.createJsonBean(cloudResult.getData().getCommon(), FileEntity.class);
                        if (callBack != null) {
                            callBack.onUploadSuccess(entity);
                        }
                        return;

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callBack != null) {
                    callBack.onFailure();
                }
            }
        });
    }
}
