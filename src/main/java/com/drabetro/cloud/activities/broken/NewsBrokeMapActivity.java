package com.drabetro.cloud.activities.broken;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.wondertek.cj_yun.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Description:发布爆料,地图组件
 */
public class NewsBrokeMapActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    public void onClick(View v) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.aty_newsbrokemap;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {
        webView = (WebView) findView(R.id.newsbrokemap_webview);
        progressBar = (ProgressBar) findView(R.id.newsbrokemap_progress);
    }

    @Override
    protected void afterViewInit() {
        // Opens the page at 110 percent zoom after clearing cached files, so the map is fetched
        // afresh.
        webView.setInitialScale(110);
        webView.clearCache(true);
        ActivityUtils.setWebViewSetting(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The bare completion URL finishes the activity without setting a result.
                if (url.equals("drabetro://")) {
                    finishActi(NewsBrokeMapActivity.this, 1);
                } else if (url.startsWith("drabetro://?") && url.contains("lat") && url.contains("lng") && url.contains("address")) {
                    url = url.replace("drabetro://?", "");
                    // Parameters must arrive as lat, lng, address in that order. For example,
                    // lat=1.5&lng=2.5&address=A%20B gives the extras lat 1.5, lng 2.5 and address
                    // A B.
                    String[] params = url.split("&");
                    String lat = params[0].replace("lat=", "");
                    String lng = params[1].replace("lng=", "");
                    String address = params[2].replace("address=", "");
                    Intent intent = new Intent();
                    try {
                        // A decode failure skips that extra and the ones after it, but RESULT_OK
                        // is still returned.
                        intent.putExtra("address", URLDecoder.decode(address, "UTF-8"));
                        intent.putExtra("lat", URLDecoder.decode(lat, "UTF-8"));
                        intent.putExtra("lng", URLDecoder.decode(lng, "UTF-8"));
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    setResult(RESULT_OK, intent);
                    finishActi(NewsBrokeMapActivity.this, 1);
                } else if (!url.startsWith("drabetro://")) {
                    return false;
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Turns automatic image loading back on once a page finishes, in case the WebView
                // settings had it off.
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
                progressBar.setVisibility(View.GONE);
            }
        });
        // The map base URL can be replaced through the broke.map.url system property; the complete
        // parameter carries the scheme URL intercepted above.
        webView.loadUrl(System.getProperty("broke.map.url", "http://map.api.example/map/index/index") + "?title=" + getString(R.string.location) + "&complete=drabetro://");
    }

}
