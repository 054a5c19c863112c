/*
 * Shows one question-and-answer thread for a platform: the root question first, then its follow-up
 * entries, in a pull-to-refresh list with pulling turned off. loadData fetches the thread by faq
 * id and showQaDetail rebuilds the shared list that the adapter was built with. The asker can open
 * PlatformQaEditActivity to add a follow-up question. Any result from that editor shows the
 * loading overlay and reloads the thread.
 */
package com.drabetro.cloud.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.adapters.PlatformQaDetailAdapter;
import com.drabetro.cloud.api.ApiCallbacks;
import com.drabetro.cloud.api.ConsultDataManager;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.PlatformQADetailEntity;
import com.drabetro.cloud.entities.PlatformQAEntity;
import com.drabetro.cloud.utils.ScreenUtils;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;
import java.util.List;

public class PlatformQaDetailActivity extends BaseActivity {

    private TextView backText;
    private TextView titleText;
    private TextView continueAskText;
    private RelativeLayout titleLayout;
    private RelativeLayout bigImageLayout;
    private ImageView loadImage;
    private ProgressBar loadProgress;
    private TextView loadText;

    /**
     * Refreshing and load-more are all disabled in initView, so the list only changes through
     * loadData.
     */
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private PlatformQaDetailAdapter qaAdapter;

    private com.loopj.android.http.RequestHandle qaRequest;

    /**
     * The adapter keeps this same list instance, so showQaDetail clears and refills it in place
     * instead of replacing it.
     */
    private List<PlatformQAEntity> qaList;
    private String faqId;
    private String accountId;
    private String parentId;
    private String memberId;

    private int screenWidth;
    /**
     * Once set to true it is never reset, so the overlay stays hidden on later failures after any
     * data has been shown.
     */
    private boolean hasContent;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_platform_qa_detail;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        faqId = getIntent().getStringExtra("faqid");
        qaList = new ArrayList<>();
        AccountEntity entity = AccountUtils.getAccountEntity(this);
        if (entity != null) {
            memberId = entity.getMemberid();
        }
        screenWidth = ScreenUtils.getScreenWidth(this);
    }

    @Override
    protected void initView() {
        titleLayout = (RelativeLayout) findView(R.id.title_layout);
        backText = (TextView) findView(R.id.tx_indicatorright);
        titleText = (TextView) findView(R.id.tx_indicatorcentra);
        continueAskText = (TextView) findView(R.id.platform_continue_ask_tv);
        continueAskText.setOnClickListener(this);
        titleText.setText(getString(R.string.platfom_qa_detail));
        BgTool.setTextBgIcon(this, backText, R.string.txicon_top_back_48);
        titleLayout.setBackgroundColor(ActivityUtils.getThemeColor(this));
        backText.setOnClickListener(this);
        bigImageLayout = (RelativeLayout) findView(R.id.news_content_BigImageView);
        loadImage = (ImageView) findView(R.id.add_load_image);
        loadImage.setOnClickListener(this);
        loadProgress = (ProgressBar) findView(R.id.add_load_progress);
        loadText = (TextView) findView(R.id.add_load_text);

        refreshListView = (PullToRefreshListView) findView(R.id.lv_platform_qa_detail);
        refreshListView.setPullRefreshEnabled(false);
        refreshListView.setScrollLoadEnabled(false);
        refreshListView.setPullLoadEnabled(false);
        listView = (ListView) refreshListView.getRefreshableView();
        qaAdapter = new PlatformQaDetailAdapter(this, qaList, screenWidth);
        listView.setAdapter(qaAdapter);
    }

    @Override
    protected void afterViewInit() {
        loadData();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tx_indicatorright:
                finishActi(this, 1);
                break;
            // Passes the root question's faq id as the parent id, so the new question joins this
            // thread.
            case R.id.platform_continue_ask_tv:
                Intent intent = new Intent(this, PlatformQaEditActivity.class);
                intent.putExtra("accountid", accountId);
                intent.putExtra("parentid", parentId);
                intent.putExtra("type", "CONTINUE_ASK");
                startActivityForResult(intent, 0);
                AnimationUtil.setAcitiityAnimation(this, 0);
                break;
            case R.id.add_load_image:
                updateLoadState(getString(R.string.pushmsg_center_load_more_ongoing_text), R.drawable.loading);
                loadData();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Shows the overlay and reloads for every result code, including a cancelled edit.
        bigImageLayout.setVisibility(View.VISIBLE);
        loadData();
    }

    private void loadData() {
        // The member id is null when no account is stored.
        qaRequest = ConsultDataManager.getInstance().requestPlatformQaDetail(this, memberId, faqId, new ApiCallbacks.PlatformQADetailCallback() {
            @Override
            public void onFailure(String errorSr) {
                showToastAndState(R.string.load_fail, R.string.load_fail);
            }

            @Override
            public void onSuccess(PlatformQADetailEntity entity) {
                if (entity != null) {
                    showQaDetail(entity.getData());
                }
                // Runs after every successful response; updateLoadState shows the no-data state
                // only when the adapter still has no rows, so a filled list just hides the
                // overlay.
                updateLoadState(getString(R.string.load_fail_null), R.drawable.comment_nodata);
            }
        });
    }

    private void showToastAndState(int showTxtID, int StateID) {
        ToastUtils.show(this, getString(showTxtID));
        updateLoadState(getString(StateID), R.drawable.loading_cup);
    }

    /**
     * Example: with 0 rows and the loading drawable, the spinner and text are shown; with 0 rows
     * and the no-data drawable, that image is shown; with 3 rows the overlay is hidden.
     */
    private void updateLoadState(String txt, int rouceID) {
        if (hasData()) {
            bigImageLayout.setVisibility(View.GONE);
        } else {
            bigImageLayout.setVisibility(View.VISIBLE);
            if (rouceID == R.drawable.loading) {
                loadProgress.setVisibility(View.VISIBLE);
                loadImage.setVisibility(View.GONE);
            } else {
                loadImage.setVisibility(View.VISIBLE);
                loadProgress.setVisibility(View.GONE);
                loadImage.setImageResource(rouceID);
            }
            loadText.setText(txt);
        }
    }

    private boolean hasData() {
        if (qaAdapter != null && qaAdapter.getCount() > 0) {
            hasContent = true;
        }
        return hasContent;
    }

    private void showQaDetail(PlatformQAEntity entity) {
        if (entity != null) {
            // Rebuilds the list as the root question followed by its children in the order they
            // arrive; a null entity leaves the earlier list and ids unchanged.
            qaList.clear();
            accountId = entity.getAccountId();
            parentId = entity.getFaqid();
            qaList.add(entity);
            if (entity.getChildren() != null) {
                qaList.addAll(entity.getChildren());
            }
            qaAdapter.notifyDataSetChanged();
            // The continue-ask button appears only when the viewer asked the root question and it
            // already has an answer.
            if (entity.getMemberId() != null && entity.getMemberId().equals(memberId) && entity.isHasAnswer()) {
                continueAskText.setVisibility(View.VISIBLE);
            } else {
                continueAskText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the detail request so its callback does not update a destroyed screen.
        cancleApiRequest(this, qaRequest);
    }
}
