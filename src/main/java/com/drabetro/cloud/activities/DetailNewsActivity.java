package com.drabetro.cloud.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.drabetro.cloud.api.ApiCallbacks;
import com.drabetro.cloud.api.ConsultDataManager;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.entities.EBVoiceReadActionEntity;
import com.drabetro.cloud.entities.NewsDetailEntity;
import com.drabetro.cloud.helper.ArticleLinkHelper;
import com.drabetro.cloud.jsbridge.JsBridge;
import com.drabetro.cloud.utils.SpeechPlayer;
import com.drabetro.cloud.views.ArticleWebView;
import com.drabetro.cloud.webview.CmsWebView;
import com.drabetro.cloud.webview.CmsWebViewClient;
import com.drabetro.cloud.webview.WebViewClientListener;
import com.drabetro.common.VoiceReadEvent;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.loopj.android.http.RequestHandle;
import com.wondertek.cj_yun.R;

import de.greenrobot.event.EventBus;

/**
 * An article (app ids 1 and 4): its page from the server in an ArticleWebView, with the bottom
 * bar in its "more" mode (back, previous, next, and the share panel with collect, like, comments,
 * copy link, text size and brightness). When the page has loaded it gets the saved text size and
 * the collected and liked marks (ArticleLinkHelper); its cmscloud*:// links share, like, collect
 * or open the comments, its cloudjs:// calls go to its JsBridge, and its web links open in
 * LinkActivity. The title bar reads the article
 * aloud (SpeechPlayer): a tap starts, pauses and goes on; EBVoiceReadActionEntity does the same
 * from elsewhere, and STOP ends the reading.
 */
public class DetailNewsActivity extends BaseDetailActivity {

    private TextView titleView;
    private TextView readView;
    private ArticleWebView webView;
    private NewsDetailEntity detail;
    private RequestHandle detailRequest;
    private SpeechPlayer speechPlayer;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_detail_news;
    }

    @Override
    protected void initView() {
        findView(R.id.detail_news_title_layout).setBackgroundColor(ActivityUtils.getThemeColor(this));
        titleView = findView(R.id.detail_news_title);
        readView = findView(R.id.detail_news_read);
        readView.setOnClickListener(this);
        webView = findView(R.id.detail_news_webview);
        initLoadingView(R.id.detail_news_loading);
        initBottomView(2);
        setWebClient();
    }

    @Override
    protected void afterViewInit() {
        EventBus.getDefault().register(this);
        if (newItem != null) {
            titleView.setText(newItem.getTitle());
        }
        loadDetail();
    }

    @Override
    protected void requestDetail() {
        cancleApiRequest(this, detailRequest);
        detailRequest = ConsultDataManager.getInstance().requestNewsDetail(this, newItem.getContentid(),
                newItem.getSiteid(), new ApiCallbacks.NewsDetailCallback() {
                    @Override
                    public void onSuccess(NewsDetailEntity data) {
                        showDetail(data);
                    }

                    @Override
                    public void onFailure(String message) {
                        loadingView.showLoadFailed();
                    }
                });
    }

    protected void showDetail(NewsDetailEntity data) {
        stopReading();
        detail = data;
        titleView.setText(data.getTitle());
        webView.loadContent(data.getShare_url(), data.getContent());
        bottomView.bindDetail(webView, data, findView(R.id.detail_news_root));
        bottomView.setCommentNums(data.getComments());
        loadingView.hideLoading();
        onItemShown();
    }

    private void setWebClient() {
        JsBridge bridge = new JsBridge(this, webView);
        bridge.setNewItem(newItem);
        CmsWebViewClient client = new CmsWebViewClient(this, bridge, null);
        client.setClientListener(new WebViewClientListener() {
            @Override
            public boolean shouldOverrideUrlLoading(CmsWebView view, String url) {
                if (url.contains("cmscloud") || url.contains("cloudcmstopvideo://")) {
                    ArticleLinkHelper.dispatchCmsUrl(DetailNewsActivity.this, newItem, url, new ArticleLinkHelper.ActionListener() {
                        @Override
                        public void onAction(int actionType, String object) {
                            onPageAction(actionType);
                        }
                    });
                    return true;
                }
                if (Patterns.WEB_URL.matcher(url).matches()) {
                    Intent intent = new Intent(DetailNewsActivity.this, LinkActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    AnimationUtil.setAcitiityAnimation(DetailNewsActivity.this, 0);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(CmsWebView view, String url) {
                super.onPageFinished(view, url);
                ArticleLinkHelper.applyWebViewSettings(DetailNewsActivity.this, newItem, view, bottomView);
            }
        });
        webView.setWebViewClient(client);
    }

    /**
     * The page's cmscloud links: 1 share, 2 like, 3 collect, 4 comments.
     */
    private void onPageAction(int actionType) {
        switch (actionType) {
            case 1:
                bottomView.showShareMenu();
                break;
            case 2:
                bottomView.praise();
                break;
            case 3:
                bottomView.toggleCollect();
                break;
            case 4:
                bottomView.openCommentFloor();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.detail_news_read) {
            if (speechPlayer != null && speechPlayer.isPlaying()) {
                pauseReading();
            } else {
                startReading();
            }
        }
    }

    /**
     * Reads the article from its start, or goes on where it paused.
     */
    private void startReading() {
        if (detail == null) {
            return;
        }
        if (speechPlayer == null) {
            speechPlayer = new SpeechPlayer(this);
            // The page's text without its scripts and styles.
            String page = detail.getContent() == null ? "" : detail.getContent()
                    .replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "");
            speechPlayer.setContent(Html.fromHtml(page).toString().trim());
        }
        if (speechPlayer.isStarted() && !speechPlayer.isFinished()) {
            speechPlayer.resume();
        } else {
            speechPlayer.reset();
            speechPlayer.speak();
        }
        // A playing video pauses while the article is read.
        EventBus.getDefault().post(new VoiceReadEvent(1));
        readView.setText(R.string.detail_read_pause);
    }

    private void pauseReading() {
        if (speechPlayer != null) {
            speechPlayer.pause();
            readView.setText(R.string.detail_read_resume);
        }
    }

    /**
     * Ends the reading; a stopped player can't speak again, so the next reading takes a new one.
     */
    private void stopReading() {
        if (speechPlayer != null) {
            speechPlayer.stop();
            speechPlayer = null;
        }
        readView.setText(R.string.detail_read_aloud);
    }

    /**
     * Reading controls from elsewhere in the app, such as the home screen's STOP when it closes.
     */
    public void onEventMainThread(EBVoiceReadActionEntity entity) {
        switch (entity.action) {
            case EBVoiceReadActionEntity.START:
                startReading();
                break;
            case EBVoiceReadActionEntity.PLAY_PAUSE:
                onClick(readView);
                break;
            case EBVoiceReadActionEntity.PAUSE:
                pauseReading();
                break;
            case EBVoiceReadActionEntity.STOP:
                stopReading();
                break;
        }
    }

    /**
     * The whole article has been read.
     */
    public void onEventMainThread(VoiceReadEvent event) {
        if (event.state == 3 && speechPlayer != null && speechPlayer.isFinished()) {
            readView.setText(R.string.detail_read_aloud);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        webView.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        stopReading();
        cancleApiRequest(this, detailRequest);
        webView.release();
    }
}
