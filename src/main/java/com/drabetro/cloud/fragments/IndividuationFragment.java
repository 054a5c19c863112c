/*
 * Shows a personalised list for one menu: a header of sliding cards above rows that can hold
 * articles, services and accounts to follow. The cached copy of the menu's data is read on an I/O
 * thread and shown first. A network request follows when nothing is cached, or when the last
 * successful refresh is more than 300 seconds old. Pull-down refreshes request the same data
 * again; each success replaces the adapter rows and slide header and rewrites the cache. The
 * individuationEntity field tracks what is on screen, and lastUpdateTime is the last successful
 * refresh in seconds, saved under the menu id. Taps inside rows arrive through onChildAction and
 * open detail screens, services or a follow request.
 */
package com.drabetro.cloud.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drabetro.cloud.activities.PublicPlatformDetailActivity;
import com.drabetro.cloud.adapters.IndividuationAdapter;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.IndividuationEntity;
import com.drabetro.cloud.entities.IndividuationListEntity;
import com.drabetro.cloud.entities.IndividuationService;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.PlatformCommon;
import com.drabetro.cloud.entities.PlatformDetailEntity;
import com.drabetro.cloud.entities.SlideNewItem;
import com.drabetro.cloud.helper.ServiceNavigator;
import com.drabetro.cloud.listener.LoginType;
import com.drabetro.cloud.views.CardSlideNewsView;
import com.drabetro.cloud.views.LoadingView;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.base.CmsSubscriber;
import com.drabetro.listvideoplayer.ListVideoScrollListener;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.TimerUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshBases;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * Receives row child taps from the adapter and card taps from the slide header, and both kinds of
 * tap lead to detail screens.
 */
public class IndividuationFragment extends BaseFragment
        implements IndividuationAdapter.ChildActionListener, CardSlideNewsView.CardSlideClickListener {
    /**
     * menuId keys the saved refresh time and entityCacheKey keys the cached entity; initData sets
     * both before any load.
     */
    private String menuId, entityCacheKey;
    protected MenuChildEntity menuEntity;

    private LoadingView loadingView;
    private PullToRefreshListView refreshListView;
    private ListView listView;

    private CardSlideNewsView slideNewsView;
    private List<IndividuationListEntity> listData = new ArrayList<IndividuationListEntity>();
    private IndividuationAdapter adapter;
    /**
     * The entity currently on screen; while it is null no content has been shown, so a failed load
     * switches to the failure view.
     */
    private IndividuationEntity individuationEntity;

    protected int listId = 0;
    /**
     * Seconds since the epoch of the last successful refresh, with 0 meaning never; reloadData
     * compares it with the current time.
     */
    private long lastUpdateTime = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.individuation_fragment;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getArguments() != null) {
            menuEntity = (MenuChildEntity) getArguments().getSerializable("entity");
        }
        if (menuEntity != null) {
            menuId = String.valueOf(menuEntity.getMenuid());
            listId = menuEntity.getListid();
        }
        // Built even when no menu entity was passed, so the cache read in afterViewInit always has
        // a key.
        entityCacheKey = "individuation_entity_" + menuId;
    }

    @Override
    protected void initView(View view) {
        loadingView = (LoadingView) findView(R.id.loading_view);
        refreshListView = (PullToRefreshListView) findView(R.id.individuation_pullToRefreshListView);
        // Only pull-down is used; the list has no paging.
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(false);
        refreshListView.setOnRefreshListener(new PullDownListener());
        listView = refreshListView.getRefreshableView();
        listView.setVerticalScrollBarEnabled(false);
        listView.setOnScrollListener(
                new ListVideoScrollListener(imageLoader, true, true, listView));
        // An empty drawable draws nothing, so tapped rows get no selector highlight.
        listView.setSelector(new BitmapDrawable());
        adapter = new IndividuationAdapter(currentActivity, listData, listView);
        adapter.setChildActionListener(this);
        listView.setAdapter(adapter);
        // The slide view is wrapped in a LinearLayout and added as the list header, so it scrolls
        // with the rows.
        slideNewsView = new CardSlideNewsView(currentActivity);
        LinearLayout slideParentView = new LinearLayout(currentActivity);
        slideParentView.addView(slideNewsView);
        listView.addHeaderView(slideParentView);
        slideNewsView.setOnCardSlideNewsViewItemClickListener(this);

    }

    @Override
    protected void afterViewInit() {
        loadingView.setFailedClickListener(new LoadingView.FailedClickListener() {
            @Override
            public void onFailedClick() {
                // Retry uses type 1, so the full loading view shows again during the request.
                loadData(1);
            }
        });
        // Load the cached entity in the background, then show it on the main thread
        Observable
                .create(new Observable.OnSubscribe<IndividuationEntity>() {
                    @Override
                    public void call(Subscriber<? super IndividuationEntity> subscriber) {
                        subscriber.onNext(loadEntityFromLocal());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        loadingView.showLoading();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<IndividuationEntity>() {
                    @Override
                    public void onCompleted() {
                    }

                    // A failed cache read is treated as an empty cache, so applyEntity starts a
                    // network load.
                    @Override
                    public void onError(Throwable e) {
                        applyEntity(null);
                    }

                    @Override
                    public void onNext(IndividuationEntity localDealEntity) {
                        applyEntity(localDealEntity);
                    }
                });
        // Stored in seconds, so it is multiplied by 1000 for formatting; for example 1700000000
        // becomes 1700000000000 ms.
        lastUpdateTime = XmlUtils.getInstance(currentActivity).getKeyLongValue(menuId, 0L);
        if (refreshListView != null) {
            String text = TimerUtils.formatFreshDateTime(lastUpdateTime * 1000L);
            refreshListView.setLastUpdatedLabel(text);
        }
    }

    /**
     * Type 1 (first load or retry) shows the full loading view, and type 2 (pull-down) hides it
     * and relies on the pull header instead. A call made while the loading view is still loading
     * is ignored, which is why applyEntity hides it before calling here.
     */
    private void loadData(final int type) {
        if (loadingView.isLoading()) {
            return;
        }
        if (type == 1) {
            loadingView.showLoading();
        } else {
            loadingView.setVisibility(View.GONE);
        }
        CTMediaCloudRequest.getInstance()
                .requestIndividuationData(menuId,
                        AccountUtils.getMemberId(currentActivity),
                        IndividuationEntity.class,
                        new CmsSubscriber<IndividuationEntity>(currentActivity) {
                            @Override
                            public void onSuccess(IndividuationEntity individuationEntity) {
                                handleEntity(individuationEntity);
                            }

                            @Override
                            public void onFailure(String errStr) {
                                // The refresh time is left unchanged on failure, so the next
                                // reloadData still sees stale data.
                                finishRefresh(false);
                                // Content already on screen stays visible; the failure view
                                // appears only when nothing has been shown yet.
                                if (individuationEntity == null) {
                                    loadingView.showLoadFailed();
                                }
                            }

                            // A null body still counts as a completed refresh and updates the
                            // time, but it leaves the displayed content unchanged.
                            public void handleEntity(IndividuationEntity individuationEntity) {
                                finishRefresh(true);
                                if (individuationEntity == null) {
                                    if (IndividuationFragment.this.individuationEntity == null) {
                                        loadingView.showLoadFailed();
                                    }
                                    return;
                                }
                                // Setting the field before the cache write keeps it matching what
                                // the adapter and slide header now show.
                                IndividuationFragment.this.individuationEntity = individuationEntity;
                                loadingView.hideLoading();
                                adapter.updateData(currentActivity,
                                        individuationEntity.getLists());
                                slideNewsView.setSlideData(individuationEntity.getSlide());
                                saveEntityToLocal(individuationEntity);
                            }
                        });
    }

    /**
     * Both pull states are completed, so the list leaves its refreshing state whichever one was
     * active.
     */
    private void finishRefresh(boolean isSetTime) {
        refreshListView.onPullDownRefreshComplete();
        refreshListView.onPullUpRefreshComplete();
        if (isSetTime) {
            saveRefreshTime();
        }
    }

    private void saveRefreshTime() {
        String text = TimerUtils.formatFreshDateTime(System.currentTimeMillis());
        // Integer division truncates to whole seconds; for example 1700000123456 ms is stored as
        // 1700000123.
        lastUpdateTime = (System.currentTimeMillis()) / 1000;
        XmlUtils.getInstance(currentActivity).saveKey(menuId, lastUpdateTime);
        refreshListView.setLastUpdatedLabel(text);
    }

    /**
     * Each save starts its own HandlerThread and posts one empty message to it. The handler writes
     * the entity under entityCacheKey and then quits the looper, so the thread ends after that
     * single write and the main thread never blocks on disk.
     */
    private void saveEntityToLocal(final IndividuationEntity entity) {
        HandlerThread handlerThread = new HandlerThread("save_individuation");
        handlerThread.start();
        final HandlerThread finalHandlerThread = handlerThread;
        new Handler(finalHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                AppUtil.saveDataToLocate(currentActivity, entityCacheKey, entity);
                finalHandlerThread.quit();
            }
        }.sendEmptyMessage(0);
    }

    /**
     * Runs on the I/O scheduler from afterViewInit; when nothing is cached, a null result passes
     * through the cast unchanged.
     */
    private IndividuationEntity loadEntityFromLocal() {
        Object obj = AppUtil.loadDataFromLocate(currentActivity, entityCacheKey);
        return (IndividuationEntity) obj;
    }

    /**
     * Hiding the loading view first is needed because loadData skips its work while that view is
     * loading. With no cache, a full network load starts. With a cached entity, that entity is
     * shown at once and reloadData decides whether it is old enough to refresh.
     */
    private void applyEntity(IndividuationEntity localDealEntity) {
        loadingView.hideLoading();
        if (localDealEntity == null) {
            loadData(1);
        } else {
            individuationEntity = localDealEntity;
            adapter.updateData(currentActivity, localDealEntity.getLists());
            slideNewsView.setSlideData(localDealEntity.getSlide());
            reloadData();
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onChildAction(int type,
                              View v,
                              int parentPosition,
                              int childPosition,
                              boolean isFollow) {
        // Taps on a missing row are ignored.
        if (adapter == null || adapter.getData() == null || adapter.getData()
                .get(parentPosition) == null) {
            return;
        }
        // The type tells which part of the row was tapped: 3 is an entry in getCtmedia, 2 is an
        // article in the row's list and 1 is a service. In each case childPosition indexes the
        // matching list.
        switch (type) {
            case 3:
                if (adapter.getData().get(parentPosition).getCtmedia() != null) {
                    // With isFollow true, a follow request is sent and the tapped view is passed
                    // along so it can be hidden after a response; otherwise the account's detail
                    // screen opens.
                    if (isFollow) {
                        PlatformDetailEntity platformDetailEntity =
                                (PlatformDetailEntity) adapter.getData()
                                        .get(parentPosition)
                                        .getCtmedia()
                                        .get(childPosition);
                        attentionPlatform(platformDetailEntity, v);
                    } else {
                        PlatformDetailEntity detailEntity =
                                (PlatformDetailEntity) adapter.getData()
                                        .get(parentPosition)
                                        .getCtmedia()
                                        .get(childPosition);
                        openPlatformDetail(detailEntity);
                    }
                }
                break;
            case 2: {
                if (adapter.getData().get(parentPosition).getLists() != null) {
                    // true marks the tap as coming from a row, so childPosition indexes this row's
                    // list rather than the slide cards.
                    openNewsDetail(true,
                            adapter.getData().get(parentPosition).getLists(),
                            childPosition);
                }
            }
            break;
            case 1:
                if (adapter.getData().get(parentPosition).getService() != null) {
                    openService(
                            (IndividuationService) adapter.getData()
                                    .get(parentPosition)
                                    .getService()
                                    .get(childPosition));
                }
                break;
        }
    }

    private void openPlatformDetail(PlatformDetailEntity detailEntity) {
        Intent intent = new Intent(currentActivity, PublicPlatformDetailActivity.class);
        // The detail screen is told which account to show only through the "accountid" extra.
        intent.putExtra("accountid", detailEntity.getAccountId());
        startActivity(intent);
        AnimationUtil.setAcitiityAnimation(currentActivity, 0);
    }

    /**
     * Without a logged-in member the request is not sent and checkLogin shows the login prompt
     * instead. A response of "1" shows the success toast and any other value shows the
     * already-followed label. The follow view is hidden in both of those cases, but it stays
     * visible when the request fails.
     */
    private void attentionPlatform(PlatformDetailEntity item, final View view) {
        if (checkLogin()) {
            CTMediaCloudRequest.getInstance()
                    .subscribeOA(AccountUtils.getMemberId(currentActivity),
                            item.getAccountId(),
                            PlatformCommon.class,
                            new CmsSubscriber<PlatformCommon>(currentActivity) {
                                @Override
                                public void onSuccess(PlatformCommon platformCommon) {
                                    handleAttention(platformCommon);
                                }

                                @Override
                                public void onFailure(String errStr) {
                                    showToast(R.string.attention_fail);
                                }

                                public void handleAttention(PlatformCommon platformCommon) {
                                    if ("1".equals(platformCommon.getData())) {
                                        showToast(R.string.attention_success);
                                    } else {
                                        showToast(R.string.attentioned_label);
                                    }
                                    view.setVisibility(View.GONE);
                                }
                            });
        }
    }

    /**
     * @param isClickedListView 是否点击文章列表的item
     * @param list              文章列表，为null获取默认
     * @param position          被点击的item在文章列表中的索引
     */
    protected void openNewsDetail(boolean isClickedListView,
                                  List<NewItem> list,
                                  int position) {
        // Without a network connection only a toast is shown and no screen opens.
        if (AppUtil.isNetworkAvailable(currentActivity)) {
            if (list == null) {
                list = new ArrayList<>();
            }
            // Slide cards are converted into NewItem objects so the detail screen can page through
            // the header cards the same way as a row list.
            List<NewItem> slideList = new ArrayList<>();
            if (slideNewsView != null
                    && slideNewsView.getSlideEntity() != null
                    && slideNewsView.getSlideEntity().getLists() != null) {
                for (SlideNewItem slideNewItem : slideNewsView.getSlideEntity().getLists()) {
                    slideList.add(ActivityUtils.slideNewItemToNewItem(slideNewItem));
                }
            }
            // Example: a tap on the third slide card reaches here from onCardSlideItemClick with
            // isClickedListView false and position 2, so slideList.get(2) is chosen and the whole
            // slide list goes to the detail screen.
            NewItem newItem = isClickedListView ? list.get(position) : slideList.get(position);
            // The chosen item is tagged with the parent id of this menu before the detail screen
            // opens.
            newItem.setRootMenuId(menuEntity.getParentid());
            ActivityUtils.startNewsDetailActivity(currentActivity,
                    position,
                    isClickedListView ? list : slideList);
        } else {
            ToastUtils.show(currentActivity, getString(R.string.nonet));
        }
    }

    private void openService(IndividuationService serviceItem) {
        // A null service entry does nothing.
        if (serviceItem != null) {
            ServiceNavigator.jump(currentActivity,
                    serviceItem.getName(),
                    serviceItem.getFrom(),
                    serviceItem.getLocal(),
                    false);
        }
    }

    @Override
    public void onCardSlideItemClick(View view, int position) {
        openNewsDetail(false, null, position);
    }

    /**
     * Pull-down reloads with type 2; pull-up is disabled in initView, so its callback is left
     * empty.
     */
    private class PullDownListener implements PullToRefreshBases.OnRefreshListener<ListView> {
        @Override
        public void onPullDownToRefresh(PullToRefreshBases<ListView> refreshView) {
            loadData(2);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBases<ListView> refreshView) {
        }
    }

    /**
     * Called from applyEntity after cached data is shown, and refreshes only stale content.
     * Example: with lastUpdateTime 1000 and the current time at 1301 seconds, 301 is more than
     * 300, so a pull refresh starts after 50 ms; at 1250 seconds nothing happens.
     */
    @Override
    public void reloadData() {
        super.reloadData();
        if (refreshListView != null) {
            // Refresh automatically when never updated or the last update is older than 300 seconds
            if (System.currentTimeMillis() / 1000 - lastUpdateTime > 300 || lastUpdateTime == 0) {
                refreshListView.doPullRefreshing(true, 50L);
            }
        }
    }

    /**
     * A member counts as logged in only when an account exists and its member id is not empty.
     * Otherwise a dialog is shown whose positive button opens login with the PLATFORMMAIN type,
     * and false is returned right away without waiting for the dialog.
     */
    private boolean checkLogin() {
        AccountEntity entity = AccountUtils.getAccountEntity(currentActivity);
        if (entity == null || StringUtils.isEmpty(entity.getMemberid())) {
            DialogUtils.getInstance(currentActivity)
                    .createAlertDialog(null,
                            getString(R.string.please_login),
                            getString(R.string.login),
                            null,
                            new DialogUtils.OnAlertDialogListener() {
                                @Override
                                public void onPositiveClick(Dialog dialog, View v) {
                                    dialog.dismiss();
                                    ActivityUtils.startLoginActivity(currentActivity,
                                            LoginType.PLATFORMMAIN);

                                }

                                @Override
                                public void onNegativeClick(Dialog dialog, View v) {
                                    dialog.dismiss();
                                }
                            })
                    .show();
            return false;
        }
        return true;
    }
}
