/*
 * Fetches one content item by the contentid intent extra and shows its HTML body in a web view.
 * The request is sent from initData, and its callbacks use the web view and progress bar found in
 * initView. The web view clients set in afterViewInit get the same progress bar. Back, whether
 * from the key or the title-bar button, first steps back through web history and closes the screen
 * only when no history is left.
 */
package com.drabetro.cloud.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.api.ApiCallbacks;
import com.drabetro.cloud.api.ConsultDataManager;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.TwoWeiEntity;
import com.drabetro.cloud.webview.CmsWebChromeClient;
import com.drabetro.cloud.webview.CmsWebView;
import com.drabetro.cloud.webview.CmsWebViewClient;
import com.cmstopcloud.librarys.utils.BgTool;
import com.wondertek.cj_yun.R;

/**
 * 微信
 */
public class WeChatActivity extends BaseActivity {

    private RelativeLayout titleLayout;//标题栏布局
    private TextView backView;//返回
    private TextView titleView;//标题
    private CmsWebView webView;//web控件
    private ProgressBar loadingProgress;//加载进度条

    /**
     * The launching intent, kept after initData reads the content id from it.
     */
    Intent intent;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true in both branches, so the back key is consumed and the default back handling
        // does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finishActi(this, 1);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tx_indicatorright:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finishActi(this, 1);
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.twowei_wechat_detail;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        intent = getIntent();
        // A missing extra gives id 0, which is still sent in the request.
        int contentid = intent.getIntExtra("contentid", 0);
        ConsultDataManager.getInstance().requestTwoWeiContent(this, contentid, new ApiCallbacks.TwoWeiCallback() {

            @Override
            public void onFailure(String errorSr) {
                loadingProgress.setVisibility(View.GONE);
                showToast(errorSr);
            }

            @Override
            public void onSuccess(TwoWeiEntity entity) {
                // The success callback dereferences entity without a null check. On failure
                // the progress bar is hidden and the error message is shown.
                webView.loadHtmlContent("liangwei", entity.getContent(), "text/html",
                        "UTF-8", "liangwei");
            }
        });
    }

    @Override
    protected void initView() {
        titleLayout = (RelativeLayout) findView(R.id.title_layout);
        titleLayout.setBackgroundColor(ActivityUtils.getThemeColor(this));
        backView = (TextView) findView(R.id.tx_indicatorright);
        backView.setOnClickListener(this);//返回
        titleView = (TextView) findView(R.id.tx_indicatorcentra);
        titleView.setText(getResources().getString(R.string.wechat_title));
        BgTool.setTextBgIcon(this, backView, R.string.txicon_top_back_48);
        webView = (CmsWebView) findView(R.id.twowei_webview);
        loadingProgress = (ProgressBar) findView(R.id.wechat_loading_progress);
    }

    @Override
    protected void afterViewInit() {
        // Both clients get loadingProgress, so the page load can drive the same progress bar that
        // the content callback hides on failure.
        webView.setWebViewClient(new CmsWebViewClient(WeChatActivity.this, null, loadingProgress));
        webView.setWebChromeClient(new CmsWebChromeClient(WeChatActivity.this, null, loadingProgress, webView));
    }

    @Override
    protected void onDestroy() {
        // The web view is released and destroyed first; only after that does the base class finish
        // destroying the activity.
        webView.release();
        webView.destroyWebView();
        super.onDestroy();
    }
}
