/*
 * Shows a paged, pull-to-refresh list of platform items for the account and category passed in the
 * fragment arguments, and opens a detail screen when a row is tapped. loadData fetches page 1 and
 * replaces the adapter contents, while loadMore appends whichever page pageIndex points at. Both
 * share the isLoading flag, so only one request runs at a time, and finishRefresh clears that flag
 * when either callback runs. appendEntity sets noMoreData from the server's next-page flag, and
 * refresh() clears it before reloading. showStatus toggles the empty-state overlay, which appears
 * only while the adapter has no rows.
 */
package com.drabetro.cloud.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.activities.PlatformNewsDetailActivity;
import com.drabetro.cloud.adapters.PlatformItemAdapter;
import com.drabetro.cloud.api.ApiCallbacks;
import com.drabetro.cloud.api.ConsultDataManager;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.PlatformItem;
import com.drabetro.cloud.entities.PlatformItemListEntity;
import com.drabetro.cloud.entities.PlatformMainEntity;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshBases;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.loopj.android.http.RequestHandle;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;

/**
 * 号资源
 *
 */
public class PlatformHomeFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBases.OnRefreshListener<ListView> {

    private PullToRefreshListView refreshListView;

    private ListView listView;

    private PlatformItemAdapter adapter;

    private ArrayList<PlatformItem> items;

    // 加载更多
    private ImageView loadMoreImage;
    // 正在加载的图标
    private ProgressBar loadMoreProgress;
    // 加载更多的提示信息
    private TextView loadMoreText;
    // 空页面的背景图
    private RelativeLayout emptyLayout;
    // 请求handle
    private RequestHandle requestHandle;

    private int pageSize = 20;

    /**
     * isLoading is true from the moment a request is sent until finishRefresh runs in either
     * callback; noMoreData stays true after a last page until refresh() resets it.
     */
    private boolean isLoading, noMoreData;

    // 当前页数
    private int pageIndex = 1;

    // 当前账户id
    private String accountId;

    private String categoryId;

    // 当前用户id
    private String memberId;

    @Override
    public void onClick(View v) {
        // Tapping the empty-state image shows the spinner and then requests pageIndex, which is
        // still 1 if no page has yet returned rows, because advancePage only moves on when the
        // adapter holds data.
        switch (v.getId()) {
            case R.id.add_load_image:
                showStatus(getResources().getString(R.string.pushmsg_center_load_more_ongoing_text), R.drawable.loading);
                loadMore();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_platform_home;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        items = new ArrayList<>();
        Bundle bundle = getArguments();
        // getArguments() must be non-null here; a missing key leaves the id null, and that null is
        // passed straight into every request.
        accountId = bundle.getString("accountId");
        categoryId = bundle.getString("categoryId");
    }

    @Override
    protected void initView(View view) {
        refreshListView = (PullToRefreshListView) findView(R.id.platform_home_listView);
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true);
        refreshListView.setOnRefreshListener(this);
        listView = refreshListView.getRefreshableView();
        listView.setOnItemClickListener(this);
        listView.setSelector(R.color.transparent);
        adapter = new PlatformItemAdapter(currentActivity, items);
        listView.setAdapter(adapter);

        emptyLayout = (RelativeLayout) findView(R.id.news_content_BigImageView);
        loadMoreImage = (ImageView) findView(R.id.add_load_image);
        loadMoreImage.setOnClickListener(this);
        loadMoreProgress = (ProgressBar) findView(R.id.add_load_progress);
        loadMoreText = (TextView) findView(R.id.add_load_text);
    }

    @Override
    protected void afterViewInit() {
        // Loads page 1 only when the adapter is empty, so a view that already has rows bound does
        // not refetch.
        if (adapter.getCount() <= 0) {
            loadData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows without an item are ignored; positions map straight onto the adapter because this
        // list adds no header view.
        if (adapter.getItem(position) == null) {
            return;
        }

        openDetail(adapter.getItem(position).getContentId());
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBases<ListView> refreshView) {
    }


    @Override
    public void onPullUpToRefresh(PullToRefreshBases<ListView> refreshView) {
        // Once a response has reported no next page, the footer is marked finished and no request
        // is sent.
        if (noMoreData) {
            refreshListView.setHasMoreData(false);
            return;
        }
        loadMore();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        if (isLoading) {
            return;
        }
        // Resets to the first page before the request, so a reload always starts from page 1 even
        // after several load-more pages.
        pageIndex = 1;
        isLoading = true;
        requestHandle = ConsultDataManager.getInstance().requestPlatformMain(currentActivity, getMemberId(), pageIndex, pageSize, accountId, categoryId, new ApiCallbacks.PlatformMainCallback() {

            @Override
            public void onFailure(String errorSr) {
                PlatformHomeFragment.this.finishRefresh();
                PlatformHomeFragment.this.showLoadError(R.string.load_fail, R.string.load_fail);
            }

            @Override
            public void onSuccess(PlatformMainEntity entity) {
                PlatformHomeFragment.this.finishRefresh();
                if (entity != null) {
                    // Old rows are cleared only on a non-null response, so a failed reload keeps
                    // the previous list visible.
                    adapter.clear();
                    appendEntity(entity.getContent());
                    advancePage();
                }
                // Runs on every success; because showStatus hides the overlay whenever rows exist,
                // the "no data" text and image only show when the list is still empty.
                PlatformHomeFragment.this.showStatus(currentActivity.getString(R.string.load_fail_null), R.drawable.comment_nodata);
            }
        });
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        // Uses the current pageIndex without resetting it; for example, after page 1 returned rows
        // pageIndex is 2, so this requests page 2.
        requestHandle = ConsultDataManager.getInstance().requestPlatformMain(currentActivity, getMemberId(), pageIndex, pageSize, accountId, categoryId, new ApiCallbacks.PlatformMainCallback() {

            @Override
            public void onFailure(String errorSr) {
                PlatformHomeFragment.this.finishRefresh();
                PlatformHomeFragment.this.showLoadError(R.string.load_fail, R.string.load_fail);
            }

            @Override
            public void onSuccess(PlatformMainEntity entity) {
                PlatformHomeFragment.this.finishRefresh();
                if (entity != null) {
                    appendEntity(entity.getContent());
                    advancePage();
                }
                PlatformHomeFragment.this.showStatus(currentActivity.getString(R.string.load_fail_null), R.drawable.comment_nodata);
            }
        });
    }

    /**
     * 追加数据
     */
    private void appendEntity(PlatformItemListEntity entity) {
        if (entity != null) {
            ArrayList<PlatformItem> list = entity.getData();
            adapter.addItems(list);
            // When the server reports no next page, further scroll loads stop until refresh()
            // clears noMoreData.
            if (!entity.isNextpage()) {
                noMoreData = true;
                refreshListView.setHasMoreData(false);
            }
        }
    }

    /**
     * 刷新
     */
    public void refresh() {
        // Does nothing before initView has created the adapter; otherwise it reopens paging and
        // reloads page 1, although loadData returns early if a request is already in flight.
        if (adapter != null) {
            noMoreData = false;
            refreshListView.setHasMoreData(true);
            loadData();
        }
    }

    /**
     * 加载更多数据错误
     */
    private void showLoadError(int showTxtID, int StateID) {
        ToastUtils.show(currentActivity, currentActivity.getString(showTxtID));
        // Toasts the message and, only when the list is empty, also shows it in the overlay with
        // the error image.
        showStatus(currentActivity.getString(StateID), R.drawable.loading_cup);
    }

    /**
     * 翻页
     */
    private void advancePage() {
        // The page number only advances when the adapter holds rows; an empty first page leaves
        // pageIndex at 1, so the next attempt asks for page 1 again.
        if (hasData()) {
            pageIndex++;
        }
    }

    private void showStatus(String txt, int rouceID) {
        if (hasData()) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            // The loading drawable swaps the image for the progress spinner; any other resource id
            // is shown as the overlay image.
            if (rouceID == R.drawable.loading) {
                loadMoreProgress.setVisibility(View.VISIBLE);
                loadMoreImage.setVisibility(View.GONE);
            } else {
                loadMoreImage.setVisibility(View.VISIBLE);
                loadMoreProgress.setVisibility(View.GONE);
                loadMoreImage.setImageResource(rouceID);
            }
            loadMoreText.setText(txt);
        }
    }

    /**
     * 判断是否有数据
     */
    private boolean hasData() {
        return adapter != null && adapter.getCount() > 0;
    }

    /**
     * 停止刷新，上一页和下一页可用
     */
    private void finishRefresh() {
        isLoading = false;
        // Both pull directions are completed because the same finish path serves both the
        // first-page load and load-more.
        refreshListView.onPullUpRefreshComplete();
        refreshListView.onPullDownRefreshComplete();
    }

    private void openDetail(String contentid) {
        Intent intent = new Intent(currentActivity, PlatformNewsDetailActivity.class);
        intent.putExtra("contentid", contentid);
        startActivity(intent);
        AnimationUtil.setAcitiityAnimation(currentActivity, 0);
    }

    /**
     * 得到请求传递的memberId
     */
    private String getMemberId() {
        // The member id is read from the stored account once and then cached; if no account exists
        // it stays null, the lookup repeats on the next call, and null is sent as the member id.
        if (memberId != null) {
            return memberId;
        } else {
            AccountEntity accountEntity = AccountUtils.getAccountEntity(currentActivity);
            if (accountEntity != null) {
                memberId = accountEntity.getMemberid();
            }

            return memberId;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels only the most recent request, because each load overwrites requestHandle.
        cancleApiRequest(currentActivity, requestHandle);
    }
}
