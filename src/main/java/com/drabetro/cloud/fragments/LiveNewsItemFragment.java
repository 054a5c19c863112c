/*
 * Shows the news list of a live item with pull-to-refresh and paging. The first page comes from
 * the "entity" argument, which also sizes totalPages. Pulling down reloads page 1 and replaces the
 * rows, while scroll loading requests pageIndex and appends; updatePaging advances pageIndex only
 * when the response reports a next page. isLoading keeps the two loads from overlapping, and
 * finishLoading resets the indicators and stores the refresh time. Clicks and ItemReadEvent mark
 * items read and persist that, and clicks or page selection open a detail screen carrying a copy
 * of the whole list.
 */
package com.drabetro.cloud.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drabetro.cloud.adapters.NewsListAdapter;
import com.drabetro.cloud.adapters.TemplateNewsItemAdapter;
import com.drabetro.cloud.api.ApiCallbacks;
import com.drabetro.cloud.api.ConsultDataManager;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.base.ReadedItemUtils;
import com.drabetro.cloud.base.TemplateManager;
import com.drabetro.cloud.database.NewsReadedUtils;
import com.drabetro.cloud.entities.LiveCommonEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewReadedItem;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.listener.ItemReadEvent;
import com.drabetro.cloud.views.ChildViewPager;
import com.drabetro.cloud.views.LoadingView;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.TimerUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshBases;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.wondertek.cj_yun.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class LiveNewsItemFragment extends BaseFragment implements AdapterView.OnItemClickListener, ChildViewPager.PageSelectListener,
        LoadingView.FailedClickListener {
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private NewsListAdapter adapter;
    private NewsItemEntity newsEntity;
    /**
     * Page number the next scroll load asks for; it starts at 2 because the argument entity
     * supplies page 1.
     */
    private int pageIndex = 2;
    private boolean isLoading;
    private LoadingView loadingView;
    private int pageSize = 15;
    /**
     * Ceiling of total / pageSize: a total of 31 gives 3 pages, 30 gives 2, and it is 0 when no
     * entity was passed.
     */
    private int totalPages;
    private int nextPage = 1;
    private int liveId;
    private String shareSiteId;
    /**
     * Seconds since the epoch, stored under refreshTimeKey.
     */
    private long lastRefreshTime = 0;
    private final String refreshTimeKey = "LIVE_NEWS_ITEM_REFRESH_TIME";
    private Context context;
    private com.loopj.android.http.RequestHandle requestHandle;
    /**
     * Separate handles let onDestroy cancel a first-page request and a next-page request
     * independently.
     */
    private com.loopj.android.http.RequestHandle nextRequestHandle;
    private boolean hasLoadedData;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_newsitem;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The hosting activity, reused for storage, read-state lookups and toasts.
        context = currentActivity;
        if (getArguments() != null) {
            newsEntity = (NewsItemEntity) getArguments().getSerializable("entity");
            liveId = getArguments().getInt("liveId");
            shareSiteId = getArguments().getString("shareSiteId");
        }

    }

    @Override
    protected void afterViewInit() {
        EventBus.getDefault().register(this);
        // Only the saved refresh label is set here; no request is made until a pull.
        lastRefreshTime = XmlUtils.getInstance(context).getKeyLongValue(refreshTimeKey, 0);
        if (refreshListView != null) {
            String refreshTime = TimerUtils.formatFreshDateTime(lastRefreshTime * 1000);
            refreshListView.setLastUpdatedLabel(refreshTime);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initView(View view) {
        refreshListView = (PullToRefreshListView) findView(R.id.newslistview);
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true);
        listView = (ListView) refreshListView.getRefreshableView();
        refreshListView.setOnRefreshListener(new PullRefreshHandler());
        refreshListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
        // Without an entity the adapter stays null and totalPages stays 0, so a pull-up ends at
        // once with no more data.
        if (newsEntity != null) {
            totalPages = newsEntity.getTotal() % pageSize == 0 ? newsEntity.getTotal() / pageSize :
                    newsEntity.getTotal() / pageSize + 1;
            // Template 4 selects TemplateNewsItemAdapter; both adapters start from the entity's
            // list.
            if (TemplateManager.getTemplates(currentActivity) == 4) {
                adapter = new TemplateNewsItemAdapter(currentActivity, newsEntity.getLists(), listView);
            } else {
                adapter = new NewsListAdapter(context, newsEntity.getLists(), listView);
            }
        }
        // An empty BitmapDrawable as the selector draws nothing, hiding the default press
        // highlight.
        listView.setSelector(new BitmapDrawable());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadingView = (LoadingView) findView(R.id.news_fragment_loadingview);
        loadingView.setFailedClickListener(this);
    }

    @Override
    public void onFailedClick() {
        // Starts the list's own pull refresh, so the retry runs through PullRefreshHandler like a
        // manual pull.
        loadingView.showLoading();
        refreshListView.doPullRefreshing(true, 500);
    }

    private void loadFirstPage() {
        if (!isLoading) {
            isLoading = true;
            // Reset before the request; updatePaging raises it to 2 only if the response reports a
            // next page.
            pageIndex = 1;
            requestHandle = ConsultDataManager.getInstance().loadLiveNews(currentActivity, liveId, shareSiteId, 1, new ApiCallbacks.LiveCommonActionCallback() {
                @Override
                public void onFailure(String errorSr) {
                    // hasItems latches true once the adapter has shown rows. finishLoading resets
                    // the latch before this check, so the check uses the adapter count alone: rows
                    // on screen stay, an empty list shows the failure.
                    finishLoading(false);
                    if (hasItems())
                        loadingView.hideLoading();
                    else
                        loadingView.showLoadFailed();
                }

                @Override
                public void onSuccess(LiveCommonEntity liveCommonEntity) {
                    finishLoading(true);
                    // A null body shows the empty view and leaves the rows as they were.
                    if (liveCommonEntity != null) {
                        replaceItems(liveCommonEntity);
                        updatePaging(liveCommonEntity);
                    } else {
                        loadingView.showEmpty();
                    }
                }
            });
        }
    }

    private void loadNextPage() {
        if (!isLoading) {
            isLoading = true;
            // Requests pageIndex without changing it; only updatePaging moves it forward.
            nextRequestHandle = ConsultDataManager.getInstance().loadLiveNews(currentActivity, liveId, shareSiteId, pageIndex, new ApiCallbacks.LiveCommonActionCallback() {
                @Override
                public void onFailure(String errorSr) {
                    // A failed page keeps pageIndex, so the next pull-up retries the same page,
                    // and the refresh time is not saved.
                    finishLoading(false);
                }

                @Override
                public void onSuccess(LiveCommonEntity liveCommonEntity) {
                    finishLoading(true);
                    if (liveCommonEntity != null) {
                        appendItems(liveCommonEntity);
                        updatePaging(liveCommonEntity);
                    }
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        markItemRead(parent, position);
        NewsReadedUtils.setItemTextColor(currentActivity, view);
        openDetail(currentActivity, true, position);
    }

    private void markItemRead(AdapterView<?> parent, int position) {
        NewItem newItem = (NewItem) parent.getAdapter().getItem(position);
        // Items whose content id is already in the read set are left unchanged.
        if (newItem != null && !ReadedItemUtils.getInstance().getAllReadStrings(context).contains(newItem.getContentid())) {
            newItem.setIsReaded(1);
            NewsReadedUtils.saveReaded(context, new NewReadedItem(newItem.getContentid(), 1));
        }
    }

    private void openDetail(Context context, boolean isClickedListView, int position) {
        if (AppUtil.isNetworkAvailable(currentActivity)) {
            // The bundle carries a new list holding the adapter's items plus the position within
            // it, and the item's appid chooses the detail mode.
            NewsItemEntity newsItemEntity = new NewsItemEntity();
            List<NewItem> list = new ArrayList<>();
            List<NewItem> dataList = adapter.getDataList();
            list.addAll(dataList);
            newsItemEntity.setPosition(position);
            newsItemEntity.setLists(list);
            NewItem entity = list.get(position);
            int modeID = entity.getAppid();
            Bundle bundle = new Bundle();
            bundle.putSerializable("entity", newsItemEntity);
            ActivityUtils.startNewsDetailActivity(this.context, modeID, new Intent(), bundle, entity, true);
        } else {
            ToastUtils.show(this.context, this.context.getString(R.string.nonet));
        }

    }

    /**
     * Clears isLoading and the hasItems latch and ends both pull indicators whatever the request
     * was; the refresh time is saved only after a success.
     */
    private void finishLoading(boolean isSetTime) {
        isLoading = false;
        hasLoadedData = false;
        refreshListView.onPullDownRefreshComplete();
        refreshListView.onPullUpRefreshComplete();
        if (isSetTime) {
            saveRefreshTime();
        }
    }

    /**
     * Without a next page, scroll loading is switched off and pageIndex stays where it was; for
     * example, it stays at 1 after a one-page reload.
     */
    private void updatePaging(LiveCommonEntity channelDetailEntity) {
        if (channelDetailEntity.getList() != null) {
            if (channelDetailEntity.getList().isNextpage()) {
                pageIndex++;
                nextPage = pageIndex;
                refreshListView.setHasMoreData(true);
                totalPages = channelDetailEntity.getList().getTotal() % pageSize == 0 ? channelDetailEntity.getList().getTotal() / pageSize :
                        channelDetailEntity.getList().getTotal() / pageSize + 1;
            } else {
                refreshListView.setHasMoreData(false);
            }
        }
    }

    private void appendItems(LiveCommonEntity channelDetailEntity) {
        if (channelDetailEntity.getList() != null && channelDetailEntity.getList().getLists() != null) {
            List<NewItem> mNewItemList = channelDetailEntity.getList().getLists();
            // Read flags are applied to the new page before it is added, using the list that
            // setReadedProperty returns.
            mNewItemList = AppUtil.setReadedProperty(context, mNewItemList);
            adapter.addData(mNewItemList);
        }
    }

    private void replaceItems(LiveCommonEntity channelDetailEntity) {
        if (channelDetailEntity.getList() != null && channelDetailEntity.getList().getLists() != null) {
            // Rows are cleared only when the response has a list; a missing list shows the empty
            // view and keeps the old rows.
            adapter.clearData();
            List<NewItem> mNewItemList = channelDetailEntity.getList().getLists();
            adapter.addData(mNewItemList);
            // Here the read flags are set after the items were handed to the adapter.
            AppUtil.setReadedProperty(context, mNewItemList);
        } else {
            loadingView.showEmpty();
        }
    }

    private void saveRefreshTime() {
        String refreshTime = TimerUtils.formatFreshDateTime(System.currentTimeMillis());
        lastRefreshTime = System.currentTimeMillis() / 1000;
        XmlUtils.getInstance(context).saveKey(refreshTimeKey, lastRefreshTime);
        refreshListView.setLastUpdatedLabel(refreshTime);
    }

    @Override
    public void onPageSelected(int index) {
        // index is used as a position in the adapter's list, the same as for a click.
        openDetail(currentActivity, false, index);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Both request handles are cancelled and the pull indicators ended, so the list is not
        // left in a refreshing state.
        cancleApiRequest(context, requestHandle);
        cancleApiRequest(context, nextRequestHandle);
        isLoading = false;
        if (refreshListView != null) {
            refreshListView.onPullDownRefreshComplete();
            refreshListView.onPullUpRefreshComplete();
        }
    }

    /**
     * A null adapter counts as empty; once true, the result stays true until finishLoading clears
     * the latch.
     */
    private boolean hasItems() {
        if (adapter != null && adapter.getCount() > 0)
            hasLoadedData = true;
        return hasLoadedData;
    }

    /**
     * EventBus delivers ItemReadEvent here on the main thread; event.position must index the
     * adapter's current list.
     */
    public void onEventMainThread(ItemReadEvent event) {
        NewItem newItem = adapter.getDataList().get(event.position);
        if (!ReadedItemUtils.getInstance().getAllReadStrings(context).contains(newItem.getContentid())) {
            NewsReadedUtils.saveReaded(context, new NewReadedItem(newItem.getContentid(), 1));
            newItem.setIsReaded(1);
            // Redraws only when the item was newly marked as read.
            adapter.notifyDataSetChanged();
        }
    }

    private class PullRefreshHandler implements PullToRefreshBases.OnRefreshListener<ListView> {
        @Override
        public void onPullDownToRefresh(PullToRefreshBases<ListView> refreshView) {
            // Skipped when the fragment is no longer attached to an activity.
            if (getActivity() != null) {
                loadFirstPage();
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBases<ListView> refreshView) {
            // A pageIndex of 1 means the last reload saw no next page, so a pull-up reloads page 1
            // instead.
            if (pageIndex > 1) {
                // Pages remain while pageIndex - 1 < totalPages; with 3 total pages, pageIndex 3
                // still loads and pageIndex 4 does not.
                if (pageIndex - 1 < totalPages) {
                    loadNextPage();
                } else {
                    // At the end no request is made: both indicators are ended and scroll loading
                    // is turned off.
                    isLoading = false;
                    refreshListView.onPullDownRefreshComplete();
                    refreshListView.onPullUpRefreshComplete();
                    refreshListView.setHasMoreData(false);
                }
            } else {
                if (getActivity() != null) {
                    loadFirstPage();
                }
            }
        }
    }
}
