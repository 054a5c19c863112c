/*
 * Shows a paged WeChat list with pull-down refresh and scroll-to-end loading. Pull-down asks for
 * page 1 and replaces the adapter data; scrolling to the end asks for nextPage and appends.
 * requestList ignores calls while one is pending, and both outcomes pass through onLoadFinished,
 * which clears the flag, ends both refresh indicators and stores the refresh time in seconds under
 * refreshKey. A first item with a non-empty msg marks the end: no rows are added and further
 * loading is turned off. reloadData refreshes only if the last refresh was over 300 seconds ago or
 * never recorded.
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

import com.drabetro.cloud.adapters.WeChatAdapter;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.entities.TwoWeiEntity;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.OpenCmsClient;
import com.drabetro.ctmediacloud.base.CmsSubscriber;
import com.cmstopcloud.librarys.utils.TimerUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshBases;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;

public class WeChatFragment extends BaseFragment implements
        PullToRefreshBases.OnRefreshListener<ListView> {

    private PullToRefreshListView listView;
    private ListView contentList;
    private WeChatAdapter adapter;
    /**
     * Seconds since the epoch; 0 means never refreshed, which makes reloadData refresh
     * unconditionally.
     */
    private long lastRefreshTime = 0;
    private String refreshKey = "WECHAT_REFRESH_TIME";
    private RelativeLayout loadingLayout;
    private ImageView loadImage;
    private TextView loadText;
    private ProgressBar loadProgress;
    private boolean loading = false;
    private int nextPage = 1;
    private int pageSize = 15;
    private OpenCmsClient apiClient;
    /**
     * Sent unchanged with each request; stays empty until setWeChatId is called.
     */
    private String weChatId = "";

    /**
     * A call while loading is true does nothing, so overlapping pull and scroll triggers send only
     * one request; the new handle replaces apiClient.
     */
    public void requestList(final boolean isPullDown, final int page) {
        if (!loading) {
            loading = true;

            apiClient = CTMediaCloudRequest.getInstance().requestWeChatContentList(weChatId, page, pageSize, TwoWeiEntity.class, new CmsSubscriber<TwoWeiEntity>(currentActivity) {
                @Override
                public void onSuccess(TwoWeiEntity result) {
                    handleResult(result);
                }

                @Override
                public void onFailure(String errorSr) {
                    onLoadFinished(null);
                    // The failure state is shown only when nothing is listed, so a failed later
                    // page leaves existing rows visible.
                    if (adapter != null && adapter.getCount() == 0) {
                        showLoadState(R.drawable.loading_cup, R.string.load_fail);
                    }
                }

                public void handleResult(TwoWeiEntity entity) {
                    // Returns before onLoadFinished when there is no activity, so no view is
                    // touched.
                    if (currentActivity == null) {
                        return;
                    }
                    onLoadFinished(entity);
                    if (isPullDown) {
                        if (entity.getList() != null && !entity.getList().isEmpty()) {
                            loadingLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            // Reads the first element, which the check above ensures exists. Data
                            // replaces the adapter only when the first item has no msg.
                            if (TextUtils.isEmpty(entity.getList().get(0).getMsg())) {
                                nextPage = page + 1;
                                listView.setHasMoreData(true);
                                adapter.clearData();
                                adapter.setData(currentActivity, entity.getList());
                            }
                        } else {
                            // An empty page-1 reply shows the no-data state without checking
                            // whether the adapter already holds rows.
                            showLoadState(R.drawable.comment_nodata, R.string.load_fail_null);
                        }
                    } else {
                        // Load-more path: a page of normal items is appended and nextPage
                        // advances; a reply for page 2 sets nextPage to 3. An empty reply leaves
                        // nextPage, so the next scroll asks for the same page.
                        if (entity.getList() != null && !entity.getList().isEmpty()) {
                            if (TextUtils.isEmpty(entity.getList().get(0).getMsg())) {
                                loadingLayout.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                                nextPage = page + 1;
                                adapter.appendData(entity.getList());
                            }
                        }
                    }
                }
            });

        }
    }

    /**
     * Called with null on failure. Both indicators are completed because it does not track which
     * gesture started the load. If the first item carries a msg, more-data is switched off; on a
     * later pull-down the reply without msg switches it back on.
     */
    private void onLoadFinished(TwoWeiEntity entity) {
        loading = false;
        listView.onPullDownRefreshComplete();
        listView.onPullUpRefreshComplete();
        if (entity != null && entity.getList() != null && !entity.getList().isEmpty()
                && !TextUtils.isEmpty(entity.getList().get(0).getMsg())) {
            listView.setHasMoreData(false);
        }
        saveRefreshTime();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBases<ListView> refreshView) {
        requestList(true, 1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBases<ListView> refreshView) {
        // nextPage is 1 until a page loads successfully, so scroll loading before the first
        // success sends nothing.
        if (nextPage > 1) {
            requestList(false, nextPage);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_load_image:
                // Clearing the time makes reloadData refresh on its next call even if the retry
                // has not finished yet.
                lastRefreshTime = 0;
                if (!loading) {
                    showLoadState(R.drawable.loading, R.string.loading);
                    requestList(true, 1);
                }
                break;

            default:
                break;
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wechat;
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
        // Starts empty, so getCount is 0 until data arrives; the failure path relies on this to
        // decide whether to show the error state.
        adapter = new WeChatAdapter(currentActivity, new ArrayList<TwoWeiEntity.MetaData>());
        loadingLayout.setVisibility(View.GONE);
        listView = (PullToRefreshListView) findView(R.id.lv_wechat);

    }

    @Override
    protected void afterViewInit() {
        loadImage.setOnClickListener(this);
        contentList = listView.getRefreshableView();
        // The pull-up gesture is off; more pages load when the list is scrolled to its end.
        listView.setPullLoadEnabled(false);
        listView.setScrollLoadEnabled(true);
        listView.setOnRefreshListener(this);
        contentList.setDivider(new ColorDrawable(getResources().getColor(
                R.color.color_dddddd)));
        contentList.setDividerHeight(2);
        contentList.setAdapter(adapter);
        showLoadState(R.drawable.loading, R.string.loading);
        // Stored in seconds and multiplied by 1000 for the formatter, which takes milliseconds; 0
        // when nothing was saved.
        lastRefreshTime = XmlUtils.getInstance(currentActivity).getKeyLongValue(
                refreshKey, 0);
        if (listView != null) {
            String text = TimerUtils.formatFreshDateTime(lastRefreshTime * 1000);
            listView.setLastUpdatedLabel(text);
        }
        // Starts the first page-1 load through onPullDownToRefresh.
        listView.doPullRefreshing(true, 50);
    }

    @Override
    public void reloadData() {
        if (listView != null) {
            // With lastRefreshTime 1000 seconds in the past the difference is 1000, over 300, so
            // it refreshes; at 120 seconds it does not.
            long time = (System.currentTimeMillis() / 1000) - lastRefreshTime;
            if (time > 300 || lastRefreshTime == 0) {
                listView.doPullRefreshing(true, 50);
            }
        }
    }

    /**
     * The loading drawable selects the spinner; any other drawable is shown in loadImage, which is
     * also the retry target in onClick.
     */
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
     * Runs after failures too, so a failed load still resets the 300-second window in reloadData.
     */
    private void saveRefreshTime() {
        String text = TimerUtils.formatFreshDateTime(System.currentTimeMillis());
        lastRefreshTime = System.currentTimeMillis() / 1000;
        XmlUtils.getInstance(currentActivity).saveKey(refreshKey, lastRefreshTime);
        listView.setLastUpdatedLabel(text);
    }

    public void setWeChatId(String weChatId) {
        this.weChatId = weChatId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelApiRequest(apiClient);
    }


}
