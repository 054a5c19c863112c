package com.drabetro.ctmediacloud;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drabetro.ctmediacloud.base.BaseResultEntity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import cz.msebera.android.httpclient.Header;

/**
 * HTTP core of the CMS client, shared by CTMediaCloudRequest, ConsultDataManager and UploadHelper:
 * the base address, one android-async-http client, and the reading of the server's JSON envelope
 * {@code {"state":…,"message":…,"data":…}}. Answers are delivered on the main thread.
 */
public final class CmsApiClient {

    /** The code's own API host; the system property {@code cms.api.base} points it elsewhere. */
    public static final String DEFAULT_BASE_URL = "http://m.api.news.example/v2/";

    private static String baseUrl;
    private static AsyncHttpClient client;

    /** Receives the outcome of one request: exactly one of the two methods is called. */
    public interface Result<T> {
        void onSuccess(T data);

        void onFailure(String message);
    }

    private CmsApiClient() {
    }

    /** The base address, read from {@code cms.api.base} on first use; always ends with "/". */
    public static synchronized String getBaseUrl() {
        if (baseUrl == null) {
            String base = System.getProperty("cms.api.base", DEFAULT_BASE_URL);
            baseUrl = base.endsWith("/") ? base : base + "/";
        }
        return baseUrl;
    }

    /** An endpoint path relative to the base address; absolute http(s) addresses stay as they are. */
    public static String url(String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return getBaseUrl() + (path.startsWith("/") ? path.substring(1) : path);
    }

    private static synchronized AsyncHttpClient getClient() {
        if (client == null) {
            client = new AsyncHttpClient();
        }
        return client;
    }

    /** Query or form parameters from key/value pairs; null values are left out. */
    public static RequestParams params(Object... keyValues) {
        RequestParams params = new RequestParams();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                params.put(String.valueOf(keyValues[i]), String.valueOf(keyValues[i + 1]));
            }
        }
        return params;
    }

    public static <T> RequestHandle get(String path, RequestParams params, Type type, Result<T> result) {
        return getClient().get(url(path), params, new EnvelopeHandler<T>(type, result));
    }

    public static <T> RequestHandle post(String path, RequestParams params, Type type, Result<T> result) {
        return getClient().post(url(path), params, new EnvelopeHandler<T>(type, result));
    }

    /**
     * Reads an envelope. With state false the message is the failure. Otherwise the type decides
     * what is handed on: String gives the whole body, BaseResultEntity the whole envelope, any other
     * type the "data" node parsed into it (null when the node is absent).
     */
    @SuppressWarnings("unchecked")
    static <T> void deliver(String body, Type type, Result<T> result) {
        T data;
        try {
            JSONObject envelope = JSON.parseObject(body);
            if (envelope == null || !envelope.getBooleanValue("state")) {
                String message = envelope == null ? null : envelope.getString("message");
                result.onFailure(message == null || message.isEmpty() ? "request failed" : message);
                return;
            }
            if (type == String.class) {
                data = (T) body;
            } else if (type == BaseResultEntity.class) {
                data = (T) JSON.parseObject(body, BaseResultEntity.class);
            } else {
                // Parsed from text: fastjson builds inner (non-static) entity classes only that way.
                data = JSON.parseObject(JSON.toJSONString(envelope.get("data")), type);
            }
        } catch (RuntimeException e) {
            result.onFailure("bad response: " + e.getMessage());
            return;
        }
        result.onSuccess(data);
    }

    private static class EnvelopeHandler<T> extends AsyncHttpResponseHandler {
        private final Type type;
        private final Result<T> result;

        EnvelopeHandler(Type type, Result<T> result) {
            super(Looper.getMainLooper());
            this.type = type;
            this.result = result;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            deliver(responseBody == null ? "" : new String(responseBody, StandardCharsets.UTF_8), type, result);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            String message = error == null ? null : error.getMessage();
            try {
                // A server that turned the request down says why in its envelope.
                JSONObject envelope = JSON.parseObject(new String(responseBody, StandardCharsets.UTF_8));
                message = envelope.getString("message") != null ? envelope.getString("message") : message;
            } catch (RuntimeException e) {
                // no envelope: keep the transport's message
            }
            result.onFailure(message == null ? "network error " + statusCode : message);
        }
    }
}
