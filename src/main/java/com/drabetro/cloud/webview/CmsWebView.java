package com.drabetro.cloud.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The app's web view. Pages run with JavaScript and DOM storage on, so that they can call the app
 * through cloudjs:// links and get their answers through mediaCloudCallback. It knows whether it
 * shows a web page loaded from an address or HTML content that the app handed it, and it hands a
 * file that the user picked for a page's file input back to that page.
 */
public class CmsWebView extends WebView {

    /**
     * Request code of the file picker that CmsWebChromeClient opens for a page.
     */
    public static final int FILE_CHOOSER_REQUEST = 123;

    private boolean showingWebPage;
    private String contentUrl;
    private ValueCallback<Uri[]> fileCallback;

    public CmsWebView(Context context) {
        super(context);
        init();
    }

    public CmsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CmsWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
    }

    @Override
    public void loadUrl(String url) {
        if (url != null && !url.startsWith("javascript:")) {
            showingWebPage = true;
        }
        super.loadUrl(url);
    }

    /**
     * Shows HTML content that the app holds. Until the user follows a link out of it, the view
     * shows no web page.
     */
    public void loadHtmlContent(String baseUrl, String data, String mimeType, String encoding,
                                String historyUrl) {
        showingWebPage = false;
        contentUrl = baseUrl;
        loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    /**
     * Runs a script in the page, with or without the "javascript:" prefix. Unlike loadUrl it
     * leaves the page and its history alone.
     */
    public void loadJavascript(String script) {
        if (script.startsWith("javascript:")) {
            script = script.substring("javascript:".length());
        }
        evaluateJavascript(script, null);
    }

    /**
     * True while the view shows a page loaded from an address, false while it shows HTML content
     * handed to it by the app.
     */
    public boolean isShowingWebPage() {
        return showingWebPage;
    }

    /**
     * Told by the web view client when a page starts: a web address other than that of the
     * content is a web page.
     */
    void onPageStarted(String url) {
        showingWebPage = url != null && (url.startsWith("http://") || url.startsWith("https://"))
                && !url.equals(contentUrl);
    }

    /**
     * Opens the file picker for a page's file input; the picked files reach the page through
     * handleActivityResult.
     */
    boolean showFileChooser(Activity activity, ValueCallback<Uri[]> callback,
                            WebChromeClient.FileChooserParams params) {
        if (fileCallback != null) {
            fileCallback.onReceiveValue(null);
        }
        fileCallback = callback;
        Intent intent = params != null ? params.createIntent()
                : new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
        activity.startActivityForResult(intent, FILE_CHOOSER_REQUEST);
        return true;
    }

    /**
     * Hands the result of the file picker to the page that asked for it.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_CHOOSER_REQUEST && fileCallback != null) {
            fileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            fileCallback = null;
        }
    }

    /**
     * Stops what the page does: its loading, its sound and video (a blank page replaces it) and a
     * file request still open.
     */
    public void release() {
        stopLoading();
        super.loadUrl("about:blank");
        if (fileCallback != null) {
            fileCallback.onReceiveValue(null);
            fileCallback = null;
        }
    }

    /**
     * Takes the view out of its parent and frees it; it can't be used afterwards.
     */
    public void destroyWebView() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        removeAllViews();
        destroy();
    }
}
