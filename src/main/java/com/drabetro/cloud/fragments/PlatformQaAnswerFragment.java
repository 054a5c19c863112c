/*
 * Shows a paged Q&A list for an account from the platform ask-bar API, behind a login hint when
 * the fragment is opened as not logged in. Loading starts by triggering the list's pull-down
 * refresh, which reaches loadFirstPage; scrolling to the end reaches loadNextPage while pages
 * remain. Both requests share the loading flag and pageIndex. Each reply clears the flag in
 * onRequestFinished, replaces or appends rows after markAnswered has adjusted them, advances
 * paging in increasePage and lets showState choose whether the placeholder shows. The last refresh
 * time is kept in preferences in seconds and shown as the list's updated label.
 */
package com.drabetro.cloud.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.adapters.PlatformQaAdapter;
import com.drabetro.cloud.api.ConsultDataManager;
import com.drabetro.cloud.api.ApiCallbacks.PlatformAskBarCallback;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.PlatformAskBarEntity;
import com.drabetro.cloud.entities.PlatformQAEntity;
import com.drabetro.cloud.listener.LoginType;
import com.cmstopcloud.librarys.utils.TimerUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshBases;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.loopj.android.http.RequestHandle;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;
import java.util.List;

public class PlatformQaAnswerFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBases.OnRefreshListener<ListView> {
    private ImageView loadImage;
    private TextView loadText;
    private ProgressBar loadProgress;
    private RelativeLayout contentLayout;
    private PullToRefreshListView listView;
    private int pageIndex = 1;
    /**
     * Page reached by the last successful reply that had a next page; showLoadFailure restores
     * pageIndex from it.
     */
    private int lastPage = 1;
    private int pageSize = 20;
    /**
     * Page count derived from the reply's total in increasePage; it stays 0 until a reply with a
     * next page arrives.
     */
    private int totalPages;
    private boolean loading;
    private boolean hasItems;
    private long lastRefreshTime;
    private RequestHandle request;
    private String memberId;
    private String accountId;
    private PlatformQaAdapter adapter;
    private List answerList;
    /**
     * Taken from the "isLogin" argument; it gates the first automatic load and the answered flag
     * of every row.
     */
    private boolean loggedIn;
    private RelativeLayout loginHintLayout;
    private TextView loginButton;
    private ListView list;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_platform_my_answer;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            accountId = arguments.getString("accountid");
        }
        // Not logged in only when arguments exist and isLogin is false or absent, since getBoolean
        // defaults to false; with no arguments at all the fragment counts as logged in.
        if (arguments != null && !arguments.getBoolean("isLogin")) {
            loggedIn = false;
        } else {
            loggedIn = true;
        }
        answerList = new ArrayList();
    }

    @Override
    protected void initView(View view) {
        loginHintLayout = (RelativeLayout) findView(R.id.rl_login_hint);
        loginButton = (TextView) findView(R.id.platform_login_in);
        loginButton.setOnClickListener(this);
        contentLayout = (RelativeLayout) findView(R.id.news_content_BigImageView);
        loadImage = (ImageView) findView(R.id.add_load_image);
        loadImage.setOnClickListener(this);
        loadProgress = (ProgressBar) findView(R.id.add_load_progress);
        loadText = (TextView) findView(R.id.add_load_text);
        listView = (PullToRefreshListView) findView(R.id.lv_platform_my_answer);
        listView.setPullRefreshEnabled(true);
        listView.setOnRefreshListener(this);
        // More rows load when the list is scrolled to its end, not by pulling up.
        listView.setScrollLoadEnabled(true);
        listView.setPullLoadEnabled(false);
        list = listView.getRefreshableView();
        list.setDivider(new ColorDrawable(ContextCompat.getColor(currentActivity,R.color.color_f4f4f4)));
        list.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.DIMEN_10PX));
        adapter = new PlatformQaAdapter(currentActivity, answerList);
        list.setAdapter(adapter);
    }

    @Override
    protected void afterViewInit() {
        // The saved time is in seconds (0 if never saved) and is multiplied by 1000 for the
        // formatter.
        lastRefreshTime = XmlUtils.getInstance(currentActivity).getKeyLongValue("PLATFORM_MY_QA", 0L);
        if (listView != null) {
            String text = TimerUtils.formatFreshDateTime(lastRefreshTime * 1000);
            listView.setLastUpdatedLabel(text);
        }
        if (loggedIn) {
            loginHintLayout.setVisibility(View.GONE);
            // Starts a pull-down refresh on the list; this fragment is its refresh listener, so
            // the first page loads through onPullDownToRefresh.
            listView.doPullRefreshing(true, 50);
        } else {
            // Without login only the hint is shown and no request is made until reload runs.
            loginHintLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Public entry point that hides the login hint, shows the spinner state and starts a pull-down
     * refresh.
     */
    public void reload() {
        loginHintLayout.setVisibility(View.GONE);
        showState(getString(R.string.pushmsg_center_load_more_ongoing_text), R.drawable.loading);
        listView.doPullRefreshing(true, 50);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_load_image:
                reload();
                break;
            case R.id.platform_login_in:
                // Opens the login screen with this screen's login type; nothing is loaded here.
                ActivityUtils.startLoginActivity(currentActivity, LoginType.PLATFORMHOMEMYQA);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBases<ListView> refreshView) {
        loadFirstPage();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBases<ListView> refreshView) {
        // pageIndex is one past the last loaded page, so pageIndex - 1 is the count loaded; e.g.
        // after the first page pageIndex is 2, and with totalPages 3 the next page is requested.
        if (pageIndex - 1 < totalPages) {
            loadNextPage();
        } else {
            // With no pages left, both indicators are stopped and load-more is switched off
            // without a request.
            loading = false;
            listView.onPullDownRefreshComplete();
            listView.onPullUpRefreshComplete();
            listView.setHasMoreData(false);
        }
    }

    private void loadFirstPage() {
        if (!loading) {
            // Reset before the request, so a failed refresh leaves pageIndex at 1 until
            // showLoadFailure restores it from lastPage.
            pageIndex = 1;
            loading = true;
            request = ConsultDataManager.getInstance().getPlatformAskBarList(currentActivity, accountId, getMemberId(), 1, pageIndex, pageSize,
                    new PlatformAskBarCallback(){

                        @Override
                        public void onFailure(String errorSr) {
                            onRequestFinished(false);
                            showLoadFailure(R.string.load_fail, R.string.load_fail);
                        }

                        @Override
                        public void onSuccess(PlatformAskBarEntity entity) {
                            onRequestFinished(true);
                            if (entity != null) {
                                setItems(entity);
                                increasePage(entity);
                            }
                            // Runs after every success; the placeholder becomes visible only when
                            // the adapter has no rows.
                            showState(getString(R.string.load_fail_null), R.drawable.comment_nodata);
                        }
                    });
        }
    }

    private void loadNextPage() {
        if (!loading) {
            loading = true;
            request = ConsultDataManager.getInstance().getPlatformAskBarList(currentActivity, accountId, getMemberId(), 1, pageIndex, pageSize,
                    new PlatformAskBarCallback(){

                        @Override
                        public void onFailure(String errorSr) {
                            onRequestFinished(false);
                            showLoadFailure(R.string.load_fail, R.string.load_fail);
                        }

                        @Override
                        public void onSuccess(PlatformAskBarEntity entity) {
                            onRequestFinished(true);
                            if (entity != null) {
                                appendItems(entity);
                                increasePage(entity);
                            }
                            showState(getString(R.string.load_fail_null), R.drawable.comment_nodata);
                        }
                    });
        }
    }

    private void appendItems(PlatformAskBarEntity entity) {
        if (entity != null) {
            ArrayList<PlatformQAEntity> itemList = entity.getData();
            if (itemList != null) {
                // Rows pass through markAnswered before being appended, so their answered flag
                // already reflects loggedIn.
                adapter.addItems(markAnswered(itemList));
            }
        }
    }

    private void setItems(PlatformAskBarEntity entity) {
        if (entity != null) {
            ArrayList<PlatformQAEntity> itemList = entity.getData();
            if (itemList != null) {
                // The old rows are dropped only if the reply has a data list; a null list keeps
                // them.
                adapter.clear();
                adapter.addItems(markAnswered(itemList));
            }
        }
    }

    // Items only count as answered when the user is logged in.
    private ArrayList<PlatformQAEntity> markAnswered(ArrayList<PlatformQAEntity> itemList) {
        for (int i = 0; i < itemList.size(); i++) {
            PlatformQAEntity platformQAEntity = itemList.get(i);
            // Changes the entities in place; the set call stores the same object back.
            platformQAEntity.setHasAnswer(platformQAEntity.isHasAnswer() && loggedIn);
            itemList.set(i, platformQAEntity);
        }
        return itemList;
    }

    private void increasePage(PlatformAskBarEntity entity) {
        // Paging moves on only when the reply reports a next page; otherwise load-more is switched
        // off and pageIndex stays where it is.
        if (entity.isNextpage()) {
            pageIndex++;
            lastPage = pageIndex;
            // Ceiling of total / pageSize: 45 rows give 45 / 20 = 2 with remainder 5, so 3 pages;
            // 40 rows give exactly 2.
            totalPages = entity.getTotal() % pageSize == 0 ? entity.getTotal() / pageSize : entity.getTotal() / pageSize + 1;
        } else {
            listView.setHasMoreData(false);
        }
    }

    private void showLoadFailure(int showTxtID, int StateID) {
        ToastUtils.show(currentActivity, getString(showTxtID));
        showState(getString(StateID), R.drawable.loading_cup);
        // Puts pageIndex back to the last page reached after a success, undoing the reset made by
        // loadFirstPage.
        pageIndex = lastPage;
    }

    private void showState(String txt, int rouceID) {
        // The placeholder appears only for an empty list; the loading drawable selects the
        // progress bar, and any other drawable is shown as the image.
        if (isListNotEmpty()) {
            contentLayout.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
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

    private boolean isListNotEmpty() {
        // Stays true until onRequestFinished clears it, so the check is fresh after each reply.
        if (adapter != null && adapter.getCount() > 0) {
            hasItems = true;
        }
        return hasItems;
    }

    private void onRequestFinished(boolean isSetTime) {
        // Runs first in every callback so a new request may start and both list indicators stop
        // whatever the outcome.
        loading = false;
        hasItems = false;
        listView.onPullDownRefreshComplete();
        listView.onPullUpRefreshComplete();
        if (isSetTime) {
            saveRefreshTime();
        }
    }

    private void saveRefreshTime() {
        String text = TimerUtils.formatFreshDateTime(System.currentTimeMillis());
        // Saved in seconds, matching the read in afterViewInit that multiplies by 1000.
        lastRefreshTime = System.currentTimeMillis() / 1000;
        XmlUtils.getInstance(currentActivity).saveKey("PLATFORM_MY_QA", lastRefreshTime);
        listView.setLastUpdatedLabel(text);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a list request still running when the fragment is destroyed.
        cancleApiRequest(currentActivity, request);
    }

    private String getMemberId() {
        // Cached after the first account lookup; it stays null, and is looked up again, while no
        // account is stored.
        if (memberId != null) {
            return memberId;
        }
        AccountEntity accountEntity = AccountUtils.getAccountEntity(currentActivity);
        if (accountEntity != null) {
            memberId = accountEntity.getMemberid();
        }
        return memberId;
    }
}
