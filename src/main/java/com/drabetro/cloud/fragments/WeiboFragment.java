/*
 * Shows a paged Weibo list with pull-down refresh (page 1, replacing data) and scroll-to-end
 * loading (nextPage, appending). Before each request the current weiboId is copied into
 * currentWeiboId, so a changed id takes effect on the next load. A loading flag allows only one
 * request at a time, and both outcomes run onLoadFinished, which resets the flags, completes both
 * indicators and saves the refresh time in seconds. A first item with a non-empty msg marks the
 * end of data. reloadData refreshes when the last refresh is more than 300 seconds old or unknown.
 */
package com.drabetro.cloud.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.adapters.WeiboAdapter;
import com.drabetro.cloud.api.ApiCallbacks;
import com.drabetro.cloud.api.ConsultDataManager;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.entities.TwoWeiEntity;
import com.cmstopcloud.librarys.utils.TimerUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshBases;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.loopj.android.http.RequestHandle;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;

public class WeiboFragment extends BaseFragment implements
        PullToRefreshBases.OnRefreshListener<ListView> {

    private PullToRefreshListView listView;
    private boolean refreshing;
    private WeiboAdapter adapter;
    private ListView contentList;
    private RelativeLayout loadingLayout;
    private ImageView loadImage;
    private TextView loadText;
    private ProgressBar loadProgress;
    /**
     * Seconds since the epoch; 0 means never, which forces reloadData to refresh.
     */
    private long lastRefreshTime = 0;
    private String refreshKey = "weibo_refresh_time";
    private boolean loading = false;
    private int nextPage = 1;
    private int pageSize = 15;
    private RequestHandle requestHandle = null;
    /**
     * Keeps the last non-null weiboId, so clearing the id to null keeps requesting the previous
     * one; starts empty.
     */
    private String currentWeiboId = "";
    /**
     * Package-visible and set through setWeiboId; read on every request, not just the first.
     */
    String weiboId;

    public void requestList(final boolean isPullDown, final int page) {
        if (!loading) {
            // A null id leaves currentWeiboId as it was.
            if (getWeiboId() != null) {
                currentWeiboId = getWeiboId();
            }
            loading = true;
            requestHandle = ConsultDataManager.getInstance().requestWeiboList(currentActivity, currentWeiboId, page, pageSize, new ApiCallbacks.TwoWeiCallback() {

                @Override
                public void onFailure(String errorSr) {
                    // Failure clears the flags and shows the error state only over an empty list,
                    // so rows already loaded stay visible.
                    onLoadFinished(null);
                    if (adapter != null && adapter.getCount() == 0) {
                        showLoadState(R.drawable.loading_cup, R.string.load_fail);
                    }
                }

                @Override
                public void onSuccess(TwoWeiEntity result) {
                    onLoadFinished(result);
                    if (isPullDown) {
                        if (result.getList() != null && !result.getList().isEmpty()) {
                            loadingLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            // Reads the first element, which the check above ensures exists. A
                            // page with no msg replaces the list and moves nextPage to page + 1.
                            if (TextUtils.isEmpty(result.getList().get(0).getMsg())) {
                                nextPage = page + 1;
                                listView.setHasMoreData(true);
                                adapter.clearData();
                                adapter.setData(currentActivity, result.getList());
                            }
                        } else {
                            // Unlike page loads with data, an empty page-1 reply shows the no-data
                            // state only when the list is empty, keeping old rows after a
                            // pull-down that returns nothing.
                            if (adapter!=null&&adapter.getCount()==0){
                                showLoadState(R.drawable.comment_nodata, R.string.load_fail_null);
                            }
                        }
                    } else {
                        // Load-more: normal items are appended and nextPage becomes page + 1, so
                        // page 3 leads to 4. An empty reply leaves nextPage, so the next scroll
                        // retries it.
                        if (result.getList() != null && !result.getList().isEmpty()) {
                            if (TextUtils.isEmpty(result.getList().get(0).getMsg())) {
                                loadingLayout.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                                nextPage = page + 1;
                                adapter.appendData(result.getList());
                            }
                        }

                    }
                }
            });
        }
    }

    /**
     * Receives null on failure. It completes both pull-down and pull-up indicators, switches off
     * further loading when the first item carries a msg, and saves the refresh time whatever the
     * outcome.
     */
    private void onLoadFinished(TwoWeiEntity result) {
        loading = false;
        refreshing = false;
        listView.onPullDownRefreshComplete();
        listView.onPullUpRefreshComplete();
        if (result != null && result.getList() != null && !result.getList().isEmpty()
                && !TextUtils.isEmpty(result.getList().get(0).getMsg())) {
            listView.setHasMoreData(false);
        }
        saveRefreshTime();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_weibo;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView(View view) {

        loadingLayout = (RelativeLayout) findView(R.id.news_content_BigImageView);
        loadImage = (ImageView) findView(R.id.add_load_image);
        loadText = (TextView) findView(R.id.add_load_text);
        loadProgress = (ProgressBar) findView(R.id.add_load_progress);
        // Starts with an empty list so getCount stays 0 until data arrives, which the failure and
        // empty-reply checks depend on.
        adapter = new WeiboAdapter(currentActivity, new ArrayList<TwoWeiEntity.MetaData>());
        listView = (PullToRefreshListView) findView(R.id.lv_weibo);

    }

    @Override
    protected void afterViewInit() {
        loadImage.setOnClickListener(this);
        // Pull-up gesture off; scrolling to the end calls onPullUpToRefresh instead.
        listView.setPullLoadEnabled(false);
        listView.setScrollLoadEnabled(true);
        listView.setOnRefreshListener(this);
        contentList = listView.getRefreshableView();
        contentList.setDivider(new ColorDrawable(getResources().getColor(
                R.color.color_dddddd)));
        contentList.setDividerHeight(2);
        contentList.setAdapter(adapter);
        showLoadState(R.drawable.loading, R.string.loading);
        // Stored in seconds, so it is multiplied by 1000 for the formatter; a null label falls
        // back to "0".
        lastRefreshTime = XmlUtils.getInstance(currentActivity).getKeyLongValue(
                refreshKey, 0);
        if (listView != null) {
            String text = TimerUtils.formatFreshDateTime(lastRefreshTime * 1000);
            if (text != null) {
                listView.setLastUpdatedLabel(text);
            } else {
                listView.setLastUpdatedLabel("0");
            }
        }
        // Starts the first load through onPullDownToRefresh with page 1.
        listView.doPullRefreshing(true, 50);
    }

    private void showLoadState(int resId, int textResId) {
        loadingLayout.setVisibility(View.VISIBLE);
        loadText.setText(textResId);
        if (resId == R.drawable.loading) {
            loadProgress.setVisibility(View.VISIBLE);
            loadImage.setVisibility(View.GONE);
        } else {
            loadImage.setVisibility(View.VISIBLE);
            loadProgress.setVisibility(View.GONE);
            loadImage.setImageResource(resId);
        }
    }

    /**
     * The label gets the current time in milliseconds while the saved value is in seconds,
     * matching the reader in afterViewInit.
     */
    private void saveRefreshTime() {
        String text = TimerUtils.formatFreshDateTime(System.currentTimeMillis());
        lastRefreshTime = System.currentTimeMillis() / 1000;
        XmlUtils.getInstance(currentActivity).saveKey(refreshKey,
                lastRefreshTime);
        listView.setLastUpdatedLabel(text);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBases<ListView> refreshView) {
        requestList(true, 1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBases<ListView> refreshView) {
        // nextPage only moves past 1 after a successful page, so scroll loading before that sends
        // nothing.
        if (nextPage > 1) {
            requestList(false, nextPage);
        }
    }

    public String getWeiboId() {
        return weiboId;
    }

    public void setWeiboId(String weiboId) {
        this.weiboId = weiboId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes the request handle and activity to cancleApiRequest after the base teardown.
        cancleApiRequest(currentActivity, requestHandle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_load_image:
                // Clearing the time lets reloadData refresh again even before this retry
                // completes.
                lastRefreshTime = 0;
                if (!loading) {
                    showLoadState(R.drawable.loading, R.string.loading);
                    requestList(true, 1);
                }
                break;
        }
    }

    @Override
    public void reloadData() {
        if (listView != null) {
            // Example: 400 seconds since the last refresh is over 300, so it refreshes; 200
            // seconds is not, unless no time was ever stored.
            long time = (System.currentTimeMillis() / 1000) - lastRefreshTime;
            if (time > 300 || lastRefreshTime == 0) {
                refreshing = true;
                listView.doPullRefreshing(true, 50);
            }
        }
    }

}
