/*
 * Shows a paged, pull-to-refresh list of consultation items for one area, with an image carousel
 * as a list header when the list type is 1, and opens detail or app screens when a row or a
 * carousel page is tapped. initData reads the area and list type from the "menuItem" argument.
 * afterViewInit wires the list, adapter and carousel, then starts a pull-down refresh that loads
 * page 1. loadList lets only one request run at a time through the loading flag, and its callback
 * clears that flag in onLoadFinished. It then replaces the rows for page 1 or appends them for
 * later pages, and records nextPage and hasNextPage for the next pull-up. One state layout is
 * reused by showState for loading, no-data and failure messages.
 */
package com.drabetro.cloud.activities.consult;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.activities.FindNewsContainersActivity;
import com.drabetro.cloud.activities.ServerActivity;
import com.drabetro.cloud.adapters.NewBrokeItemAdapter;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.database.NewsReadedUtils;
import com.drabetro.cloud.entities.ConsultSlideNewItem;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.entities.MenuEntity;
import com.drabetro.cloud.entities.NewBrokeItem;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsBrokeItemEntity;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.entities.SlideNewItem;
import com.drabetro.cloud.entities.SlideNewsEntity;
import com.drabetro.cloud.views.ChildViewPager;
import com.drabetro.cloud.views.SlideNewsView;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.base.CmsSubscriber;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.TimerUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshBases;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.wondertek.cj_yun.R;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;

public class ConsultListFragment extends BaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ChildViewPager.PageSelectListener, PullToRefreshBases.OnRefreshListener<ListView> {

    private ImageView loadImage;
    private TextView loadText;
    private RelativeLayout emptyLayout;
    private ProgressBar loadProgress;

    private List<NewBrokeItem> items;
    private NewBrokeItemAdapter adapter;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private SlideNewsView slideNewsView;
    private ImageView scrollTopButton;

    /**
     * Seconds since the epoch of the last finished load, persisted under "MYCONSULT"; multiplied
     * by 1000 wherever it is formatted.
     */
    private long lastUpdateTime = 0;
    /**
     * Page to request on the next pull-up; it stays 0 until a page with data arrives, so
     * onPullUpToRefresh falls back to reloading page 1.
     */
    private int nextPage;
    /**
     * Set only from first-page responses; later pages update the refresh view's more-data state in
     * onLoadFinished but leave this field as it was.
     */
    private boolean hasNextPage;
    private boolean isFirstConsult;
    private List<ConsultSlideNewItem> slideItems;
    /**
     * Set before a request and cleared in onLoadFinished on both success and failure; while true,
     * loadList ignores new calls rather than queueing them.
     */
    private boolean loading = false;
    /**
     * Only the value 1 attaches the carousel header.
     */
    private int listType;
    private int areaId;
    private MenuChildEntity menuEntity;

    public ConsultListFragment() {
        items = new ArrayList<>();
    }

    /**
     * The scroll-top button scrolls to row 0, and the state image acts as a retry that reloads
     * page 1 unless a request is already running.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.consult_list_scroll_top:
                listView.smoothScrollToPosition(0);
                break;
            case R.id.add_load_image:
                lastUpdateTime = 0;
                if (!loading) {
                    showState(R.drawable.loading, R.string.loading);
                    loadList(true, 1);
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.consult_listview;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // With no entity, listType and areaId stay 0, so no carousel is attached and area 0 is
        // requested.
        menuEntity = (MenuChildEntity) getArguments().getSerializable("menuItem");
        if (menuEntity != null) {
            listType = menuEntity.getList_type();
            areaId = menuEntity.getAreaid();
        }
    }

    @Override
    protected void initView(View contentView) {
        emptyLayout = findView(R.id.news_content_BigImageView);

        loadImage = findView(R.id.add_load_image);
        loadImage.setOnClickListener(this);
        loadText = findView(R.id.add_load_text);
        loadProgress = findView(R.id.add_load_progress);

        emptyLayout.setVisibility(View.GONE);
        refreshListView = findView(R.id.searchnews_listview);

        scrollTopButton = findView(R.id.consult_list_scroll_top);
        scrollTopButton.setOnClickListener(this);
    }

    @Override
    protected void afterViewInit() {
        // Pull-up loading is on and scroll auto-loading is off, so later pages load only when the
        // user pulls up.
        refreshListView.setPullLoadEnabled(true);
        refreshListView.setScrollLoadEnabled(false);
        refreshListView.setOnRefreshListener(this);
        refreshListView.setOnScrollListener(this);

        adapter = new NewBrokeItemAdapter(currentActivity, items, true);

        listView = refreshListView.getRefreshableView();
        listView.setOnItemClickListener(this);
        slideNewsView = new SlideNewsView(currentActivity);
        slideNewsView.setSingleTouchListener(this);
        // The header-count check stops a second header being attached when a header already
        // exists.
        if (listView.getHeaderViewsCount() == 0 && listType == 1) {
            slideNewsView.attachToListView(listView);
        }

        // Once the carousel is attached, header rows shift list positions; onItemClick subtracts
        // them.
        listView.setAdapter(adapter);

        showState(R.drawable.loading, R.string.loading);
        // The stored value is in seconds, written by saveUpdateTime, hence the multiplication by
        // 1000 below.
        lastUpdateTime = XmlUtils.getInstance(currentActivity).getKeyLongValue("MYCONSULT", 0L);
        if (refreshListView != null) {
            String label = TimerUtils.formatFreshDateTime(lastUpdateTime * 1000);
            refreshListView.setLastUpdatedLabel(label);
        }
        // Starts a pull-down refresh after 50 ms; through the listener registered above it reaches
        // onPullDownToRefresh and so loads page 1.
        refreshListView.doPullRefreshing(true, 50L);
    }

    /**
     * isFirst replaces both the rows and the carousel; otherwise rows are appended. Each page asks
     * for 15 items in the fragment's area.
     */
    private void loadList(final boolean isFirst, final int page) {
        if (!loading) {
            loading = true;
            CTMediaCloudRequest.getInstance().requestConsultMainList(15, page,
                    areaId, NewsBrokeItemEntity.class, new CmsSubscriber<NewsBrokeItemEntity>(currentActivity) {

                        @Override
                        public void onSuccess(NewsBrokeItemEntity newsItemEntity) {
                            // Runs first so the loading flag, the refresh indicators and the
                            // timestamp are reset even when the entity is null.
                            onLoadFinished(newsItemEntity);
                            // Runs on every success, but broadcasts only while the stored flag is
                            // still true.
                            checkFirstConsult();

                            if (newsItemEntity == null) {
                                showState(R.drawable.comment_nodata, R.string.load_fail_null);
                            } else if (isFirst) {
                                hasNextPage = newsItemEntity.isNextpage();
                                if (newsItemEntity.getFlash() != null) {
                                    // This local list shadows the items field; each flash item
                                    // becomes a SlideNewItem with its title and siteid, and its
                                    // icon as the thumb.
                                    List<SlideNewItem> items = new ArrayList<>();
                                    for (ConsultSlideNewItem item : newsItemEntity.getFlash()) {
                                        SlideNewItem newItem = new SlideNewItem();
                                        newItem.setTitle(item.getTitle());
                                        newItem.setSiteid(item.getSiteid());
                                        newItem.setThumb(item.getIcon());
                                        items.add(newItem);
                                    }
                                    SlideNewsEntity slideEntity = new SlideNewsEntity();
                                    slideEntity.setLists(items);
                                    slideNewsView.setSlideData(listView, slideEntity);
                                    // slideItems must stay index-aligned with the carousel pages,
                                    // because onPageSelected looks up taps by page position.
                                    slideItems = newsItemEntity.getFlash();
                                }
                                if (newsItemEntity.getData() != null) {
                                    // Page 1 with data sets nextPage to 2, the next pull-up
                                    // requests page 2, and that success sets 3; a page without
                                    // data leaves nextPage unchanged, so the same page is asked
                                    // for again.
                                    nextPage = page + 1;
                                    // Clearing before appending makes a refresh replace the rows
                                    // rather than duplicate them.
                                    adapter.clearData();
                                    List<NewBrokeItem> list = newsItemEntity.getData();
                                    adapter.appendData(list);
                                    // Only a first page with data hides the state layout; a later
                                    // page never changes it.
                                    emptyLayout.setVisibility(View.GONE);
                                } else {
                                    showState(R.drawable.comment_nodata, R.string.load_fail_null);
                                }
                            } else {
                                // A later page with null data appends nothing and keeps nextPage,
                                // so the next pull-up retries the same page.
                                if (newsItemEntity.getData() != null) {
                                    nextPage = page + 1;
                                    List<NewBrokeItem> list = newsItemEntity.getData();
                                    adapter.appendData(list);
                                }
                            }
                        }

                        @Override
                        public void onFailure(String result) {
                            // Passing null leaves the refresh view's more-data state as it was.
                            onLoadFinished(null);
                            // The failure image is the clickable retry target, and this applies to
                            // later pages as well as the first.
                            showState(R.drawable.loading_cup, R.string.load_fail);

                        }
                    });
        }

    }

    /**
     * Always restarts from page 1, so existing rows are cleared when the response has data.
     */
    private void reload() {
        loadList(true, 1);
    }


    /**
     * 数据条目点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The position includes header rows; with the carousel header present, a tap on position 3
        // maps to adapter item 2.
        NewBrokeItem mNewBrokeItem;
        if (listView.getHeaderViewsCount() != 0) {
            mNewBrokeItem = adapter.getItem(position - listView.getHeaderViewsCount());
        } else {
            mNewBrokeItem = adapter.getItem(position);
        }
        // The row is marked as read and its cid is passed as "contentId" only when a network is
        // available; otherwise only a toast is shown.
        if (AppUtil.isNetworkAvailable(currentActivity)) {
            NewsReadedUtils.setItemTextColor(currentActivity, view);
            Intent intent = new Intent(currentActivity, ConsultTwoDetailActivity.class);
            intent.putExtra("contentId", mNewBrokeItem.getCid());
            currentActivity.startActivity(intent);
            AnimationUtil.setAcitiityAnimation(currentActivity, 0);
        } else {
            ToastUtils.show(currentActivity, currentActivity.getString(R.string.nonet));
        }
    }


    /**
     * resId is a drawable and resId2 a string; the loading drawable is never shown as an image, so
     * a spinner appears instead, while any other drawable goes into the clickable retry image.
     */
    private void showState(int resId, int resId2) {
        emptyLayout.setVisibility(View.VISIBLE);
        loadText.setText(resId2);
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
     * Completes both the pull-down and pull-up indicators because either gesture may have started
     * the request. The time is saved even on failure, so the label reflects the last attempt.
     */
    private void onLoadFinished(NewsBrokeItemEntity entity) {
        loading = false;
        refreshListView.onPullDownRefreshComplete();
        refreshListView.onPullUpRefreshComplete();

        if (entity != null) {
            refreshListView.setHasMoreData(entity.isNextpage());
        }

        saveUpdateTime();
    }

    /**
     * The label is built from milliseconds while the stored value is divided to seconds, matching
     * the read in afterViewInit.
     */
    private void saveUpdateTime() {
        String label = TimerUtils.formatFreshDateTime(System.currentTimeMillis());
        lastUpdateTime = System.currentTimeMillis() / 1000;

        XmlUtils.getInstance(currentActivity).saveKey("MYCONSULT", lastUpdateTime);
        refreshListView.setLastUpdatedLabel(label);
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBases<ListView> refreshView) {
        reload();
    }

    /**
     * A nextPage above 1 means at least one page has loaded; otherwise page 1 is reloaded.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBases<ListView> refreshView) {
        if (nextPage > 1) {
            if (hasNextPage) {
                loadList(false, nextPage);
            } else {
                // No request starts here, so the indicators and flag are reset by hand and the
                // update time is left unsaved.
                loading = false;
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
                refreshListView.setHasMoreData(false);
                ToastUtils.show(currentActivity, currentActivity.getString(R.string.dataisover));
            }
        } else {
            reload();
        }
    }

    @Override
    public void onPageSelected(int position) {
        MenuEntity mEntity = null;
        Intent intent = null;
        ConsultSlideNewItem consultSlideNewItem = slideItems.get(position);
        String url = consultSlideNewItem.getDomain();
        if (!StringUtils.isEmpty(url)) {
            if (url.startsWith("drabetro://")) {
                url = url.replace("drabetro://", "");
                if (!StringUtils.isEmpty(url)) {
                    if (url.startsWith("video")) {
                        URLEncodedUtils.parse(URI.create(url), "utf-8");
                    } else if (url.startsWith("politics")) {
                        mEntity = new MenuEntity();
                        mEntity.setName(consultSlideNewItem.getTitle());
                        mEntity.setType("app");
                        mEntity.setAppid(10002);
                        intent = new Intent(currentActivity, ServerActivity.class);
                        intent.putExtra("MenuEntity", mEntity);
                        currentActivity.startActivity(intent);
                        AnimationUtil.setAcitiityAnimation(currentActivity, 0);
                    } else if (url.startsWith("govaffairs")) {
                        mEntity = new MenuEntity();
                        mEntity.setName(consultSlideNewItem.getTitle());
                        mEntity.setType("app");
                        mEntity.setAppid(10015);
                        intent = new Intent(currentActivity, ServerActivity.class);
                        intent.putExtra("MenuEntity", mEntity);
                        currentActivity.startActivity(intent);
                        AnimationUtil.setAcitiityAnimation(currentActivity, 0);
                    } else if (url.startsWith("report")) {
                        mEntity = new MenuEntity();
                        mEntity.setName(consultSlideNewItem.getTitle());
                        mEntity.setType("app");
                        mEntity.setAppid(210);
                        intent = new Intent(currentActivity, ServerActivity.class);
                        intent.putExtra("MenuEntity", mEntity);
                        currentActivity.startActivity(intent);
                        AnimationUtil.setAcitiityAnimation(currentActivity, 0);
                    } else if (url.startsWith("tv")) {
                        mEntity = new MenuEntity();
                        mEntity.setName(consultSlideNewItem.getTitle());
                        mEntity.setType("stream");
                        intent = new Intent(currentActivity, ServerActivity.class);
                        intent.putExtra("MenuEntity", mEntity);
                        currentActivity.startActivity(intent);
                        AnimationUtil.setAcitiityAnimation(currentActivity, 0);
                    }
                }
            } else {
                mEntity = new MenuEntity();
                mEntity.setName(consultSlideNewItem.getTitle());
                mEntity.setType("link");
                mEntity.setUrl(url);
                // When the host is already FindNewsContainersActivity, the link opens in
                // ServerActivity; any other host opens FindNewsContainersActivity.
                if (currentActivity instanceof FindNewsContainersActivity) {

                    intent = new Intent(currentActivity, ServerActivity.class);
                } else {
                    intent = new Intent(currentActivity, FindNewsContainersActivity.class);
                }
                intent.putExtra("MenuEntity", mEntity);
                currentActivity.startActivity(intent);
                AnimationUtil.setAcitiityAnimation(currentActivity, 0);
            }
        } else if (consultSlideNewItem.getAppid() != 0 && consultSlideNewItem.getContentid() != 0) {
            if (AppUtil.isNetworkAvailable(currentActivity)) {
                NewsItemEntity newsItemEntity = new NewsItemEntity();
                NewItem entity = new NewItem();
                entity.setAppid(consultSlideNewItem.getAppid());
                entity.setContentid(consultSlideNewItem.getContentid() + "");
                entity.setSiteid("10033");
                List<NewItem> list = new ArrayList<>();
                list.add(entity);
                // A one-item list at position 0 gives the detail screen just this article.
                newsItemEntity.setPosition(0);
                newsItemEntity.setLists(list);
                int modeID = consultSlideNewItem.getAppid();
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("entity", newsItemEntity);
                // The slide's appid doubles as the mode id passed to the detail launcher.
                ActivityUtils.startNewsDetailActivity(currentActivity, modeID, new Intent(), mBundle, entity, true);
            } else {
                ToastUtils.show(currentActivity, getResources().getString(R.string.nonet));
            }
        }

    }


    /**
     * On the first visit to consulting, sends the first_consult broadcast and clears the flag.
     */
    protected void checkFirstConsult() {
        // Defaults to true when never stored, so the first successful load broadcasts
        // "first_consult" and then stores false, which blocks any later broadcast.
        isFirstConsult = XmlUtils.getInstance(currentActivity).getKeyBooleanValue(
                "isfirstconsult", true);
        if (isFirstConsult) {
            Intent mIntent = new Intent("first_consult");
            currentActivity.sendBroadcast(mIntent);
            XmlUtils.getInstance(currentActivity).saveKey("isfirstconsult",
                    false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The button is hidden only while row 0, the carousel header when attached, is the first
        // visible row.
        if (firstVisibleItem == 0) {
            scrollTopButton.setVisibility(View.GONE);
        } else {
            scrollTopButton.setVisibility(View.VISIBLE);
        }
    }
}
