/*
 * Shows a paged, pull-to-refresh list of platform questions and answers, plus a "my questions"
 * entry that needs a logged-in member. A pull-down or the retry image calls loadData, which
 * fetches page 1 and replaces the list. Scrolling to the end calls loadMore for currentPage, while
 * updatePaging advances the page counter and computes totalPages from the reported total. The
 * isLoading flag, cleared in finishRefresh, keeps a second load from starting while one is
 * running. A successful login event delivered through EventBus to toMyQaActivity opens the
 * member's own list when the login was started from here.
 */
package com.drabetro.cloud.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.adapters.PlatformQaAdapter;
import com.drabetro.cloud.api.ApiCallbacks;
import com.drabetro.cloud.api.ConsultDataManager;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.LoginAccountEntity;
import com.drabetro.cloud.entities.PlatformAskBarEntity;
import com.drabetro.cloud.entities.PlatformQAEntity;
import com.drabetro.cloud.listener.LoginType;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.TimerUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshBases;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.loopj.android.http.RequestHandle;
import com.wondertek.cj_yun.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PlatformAskBarActivity extends BaseActivity implements PullToRefreshBases.OnRefreshListener<ListView>{

    private TextView backView;
    private TextView titleView;
    private TextView myQaView;
    private RelativeLayout titleLayout;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private PlatformQaAdapter adapter;
    private List itemList;
    /**
     * Page number the next request asks for. It starts at 1 and is advanced by updatePaging after
     * each page that reports more pages.
     */
    private int currentPage = 1;
    private int pageSize = 20;
    /**
     * Page number reached by the last successful paged load; showLoadError rolls currentPage back
     * to it after a failure.
     */
    private int nextPage = 1;
    /**
     * Set by hasListItems once the adapter has rows, and cleared again in finishRefresh at the end
     * of each request.
     */
    private boolean hasItems;
    private boolean isLoading;
    private RequestHandle apiRequest;
    private ImageView loadImageView;
    private ProgressBar loadProgressBar;
    private TextView loadTextView;
    private RelativeLayout contentLayout;
    /**
     * Filled by checkLogin from the stored account. markOwnAnswers compares each item's member id
     * with it.
     */
    private String memberId;
    private boolean isLoggedIn;
    private int totalPages;
    private String faqId;
    /**
     * Time of the last successful load in seconds, persisted under the PLATFORM_QA key.
     */
    private long lastRefreshTime;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_platform_ask_bar;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        isLoggedIn = checkLogin();
        // Optional question to scroll to after the first full load. replaceItems clears it, so
        // later refreshes keep the scroll position.
        faqId = getIntent().getStringExtra("faqid");
        itemList = new ArrayList();
        // Routes LoginAccountEntity events to toMyQaActivity; onDestroy unregisters it.
        EventBus.getDefault().register(this, "toMyQaActivity", LoginAccountEntity.class);
    }

    /**
     * Only a successful login re-reads the member id. Only one started with
     * LoginType.PLATFORMMYQA, as showLoginDialog does, opens PlatformMyQaActivity.
     */
    public void toMyQaActivity(LoginAccountEntity entity) {
        if (entity.isSuccess) {
            isLoggedIn = checkLogin();
            if (entity.loginType == LoginType.PLATFORMMYQA) {
                startActivity(new Intent(this, PlatformMyQaActivity.class));
                AnimationUtil.setAcitiityAnimation(this, 0);
            }
        }
    }

    @Override
    protected void initView() {
        titleLayout = (RelativeLayout) findView(R.id.title_layout);
        backView = (TextView) findView(R.id.tx_indicatorright);
        myQaView = (TextView) findView(R.id.tv_my_qa);
        titleView = (TextView) findView(R.id.tx_indicatorcentra);
        titleView.setText(getString(R.string.platfom_ask_bar_label));
        BgTool.setTextBgIcon(this, backView, R.string.txicon_top_back_48);
        titleLayout.setBackgroundColor(ActivityUtils.getThemeColor(this));
        backView.setOnClickListener(this);
        myQaView.setOnClickListener(this);
        contentLayout = (RelativeLayout) findView(R.id.news_content_BigImageView);
        loadImageView = (ImageView) findView(R.id.add_load_image);
        loadImageView.setOnClickListener(this);
        loadProgressBar = (ProgressBar) findView(R.id.add_load_progress);
        loadTextView = (TextView) findView(R.id.add_load_text);
        refreshListView = (PullToRefreshListView) findView(R.id.lv_platform_ask_bar);
        refreshListView.setPullRefreshEnabled(true);
        refreshListView.setOnRefreshListener(this);
        // Further pages load when the list is scrolled to the bottom rather than by pulling up.
        refreshListView.setScrollLoadEnabled(true);
        refreshListView.setPullLoadEnabled(false);
        listView = refreshListView.getRefreshableView();
        listView.setDivider(new ColorDrawable(ContextCompat.getColor(this, R.color.color_f4f4f4)));
        listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.DIMEN_10PX));
        adapter = new PlatformQaAdapter(this, itemList);
        listView.setAdapter(adapter);
    }

    @Override
    protected void afterViewInit() {
        // The value is stored in seconds, so it is multiplied by 1000 before formatting.
        lastRefreshTime = XmlUtils.getInstance(this).getKeyLongValue("PLATFORM_QA", 0l);
        if (refreshListView != null) {
            String lastTime = TimerUtils.formatFreshDateTime(lastRefreshTime * 1000l);
            refreshListView.setLastUpdatedLabel(lastTime);
        }
        // Starts the first load through the pull-refresh animation, which calls onPullDownToRefresh.
        refreshListView.doPullRefreshing(true, 50);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_my_qa:
                if (checkLogin()) {
                    startActivity(new Intent(this, PlatformMyQaActivity.class));
                    AnimationUtil.setAcitiityAnimation(this, 0);
                } else {
                    showLoginDialog();
                }
                break;
            case R.id.tx_indicatorright:
                finishActi(this, 1);
                break;
            case R.id.add_load_image:
                // Retry from the empty-state image: shows the spinner state first, then reloads
                // from page 1.
                showLoadState(getString(R.string.pushmsg_center_load_more_ongoing_text), R.drawable.loading);
                loadData();
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBases<ListView> refreshView) {
        loadData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBases<ListView> refreshView) {
        // currentPage is already one past the last page loaded. Example: a total of 45 with a page
        // size of 20 gives totalPages 3. After page 1, currentPage is 2, 1 < 3 holds, and page 2
        // is requested.
        if ((currentPage - 1) < totalPages) {
            loadMore();
        } else {
            // With nothing left to load, both refresh indicators are closed and the footer is
            // marked as having no more data.
            isLoading = false;
            refreshListView.onPullDownRefreshComplete();
            refreshListView.onPullUpRefreshComplete();
            refreshListView.setHasMoreData(false);
        }
    }

    private void loadData() {
        if (!isLoading) {
            // A full reload always restarts at page 1, and it is skipped while another request is
            // running.
            currentPage = 1;
            isLoading = true;
            apiRequest = ConsultDataManager.getInstance().getPlatformAskBarList(this, null, null, 0, currentPage, pageSize, new ApiCallbacks.PlatformAskBarCallback() {
                @Override
                public void onFailure(String errorSr) {
                    finishRefresh(false);
                    showLoadError(R.string.load_fail, R.string.load_fail);
                }

                @Override
                public void onSuccess(PlatformAskBarEntity entity) {
                    finishRefresh(true);
                    if (entity != null) {
                        replaceItems(entity);
                        updatePaging(entity);
                    }
                    // Runs on every success. It hides the empty-state view when the list has rows
                    // and otherwise shows the no-data message.
                    showLoadState(getString(R.string.load_fail_null), R.drawable.comment_nodata);
                }
            });
        }
    }

    private void loadMore() {
        if (!isLoading) {
            isLoading = true;
            // Requests currentPage, which updatePaging already advanced after the previous page.
            apiRequest = ConsultDataManager.getInstance().getPlatformAskBarList(this, null, null, 0, currentPage, pageSize, new ApiCallbacks.PlatformAskBarCallback() {
                @Override
                public void onFailure(String errorSr) {
                    finishRefresh(false);
                    showLoadError(R.string.load_fail, R.string.load_fail);
                }

                @Override
                public void onSuccess(PlatformAskBarEntity entity) {
                    finishRefresh(true);
                    if (entity != null) {
                        appendItems(entity);
                        updatePaging(entity);
                    }
                    showLoadState(getString(R.string.load_fail_null), R.drawable.comment_nodata);
                }
            });
        }
    }

    private void appendItems(PlatformAskBarEntity entity) {
        if (entity != null) {
            ArrayList<PlatformQAEntity> itemList = entity.getData();
            if (itemList != null) {
                adapter.addItems(markOwnAnswers(itemList));
            }
        }
    }

    private void replaceItems(PlatformAskBarEntity entity) {
        if (entity != null) {
            ArrayList<PlatformQAEntity> itemList = entity.getData();
            if (itemList != null) {
                // Cleared first so a refresh replaces the list rather than extending it.
                // scrollToFaq then looks for the requested question in this first page only.
                adapter.clear();
                adapter.setItems(markOwnAnswers(itemList));
                scrollToFaq(itemList);
                faqId = null;
            }
        }
    }

    // Keeps the answer flag only on questions asked by the current member.
    private ArrayList<PlatformQAEntity> markOwnAnswers(ArrayList<PlatformQAEntity> itemList) {
        // Each item's answer flag is ANDed with whether its member id equals memberId. When no
        // member is logged in, memberId is null, equals returns false and every flag becomes
        // false.
        for (int i = 0; i < itemList.size(); i++) {
            PlatformQAEntity platformQAEntity = itemList.get(i);
            if (platformQAEntity.getMemberId().equals(memberId)) {
                isLoggedIn = true;
            } else {
                isLoggedIn = false;
            }
            platformQAEntity.setHasAnswer(platformQAEntity.isHasAnswer() && isLoggedIn);
            itemList.set(i, platformQAEntity);
        }
        return itemList;
    }

    private void scrollToFaq(ArrayList<PlatformQAEntity> list) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            // Only the first matching question is selected; when faqId is null nothing scrolls.
            if (faqId != null && faqId.equals(list.get(i).getFaqid())) {
                listView.setSelection(i);
                break;
            }
        }
    }

    private void updatePaging(PlatformAskBarEntity entity) {
        if (entity.isNextpage()) {
            currentPage++;
            nextPage = currentPage;
            // Rounds the total up to whole pages. Example: with a total of 45 and a page size of
            // 20, 45 % 20 is 5, so totalPages is 45 / 20 + 1 = 3. A total of 40 gives exactly 2.
            totalPages = entity.getTotal() % pageSize == 0 ? entity.getTotal() / pageSize : entity.getTotal() / pageSize + 1;
        } else {
            // The last page leaves currentPage unchanged and turns off further scroll loading.
            refreshListView.setHasMoreData(false);
        }
    }

    private void showLoadError(int showTxtID, int StateID) {
        ToastUtils.show(this, getString(showTxtID));
        showLoadState(getString(StateID), R.drawable.loading_cup);
        // Rolls currentPage back to the last page reached, so a failed request does not skip a
        // page.
        currentPage = nextPage;
    }

    private void showLoadState(String txt, int rouceID) {
        // Once rows are shown, loading and error states stay out of view so they never cover the
        // list.
        if (hasListItems()) {
            contentLayout.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            // The spinner drawable id selects the progress bar; any other id is shown as an image.
            if (rouceID == R.drawable.loading) {
                loadProgressBar.setVisibility(View.VISIBLE);
                loadImageView.setVisibility(View.GONE);
            } else {
                loadImageView.setVisibility(View.VISIBLE);
                loadProgressBar.setVisibility(View.GONE);
                loadImageView.setImageResource(rouceID);
            }
            loadTextView.setText(txt);
        }
    }

    private boolean hasListItems() {
        // Once set, hasItems stays true until finishRefresh clears it, even if the adapter has
        // been emptied in the meantime.
        if (adapter != null && adapter.getCount() > 0) {
            hasItems = true;
        }
        return hasItems;
    }

    private void finishRefresh(boolean isSetTime) {
        // Both callbacks run this first, so isLoading is cleared before any follow-up load and
        // hasListItems recomputes from the adapter.
        isLoading = false;
        hasItems = false;
        refreshListView.onPullDownRefreshComplete();
        refreshListView.onPullUpRefreshComplete();
        // Only successful loads update the stored refresh time.
        if (isSetTime){
            saveRefreshTime();
        }
    }

    private void saveRefreshTime() {
        String lastTime = TimerUtils.formatFreshDateTime(System.currentTimeMillis());
        // Saved in seconds, to match the multiplication by 1000 in afterViewInit.
        lastRefreshTime = System.currentTimeMillis() / 1000;
        XmlUtils.getInstance(PlatformAskBarActivity.this).saveKey("PLATFORM_QA", lastRefreshTime);
        refreshListView.setLastUpdatedLabel(lastTime);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the last request started, then stops receiving login events.
        cancleApiRequest(this, apiRequest);
        EventBus.getDefault().unregister(this);
    }

    private boolean checkLogin() {
        // Sets memberId as a side effect when a stored account has a non-empty member id.
        // Otherwise memberId keeps its previous value.
        boolean isLoggedIn = false;
        AccountEntity accountEntity = AccountUtils.getAccountEntity(this);
        if (accountEntity != null && !StringUtils.isEmpty(accountEntity.getMemberid())) {
            memberId = accountEntity.getMemberid();
            isLoggedIn = true;
        }
        return isLoggedIn;
    }

    private void showLoginDialog() {
        DialogUtils.getInstance(this).createAlertDialog(null, getString(R.string.please_login),
                getString(R.string.login), null, new DialogUtils.OnAlertDialogListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog, View v) {
                        dialog.dismiss();
                        // Passing PLATFORMMYQA makes the later login event open the member's own
                        // questions in toMyQaActivity.
                        ActivityUtils.startLoginActivity(PlatformAskBarActivity.this, LoginType.PLATFORMMYQA);
                    }

                    @Override
                    public void onNegativeClick(Dialog dialog, View v) {
                        dialog.dismiss();
                    }
                }).show();
    }
}
