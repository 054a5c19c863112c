package com.drabetro.cloud.webview;

/**
 * Set on a CmsWebViewClient to change how its page's links and finished loads are handled. What
 * an override leaves to super is done as the client does it by itself.
 */
public class WebViewClientListener {

    private CmsWebViewClient client;

    void setClient(CmsWebViewClient client) {
        this.client = client;
    }

    /**
     * @return true when the link was handled and the view must not load it
     */
    public boolean shouldOverrideUrlLoading(CmsWebView webView, String url) {
        return client.overrideUrlLoading(webView, url);
    }

    public void onPageFinished(CmsWebView webView, String url) {
        client.pageFinished(webView, url);
    }
}
