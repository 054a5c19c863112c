/*
 * Stand-in for the Changyan comment SDK: keeps its comments on the app's own server (the stand-in
 * CMS server's "cyan/" paths, under the base address setting cms.api.base that the app's client
 * reads), so what is written through it is read back, by it and by the app's own comment requests.
 */
package com.sohu.cyan.android.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drabetro.ctmediacloud.CmsApiClient;
import com.sohu.cyan.android.sdk.entity.AccountInfo;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;
import com.sohu.cyan.android.sdk.http.response.TopicCommentsResp;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;
import com.sohu.cyan.android.sdk.http.response.UserCommentResp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The comment service: signs the app's user in, loads a topic and its pages, submits comments and
 * lists the user's own. Requests run off the main thread; each listener hears on the main thread.
 */
public class CyanSdk {
    private static CyanSdk instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "cyan-sdk");
        thread.setDaemon(true);
        return thread;
    });
    private volatile AccountInfo accountInfo;
    private volatile String accessToken;

    private CyanSdk() {
    }

    public static synchronized CyanSdk getInstance(Context context) {
        if (instance == null) {
            instance = new CyanSdk();
        }
        return instance;
    }

    /** The token of the signed-in user, or null. */
    public String getAccessToken() {
        return accessToken;
    }

    /** The signed-in user, or null. */
    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    /** Signs the app's user in to the comment service; callBack hears the outcome. */
    public void setAccountInfo(final AccountInfo info, final CallBack callBack) {
        request("cyan/login", JSONObject.class, new CyanRequestListener<JSONObject>() {
            @Override
            public void onRequestSucceeded(JSONObject user) {
                accountInfo = info;
                accessToken = user.getString("access_token");
                if (callBack != null) {
                    callBack.success();
                }
            }

            @Override
            public void onRequestFailed(CyanException e) {
                if (callBack != null) {
                    callBack.error(e);
                }
            }
        }, "isv_refer_id", info.isv_refer_id, "nickname", info.nickname, "img_url", info.img_url);
    }

    /** The first page of the topic of a content, made at its first load, with up to hotSize hot comments. */
    public void loadTopic(String topicSourceId, String topicUrl, String topicTitle, String topicCategoryId,
                          int pageSize, int hotSize, String orderBy, String style, int depth, int subSize,
                          CyanRequestListener<TopicLoadResp> listener) {
        request("cyan/topic/load", TopicLoadResp.class, listener, "topic_source_id", topicSourceId,
                "page_size", pageSize, "hot_size", hotSize);
    }

    /** One page (from 1) of a topic's comments, newest first. */
    public void getTopicComments(long topicId, int pageSize, int pageNo, String orderBy, String style, int depth,
                                 int subSize, CyanRequestListener<TopicCommentsResp> listener) {
        request("cyan/topic/comments", TopicCommentsResp.class, listener, "topic_id", topicId,
                "page_size", pageSize, "page", pageNo);
    }

    /** Submits a comment on a topic, or a reply when replyId is not 0; needs a signed-in user. */
    public void submitComment(long topicId, String content, long replyId, String attachment, int fromType,
                              float score, String metadata, CyanRequestListener<SubmitResp> listener)
            throws CyanException {
        request("cyan/comment/submit", SubmitResp.class, listener, "access_token", token(), "topic_id", topicId,
                "content", content, "reply_id", replyId);
    }

    /** One page (from 1) of the signed-in user's comments, newest first. */
    public void getUserComments(int pageNo, int pageSize, CyanRequestListener<UserCommentResp> listener)
            throws CyanException {
        request("cyan/user/comments", UserCommentResp.class, listener, "access_token", token(), "page", pageNo,
                "page_size", pageSize);
    }

    private String token() throws CyanException {
        String token = accessToken;
        if (token == null) {
            throw new CyanException("please sign in to comment");
        }
        return token;
    }

    /** Posts the form to the server and hands the answer's data, parsed, to the listener. */
    private <T> void request(final String path, final Class<T> type, final CyanRequestListener<T> listener,
                             final Object... keyValues) {
        executor.execute(() -> {
            T data;
            try {
                JSONObject envelope = JSON.parseObject(post(CmsApiClient.url(path), form(keyValues)));
                if (envelope == null || !envelope.getBooleanValue("state")) {
                    String message = envelope == null ? null : envelope.getString("message");
                    fail(listener, message == null ? "request failed" : message);
                    return;
                }
                data = JSON.parseObject(JSON.toJSONString(envelope.get("data")), type);
            } catch (IOException | RuntimeException e) {
                fail(listener, "network error: " + e.getMessage());
                return;
            }
            mainHandler.post(() -> {
                if (listener != null) {
                    listener.onRequestSucceeded(data);
                }
            });
        });
    }

    private void fail(final CyanRequestListener<?> listener, final String message) {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onRequestFailed(new CyanException(message));
            }
        });
    }

    private static String form(Object... keyValues) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                form.append(form.length() > 0 ? "&" : "").append(keyValues[i]).append('=')
                        .append(URLEncoder.encode(String.valueOf(keyValues[i + 1]), "UTF-8"));
            }
        }
        return form.toString();
    }

    private static String post(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while (in != null && (n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
