package com.drabetro.cloud.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import com.drabetro.cloud.webview.CmsWebView;

/**
 * Web view of an article body: shows the article's HTML fitted to the screen width, and lets the
 * screen offer itself to the article's scripts.
 */
public class ArticleWebView extends CmsWebView {

    public ArticleWebView(Context context) {
        super(context);
    }

    public ArticleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the article's HTML; a body without its own html page is put in one whose images fit
     * the screen width. baseUrl resolves the article's relative addresses and may be null.
     */
    public void loadContent(String baseUrl, String content) {
        String html = content == null ? "" : content;
        if (!html.contains("<html")) {
            html = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                    + "<style>img{max-width:100%;height:auto;}</style></head><body>" + html
                    + "</body></html>";
        }
        loadHtmlContent(baseUrl, html, "text/html", "UTF-8", null);
    }

    /**
     * Makes object's @JavascriptInterface methods callable from the article's scripts as name.
     */
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void addJsInterface(Object object, String name) {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(object, name);
    }
}
