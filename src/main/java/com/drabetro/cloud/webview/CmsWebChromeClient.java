package com.drabetro.cloud.webview;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Chrome client of a CmsWebView: shows the loading progress on the progress bar and the page's
 * title on the title view (either may be null), and opens the file picker for a page's file input.
 * The host activity hands the picker's result on to CmsWebView.handleActivityResult.
 */
public class CmsWebChromeClient extends WebChromeClient {

    private Activity activity;
    private TextView titleView;
    private ProgressBar progressBar;
    private CmsWebView webView;

    public CmsWebChromeClient(Activity activity, TextView titleView, ProgressBar progressBar,
                              CmsWebView webView) {
        this.activity = activity;
        this.titleView = titleView;
        this.progressBar = progressBar;
        this.webView = webView;
    }

    public CmsWebChromeClient(Activity activity, ProgressBar progressBar, CmsWebView webView) {
        this(activity, null, progressBar, webView);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (progressBar != null) {
            progressBar.setProgress(newProgress);
            progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        return webView.showFileChooser(activity, filePathCallback, fileChooserParams);
    }
}
