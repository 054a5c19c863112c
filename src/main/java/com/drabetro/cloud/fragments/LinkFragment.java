package com.drabetro.cloud.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.jsbridge.JsBridge;
import com.drabetro.cloud.webview.CmsWebChromeClient;
import com.drabetro.cloud.webview.CmsWebView;
import com.drabetro.cloud.webview.CmsWebViewClient;
import com.drabetro.cloud.webview.WebViewClientListener;
import com.cmstopcloud.librarys.utils.ShareSDKUtils;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.wondertek.cj_yun.R;

/**
 * A web page on a tab or inside a screen: loads the address of its argument "url", walks back
 * through the page's history on Back, shares the page shown, and tells the host's
 * LinkChangeListener (setChangeViewByLink) when the history changes, so that the host shows its
 * back buttons. The page's cloudjs:// calls go to its JsBridge, which answers the account, place
 * and device calls only to a page whose address lies in the start data's auth_domain.
 */
public class LinkFragment extends BaseFragment {

    private String url;
    private CmsWebView webView;
    private ProgressBar progressBar;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_link;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getArguments() != null) {
            url = getArguments().getString("url");
        }
    }

    @Override
    protected void initView(View view) {
        webView = findView(R.id.link_webview);
        progressBar = findView(R.id.link_progress);
        CmsWebViewClient webViewClient = new CmsWebViewClient(currentActivity,
                new JsBridge(currentActivity, webView, url == null ? "" : url), progressBar);
        webViewClient.setClientListener(new WebViewClientListener() {
            @Override
            public void onPageFinished(CmsWebView webView, String url) {
                super.onPageFinished(webView, url);
                notifyLinkChanged();
            }
        });
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new CmsWebChromeClient(currentActivity, progressBar, webView));
    }

    @Override
    protected void afterViewInit() {
        if (!StringUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * The view of the page; null until the fragment's view is made.
     */
    public CmsWebView getWebView() {
        return webView;
    }

    /**
     * Opens the share panel for the page shown: its address and title.
     */
    public void share() {
        if (webView == null) {
            return;
        }
        String pageUrl = StringUtils.isEmpty(webView.getUrl()) ? url : webView.getUrl();
        String title = webView.getTitle() == null ? "" : webView.getTitle();
        ShareSDKUtils.showShare(currentActivity, true, null, "", pageUrl, "", title);
    }

    private void notifyLinkChanged() {
        if (linkChangeListener != null) {
            linkChangeListener.onLinkViewChanged();
        }
    }

    @Override
    public boolean isNeedBack() {
        return webView != null && webView.canGoBack();
    }

    @Override
    public void goBack() {
        webView.goBack();
        notifyLinkChanged();
    }

    @Override
    public void onTabResumeFragment() {
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onTabPauseFragment() {
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onFragmentResume() {
        onTabResumeFragment();
    }

    @Override
    public void onFragmentPause() {
        onTabPauseFragment();
    }

    /**
     * The host goes away: the page stops its loading and its sound.
     */
    @Override
    public void reloadWebView() {
        if (webView != null) {
            webView.release();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroyWebView();
            webView = null;
        }
    }
}
