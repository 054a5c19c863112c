/*
 * Shows the detail of one consult item whose id comes from the launching intent. The screen shows
 * a spinner until the server replies, a failure or no-data panel with a retry image if it fails,
 * and otherwise the title, text, up to three images, videos, audio players, replies, handling
 * history and a related list. The follow and digg buttons each send an action request and, on
 * success, flip a local flag, the icon and the stored entity. Audio players and their views are
 * registered in the shared AppData maps. They are paused in onPause and cleared before each refill
 * and on finish or destroy.
 */
package com.drabetro.cloud.activities.consult;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drabetro.cloud.activities.PicPreviewActivity;
import com.drabetro.cloud.adapters.NewsListAdapter;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppData;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.ConsultDetailEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsDetailEntity;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.listener.LoginType;
import com.drabetro.cloud.utils.ImageLoadUtils;
import com.drabetro.cloud.utils.ScreenUtils;
import com.drabetro.cloud.views.ConsultDetailVideoView;
import com.drabetro.cloud.views.ConsultTwoDetailAudioView;
import com.drabetro.cloud.views.MyQuestionAnswerView;
import com.drabetro.cloud.views.NewsDetailBottomViewNew;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.OpenCmsClient;
import com.drabetro.ctmediacloud.base.CmsSubscriber;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 政府问政详情
 */
public class ConsultTwoDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Top-right title text; tapping it runs finishActi, so it acts as the back button.
     */
    private TextView rightIndicator;
    /**
     * Top-left title text; tapping it opens the bottom view's share menu.
     */
    private TextView shareView;

    private NewsDetailBottomViewNew bottomView;
    private TextView titleView;
    private TextView detailTitle;
    private TextView browseNum;
    private TextView diggNum;
    private TextView diggTv;
    private TextView askView;
    private ImageView loadImage;
    private TextView loadText;
    private ProgressBar loadProgress;
    private ImageView supervisionIcon;
    private ImageView suggestStateIcon;
    private TextView groupName;
    private TextView timeText;
    private TextView contentText;
    private TextView attentionIcon;
    private TextView attentionText;
    private TextView diggTextBottom;
    private ListView relatedList;
    private int screenWidth;
    /**
     * True while a detail request is in flight; the retry image ignores taps until it is cleared
     * again.
     */
    private boolean loading = false;
    /**
     * detail
     */
    private OpenCmsClient detailRequest;

    /**
     * Client of the most recent follow or digg call, kept only so onDestroy can cancel it.
     */
    private OpenCmsClient actionRequest;
    /**
     * Shown when an action starts and dismissed by that action's success or failure callback; the
     * user can also cancel it with back or an outside touch.
     */
    private Dialog progressDialog;
    private NewsListAdapter relatedAdapter;
    /**
     * Set after a successful digg; while it is true, taps on the digg area send nothing.
     */
    private boolean digged = false;
    /**
     * Starts from the loaded entity's is_follow and flips on every successful follow response.
     */
    private boolean followed;
    private ScrollView contentScroll;
    private LinearLayout fileContainer;
    /**
     * Null until the first successful load; the action callbacks, sharing and the related list
     * click all read it.
     */
    private ConsultDetailEntity detailEntity;
    private LinearLayout suggestContainer;
    /**
     * Holds every image URL of the content, not just the three shown, so the preview screen can
     * page through all of them.
     */
    private ArrayList<String> imagePaths = new ArrayList<String>();
    private NewsDetailEntity shareEntity;
    private LinearLayout attentionLayout;
    private TextView diggNumDetail;
    private TextView satisfactionText;
    private RelativeLayout titleLayout;
    private RelativeLayout diggLayout;
    private RelativeLayout bottomLayout;
    private RelativeLayout bigImageLayout;
    private AppData appData;
    private TextView recommendTitle;
    private LinearLayout recommendLayout;
    private TextView realNameText;
    /**
     * Built by appending "" to the intent extra, so a missing extra becomes the text "null" rather
     * than a null reference.
     */
    private String contentId;
    private LinearLayout groupNameLayout;
    private View themeLine;
    /**
     * Re-read in onResume, so a login made on another screen is used by the next request.
     */
    private AccountEntity accountEntity;
    private TextView processText;
    /**
     * Tracks whether the handling-history text under the status row is open.
     */
    private boolean groupExpanded;
    /**
     * Label built from the last transfer; it stays null when there are no transfers or the status
     * is 0, and fillDetail then hides the status row.
     */
    private String statusText;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_consult_two_detail;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The progress dialog is created before any view exists, so requestAction can show it at
        // any time after start-up.
        progressDialog = DialogUtils.getInstance(this).createProgressDialog(null);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        appData = AppData.getInstance();
        contentId = getIntent().getStringExtra("contentId") + "";
        accountEntity = AccountUtils.getAccountEntity(this);
        // Screen width in pixels; fillContent uses it to size the image thumbnails.
        screenWidth = ScreenUtils.getScreenWidth(this);
    }

    @Override
    protected void initView() {
        titleLayout = (RelativeLayout) findView(R.id.title_layout);
        titleLayout.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
        rightIndicator = (TextView) findView(R.id.tx_indicatorright);
        rightIndicator.setOnClickListener(this);
        titleView = (TextView) findView(R.id.tx_indicatorcentra);
        titleView.setText(R.string.consult_detail);
        titleView.setTextColor(getResources().getColor(R.color.color_000000));
        // Draws the back icon from an icon-font string, tinted with the app's theme colour.
        BgTool.setTextBgIcon(this, rightIndicator, R.string.txicon_top_back_48, ActivityUtils.getThemeColor(activity), true);
        bigImageLayout = (RelativeLayout) findViewById(R.id.news_content_BigImageView);
        loadImage = (ImageView) findViewById(R.id.add_load_image);
        loadImage.setOnClickListener(this);
        loadText = (TextView) findViewById(R.id.add_load_text);
        loadProgress = (ProgressBar) findViewById(R.id.add_load_progress);
        contentScroll = (ScrollView) findView(R.id.consultdetail_layout);
        detailTitle = (TextView) findView(R.id.consultdetail_title);
        groupName = (TextView) findView(R.id.group_name);
        timeText = (TextView) findView(R.id.consultdetail_time);
        contentText = (TextView) findView(R.id.consultdetail_content);
        fileContainer = (LinearLayout) findView(R.id.consultdetail_file);
        suggestContainer = (LinearLayout) findView(R.id.consultdetail_suggest_content);
        askView = (TextView) findView(R.id.tv_ask);

        shareView = (TextView) findView(R.id.tv_indicatorleft);
        shareView.setOnClickListener(this);
        BgTool.setTextBgIcon(activity, shareView, R.string.txicon_share_44, ActivityUtils.getThemeColor(this), true);
        // Image chosen from the item's status by refreshStatusIcon.
        suggestStateIcon = (ImageView) findView(R.id.consultdetail_suggest_state);
        //浏览量
        browseNum = (TextView) findView(R.id.browse_num);
        //点赞图标
        diggTv = (TextView) findView(R.id.digg_tv);
        //点赞量
        diggNum = (TextView) findView(R.id.digg_num);
        // Shown only when the loaded item's isflag is 1.
        supervisionIcon = (ImageView) findView(R.id.supervision_consult);

        bottomLayout = (RelativeLayout) findView(R.id.bottom_rl);
        attentionLayout = (LinearLayout) findView(R.id.ll_attention);
        diggLayout = (RelativeLayout) findView(R.id.rl_digg);
        attentionLayout.setOnClickListener(this);
        diggLayout.setOnClickListener(this);
        //关注图标
        attentionIcon = (TextView) findView(R.id.attention_icon_tv);
        //关注文字
        attentionText = (TextView) findView(R.id.attention_tv);
        //点赞图标
        satisfactionText = (TextView) findView(R.id.digg_icon_tv);
        //点赞文字
        diggTextBottom = (TextView) findView(R.id.digg_tv_bottom);
        //点赞量
        diggNumDetail = (TextView) findView(R.id.digg_num_detail);
        realNameText = (TextView) findView(R.id.realname);
        themeLine = findView(R.id.line_theme);
        themeLine.setBackgroundColor(ActivityUtils.getThemeColor(this));
        relatedList = (ListView) findView(R.id.government_detail_consult_lv);
        recommendTitle = (TextView) findView(R.id.title_recommend);
        recommendLayout = (LinearLayout) findView(R.id.recommend_ll);
        groupNameLayout = (LinearLayout) findView(R.id.ll_group_name);
        processText = (TextView) findView(R.id.process_government);

        // The bottom bar is configured and given its listener here, before any detail loads;
        // prepareShare binds its share data later.
        bottomView = (NewsDetailBottomViewNew) findView(R.id.view_newsdetail_bottom);
        bottomView.setAppId(-4);
        bottomView.resetLayouts();
        initBottomListener();
    }

    private void initBottomListener() {
        // requireNonNull throws a NullPointerException here if the layout has no bottom view with
        // this id.
        NewsDetailBottomViewNew.BottomViewListener newsDetailBottomViewListener = new ConsultTwoDetailActivityClosure(this,
                Objects.requireNonNull(bottomView));
        bottomView.setNewsDetailBottomViewListener(newsDetailBottomViewListener);
    }

    @Override
    protected void afterViewInit() {
        groupNameLayout.setOnClickListener(this);
        // The adapter starts empty and is filled by handleDetail each time a detail arrives.
        relatedAdapter = new NewsListAdapter(this, new ArrayList<NewItem>(), relatedList);
        recommendTitle.setText(getString(R.string.reports));
        diggTextBottom.setText(getString(R.string.up_top));
        attentionText.setText(getString(R.string.attention_label));
        relatedList.setOnItemClickListener(this);
        // An empty drawable as the selector hides the default pressed highlight on the related
        // rows.
        relatedList.setSelector(new BitmapDrawable());
        relatedList.setAdapter(relatedAdapter);
        // The top digg count and icon stay hidden; the bottom bar's diggNumDetail shows the count
        // instead.
        diggNum.setVisibility(View.GONE);
        diggTv.setVisibility(View.GONE);
        digged = false;
        BgTool.setTextBgIcon(this, satisfactionText, R.string.txicon_zan, R.color.color_2589ff);
        // Starts the first load; every later load comes only from the retry image.
        requestDetail();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tx_indicatorright:
                finishActi(ConsultTwoDetailActivity.this.activity, 1);
                break;
            case R.id.ll_group_name:
                if (!groupExpanded) {
                    groupExpanded = true;
                    processText.setVisibility(View.VISIBLE);
                } else {
                    groupExpanded = false;
                    processText.setVisibility(View.GONE);
                }
                break;
            case R.id.rl_digg:
                // Digg is sent without a login check and only while no digg has succeeded on this
                // screen.
                if (!digged) {
                    requestAction(actionRequest, "digg", R.string.zan_success);
                }
                break;
            case R.id.ll_attention:
                // Follow needs a logged-in member; checkLogin otherwise shows the login prompt and
                // nothing is sent.
                if (checkLogin()) {
                    requestAction(actionRequest, "follow", R.string.attention_success);
                }
                break;
            case R.id.add_load_image:
                // The retry image is tappable only after a failure or empty result, and the
                // loading flag blocks a second concurrent request.
                if (!loading) {
                    requestDetail();
                }
                break;
            case R.id.tv_indicatorleft:
                bottomView.showShareMenu();
                break;
        }
    }

    /**
     * errorState is a drawable id, and R.drawable.loading works as a marker: it shows the spinner
     * instead of an image. For example, a failure passes loading_cup, so the image view shows that
     * cup and the spinner hides.
     */
    private void showLoadState(int errorState, int errorMsg) {
        bigImageLayout.setVisibility(View.VISIBLE);
        loadText.setText(errorMsg);
        if (errorState == R.drawable.loading) {
            loadProgress.setVisibility(View.VISIBLE);
            loadImage.setVisibility(View.GONE);
        } else {
            loadImage.setVisibility(View.VISIBLE);
            loadProgress.setVisibility(View.GONE);
            loadImage.setImageResource(errorState);
        }
    }

    /**
     * 获取数据
     */
    final void requestDetail() {
        loading = true;
        showLoadState(R.drawable.loading, R.string.loading);
        contentScroll.setVisibility(View.GONE);
        detailRequest = CTMediaCloudRequest.getInstance().requestConsultDetailData(contentId,
                accountEntity == null ? "" : accountEntity.getMemberid(), ConsultDetailEntity.class, new CmsSubscriber<ConsultDetailEntity>(this) {
                    @Override
                    public void onSuccess(ConsultDetailEntity consultDetailEntity) {
                        handleDetail(consultDetailEntity);
                    }

                    @Override
                    public void onFailure(String err) {
                        // Shows the error text and the failure panel, then clears loading so the
                        // retry image works again.
                        showToast(err);
                        showLoadState(R.drawable.loading_cup, R.string.load_fail_null);
                        contentScroll.setVisibility(View.GONE);
                        loading = false;
                    }


                    // A null entity shows the no-data panel; otherwise the panel hides and every
                    // part of the screen is filled from the entity.
                    public void handleDetail(ConsultDetailEntity entity) {
                        loading = false;
                        if (entity == null) {
                            showLoadState(R.drawable.comment_nodata, R.string.load_fail_null);
                            contentScroll.setVisibility(View.GONE);

                        } else {
                            bigImageLayout.setVisibility(View.GONE);
                            contentScroll.setVisibility(View.VISIBLE);
                            detailEntity = entity;
                            // Runs right after detailEntity is assigned because prepareShare reads
                            // that field.
                            prepareShare();
                            //当前问政浏览数
                            browseNum.setText(entity.getPv() + "");

                            //是否关注
                            if (detailEntity.getIs_follow() == 1) {
                                followed = true;
                                BgTool.setTextBgIcon(activity, attentionIcon, R.string.txicon_collect_had, R.color.color_2589ff);
                            } else {
                                followed = false;
                                BgTool.setTextBgIcon(activity, attentionIcon, R.string.txicon_un_collect_48, R.color.color_2589ff);
                            }
                            //点赞量
                            diggNumDetail.setText(entity.getDigg() + "");
                            // Clearing before adding keeps rows from doubling on a reload. The
                            // list is then sized to all its rows because it sits inside the
                            // scrolling content.
                            if (detailEntity.getRelated() != null && detailEntity.getRelated().size() != 0) {
                                recommendLayout.setVisibility(View.VISIBLE);
                                relatedAdapter.clearData();
                                relatedAdapter.addData(detailEntity.getRelated());
                                fitListViewHeight(relatedList);
                            } else {
                                recommendLayout.setVisibility(View.GONE);
                            }

                            // Each transfer adds a line of the form newline, status label, "·",
                            // group name, space, created time. For example, transfers with
                            // statuses 1 and 3 give two lines, each starting with a newline, so
                            // the text begins with a blank break.
                            StringBuffer transferString = new StringBuffer();
                            List<ConsultDetailEntity.Transfer> transfers = entity.getTransfer();
                            if (transfers != null && transfers.size() > 0) {
                                for (ConsultDetailEntity.Transfer transfer : transfers) {
                                    String statusString = getStatusString(transfer.getStatus());
                                    transferString.append("\n" + statusString + "·" + transfer.getGroupname() +
                                            " " + transfer.getCreatedstr());
                                }
                                // The row label uses only the last transfer: its status label,
                                // plus " · " and its group name when the name is not empty. A last
                                // transfer with status 3 and group "Office" gives the status-3
                                // label + " · Office".
                                if (detailEntity.getStatus() != 0) {
                                    //得到处理状态并显示
                                    statusText = (StringUtils.isEmpty(detailEntity.getTransfer().get(detailEntity.getTransfer().size() - 1).getGroupname())) ? getStatusString(detailEntity.getTransfer().get(detailEntity.getTransfer().size() - 1).getStatus()) :
                                            getStatusString(detailEntity.getTransfer().get(detailEntity.getTransfer().size() - 1).getStatus()) + " · " + detailEntity.getTransfer().get(detailEntity.getTransfer().size() - 1).getGroupname();
                                }
                            }
                            // An empty history leaves the status row unclickable, so it cannot be
                            // opened onto blank text.
                            processText.setText(transferString);
                            if (transferString.length() == 0) {
                                groupNameLayout.setClickable(false);
                            }
                            // fillDetail must run after statusText is computed above, because it
                            // decides the row's visibility from it.
                            refreshStatusIcon();
                            fillDetail();
                            // Reports a "SYS_READ" event through ActivityUtils on every successful
                            // load.
                            ActivityUtils.getIntegarl(activity, "SYS_READ");
                        }
                    }
                });

    }

    /**
     * Maps statuses -1 to 3 to their own labels; any other value gets the same label as 0.
     */
    protected String getStatusString(int status) {
        String statusString;
        switch (status) {
            case -1:
                statusString = getString(R.string.have_audit);
                break;
            case 0:
                statusString = getString(R.string.passed_on_to);
                break;
            case 1:
                statusString = getString(R.string.accpect_to);
                break;
            case 2:
                statusString = getString(R.string.back_to);
                break;
            case 3:
                statusString = getString(R.string.have_reply);
                break;
            default:
                statusString = getString(R.string.passed_on_to);
                break;
        }
        return statusString;
    }

    //动态设置高度
    public static void fitListViewHeight(ListView lv) {
        ListAdapter listAdapter = lv.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i, null, lv);
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }

            ViewGroup.LayoutParams params = lv.getLayoutParams();
            params.height = totalHeight;
            lv.setLayoutParams(params);
        }
    }

    /**
     * 点赞，关注
     *
     * @param action
     * @param success
     */

    private void requestAction(final OpenCmsClient client,
                               String action, final int success) {
        // The dialog is shown first; each branch dismisses it in both its success and failure
        // callbacks. The success id is used only by the digg branch, since follow picks its own
        // messages.
        progressDialog.show();
        if ("follow".equals(action)) {
            // The same call is made to follow and to unfollow; the success callback decides which
            // one happened from the local followed flag.
            actionRequest = CTMediaCloudRequest.getInstance().consultFollow(contentId, accountEntity == null ? "" : accountEntity.getMemberid(),
                    new CmsSubscriber(ConsultTwoDetailActivity.this) {
                        @Override
                        public void onSuccess(Object o) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // Keeps the flag, icon and detailEntity's is_follow in step, so a
                            // later reload-free toggle starts from the right state.
                            if (!followed) {
                                followed = true;
                                BgTool.setTextBgIcon(ConsultTwoDetailActivity.this.activity, attentionIcon, R.string.txicon_collect_had, R.color.color_2589ff);
                                ToastUtils.show(ConsultTwoDetailActivity.this.activity, getResources().getString(R.string.attention_success));
                                detailEntity.setIs_follow(1);
                            } else {
                                followed = false;
                                BgTool.setTextBgIcon(ConsultTwoDetailActivity.this.activity, attentionIcon, R.string.txicon_un_collect_48, R.color.color_2589ff);
                                ToastUtils.show(ConsultTwoDetailActivity.this.activity, getResources().getString(R.string.attention_cancel));
                                detailEntity.setIs_follow(0);
                            }
                        }

                        @Override
                        public void onFailure(String err) {
                            ToastUtils.show(ConsultTwoDetailActivity.this.activity, err);
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    });
        } else if ("digg".equals(action)) {
            // Only the content id is sent for a digg; no member id is passed.
            actionRequest = CTMediaCloudRequest.getInstance().consultDigg(contentId,
                    new CmsSubscriber<String>(ConsultTwoDetailActivity.this) {
                        @Override
                        public void onSuccess(String s) {
                            handleDigg(s);
                        }

                        @Override
                        public void onFailure(String err) {
                            ToastUtils.show(ConsultTwoDetailActivity.this.activity, err);
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }

                        public void handleDigg(String o) {
                            ToastUtils.show(ConsultTwoDetailActivity.this.activity, getString(success));
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // Toggles digged and moves the stored count by one before rewriting
                            // the label. For example, a count of 12 becomes 13 on the first
                            // success.
                            if (!digged) {
                                digged = true;
                                BgTool.setTextBgIcon(ConsultTwoDetailActivity.this.activity, satisfactionText, R.string.txicon_yizan, R.color.color_2589ff);
                                detailEntity.setDigg(detailEntity.getDigg() + 1);
                            } else {
                                digged = false;
                                BgTool.setTextBgIcon(ConsultTwoDetailActivity.this.activity, satisfactionText, R.string.txicon_zan, R.color.color_2589ff);
                                detailEntity.setDigg(detailEntity.getDigg() - 1);
                            }
                            diggNumDetail.setText(detailEntity.getDigg() + "");
                            // Reports a "SYS_LIKE" event after every successful digg.
                            ActivityUtils.getIntegarl(activity, "SYS_LIKE");
                        }
                    });

        }
    }

    /**
     * 检查登录
     * <p/>
     * ture 已登录，false 未登录
     */
    private boolean checkLogin() {
        boolean canNextStep = false;
        AccountEntity accountEntity = AccountUtils.getAccountEntity(this);
        if (accountEntity != null && !StringUtils.isEmpty(accountEntity.getMemberid())) {
            canNextStep = true;
        } else {
            DialogUtils.getInstance(ConsultTwoDetailActivity.this)
                    .createAlertDialog(null,
                            getString(R.string.please_login),
                            getString(R.string.login),
                            null, new DialogUtils.OnAlertDialogListener() {
                                @Override
                                public void onPositiveClick(Dialog dialog, View v) {
                                    dialog.dismiss();
                                    ActivityUtils.startLoginActivity(activity,
                                            LoginType.CONSULTDETAIL);
                                }

                                @Override
                                public void onNegativeClick(Dialog dialog, View v) {
                                    dialog.dismiss();
                                }
                            }).show();
        }
        return canNextStep;
    }

    /**
     * 刷新状态图标
     */
    protected void refreshStatusIcon() {
        if (detailEntity != null) {
            suggestStateIcon.setImageResource(
                    ActivityUtils.getConsultTwoTagIcon(detailEntity.getStatus() + ""));
            suggestStateIcon.setVisibility(View.VISIBLE);
            if (detailEntity.getIsflag() == 1) {
                supervisionIcon.setVisibility(View.VISIBLE);
            } else {
                supervisionIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Appending "" shows "null" for a missing title. Null contents leave the text and attachment
     * area as it was.
     */
    private void fillDetail() {
        detailTitle.setText(detailEntity.getTitle() + "");
        //内容
        if (detailEntity.getContents() != null) {
            fillContent(detailEntity.getContents());
        }
        //多条回复
        if (detailEntity.getReply() != null && !detailEntity.getReply().isEmpty()) {
            suggestContainer.setVisibility(View.VISIBLE);
            fillReplies(detailEntity.getReply());
        } else {
            suggestContainer.setVisibility(View.GONE);
        }
        if (StringUtils.isEmpty(statusText)) {
            groupNameLayout.setVisibility(View.GONE);
        } else {
            groupNameLayout.setVisibility(View.VISIBLE);
        }
        groupName.setText(statusText);
        timeText.setText(detailEntity.getCreated());
        // An anonymity of 0 shows the anonymous label; any other value shows the real name.
        if (detailEntity.getAnonymity() == 0) {
            realNameText.setText(R.string.type_anonymity_publish);
        } else {
            realNameText.setText(detailEntity.getRealname() + "");
        }
    }

    /**
     * 填充多条回复
     *
     * @param replyList
     */
    private void fillReplies(List<ConsultDetailEntity.ConsultReply> replyList) {
        suggestContainer.removeAllViews();
        for (int i = 0; i < replyList.size(); i++) {
            MyQuestionAnswerView suggestView = new MyQuestionAnswerView(this);
            final ConsultDetailEntity.ConsultReply reply = replyList.get(i);
            suggestView.setData(detailEntity, reply, reply.getRate1(), contentId, accountEntity == null ? null : accountEntity.getMemberid());
            suggestView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            suggestView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //部门回复详情页
                    Intent intent = new Intent(activity, ConsultTwoDepartmentActivity.class);
                    intent.putExtra("groupid", reply.getGroup().getGroupid());
                    startActivity(intent);
                }
            });
            suggestContainer.addView(suggestView);
        }
    }

    /**
     * Clears old attachments first so a reload does not stack a second copy under the first.
     */
    private void fillContent(ConsultDetailEntity.ConsultContentEntity entity) {

        fileContainer.removeAllViews();
        if (StringUtils.isEmpty(entity.getText())) {
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(entity.getText() + "");
        }
        //图片，最多显示三张
        int askWidth = (int) askView.getPaint().measureText(getString(R.string.ask));
        int getMinus = (int) (askWidth
                + getResources().getDimension(R.dimen.DIMEN_140PX));
        int width = screenWidth - getMinus;
        if (entity.getImage() != null && !entity.getImage().isEmpty()) {
            imagePaths.clear();
            for (ConsultDetailEntity.ConsultContentEntity.ConsultContent content : entity.getImage()) {
                imagePaths.add(content.getContent());
            }
            if (imagePaths != null && imagePaths.size() > 0) {
                LinearLayout mPicBrokeDetailVideoView_ll = new LinearLayout(this);
                mPicBrokeDetailVideoView_ll.setOrientation(LinearLayout.HORIZONTAL);
                mPicBrokeDetailVideoView_ll.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                // Shows at most three images, but the preview receives the full list and the
                // tapped index.
                for (int i = 0, n = imagePaths.size() > 3 ? 3
                        : imagePaths.size(); i < n; i++) {
                    final int position = i;
                    ImageView imageView = new ImageView(this);
                    ImageLoadUtils.displayImage2(activity, imagePaths.get(i), imageView,
                            R.drawable.loading_default_bg_1v1, ImageOptionsUtils
                                    .getListOptions(9));
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width / 3, width / 3);
                    layoutParams.setMargins(5, 5, 5, 5);
                    imageView.setLayoutParams(layoutParams);
                    mPicBrokeDetailVideoView_ll.addView(imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(activity,
                                    PicPreviewActivity.class
                            );
                            intent.putStringArrayListExtra("photoList", imagePaths);
                            intent.putExtra("index", position);
                            activity.startActivity(intent);
                            AnimationUtil.setAcitiityAnimation(activity, 0);
                        }
                    });
                }
                fileContainer.setVisibility(View.VISIBLE);
                fileContainer.addView(mPicBrokeDetailVideoView_ll);
            }
        }

        //视频
        if (entity.getVideo() != null && !entity.getVideo().isEmpty()) {
            // Only items whose state is "success" build a playable video view. Each view gets the
            // DIMEN_300PX height and its thumbnail with its index.
            for (int i = 0, count = entity.getVideo().size(); i < count; i++) {
                ConsultDetailEntity.ConsultContentEntity.ConsultVideoContent content = entity.getVideo().get(i);
                String videoPath = content.getContent().getSd();
                String thumbnail = content.getThumb();
                ConsultDetailVideoView mVideoBrokeDetailVideoView;
                if ("success".equals(content.getState())) {
                    mVideoBrokeDetailVideoView = new ConsultDetailVideoView(
                            this, false, 0, 0, true, videoPath);
                } else {
                    mVideoBrokeDetailVideoView = new ConsultDetailVideoView(
                            this, false, 0, 0, false, videoPath);
                }
                mVideoBrokeDetailVideoView.setBackgroundColor(Color.WHITE);
                mVideoBrokeDetailVideoView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        (int) getResources().getDimension(
                                R.dimen.DIMEN_300PX)));
                mVideoBrokeDetailVideoView.setThumb(thumbnail, i);
                fileContainer.setVisibility(View.VISIBLE);
                fileContainer.addView(mVideoBrokeDetailVideoView);
            }
        }


        //音频
        releaseMedia();
        if (entity.getAudio() != null && !entity.getAudio().isEmpty()) {
            for (int i = 0, count = entity.getAudio().size(); i < count; i++) {
                ConsultDetailEntity.ConsultContentEntity.ConsultContent content = entity.getAudio().get(i);
                String audioPath = content.getContent();
                MediaPlayer mMediaPlayer = new MediaPlayer();
                ConsultTwoDetailAudioView mConsultTwoDetailAudioView;
                // Non-"success" audio is shown as not playable, with a play time of 0.
                if ("success".equals(content.getState())) {
                    mConsultTwoDetailAudioView = new ConsultTwoDetailAudioView(
                            this, true, i, content.getPlaytime());
                } else {
                    mConsultTwoDetailAudioView = new ConsultTwoDetailAudioView(
                            this, false, i, 0);
                }
                // The index is appended to the key so the same URL listed twice gets two entries,
                // "path0" and "path1", instead of one overwriting the other.
                appData.addPlayerMap(audioPath + i, mMediaPlayer);
                mConsultTwoDetailAudioView.bindPlayer(mMediaPlayer, audioPath);
                appData.addBrokeDetailAudioViewMap(audioPath + i, mConsultTwoDetailAudioView);
                fileContainer.setVisibility(View.VISIBLE);
                fileContainer.addView(mConsultTwoDetailAudioView);
            }
        }
    }

    /**
     * 暂停所有播放器
     */
    public void pauseMedia() {
        // Pauses every registered player that is playing, then tells every registered audio view
        // to pause its own display.
        for (String key : appData.getPlayerMap().keySet()) {
            MediaPlayer player = (MediaPlayer) appData.getPlayerMap().get(key);
            if (player.isPlaying()) {
                player.pause();
            }
        }
        for (String key : appData.getBrokeDetailAudioViewMap().keySet()) {
            ((ConsultTwoDetailAudioView) appData.getBrokeDetailAudioViewMap().get(key)).pausePlay();
        }
    }

    /**
     * 释放播放器
     */
    public void releaseMedia() {
        // An IllegalStateException thrown while pausing skips the two clear calls and is only
        // printed.
        try {
            pauseMedia();
            appData.clearBrokeDetailAudioViewMap();
            appData.clearPlayerMap();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses playback but keeps the players registered, so they are released only on finish,
        // destroy or the next refill.
        pauseMedia();
    }

    @Override
    protected void onDestroy() {
        // Players are released and both pending requests cancelled before the base class tears the
        // activity down.
        releaseMedia();
        cancelApiRequest(detailRequest);
        cancelApiRequest(actionRequest);
        super.onDestroy();
    }

    @Override
    protected void finishActi(Activity acti, int animation) {
        // Releases audio before the base finish, so playback stops when the user leaves through
        // the back button.
        releaseMedia();
        super.finishActi(acti, animation);
    }

    /**
     * Binds share data only when the detail carries share info. The title, or "" when it is null,
     * doubles as the summary.
     */
    private void prepareShare() {
        if (detailEntity != null && detailEntity.getShares() != null) {
            String title = detailEntity.getTitle() == null ? "" : detailEntity.getTitle();
            shareEntity = new NewsDetailEntity();
            shareEntity.setTitle(title);
            shareEntity.setShare_url(detailEntity.getShares().getUrl());
            shareEntity.setSummary(title);
            shareEntity.setShare_image(detailEntity.getShares().getThumb());
            bottomView.bindDetail(null, shareEntity, (View) contentScroll.getParent());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes detailEntity's related list, which matches the rows because the
        // adapter was filled from that same list. The tapped item is wrapped as a one-item list at
        // position 0, and its appid picks the detail screen. With no network, only a toast is
        // shown.
        if (AppUtil.isNetworkAvailable(ConsultTwoDetailActivity.this)) {
            NewItem newItem = detailEntity.getRelated().get(i);
            NewsItemEntity detailEntity = new NewsItemEntity();
            List<NewItem> list = new ArrayList<>();
            list.add(newItem);
            detailEntity.setPosition(0);
            detailEntity.setLists(list);
            int modeID = newItem.getAppid();
            Bundle bundle = new Bundle();
            bundle.putSerializable("entity", detailEntity);
            ActivityUtils.startNewsDetailActivity(ConsultTwoDetailActivity.this, modeID, new Intent(), bundle, newItem, true);

        } else {
            ToastUtils.show(ConsultTwoDetailActivity.this, ConsultTwoDetailActivity.this.getResources().getString(R.string.nonet));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up a login or logout made while another screen was in front.
        accountEntity = AccountUtils.getAccountEntity(this);
    }
}
