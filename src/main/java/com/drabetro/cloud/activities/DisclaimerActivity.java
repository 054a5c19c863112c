/*
 * Shows the disclaimer page in a WebView under a themed title bar whose back button closes the
 * screen.
 */
package com.drabetro.cloud.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.cmstopcloud.librarys.utils.BgTool;
import com.wondertek.cj_yun.R;

/**
 * 免责声明的Activity
 */
public class DisclaimerActivity extends BaseActivity {

	private RelativeLayout titleLayout;
	
	private TextView backButton;
	
	private TextView titleText;

	private WebView webView;
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tx_indicatorright:
			finishActi(this, 1);
			break;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.aty_disclaimer;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		
	}

	@Override
	protected void initView() {
		titleLayout = (RelativeLayout) findView(R.id.title_layout);
		titleLayout.setBackgroundColor(ActivityUtils.getThemeColor(this));
		
		backButton = (TextView) findView(R.id.tx_indicatorright);
		backButton.setOnClickListener(this);
		BgTool.setTextBgIcon(this, backButton,R.string.txicon_top_back_48);
		
		titleText = (TextView) findView(R.id.tx_indicatorcentra);
		titleText.setText(R.string.disclaimer);
		
		webView = (WebView) findView(R.id.disclaimer_webview);
	}

	@Override
	protected void afterViewInit() {
		webView.setInitialScale(110); // 适应屏幕显示 
		// Clearing the cache, disk files included, makes each visit fetch the page fresh.
		webView.clearCache(true);
        
		ActivityUtils.setWebViewSetting(webView);
		webView.setWebViewClient(new WebViewClient() {
			
			// Loads followed links in this same WebView instead of handing them to another app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// If the shared WebView settings left automatic image loading off, it is switched
				// on once a page has finished loading.
				if (!webView.getSettings().getLoadsImagesAutomatically()) {
					webView.getSettings().setLoadsImagesAutomatically(true);
				}
			}
		});
		// The address comes from the disclaimer.url system property, with a built-in fallback when
		// that property is not set.
		webView.loadUrl(System.getProperty("disclaimer.url", "http://www.baidu.com"));
	}
}
