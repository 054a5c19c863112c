/*
 * Shows one menu channel's news as a pull-to-refresh list with a slide banner header, filling it
 * first from the local database and then from the CMS news-list request. afterViewInit reads
 * cached slides and news on an IO thread and hands them to showLocalData on the main thread, which
 * either forces a refresh or shows the cache and then calls reloadData. loadNewsList fetches page
 * 1, replaces the header and list, and writes them back to the database on a background
 * HandlerThread; loadMoreNews appends later pages after dropping duplicates. pageIndex,
 * lastRefreshTime and the loading view's loading flag are shared by all these paths. Slide
 * handling dispatches on the runtime type of slideView, so a subclass can swap the header through
 * createSlideView.
 */
package com.drabetro.cloud.fragments;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drabetro.cloud.adapters.NewsListAdapter;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.base.ReadedItemUtils;
import com.drabetro.cloud.database.DatabaseOperator;
import com.drabetro.cloud.database.DatabaseProvider;
import com.drabetro.cloud.database.NewsReadedUtils;
import com.drabetro.cloud.entities.LocalDealEntity;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.entities.MenuListEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewReadedItem;
import com.drabetro.cloud.entities.SlideNewItem;
import com.drabetro.cloud.entities.SlideNewsEntity;
import com.drabetro.cloud.listener.ItemReadEvent;
import com.drabetro.cloud.views.CardSlideNewsView;
import com.drabetro.cloud.views.ChildViewPager;
import com.drabetro.cloud.views.LoadingView;
import com.drabetro.cloud.views.SlideNewsView;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.OpenCmsClient;
import com.drabetro.ctmediacloud.base.CmsSubscriber;
import com.drabetro.listvideoplayer.ListVideoScrollListener;
import com.drabetro.listvideoplayer.VideoPlayerManager;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.TimerUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshBases;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.wondertek.cj_yun.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * Implements the list item, card slide, page select and load-failed callbacks, so the list, the
 * slide header and the loading view all report back to this fragment.
 */
public class NewsItemFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, CardSlideNewsView.CardSlideClickListener,
        ChildViewPager.PageSelectListener,
        LoadingView.FailedClickListener {
    /**
     * Menu id as text. It is the key for database queries and for the saved refresh time, and it
     * is parsed back to an int when rows are saved. It stays null when no entity argument was
     * passed.
     */
    protected String menuId;
    protected int listId;
    /**
     * Next page to request, where 1 means the first page. loadNewsList resets it to 1. It advances
     * only when the server reports a next page, or when the cached list already holds a full page.
     */
    protected int pageIndex = 1;
    protected int pageSize = 20;
    /**
     * Time of the last successful refresh in seconds since the epoch, with 0 meaning never. It is
     * persisted per menuId and drives the five-minute rule in autoRefresh.
     */
    protected long lastRefreshTime = 0;
    protected PullToRefreshListView refreshListView;
    protected ListView listView;
    protected NewsListAdapter adapter;
    protected Context context;
    protected DatabaseProvider<NewItem> newsHolder;
    protected DatabaseProvider<SlideNewItem> slidesHolder;
    protected MenuChildEntity menuChild;
    protected LoadingView loadingView;
    /**
     * Both requests are kept so onDestroy can cancel whichever one is still running.
     */
    private OpenCmsClient refreshRequest;
    private OpenCmsClient loadMoreRequest;
    /**
     * Banner header placed above the list items. Its concrete type decides which slide view
     * methods the helpers at the end of the class call.
     */
    protected View slideView = null;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_newsitem;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The host activity from BaseFragment is reused as the context for the database, the
        // preferences and the adapter.
        context = currentActivity;
        newsHolder = new DatabaseProvider<>(context);
        slidesHolder = new DatabaseProvider<>(context);
        // The menu comes from the fragment arguments under the key entity. Without it, menuId and
        // listId keep their defaults.
        menuChild = (MenuChildEntity) getArguments().getSerializable(
                "entity");
        if (menuChild != null) {
            menuId = String.valueOf(menuChild.getMenuid());
            listId = menuChild.getListid();
        }
    }

    @Override
    protected void afterViewInit() {
        // Registered here and unregistered in onDestroy, so that onEventMainThread receives
        // ItemReadEvent posts while the fragment lives.
        EventBus.getDefault().register(this);
        // Restores this menu's saved refresh time. The stored value is in seconds, so it is
        // multiplied by 1000 before being formatted as the pull header's last-updated label.
        lastRefreshTime = XmlUtils.getInstance(context).getKeyLongValue(menuId,
                0);
        if (refreshListView != null) {
            String mUpdateTime = TimerUtils
                    .formatFreshDateTime(lastRefreshTime * 1000);
            refreshListView.setLastUpdatedLabel(mUpdateTime);
        }

        // The cache is read only while the adapter and slide header are still empty. If they
        // already hold data, the source unsubscribes without emitting, so nothing is shown or
        // refreshed from here.
        Observable.create(
                new Observable.OnSubscribe<LocalDealEntity>() {
                    public void call(Subscriber<? super LocalDealEntity> subscriber) {
                        if (!hasCachedData()) {
                            subscriber.onNext(loadLocalData());
                            subscriber.onCompleted();
                        } else {
                            subscriber.unsubscribe();
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {

                    // The loading view appears only when there is nothing to show yet. The later
                    // subscribeOn(mainThread) runs this action on the main thread, while the
                    // source keeps the IO scheduler set closer to it.
                    @Override
                    public void call() {
                        if (!hasCachedData())
                            loadingView.showLoading();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LocalDealEntity>() {
                    // Hides the spinner and lets showLocalData choose between showing the cache
                    // and forcing a refresh.
                    public void onLocalData(LocalDealEntity localDealEntity) {
                        loadingView.hideLoading();
                        showLocalData(localDealEntity);
                    }


                    @Override
                    public void onCompleted() {
                        loadingView.hideLoading();
                    }

                    // A failed database read falls back to reloadData, which refreshes from the
                    // network only if the five-minute rule allows.
                    @Override
                    public void onError(Throwable throwable) {
                        loadingView.hideLoading();
                        reloadData();
                    }

                    @Override
                    public void onNext(LocalDealEntity localDealEntity) {
                        onLocalData(localDealEntity);
                    }

                });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Reads the slide and news rows stored for this menu from the slides and news tables, on the
     * IO thread started by afterViewInit. menuId is trimmed, matching the key used when rows are
     * deleted.
     */
    protected LocalDealEntity loadLocalData() {
        List<SlideNewItem> slidesItem = DatabaseOperator.getInstance(context).query(slidesHolder,
                SlideNewItem.class, "slides", " where menuID=?",
                new String[]{menuId.trim()});
        List<NewItem> newsItem = DatabaseOperator.getInstance(context).query(newsHolder,
                NewItem.class, "news", " where menuID=?", new String[]{menuId.trim()});
        return new LocalDealEntity(slidesItem, newsItem);
    }

    /**
     * The cache counts as unusable when the entity is missing, when both lists are null, or when
     * either list is non-null but empty, and then a refresh is forced. Example: 3 cached slides
     * with 0 cached news still goes to autoRefresh(true).
     */
    private void showLocalData(LocalDealEntity localDealEntity) {
        if (localDealEntity == null
                || (localDealEntity.getSlidesItem() == null && localDealEntity.getNewsItem() == null)
                || ((localDealEntity.getSlidesItem() != null && localDealEntity.getSlidesItem().size() <= 0) || (localDealEntity
                .getNewsItem() != null && localDealEntity.getNewsItem().size() <= 0))) {
            autoRefresh(true);
        } else {
            // Cached slides are wrapped in a SlideNewsEntity that takes its qtime from the first
            // slide, because onFirstPageLoaded copied the entity's qtime onto every slide before
            // saving.
            if (localDealEntity.getSlidesItem() != null) {
                if (slideView != null) {
                    SlideNewsEntity entity = new SlideNewsEntity();
                    entity.setLists(localDealEntity.getSlidesItem());
                    if ((entity.getLists() != null) && (entity.getLists().size() > 0)) {
                        entity.setQtime(entity.getLists().get(0).getQtime());
                    }
                    setSlideData(entity);
                }
            } else {
                if (slideView != null) {
                    setSlideData((SlideNewsEntity) null);
                }
            }

            if ((localDealEntity.getNewsItem() != null)
                    && (localDealEntity.getNewsItem().size() > 0)) {
                List<NewItem> mNewItemList = localDealEntity.getNewsItem();
                // Items already read are marked before they reach the adapter.
                mNewItemList = AppUtil.setReadedProperty(context, mNewItemList);
                adapter.addData(mNewItemList);
                // A full cached page means page 1 is already on screen, so the next load-more asks
                // for page 2. With pageSize 20, 20 cached items move pageIndex from 1 to 2, while
                // 19 leave it at 1.
                if (mNewItemList.size() >= pageSize) {
                    ++pageIndex;
                }
            }
            // The cache is shown first. reloadData then fetches fresh data only when the saved
            // time is older than five minutes or zero.
            reloadData();
        }
    }

    @Override
    protected void initView(View view) {

        loadingView = (LoadingView) findView(R.id.news_fragment_loadingview);
        loadingView.setFailedClickListener(this);
        refreshListView = (PullToRefreshListView) findView(R.id.newslistview);
        refreshListView.setPullLoadEnabled(false); // 禁止上拉加载
        refreshListView.setScrollLoadEnabled(true); // 允许滚动到底自动加载
        listView = refreshListView.getRefreshableView();
        refreshListView.setOnRefreshListener(new PullRefreshListener());
        // Scroll events go to the list video player's scroll listener, which is given the image
        // loader and the list view.
        refreshListView.setOnScrollListener(new ListVideoScrollListener(imageLoader, true, true, listView));
        // The slide view has to exist before its listener is bound, and before it is wrapped in a
        // LinearLayout and added as a header ahead of setAdapter. Because of this header, list
        // positions run one ahead of adapter positions.
        slideView = createSlideView();
        bindSlideListener();
        LinearLayout slideParentView = new LinearLayout(currentActivity);
        slideParentView.addView(slideView);
        listView.addHeaderView(slideParentView);
        adapter = createAdapter();
        // An empty BitmapDrawable as the selector removes the default highlight on tap.
        listView.setSelector(new BitmapDrawable());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setVerticalScrollBarEnabled(false);
    }

    /**
     * Runs BaseFragment's reload and then a conditional refresh. No refresh is forced, so a recent
     * refresh leaves the list as it is.
     */
    @Override
    public void reloadData() {
        super.reloadData();
        autoRefresh(false);
    }

    /**
     * 自动刷新列表
     */
    private void autoRefresh(boolean autoRefresh) {
        // 超过5分钟未刷新、从未刷新过或要求立即刷新时才自动刷新
        if (listView != null && ((System.currentTimeMillis() / 1000 - lastRefreshTime) > 5 * 60 || lastRefreshTime == 0 || autoRefresh)) {
            // Example: with lastRefreshTime 1000, a current time of 1301 seconds gives 301 > 300
            // and the refresh starts; at 1299 it does not unless forced. listView is null until
            // initView, so nothing can start before then.
            refreshListView.doPullRefreshing(true, 50);
        }
    }

    @Override
    public void onCardSlideItemClick(View v, int index) {

    }

    @Override
    public void onFailedClick() {
        // Zeroing lastRefreshTime makes the following reloadData refresh no matter when the last
        // refresh happened.
        lastRefreshTime = 0;
        loadingView.hideLoading();
        reloadData();
    }

    // 内部类，处理下拉刷新和上拉加载
    private class PullRefreshListener implements
            PullToRefreshBases.OnRefreshListener<ListView> {

        /**
         * A pull-down is ignored when the fragment is no longer attached to an activity.
         */
        @Override
        public void onPullDownToRefresh(PullToRefreshBases<ListView> refreshView) {
            // 如果当前activity有效,开始刷新
            if (getActivity() != null)
                loadNewsList();
        }

        /**
         * Reaching the bottom asks for the next page only after pageIndex has moved past 1. While
         * it is still 1, a full first-page load runs instead.
         */
        @Override
        public void onPullUpToRefresh(PullToRefreshBases<ListView> refreshView) {
            if (pageIndex > 1) {
                loadMoreNews();
            } else if (getActivity() != null)
                loadNewsList();
        }

    }

    protected void loadNewsList() {
        // The loading flag serves as a single-request guard: refresh and load-more never run at
        // the same time, and a second trigger while one is in progress is dropped, its header
        // closed so that a later refresh can start.
        if (!loadingView.isLoading()) {
            // A refresh always restarts from page 1, and onNewsPageLoaded advances it if the
            // server has more.
            pageIndex = 1;
            loadingView.setIsLoading(true);

            // Slider and content ids are sent only when the menu has them, otherwise as null.
            // siteid becomes text through string concatenation. menuChild must be non-null here.
            refreshRequest = CTMediaCloudRequest.getInstance().requestNewsListData(
                    menuId,
                    pageIndex,
                    pageSize,
                    menuChild.getSiteid() + "",
                    menuChild.getSlider() == null ? null : menuChild
                            .getSlider().getId() + "",
                    menuChild.getContent() == null ? null : menuChild
                            .getContent().getId() + "",
                    MenuListEntity.class, new CmsSubscriber<MenuListEntity>(currentActivity) {
                        @Override
                        public void onSuccess(MenuListEntity data) {
                            handleResult(data);
                        }

                        private void handleResult(MenuListEntity menuListEntity) {
                            // The pull indicators are closed and the refresh time is saved before
                            // the data is applied.
                            finishRefresh(true);
                            if (menuListEntity != null) {
                                onFirstPageLoaded(menuListEntity);
                                onNewsPageLoaded(menuListEntity);
                            } else {
                                // A null body shows the load-failed view, and tapping retry there
                                // leads to onFailedClick.
                                loadingView.showLoadFailed();
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            // On failure the refresh time is not saved. Items already on screen
                            // stay, and the failed view appears only when the list and header are
                            // empty.
                            finishRefresh(false);
                            updateLoadingState();
                        }

                    });
        } else {
            refreshListView.onPullDownRefreshComplete();
        }
    }

    protected void loadMoreNews() {
        if (!loadingView.isLoading()) {
            loadingView.setIsLoading(true);
            // Requests the page held in pageIndex without resetting it. A trigger that arrives
            // while a request is active is ignored.
            loadMoreRequest = CTMediaCloudRequest.getInstance().requestNewsListData(
                    menuId,
                    pageIndex,
                    pageSize,
                    menuChild.getSiteid() + "",
                    menuChild.getSlider() == null ? null : menuChild
                            .getSlider().getId() + "",
                    menuChild.getContent() == null ? null : menuChild
                            .getContent().getId() + "",
                    MenuListEntity.class, new CmsSubscriber<MenuListEntity>(currentActivity) {
                        @Override
                        public void onSuccess(MenuListEntity data) {
                            handleMoreResult(data);
                        }

                        private void handleMoreResult(MenuListEntity menuListEntity) {
                            finishRefresh(true);
                            if (menuListEntity != null) {
                                // New items are appended first. onNewsPageLoaded then hides the
                                // loading view and advances pageIndex if there is a next page.
                                onMoreNewsLoaded(menuListEntity);
                                onNewsPageLoaded(menuListEntity);
                            } else {
                                // Clearing the flag lets the next scroll to the bottom retry with
                                // the same pageIndex.
                                loadingView.setIsLoading(false);
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            finishRefresh(false);
                            loadingView.setIsLoading(false);
                        }

                    });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        NewsReadedUtils.setItemTextColor(currentActivity, view);
        onEventMainThread(new ItemReadEvent(i - 1));
        openNewsDetail(currentActivity, true, i);
    }

    /**
     * Builds one list with the slides first and the list items after, then opens the detail screen
     * at the chosen entry so the user can move across both. Without a network it shows a toast
     * instead.
     */
    protected void openNewsDetail(Context currentActivity,
                                  boolean isClickedListView, int index) {
        if (AppUtil.isNetworkAvailable(this.currentActivity)) {
            List<NewItem> list = new ArrayList<>();
            List<NewItem> dataList = adapter.getDataList();

            if (getSlideEntity() != null && getSlideEntity().getLists() != null) {
                List<NewItem> slideList = new ArrayList<>();
                for (SlideNewItem slideNewItem : getSlideEntity().getLists()) {
                    slideList.add(ActivityUtils
                            .slideNewItemToNewItem(slideNewItem));
                }
                // 列表头部占一个位置，幻灯条目排在列表数据之前
                if (isClickedListView) {
                    // Example: with 3 slides, list position 1 (the first item under the header)
                    // gives 1 - 1 + 3 = 3, the first list item after the three slides. An index
                    // from a slide page select is used as it is.
                    index = index - 1 + slideList.size();
                }
                list.addAll(slideList);
            } else {
                // Without slides only the header offset is removed, so position 1 becomes index 0.
                index = index - 1;
            }

            list.addAll(dataList);
            // The chosen item is tagged with the parent menu id before the combined list is handed
            // to the detail screen.
            list.get(index).setRootMenuId(menuChild.getParentid());
            ActivityUtils
                    .startNewsDetailActivity(context, index, list);
        } else {
            ToastUtils.show(context, context.getString(R.string.nonet));
        }

    }


    /**
     * Both the header and footer indicators are closed, since either kind of request may be the
     * one finishing.
     */
    protected void finishRefresh(boolean isSetTime) {
        // 停止刷新
        refreshListView.onPullDownRefreshComplete();
        refreshListView.onPullUpRefreshComplete();
        // 更新时间
        if (isSetTime) {
            saveRefreshTime();
        }
    }

    /**
     * Decides what the loading view shows after a first-page attempt. Existing items or slides
     * stay visible; otherwise the failed view with its retry appears.
     */
    private void updateLoadingState() {
        if (hasCachedData()) {
            loadingView.hideLoading();
            return;
        }

        loadingView.showLoadFailed();
    }

    /**
     * 请求结束时触发
     */
    protected void onNewsPageLoaded(MenuListEntity menuListEntity) {
        // Only the first page can leave the screen empty, so only then is the failed state
        // considered.
        if (pageIndex == 1) {
            updateLoadingState();
        } else {
            loadingView.hideLoading();
        }

        // Example: page 1 with isNextpage true moves pageIndex to 2 and enables the footer. With
        // false, further loading is disabled and pageIndex stays.
        if (menuListEntity.getList() != null
                && menuListEntity.getList().isNextpage()) {
            ++pageIndex;
            refreshListView.setHasMoreData(true);
        } else {
            refreshListView.setHasMoreData(false);
        }

    }

    /**
     * 加载更多时
     */
    protected void onMoreNewsLoaded(MenuListEntity menuListEntity) {
        // Items already in the adapter are removed before appending, so a page that overlaps the
        // shown list adds only new entries.
        if (menuListEntity.getList() != null
                && menuListEntity.getList().getLists() != null) {
            List<NewItem> mNewItemList = menuListEntity.getList().getLists();
            removeDuplicates(mNewItemList);
            mNewItemList = AppUtil.setReadedProperty(context, mNewItemList);
            adapter.addData(mNewItemList);
        }
    }

    /**
     * 加载完第一页新闻时
     */
    protected void onFirstPageLoaded(MenuListEntity menuListEntity) {
        // Replaces both the header and the list with the first page, then saves them as this
        // menu's cache.
        List<SlideNewItem> slideList = null;

        SlideNewsEntity entity = menuListEntity.getSlide();
        if (entity != null) {
            if (entity.getLists() != null) {
                slideList = entity.getLists();
                // Null slides are removed from the back, so each removal does not shift the
                // indices still to be checked.
                for (int i = slideList.size() - 1; i >= 0; i--) {
                    if (slideList.get(i) == null) {
                        slideList.remove(i);
                    }
                }
                setSlideData(entity);
            } else {
                // A slide entity without a list clears the header, the same as having no entity.
                setSlideData((SlideNewsEntity) null);
            }

        } else {
            // 如果幻灯为空
            setSlideData((SlideNewsEntity) null);
        }

        if (menuListEntity.getList() != null) {
            if (menuListEntity.getList().getLists() != null) {
                // The adapter is cleared in every branch, so a refresh never mixes an old first
                // page with a new one.
                adapter.clearData();
                List<NewItem> list = menuListEntity.getList().getLists();
                list = AppUtil.setReadedProperty(this.context, list);
                adapter.addData(list);
            } else {
                adapter.clearData();
            }

        } else {
            // 如果列表为空
            adapter.clearData();
        }

        // Each slide gets the entity's qtime before saving, so showLocalData can rebuild qtime
        // from the first cached slide.
        if (menuListEntity.getSlide() != null && slideList != null) {
            for (int i = 0; i < slideList.size(); i++) {
                SlideNewItem item = slideList.get(i);
                item.setQtime(entity.getQtime());
                slideList.set(i, item);
            }
        }
        // A null news list or slide list is passed on as null, and saveToDb then deletes that
        // table's rows for this menu.
        saveToDb(menuListEntity.getList() != null ? menuListEntity.getList().getLists() : null, slideList);
    }

    /**
     * 去除重复数据
     */
    private void removeDuplicates(List<NewItem> mNewItemList) {
        // Each new item is compared with NewItem.equals against every shown item; on a match it is
        // removed and the inner loop stops. Walking the new list backwards keeps remove(i) from
        // skipping items. The cost grows with the product of both sizes.
        List<NewItem> list = adapter.getDataList();

        // 去除重复的数据
        for (int i = mNewItemList.size() - 1; i >= 0; i--)
            for (int j = list.size() - 1; j >= 0; j--) {
                if (list.get(j).equals(mNewItemList.get(i))) {
                    mNewItemList.remove(i);
                    break;
                }
            }
    }

    /**
     * 保存刷新时间
     */
    private void saveRefreshTime() {
        // The label is built from milliseconds, while the stored time is in seconds, matching the
        // read in afterViewInit.
        String update = TimerUtils.formatFreshDateTime(System
                .currentTimeMillis());
        lastRefreshTime = System.currentTimeMillis() / 1000;
        XmlUtils.getInstance(context).saveKey(menuId, lastRefreshTime);
        refreshListView.setLastUpdatedLabel(update);
    }

    @Override
    public void onPageSelected(int index) {
        // A slide tap passes the slide's own index, which already lines up with the slides placed
        // first in the combined list.
        openNewsDetail(currentActivity, false, index);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 注销事件监听
        EventBus.getDefault().unregister(this);

        // Pending requests are cancelled when the fragment is destroyed, and the indicators are
        // closed after them.
        cancelApiRequest(refreshRequest);
        cancelApiRequest(loadMoreRequest);

        if (refreshListView != null) {
            refreshListView.onPullDownRefreshComplete();
            refreshListView.onPullUpRefreshComplete();
        }
    }

    /**
     * 新闻和幻灯存入数据库
     */
    private void saveToDb(final List<NewItem> newsItem, final List<SlideNewItem> slidesItem) {

        // Writes run on a new HandlerThread, which handles the single message and then quits its
        // looper, so every save gets its own thread.
        HandlerThread handlerThread = new HandlerThread("save");
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (slidesItem != null) {
                    if (slidesItem.size() > 0) {
                        // The first slide is written through updateObject, and then every slide,
                        // including the first, is inserted. menuId is parsed as an int, so a
                        // non-numeric id throws NumberFormatException on this thread.
                        slidesItem.get(0).setMenuID(Integer.parseInt(menuId));
                        DatabaseOperator.getInstance(context).updateObject(slidesHolder,
                                slidesItem.get(0));
                        for (int i = 0; i < slidesItem.size(); i++) {
                            SlideNewItem item = slidesItem.get(i);
                            item.setMenuID(Integer.valueOf(menuId));
                            DatabaseOperator.getInstance(context).insert(slidesHolder, item);
                        }
                    }
                } else {
                    // A null slide list deletes every slide row for this menu, while an empty
                    // non-null list leaves those rows in place.
                    DatabaseOperator.getInstance(context).deleteWhere(slidesHolder,
                            SlideNewItem.class, "menuID=?", new String[]{menuId.trim()});
                }

                if (newsItem != null) {
                    if (newsItem.size() > 0) {
                        newsItem.get(0).setMenuID(Integer.parseInt(menuId));
                        DatabaseOperator.getInstance(context).updateObject(newsHolder,
                                newsItem.get(0));
                        for (int i = 0; i < newsItem.size(); i++) {

                            NewItem item = newsItem.get(i);
                            item.setMenuID(Integer.valueOf(menuId));
                            // Thumb URLs are joined with $ into the images field. Example: [a, b,
                            // c] becomes a$b$c, with no trailing separator.
                            if (item.getThumbs() != null && item.getThumbs().size() > 0) {
                                StringBuffer stringBuffer = new StringBuffer();
                                for (int j = 0; j < item.getThumbs().size(); j++) {
                                    stringBuffer.append(item.getThumbs().get(j));
                                    if (j != item.getThumbs().size() - 1) {
                                        stringBuffer.append("$");
                                    }
                                }
                                item.setImages(stringBuffer.toString());
                            }

                            DatabaseOperator.getInstance(context).insert(newsHolder, item);
                        }
                    } else {
                        // An empty news list, like a null one, deletes this menu's cached news.
                        DatabaseOperator.getInstance(context).deleteWhere(newsHolder,
                                NewItem.class, "menuID=?", new String[]{menuId.trim()});
                    }
                } else {
                    DatabaseOperator.getInstance(context).deleteWhere(newsHolder,
                            NewItem.class, "menuID=?", new String[]{menuId.trim()});
                }
                handlerThread.quit();
            }

        };
        // The message content is never read; sending it only triggers handleMessage on the save
        // thread.
        handler.sendEmptyMessage(1);
    }

    /**
     * True when the adapter exists and holds items, or when the slide header has slides. It is
     * false before initView creates the adapter.
     */
    private boolean hasCachedData() {
        boolean hasDatum = false;
        if (adapter != null && (adapter.getCount() > 0 || hasSlides())) {
            hasDatum = true;
        }
        return hasDatum;
    }


    /**
     * Called on the main thread by EventBus and directly from onItemClick. event.position is an
     * adapter index. An item already in the read list is left alone; otherwise it is saved as read
     * and the list is redrawn.
     */
    public void onEventMainThread(ItemReadEvent event) {
        NewItem item = adapter.getDataList().get(event.position);
        List<String> mList = ReadedItemUtils.getInstance().getAllReadStrings(context);
        if (!mList.contains(item.getContentid())) {
            NewsReadedUtils.saveReaded(context, new NewReadedItem(item.getContentid(), 1));
            item.setIsReaded(1);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        resumeSlides();
    }

    @Override
    public void onTabResumeFragment() {
        super.onTabResumeFragment();
        resumeSlides();
    }

    /**
     * Playing list video stops and auto sliding pauses whenever the tab or fragment leaves view.
     * Resuming restarts only the sliding.
     */
    @Override
    public void onTabPauseFragment() {
        super.onTabPauseFragment();
        VideoPlayerManager.getInstance().stopVideo();
        pauseSlides();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        VideoPlayerManager.getInstance().stopVideo();
        pauseSlides();
    }

    /**
     * Only the two known slide view types are recognised; any other header counts as having no
     * slides.
     */
    protected boolean hasSlides() {
        if (slideView instanceof SlideNewsView)
            return ((SlideNewsView) slideView).getSlideCount() > 0;
        else if (slideView instanceof CardSlideNewsView)
            return ((CardSlideNewsView) slideView).getSlideCount() > 0;
        else
            return false;
    }

    protected void pauseSlides() {
        if (slideView != null) {
            if (slideView instanceof SlideNewsView)
                ((SlideNewsView) slideView).stopAutoSlide();
            else if (slideView instanceof CardSlideNewsView)
                ((CardSlideNewsView) slideView).stopAutoSlide();
        }
    }

    protected void resumeSlides() {
        if (slideView != null) {
            if (slideView instanceof SlideNewsView)
                ((SlideNewsView) slideView).startAutoSlide();
            else if (slideView instanceof CardSlideNewsView)
                ((CardSlideNewsView) slideView).startAutoSlide();
        }
    }

    /**
     * Like the other slide helpers, this dispatches on the header's type and does nothing for any
     * other view. SlideNewsView is also given the list view.
     */
    protected void setSlideData(SlideNewsEntity slideNewsEntity) {
        if (slideView instanceof SlideNewsView)
            ((SlideNewsView) slideView).setSlideData(listView, slideNewsEntity);
        else if (slideView instanceof CardSlideNewsView)
            ((CardSlideNewsView) slideView).setSlideData(slideNewsEntity);
    }

    protected SlideNewsEntity getSlideEntity() {
        if (slideView instanceof SlideNewsView)
            return ((SlideNewsView) slideView).getSlideEntity();
        else if (slideView instanceof CardSlideNewsView)
            return ((CardSlideNewsView) slideView).getSlideEntity();
        else return null;
    }

    protected void bindSlideListener() {
        if (slideView instanceof SlideNewsView)
            ((SlideNewsView) slideView).setSingleTouchListener(this);
        else if (slideView instanceof CardSlideNewsView)
            ((CardSlideNewsView) slideView).setOnCardSlideNewsViewItemClickListener(this);
    }

    /**
     * Subclasses can override this and createAdapter to change the header and list. The slide
     * helpers work only when the header is one of the two slide views.
     */
    protected View createSlideView() {
        return new SlideNewsView(context);
    }

    protected NewsListAdapter createAdapter() {
        // The adapter starts with an empty list and receives data through addData.
        return new NewsListAdapter(context, new ArrayList<NewItem>(), listId, listView);
    }
}
