/*
 * Shows one platform news article: it fetches the article and its publishing account, fills the
 * header views, and renders the body HTML in an ArticleWebView. From that screen the user can
 * praise the article, follow or unfollow the account, share, or open the account page. A praise is
 * remembered in a local table keyed by content id, so the praised state is restored on the next
 * visit. Following first needs a logged-in member; if the user logs in from the prompt, the login
 * event arrives through EventBus and resumes the follow. Network requests are kept in fields so
 * onDestroy can cancel them.
 */
package com.drabetro.cloud.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.api.ApiCallbacks;
import com.drabetro.cloud.api.ConsultDataManager;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.database.DatabaseOperator;
import com.drabetro.cloud.database.DatabaseProvider;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.LoginAccountEntity;
import com.drabetro.cloud.entities.NewsDetailEntity;
import com.drabetro.cloud.entities.PlatformCommon;
import com.drabetro.cloud.entities.PlatformDetailEntity;
import com.drabetro.cloud.entities.PlatformNewsDetailEntity;
import com.drabetro.cloud.entities.PlatformNewsEntity;
import com.drabetro.cloud.entities.PlatformPraise;
import com.drabetro.cloud.jsbridge.JsBridge;
import com.drabetro.cloud.listener.LoginType;
import com.drabetro.cloud.utils.ScreenUtils;
import com.drabetro.cloud.utils.UrlPatternUtils;
import com.drabetro.cloud.views.ArticleWebView;
import com.drabetro.cloud.views.CircleImageView;
import com.drabetro.cloud.views.NewsDetailBottomViewNew;
import com.drabetro.cloud.webview.CmsWebChromeClient;
import com.drabetro.cloud.webview.CmsWebViewClient;
import com.drabetro.cloud.webview.CmsWebView;
import com.drabetro.cloud.webview.WebViewClientListener;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.wondertek.cj_yun.R;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Objects;

public class PlatformNewsDetailActivity extends BaseActivity {
    private TextView backText;
    private TextView closeText;
    private TextView titleText;
    private ImageView shareImage;
    private RelativeLayout titleLayout;
    private TextView newsTitleText;
    private CircleImageView platformImage;
    private TextView platformNameText;
    private TextView newsResourceText;
    private TextView createdTimeText;
    private TextView readNumText;
    private ImageView readNumIcon;
    private ImageView zanImage;
    private TextView zanSumText;
    private TextView attentionText;
    private ArticleWebView contentWebView;
    private NewsDetailBottomViewNew bottomView;
    private RelativeLayout bigImageLayout;
    private ImageView loadImage;
    private ProgressBar loadProgress;
    private TextView loadText;
    private String contentId;

    /**
     * True when the shown account is followed; chosen from the server flag in showNewsDetail and
     * flipped only by a successful follow or unfollow response.
     */
    private boolean isSubscribed;
    /**
     * Guards attention and cancelAttention so only one follow or unfollow request runs at a time;
     * both callbacks of each request clear it.
     */
    private boolean isAttentionBusy;

    private com.loopj.android.http.RequestHandle contentRequest;
    private com.loopj.android.http.RequestHandle attentionRequest;
    private com.loopj.android.http.RequestHandle cancelAttentionRequest;
    private com.loopj.android.http.RequestHandle pendingRequest;

    private PlatformDetailEntity platformDetail;
    private PlatformNewsDetailEntity newsDetail;

    private DatabaseProvider<PlatformPraise> praiseCallback;

    /**
     * Praise total parsed from the loaded article; a successful praise shows this value plus one
     * without changing the field.
     */
    private int praiseCount;
    /**
     * Set from the local praise table in afterViewInit and set again after a successful praise;
     * while true, taps on the praise button only show a toast.
     */
    boolean hasPraised;

    /**
     * Screen height in pixels; onFling compares the end point of a fling against it.
     */
    private float screenHeight;
    private JsBridge webViewHelper;
    private NewsDetailEntity shareEntity;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tx_indicatorright:
                finishActi(this, 1);
                break;
            case R.id.rl_platform:
                // The account page can only open after showNewsDetail has stored platformDetail,
                // so taps made before the article loads do nothing.
                if (platformDetail != null) {
                    Intent intent = new Intent(this, PublicPlatformDetailActivity.class);
                    intent.putExtra("accountid", platformDetail.getAccountId());
                    startActivityForResult(intent, 0);
                    AnimationUtil.setAcitiityAnimation(this, 0);
                }
                break;
            case R.id.tv_attention:
                // checkLogin shows a login prompt when no member is signed in, and then neither
                // request is sent.
                if (checkLogin()) {
                    if (isSubscribed) {
                        cancelAttention();
                    } else {
                        attention();
                    }
                }
                break;
            case R.id.platform_zan:
                if (!hasPraised) {
                    praise();
                } else {
                    showToast(R.string.zan_over);
                }
                break;
            case R.id.iv_indicatorleft:
                bottomView.showShareMenu();
                break;
            case R.id.add_load_image:
                // Switches the overlay to the spinner, then retries the whole article request.
                showLoadState(R.drawable.loading, R.string.pushmsg_center_load_more_ongoing_text);
                loadNews();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.aty_platform_news_detail;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The provider is used for both the insert in savePraise and the lookup in hasSavedPraise.
        praiseCallback = new DatabaseProvider<PlatformPraise>(this);
        contentId = getIntent().getStringExtra("contentid");
        screenHeight = ScreenUtils.getScreenHeight(this);
    }

    @Override
    protected void initView() {
        titleLayout = (RelativeLayout) findView(R.id.title_layout);
        titleLayout.setBackgroundColor(ActivityUtils.getThemeColor(this));

        backText = (TextView) findView(R.id.tx_indicatorright);
        closeText = (TextView) findView(R.id.close_text);
        closeText.setVisibility(View.GONE);
        closeText.setOnClickListener(this);
        backText.setOnClickListener(this);

        titleText = (TextView) findView(R.id.tx_indicatorcentra);
        titleText.setText("");
        titleText.setVisibility(View.GONE);
        BgTool.setTextBgIcon(this, backText, R.string.txicon_top_back_48);

        shareImage = (ImageView) findView(R.id.iv_indicatorleft);
        shareImage.setImageResource(R.drawable.platform_share);
        shareImage.setOnClickListener(this);

        newsTitleText = (TextView) findView(R.id.news_title);
        platformNameText = (TextView) findView(R.id.platform_name);
        findView(R.id.rl_platform).setOnClickListener(this);
        platformImage = (CircleImageView) findView(R.id.platform_img);
        newsResourceText = (TextView) findView(R.id.news_resource);
        createdTimeText = (TextView) findView(R.id.news_created_time);
        readNumText = (TextView) findView(R.id.news_read_num);
        readNumIcon = (ImageView) findView(R.id.read_num_icon);
        zanImage = (ImageView) findView(R.id.platform_zan);
        zanImage.setOnClickListener(this);
        zanSumText = (TextView) findView(R.id.platform_zan_sum);
        attentionText = (TextView) findView(R.id.tv_attention);
        attentionText.setOnClickListener(this);
        contentWebView = (ArticleWebView) this.findView(R.id.platform_detail_content);
        contentWebView.setOnTouchListener(this);
        contentWebView.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
        bigImageLayout = (RelativeLayout) findView(R.id.news_content_BigImageView);
        loadImage = (ImageView) findView(R.id.add_load_image);
        loadImage.setOnClickListener(this);
        loadProgress = (ProgressBar) findView(R.id.add_load_progress);
        loadText = (TextView) findView(R.id.add_load_text);
        initBottomView();
    }

    private void initBottomView() {
        bottomView = (NewsDetailBottomViewNew) findView(R.id.view_newsdetail_bottom);
        // The bottom bar is configured with view type 14 before its buttons are built.
        bottomView.setAppId(14);
        bottomView.resetLayouts();
        setBottomViewListener();
    }

    private void setBottomViewListener() {
        // The listener is an inner class of the bottom view, so it is created through that view's
        // instance.
        NewsDetailBottomViewNew.BottomViewListener newsDetailBottomViewListener = Objects.requireNonNull(bottomView).new BottomViewListener() {
            @Override
            public void onPreviousRequested() {
                // The share panel's refresh reloads the article.
                loadNews();
            }

            @Override
            public void onPraiseClicked() {
                // The bottom view's praise callback praises the article here, with the same
                // already-praised check as the praise button.
                if (!hasPraised) {
                    praise();
                } else {
                    showToast(R.string.zan_over);
                }
            }
        };
        bottomView.setNewsDetailBottomViewListener(newsDetailBottomViewListener);
    }

    @Override
    protected void afterViewInit() {
        // Subscribes the method named afterLogin for LoginAccountEntity events, so a login started
        // from checkLogin can resume the follow.
        EventBus.getDefault().register(this, "afterLogin", LoginAccountEntity.class);
        loadNews();
        // hasPraised is read later by showNewsDetail to choose the praise icon.
        hasPraised = hasSavedPraise();
    }

    /**
     * Sends an asynchronous request for the article using the current member id, which is empty
     * when logged out. A failure or a null result puts the overlay into its failed state; a
     * non-null result goes to showNewsDetail.
     */
    final void loadNews() {
        contentRequest = ConsultDataManager.getInstance().requestPlatformNews(this, getMemberId(), contentId, new ApiCallbacks.PlatformNewsCallback() {
            @Override
            public void onFailure(String errorSr) {
                showLoadState(R.drawable.loading_cup, R.string.load_fail);
            }

            @Override
            public void onSuccess(PlatformNewsEntity entity) {
                if (entity != null) {
                    showNewsDetail(entity);
                } else {
                    showLoadState(R.drawable.loading_cup, R.string.load_fail);
                }
            }
        });
    }

    private void shareNews() {
        // A share entity is bound to the bottom view only when a share URL is present; otherwise
        // the share menu gets no article data.
        if (newsDetail != null && !StringUtils.isEmpty(newsDetail.getShareurl())) {
            shareEntity = new NewsDetailEntity();
            shareEntity.setTitle(newsDetail.getTitle());
            // Expects a numeric content id; Integer.parseInt throws NumberFormatException for any
            // other string.
            shareEntity.setContentid(Integer.parseInt(newsDetail.getContentId()));
            shareEntity.setShare_url(newsDetail.getShareurl());
            shareEntity.setShare_image(newsDetail.getShareimg());
            bottomView.bindDetail(contentWebView, shareEntity, (View) titleLayout.getParent());
        }
    }

    /**
     * The loading drawable shows the spinner in place of the image; any other drawable shows that
     * image and hides the spinner. The overlay itself stays visible until onPageFinished hides it.
     */
    private void showLoadState(int drawableId, int strId) {
        if (drawableId == R.drawable.loading) {
            loadProgress.setVisibility(View.VISIBLE);
            loadImage.setVisibility(View.GONE);
        } else {
            loadImage.setVisibility(View.VISIBLE);
            loadProgress.setVisibility(View.GONE);
            loadImage.setImageResource(drawableId);
        }
        loadText.setText(strId);
    }

    private void showNewsDetail(PlatformNewsEntity entity) {
        // The response carries two parts: the article content and the publishing account. Both are
        // kept in fields for the click handlers and for sharing.
        PlatformNewsDetailEntity newsEntity = entity.getContent();
        PlatformDetailEntity platformEntity = entity.getAccount();

        platformDetail = platformEntity;
        newsDetail = newsEntity;

        shareNews();

        platformNameText.setText(platformEntity.getAccountName());
        newsResourceText.setText(platformEntity.getPlatformName());
        createdTimeText.setText(newsEntity.getCreatedStr());
        titleText.setText(platformEntity.getAccountName());
        // A page view count of "0" hides both the count and its icon instead of showing zero.
        if ("0".equals(newsEntity.getPv())) {
            readNumIcon.setVisibility(View.GONE);
            readNumText.setVisibility(View.GONE);
        } else {
            readNumText.setText(newsEntity.getPv());
        }
        platformImage.setBackgroundResource(R.drawable.platform_default_img);
        AppImageUtils.setNewsItemImage(this, platformDetail.getAvatar(), platformImage, ImageOptionsUtils.getListOptions(1), R.drawable.platform_default_img);
        zanSumText.setText(newsEntity.getPraise());
        if (hasPraised) {
            zanImage.setImageResource(R.drawable.platform_zan_touch);
        }

        // Throws NumberFormatException if the praise count is not a whole number.
        praiseCount = Integer.valueOf(newsEntity.getPraise());

        // The server marks followed accounts with "1", which gets the gray followed style; any
        // other value keeps the default follow label.
        if ("1".equals(platformDetail.getIssubscribed())) {
            isSubscribed = true;
            attentionText.setText(getString(R.string.attentioned_label));
            attentionText.setTextColor(getResources().getColor(R.color.color_c6c6c6));
            attentionText.setBackgroundResource(R.drawable.platform_attention_bg_gray);
        } else {
            attentionText.setText("+ " + getString(R.string.attention_label));
        }
        // The bridge must exist before setWebClients, because the new web view client is built
        // with it.
        webViewHelper = new JsBridge(this, contentWebView);
        newsTitleText.setText(newsEntity.getTitle());
        contentWebView.loadContent(null, newsEntity.getContent());
        // Exposes this activity to page scripts under the name MediaClient, so isClient can be
        // called from the page.
        contentWebView.addJsInterface(this, "MediaClient");
        setWebClients();
    }

    private void setWebClients() {
        CmsWebViewClient webViewClient = new CmsWebViewClient(this, webViewHelper, null);
        // The listener's overrides change how link clicks and finished page loads behave.
        webViewClient.setClientListener(new WebViewClientListener() {

            @Override
            public boolean shouldOverrideUrlLoading(CmsWebView webView, String url) {
                boolean result = true;
                // Links that match a web URL pattern open in LinkActivity and the web view does
                // not navigate (true is returned); all other schemes go to the base client.
                if (Patterns.WEB_URL.matcher(url).matches() || UrlPatternUtils.URL_PATTERN.matcher(url).matches()) {
                    Intent intent = new Intent(PlatformNewsDetailActivity.this, LinkActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    AnimationUtil.setAcitiityAnimation(PlatformNewsDetailActivity.this, 0);
                } else {
                    result = super.shouldOverrideUrlLoading(webView, url);
                }
                return result;
            }

            @Override
            public void onPageFinished(CmsWebView webView, String url) {
                super.onPageFinished(webView, url);
                // Hides the loading overlay only once the article HTML has finished rendering.
                bigImageLayout.setVisibility(View.GONE);
            }
        });
        contentWebView.setWebViewClient(webViewClient);
        contentWebView.setWebChromeClient(new CmsWebChromeClient(this, null, contentWebView));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results with request code 123 are passed to the web view; other results,
        // including the account page's request code 0, are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 123:
                    if (contentWebView != null) {
                        contentWebView.handleActivityResult(requestCode, resultCode, data);
                    }
                    break;
            }
        }
    }

    /**
     * Sends the praise even when not logged in, in which case the member id is empty. On success
     * it fills the icon, shows praiseCount + 1 (for example "12" becomes 13), sets hasPraised and
     * stores the record locally; on failure only a toast is shown.
     */
    final void praise() {
        ConsultDataManager.getInstance().praisePlatformNews(this, getMemberId(), contentId, new ApiCallbacks.PlatformFollowCallback() {
            @Override
            public void onFailure(String errorSr) {
                showToast(R.string.zan_fail);
            }

            @Override
            public void onSuccess(PlatformCommon entity) {
                zanImage.setImageResource(R.drawable.platform_zan_touch);
                zanSumText.setText(String.valueOf(praiseCount + 1));
                showToast(R.string.zan_success);
                hasPraised = true;
                savePraise();
            }
        });
    }

    /**
     * Reads platformDetail, so it must run only after an article has loaded. Any successful
     * response puts the button into the followed state; a data value of "1" is toasted as a new
     * follow and any other value as already followed.
     */
    private void attention() {
        if (!isAttentionBusy && platformDetail != null) {
            isAttentionBusy = true;
            attentionRequest = ConsultDataManager.getInstance().subscribePlatform(this, getMemberId(), platformDetail.getAccountId(), new ApiCallbacks.PlatformCommentCallback() {
                @Override
                public void onFailure(String errorSr) {
                    showToast(R.string.attention_fail);
                    isAttentionBusy = false;
                }

                @Override
                public void onSuccess(PlatformCommon entity) {
                    if ("1".equals(entity.getData())) {
                        showToast(R.string.attention_success);
                    } else {
                        showToast(R.string.attentioned_label);
                    }
                    attentionText.setText(getString(R.string.attentioned_label));
                    attentionText.setTextColor(getResources().getColor(R.color.color_c6c6c6));
                    attentionText.setBackgroundResource(R.drawable.platform_attention_bg_gray);
                    isSubscribed = true;
                    isAttentionBusy = false;
                }
            });
        }
    }

    /**
     * The button returns to the unfollowed style only when the response data is "1". A null entity
     * or another value leaves the UI as it was, but the busy flag is always cleared.
     */
    private void cancelAttention() {
        if (!isAttentionBusy) {
            isAttentionBusy = true;
            cancelAttentionRequest = ConsultDataManager.getInstance().cancelSubscribePlatform(this, getMemberId(), platformDetail.getAccountId(), new ApiCallbacks.PlatformVoteCallback() {
                @Override
                public void onFailure(String errorSr) {
                    showToast(R.string.attention_cancel_fail);
                    isAttentionBusy = false;
                }

                @Override
                public void onSuccess(PlatformCommon entity) {
                    if (entity != null) {
                        if ("1".equals(entity.getData())) {
                            showToast(R.string.attention_cancel_success);
                            attentionText.setText("+ " + getString(R.string.attention_label));
                            attentionText.setTextColor(getResources().getColor(R.color.color_f1bb3a));
                            attentionText.setBackgroundResource(R.drawable.platform_attention_bg);
                            isSubscribed = false;
                        } else {
                            showToast(R.string.attention_cancel_fail);
                        }
                    }
                    isAttentionBusy = false;
                }
            });
        }
    }

    /**
     * EventBus delivers login results here. Only a successful login started with the
     * PLATFORMDETAIL type triggers a follow, and it always follows rather than toggling.
     */
    public void afterLogin(LoginAccountEntity loginAccountEntity) {
        if (loginAccountEntity.isSuccess) {
            if (loginAccountEntity.loginType == LoginType.PLATFORMDETAIL) {
                attention();
            }
        }
    }

    @JavascriptInterface
    public boolean isClient() {
        return true;
    }

    /**
     * A member counts as logged in only when an account exists and its member id is not empty.
     * Otherwise a login dialog is shown and false is returned right away, without waiting for the
     * dialog.
     */
    private boolean checkLogin() {
        boolean isLogin = false;
        AccountEntity entity = AccountUtils.getAccountEntity(this);
        if (entity != null && !StringUtils.isEmpty(entity.getMemberid())) {
            isLogin = true;
        } else {
            DialogUtils.getInstance(this).createAlertDialog(null, getString(R.string.please_login), getString(R.string.login), null, new DialogUtils.OnAlertDialogListener() {
                @Override
                public void onPositiveClick(Dialog dialog, View v) {
                    dialog.dismiss();
                    ActivityUtils.startLoginActivity(PlatformNewsDetailActivity.this, LoginType.PLATFORMDETAIL);
                }

                @Override
                public void onNegativeClick(Dialog dialog, View v) {
                    dialog.dismiss();
                }
            }).show();
        }
        return isLogin;
    }

    /**
     * Returns an empty string when no account is stored. It can return null if the stored account
     * has no member id.
     */
    private String getMemberId() {
        String memberId = "";
        AccountEntity entity = AccountUtils.getAccountEntity(this);
        if (entity != null) {
            memberId = entity.getMemberid();
        }
        return memberId;
    }

    // Stores the praise record on a background thread.
    private void savePraise() {
        // A new single-use thread is started for each praise; its handler handles one message and
        // then quits the looper, which ends the thread.
        final HandlerThread handlerThread = new HandlerThread("save");
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                PlatformPraise entity = new PlatformPraise(contentId);
                DatabaseOperator.getInstance(PlatformNewsDetailActivity.this).insert(praiseCallback, entity);
                handlerThread.quit();
            }
        };
        handler.sendEmptyMessage(1);
    }

    /**
     * True when at least one row in platformpraise matches this content id. A null or empty query
     * result counts as not praised.
     */
    private boolean hasSavedPraise() {
        List<PlatformPraise> list = DatabaseOperator.getInstance(this).query(praiseCallback, PlatformPraise.class, "platformpraise", " where contentid = ?", new String[]{contentId});
        if (list != null && list.size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float velocityX, float velocityY) {
        // Example: a fling from x=100,y=400 to x=420,y=450 gives xDistance 320 and yDistance 50;
        // 320 - 50 = 270, which is over 200, so the screen closes if the horizontal speed is
        // larger than the vertical speed.
        int xDistance = (int) (arg1.getX() - arg0.getX());
        int yDistance = (int) (arg1.getY() - arg0.getY());
        if ((Math.abs(velocityX) > Math.abs(velocityY)) && (Math.abs(velocityX) > 0) && arg1.getRawY() < screenHeight) {
            if ((Math.abs(xDistance) - Math.abs(yDistance)) > 200) {
                finishActi(this, 1);
                AnimationUtil.setAcitiityAnimation(this, 1);
            }
        }
        // Returns false, so the fling is not marked as consumed.
        return false;
    }

    @Override
    protected void onDestroy() {
        // Cancels every stored request so callbacks do not touch views after the activity is gone,
        // stops hearing of logins, then releases the web view.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        cancleApiRequest(this, contentRequest);
        cancleApiRequest(this, attentionRequest);
        cancleApiRequest(this, cancelAttentionRequest);
        cancleApiRequest(this, pendingRequest);
        contentWebView.release();
    }
}
