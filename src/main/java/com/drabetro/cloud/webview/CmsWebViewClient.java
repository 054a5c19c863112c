package com.drabetro.cloud.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Web view client of a CmsWebView. A link the page follows goes first to its url handler (the
 * page's JsBridge, which takes the cloudjs:// calls); http and https pages load in the view, and a
 * link of another scheme (tel:, mailto:, …) goes to the app that handles it. The progress bar, if
 * any, shows while a page loads. A WebViewClientListener set on it can change how links and
 * finished pages are handled.
 */
public class CmsWebViewClient extends WebViewClient {

    /**
     * Takes the links that a page follows to call the app; JsBridge is one.
     */
    public interface UrlHandler {
        /**
         * @return true when the link was handled and the view must not load it
         */
        boolean handleUrl(String url);
    }

    private Context context;
    private UrlHandler urlHandler;
    private ProgressBar progressBar;
    private WebViewClientListener clientListener;

    public CmsWebViewClient(Context context, UrlHandler urlHandler, ProgressBar progressBar) {
        this.context = context;
        this.urlHandler = urlHandler;
        this.progressBar = progressBar;
    }

    public void setClientListener(WebViewClientListener clientListener) {
        this.clientListener = clientListener;
        if (clientListener != null) {
            clientListener.setClient(this);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (clientListener != null) {
            return clientListener.shouldOverrideUrlLoading((CmsWebView) view, url);
        }
        return overrideUrlLoading((CmsWebView) view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (view instanceof CmsWebView) {
            ((CmsWebView) view).onPageStarted(url);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (clientListener != null) {
            clientListener.onPageFinished((CmsWebView) view, url);
        } else {
            pageFinished((CmsWebView) view, url);
        }
    }

    /**
     * The client's own handling of a link, which WebViewClientListener falls back on.
     */
    boolean overrideUrlLoading(CmsWebView view, String url) {
        if (urlHandler != null && urlHandler.handleUrl(url)) {
            return true;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null || scheme.equals("http") || scheme.equals("https")
                || scheme.equals("file") || scheme.equals("about") || scheme.equals("data")) {
            return false;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        } catch (ActivityNotFoundException e) {
            return true;
        }
    }

    /**
     * The client's own handling of a finished page, which WebViewClientListener falls back on.
     */
    void pageFinished(CmsWebView view, String url) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
