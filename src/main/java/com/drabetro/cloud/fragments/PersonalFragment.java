/*
 * Shows a personalised channel page: a pull-to-refresh list whose header holds a slide carousel,
 * followed by sectioned news rows and a block of service shortcuts at a position the server
 * chooses. The first pull-down reads slides, news and three service groups from the local database
 * on a background HandlerThread. It then hands them to dataHandler on the main thread, which fills
 * the adapter and requests the server data; later pull-downs go straight to the server. The server
 * response rebuilds the news list, recomputes serviceOffset, merges the server's services with the
 * stored local order into shown and overflow groups, and writes them back on short-lived
 * HandlerThreads. Taps on rows or slides are mapped into one combined slide-plus-news list and
 * opened in a detail screen.
 */
package com.drabetro.cloud.fragments;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.activities.PersonalMoreActivity;
import com.drabetro.cloud.adapters.PersonalAdapter;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppConfig;
import com.drabetro.cloud.base.AudioHelper;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.database.DatabaseOperator;
import com.drabetro.cloud.database.DatabaseProvider;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.entities.PersonalEntity;
import com.drabetro.cloud.entities.PersonalNewsItemEntity;
import com.drabetro.cloud.entities.PersonalNewsList;
import com.drabetro.cloud.entities.PersonalServiceItemEntity;
import com.drabetro.cloud.entities.PersonalSlideEntity;
import com.drabetro.cloud.entities.SlideNewItem;
import com.drabetro.cloud.entities.SlideNewsEntity;
import com.drabetro.cloud.entities.SpecialSlideEntity;
import com.drabetro.cloud.helper.ServiceNavigator;
import com.drabetro.cloud.views.CardSlideNewsView;
import com.drabetro.cloud.views.ChildViewPager;
import com.drabetro.cloud.views.PersonalView;
import com.drabetro.cloud.views.SpecialTopView;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.base.CmsSubscriber;
import com.drabetro.listvideoplayer.ListVideoScrollListener;
import com.cmstopcloud.librarys.utils.AnimationUtil;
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

/**
 * Acts as the listener for its own list rows, slide pages, card slides and service cells, so taps
 * route back into openNews, onServiceClick or onMoreClick.
 */
public class PersonalFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, CardSlideNewsView.CardSlideClickListener,
        ChildViewPager.PageSelectListener, PersonalView.ListItemListener {

    protected List<SpecialSlideEntity> specialSlides;
    protected List<NewItem> newsItems;
    protected MenuChildEntity menuEntity;
    protected PersonalAdapter adapter;
    private PullToRefreshListView refreshListView;
    private RelativeLayout bigImageLayout;
    private DatabaseProvider<PersonalServiceItemEntity> serviceTable;
    private DatabaseProvider<SpecialSlideEntity> slideTable;
    private DatabaseProvider<NewItem> newsTable;
    /**
     * Set from the last server response together with pageSize and recommendCount, and passed to
     * the more-services screen in onMoreClick; it counts recommended plus regular services.
     */
    private int totalCount;
    /**
     * Server-supplied service page number; the inline service area holds pageSize * 8 - 1 entries.
     */
    private int pageSize;
    private int recommendCount;
    /**
     * Guards loadPersonalData so only one server request runs at a time; onRefreshDone clears it
     * on both success and failure.
     */
    private boolean loading;
    /**
     * Menu id as a string, used as the preferences key for the last refresh time and as the filter
     * value in every database read and write here.
     */
    private String menuId;
    protected int listId = 0;
    /** ListView滚动控件 **/
    protected ListView listView;
    /** 上次刷新数据的时间 **/
    private long lastRefreshTime = 0;
    /** 服务列表开始的位置 **/
    protected int serviceOffset = -1;
    /**
     * True until the first pull-down, which reads cached data instead of going to the server
     * first.
     */
    private boolean firstLoad = true;
    /**
     * Set before an automatic refresh and reset when a refresh ends; hasContent also latches it to
     * true once rows or slides exist, which keeps the status panel hidden.
     */
    private boolean dataLoaded;

    private View headerView;
    private LinearLayout headerLayout;
    private List<PersonalServiceItemEntity> localServices;// 本地存在的服务
    private List<PersonalServiceItemEntity> overflowServices;// 溢出到“更多”按钮中的服务
    private List<PersonalServiceItemEntity> recommendServices;// 推荐的服务

    /**
     * Created without an explicit looper, so it runs on the thread that builds the fragment;
     * loadLocalData posts to it after the background query so the views are touched only from
     * here.
     */
    private Handler dataHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            // Cached slides are rebuilt into a slide entity with interval 0, so every branch of
            // showSlides ends up with a zero interval for them.
            if (specialSlides != null) {
                headerView.setVisibility(View.VISIBLE);
                PersonalSlideEntity pcEntity = new PersonalSlideEntity();
                pcEntity.setLists(specialSlides);
                pcEntity.setInterval(0.0f);
                showSlides(pcEntity);
            } else {
                headerView.setVisibility(View.GONE);
            }
            // Marks items already read before they reach the adapter.
            newsItems = AppUtil.setReadedProperty(currentActivity, newsItems);
            // Recommended services go first, then the locally ordered ones; overflow entries stay
            // out of the inline area.
            List<PersonalServiceItemEntity> showList = new ArrayList<PersonalServiceItemEntity>();
            showList.addAll(recommendServices);
            showList.addAll(localServices);
            adapter.setData(currentActivity, newsItems, showList, serviceOffset);
            // Cached content is on screen at this point, and the server request that follows
            // replaces it.
            loadPersonalData();
        }
    };
    private RelativeLayout statusLayout;
    private ImageView loadImage;
    private ProgressBar loadProgress;
    private TextView loadText;

    @Override
    protected int getLayoutId() {
        return R.layout.personal_fragment;
    }

    /**
     * R.drawable.loading acts as a marker here: it swaps the image for the spinner instead of
     * being drawn.
     */
    private void setLoadState(int imgResid, int txtResid) {
        loadText.setText(txtResid);
        if (imgResid == R.drawable.loading) {
            loadProgress.setVisibility(View.VISIBLE);
            loadImage.setVisibility(View.GONE);
        } else {
            loadImage.setVisibility(View.VISIBLE);
            loadProgress.setVisibility(View.GONE);
            loadImage.setImageResource(imgResid);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        serviceTable = new DatabaseProvider<PersonalServiceItemEntity>(currentActivity);
        slideTable = new DatabaseProvider<SpecialSlideEntity>(currentActivity);
        newsTable = new DatabaseProvider<NewItem>(currentActivity);
        // When no entity argument is present, menuId stays null and listId stays 0.
        menuEntity = (MenuChildEntity) getArguments().getSerializable("entity");
        if (menuEntity != null) {
            menuId = String.valueOf(menuEntity.getMenuid());
            listId = menuEntity.getListid();
        }
    }

    @Override
    protected void initView(View view) {
        refreshListView = (PullToRefreshListView) findView(R.id.personallistview);
        // Only pull-down refresh is used; pull-up and scroll loading are off, which matches the
        // empty onPullUpToRefresh.
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(false);
        listView = refreshListView.getRefreshableView();
        listView.setVerticalScrollBarEnabled(false);
        refreshListView.setOnRefreshListener(new RefreshListener());
        refreshListView.setOnScrollListener(new ListVideoScrollListener(imageLoader, true, true, listView));
        listView.setOnTouchListener(this);
        listView.setOnItemClickListener(this);
        // A BitmapDrawable with no bitmap draws nothing, so tapped rows show no selector
        // highlight.
        listView.setSelector(new BitmapDrawable());
        bigImageLayout = (RelativeLayout) findView(R.id.news_content_BigImageView);
        bigImageLayout.setOnClickListener(this);
        headerView = createHeaderView();
        bindSlideListener();
        adapter = createAdapter();
        // Wrapping the header in a LinearLayout keeps a header row at ListView position 0 even
        // when headerView itself is GONE, which is why openNews subtracts one from list positions.
        headerLayout = new LinearLayout(currentActivity);
        headerLayout.addView(headerView);
        listView.addHeaderView(headerLayout);
        listView.setAdapter(adapter);

        statusLayout = (RelativeLayout) findView(R.id.newslistrela);
        loadImage = (ImageView) findView(R.id.add_load_image);
        loadImage.setOnClickListener(this);
        loadProgress = (ProgressBar) findView(R.id.add_load_progress);
        loadText = (TextView) findView(R.id.add_load_text);
        // The status panel starts out visible with the loading text until the first data arrives.
        loadText.setText(getString(R.string.pushmsg_center_load_more_ongoing_text));
        statusLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only the two header types handled here get a click listener; a header of any other type gets
     * none.
     */
    private void bindSlideListener() {
        if (headerView instanceof SpecialTopView) {
            ((SpecialTopView) headerView).setSingleTouchListener(this);
        } else if (headerView instanceof CardSlideNewsView) {
            ((CardSlideNewsView) headerView).setOnCardSlideNewsViewItemClickListener(this);
        }
    }

    /**
     * For SpecialTopView the interval is seconds turned into milliseconds, and only when the
     * status is "enable"; the long cast happens before the multiply, so 2.5 becomes 2 and then
     * 2000 ms. Any other status passes 0.
     */
    private void showSlides(PersonalSlideEntity entity) {
        if (headerView instanceof SpecialTopView) {
            if ("enable".equals(entity.getStatus())) {
                ((SpecialTopView) headerView)
                        .setSlideData(entity.getLists(), (long) entity.getInterval() * 1000L);
            } else {
                ((SpecialTopView) headerView).setSlideData(entity.getLists(), 0);
            }
        } else if (headerView instanceof CardSlideNewsView) {
            ((CardSlideNewsView) headerView).setSlideData(toSlideNews(entity));
        }
    }

    /**
     * Returns null when the slide entity or its list is null; each SpecialSlideEntity goes into a
     * List<SlideNewItem>, and the float interval is kept as qtime only when the status is
     * "enable".
     */
    private SlideNewsEntity toSlideNews(PersonalSlideEntity slideEntity) {
        SlideNewsEntity entity = null;
        if (slideEntity != null && slideEntity.getLists() != null) {
            entity = new SlideNewsEntity();

            List<SlideNewItem> slideNewItems = new ArrayList<>();
            for (SpecialSlideEntity item : slideEntity.getLists()) {
                slideNewItems.add(item);
            }
            entity.setLists(slideNewItems);
            if ("enable".equals(slideEntity.getStatus())) {
                entity.setQtime(slideEntity.getInterval());
            } else {
                entity.setQtime(0);
            }
        }
        return entity;
    }

    /**
     * Refreshes automatically only when more than 300 seconds have passed since the saved time, or
     * when none was saved; lastRefreshTime is in seconds. Example: saved 1000 and now 1250 gives
     * 250, so nothing happens; at 1301 the pull-down refresh starts.
     */
    @Override
    public void reloadData() {
        super.reloadData();
        if (refreshListView != null) {
            long seconds = System.currentTimeMillis() / 1000;
            if (seconds - lastRefreshTime > 300 || lastRefreshTime == 0) {
                // 自动刷新
                dataLoaded = true;
                refreshListView.doPullRefreshing(true, 50);
            }
        }
    }

    /**
     * Registers for EventBus so onEventMainThread receives update messages; the matching
     * unregister is in onDestroy.
     */
    @Override
    protected void afterViewInit() {
        EventBus.getDefault().register(this);
        // The stored time is in seconds, so it is multiplied by 1000 for the label formatter,
        // which saveRefreshTime also feeds with milliseconds.
        lastRefreshTime = XmlUtils.getInstance(currentActivity).getKeyLongValue(
                menuId, 0);
        if (refreshListView != null) {
            String label = TimerUtils
                    .formatFreshDateTime(lastRefreshTime * 1000);
            refreshListView.setLastUpdatedLabel(label);
        }
        // This first pull-down runs with firstLoad true, so it reads the database before any
        // network request.
        refreshListView.doPullRefreshing(true, 50);
    }

    /**
     * Overridable factory; the adapter starts with an empty list and the current serviceOffset,
     * and the real rows arrive through setData.
     */
    protected PersonalAdapter createAdapter() {
        return new PersonalAdapter(currentActivity, new ArrayList<NewItem>(), listId,
                serviceOffset, this, listView);
    }

    /**
     * 创建Header
     */
    protected View createHeaderView() {
        // A subclass may return a CardSlideNewsView instead; bindSlideListener, showSlides and the
        // pause and resume helpers check for both types.
        return new SpecialTopView(currentActivity, "personal");
    }

    /**
     * Slide taps pass the slide index unchanged, which is already the right index in openNews
     * because slides come first in the combined list.
     */
    @Override
    public void onPageSelected(int position) {
        openNews(false, position);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // ListView positions include the header row; toDataPosition first removes the service row,
        // and openNews then removes the header.
        openNews(true, toDataPosition(position));
    }

    /**
     * The service block takes one adapter row at serviceOffset, so positions after it shift down
     * by one; with serviceOffset -1 nothing changes. Example: serviceOffset 4 and tapped position
     * 6 gives 5.
     */
    private int toDataPosition(int pos) {
        if (pos > serviceOffset && serviceOffset >= 0) {
            return pos - 1;
        }
        return pos;
    }

    /**
     * Builds one list of slide items followed by news items plus a position into it, stores it in
     * AudioHelper and opens the detail screen for that item. Without a network it only shows a
     * toast.
     */
    protected void openNews(boolean isClickedListView, int position) {
        if (!AppUtil.isNetworkAvailable(currentActivity)) {
            ToastUtils.show(currentActivity, currentActivity.getString(R.string.nonet));
            return;
        }
        NewsItemEntity newsItemEntity = new NewsItemEntity();
        List<NewItem> list = new ArrayList<NewItem>();

        // Slides are converted with slideToNewItem so that slides and news share one NewItem list.
        if (specialSlides != null && specialSlides.size() > 0) {
            List<NewItem> slideItemList = new ArrayList<>();
            for (SpecialSlideEntity slideNewItem : specialSlides) {
                slideItemList.add(slideToNewItem(slideNewItem));
            }
            if (isClickedListView) {
                // Example: with 3 slides, a tap on list position 2 (the first row after the header
                // is position 1) gives 2 - 1 + 3 = 4, the second news item in the combined list.
                position = position - 1 + specialSlides.size();
            }
            list.addAll(slideItemList);
        } else {
            // Without slides only the header row is removed, so position 1 becomes index 0.
            position = position - 1;
        }
        if (newsItems != null) {
            list.addAll(newsItems);
        }
        newsItemEntity.setPosition(position);
        newsItemEntity.setLists(list);

        // The same entity goes to AudioHelper and into the bundle for the detail screen.
        AudioHelper.getInstance().setNewItemEntity(newsItemEntity);

        NewItem entity = list.get(position);
        entity.setRootMenuId(menuEntity.getParentid());
        // The item's appid selects which detail screen is started.
        int modeID = entity.getAppid();
        Bundle bundle = new Bundle();
        bundle.putSerializable("entity", newsItemEntity);
        ActivityUtils.startNewsDetailActivity(currentActivity, modeID, new Intent(), bundle, entity, true);
    }

    // 刷新完成处理的函数
    private void onRefreshDone(boolean isSetTime) {
        // Clears both guard flags and closes both refresh indicators; the time is saved only after
        // a response arrives, not on failure.
        loading = false;
        dataLoaded = false;
        refreshListView.onPullDownRefreshComplete();
        refreshListView.onPullUpRefreshComplete();
        if (isSetTime) {
            saveRefreshTime();
        }
    }

    private class RefreshListener implements
            PullToRefreshBases.OnRefreshListener<ListView> {
        @Override
        public void onPullDownToRefresh(
                PullToRefreshBases<ListView> refreshView) {
            // The first pull reads the cache, and its dataHandler callback then calls
            // loadPersonalData, so the server is still asked.
            if (firstLoad) {
                firstLoad = false;
                loadLocalData();
            } else {
                loadPersonalData();
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBases<ListView> refreshView) {

        }
    }

    private void showEmpty(int msgResid) {
        showStatus(currentActivity.getString(msgResid), R.drawable.comment_nodata);
    }

    /**
     * The status panel appears only when the list has nothing, so an error message does not cover
     * rows already on screen.
     */
    private void showStatus(String txt, int imgResId) {
        if (hasContent()) {
            statusLayout.setVisibility(View.GONE);
        } else {
            statusLayout.setVisibility(View.VISIBLE);
            if (imgResId == R.drawable.loading) {
                loadProgress.setVisibility(View.VISIBLE);
                loadImage.setVisibility(View.GONE);
            } else {
                loadImage.setVisibility(View.VISIBLE);
                loadProgress.setVisibility(View.GONE);
                loadImage.setImageResource(imgResId);
            }
            loadText.setText(txt);
        }
    }

    /**
     * Once the adapter has rows or slides are set, dataLoaded is latched to true; it goes back to
     * false only in onRefreshDone.
     */
    private boolean hasContent() {
        if (adapter != null && (adapter.getCount() > 0 || specialSlides != null)) {
            dataLoaded = true;
        }
        return dataLoaded;
    }

    /**
     * Saves the time in seconds under the menu id, so reloadData and afterViewInit can compare and
     * format it later.
     */
    private void saveRefreshTime() {
        String label = TimerUtils.formatFreshDateTime(System.currentTimeMillis());
        lastRefreshTime = System.currentTimeMillis() / 1000;
        XmlUtils.getInstance(currentActivity).saveKey(menuId, lastRefreshTime);
        refreshListView.setLastUpdatedLabel(label);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.news_content_BigImageView:
                // Retry through the big image area runs only while no request is active.
                if (!loading) {
                    setLoadState(R.drawable.loading, R.string.loading);
                    loadPersonalData();
                    loading = true;
                }
                break;
        }
    }

    @Override
    public void onCardSlideItemClick(View view, int position) {
    }

    /**
     * Returns at once while a request is pending. On success the response drives showPersonal; on
     * failure the empty-state message shows and the refresh time is not saved.
     */
    private void loadPersonalData() {
        if (loading) {
            return;
        }
        loading = true;
        CTMediaCloudRequest.getInstance().requestPersonalData(menuId, PersonalEntity.class,
                new CmsSubscriber<PersonalEntity>(currentActivity) {
                    @Override
                    public void onSuccess(PersonalEntity personalEntity) {

                        showPersonal(personalEntity);
                    }

                    public void showPersonal(PersonalEntity entity) {

                        // The refresh time is saved even when the response carries no menu.
                        onRefreshDone(true);
                        if (entity == null || entity.getMenu() == null) {
                            // An empty response resets the service position, passes the first
                            // cached slide, news and service items to updateObject, then shows the
                            // no-data status.
                            serviceOffset = -1;
                            saveFirstItems();
                            deleteServices();
                            showStatus(
                                    currentActivity.getString(R.string.load_fail_null),
                                    R.drawable.comment_nodata);
                            return;
                        }
                        statusLayout.setVisibility(View.GONE);
                        // Slides count only when present and non-empty; otherwise specialSlides
                        // becomes null and the header is hidden, which also changes how openNews
                        // maps list positions.
                        if (entity.getMenu().getSlides() == null) {
                            specialSlides = null;
                            headerView.setVisibility(View.GONE);
                        } else {
                            headerView.setVisibility(View.VISIBLE);
                            if (entity.getMenu().getSlides().getLists() == null
                                    || entity
                                    .getMenu().getSlides().getLists().size() == 0) {
                                specialSlides = null;
                                headerView.setVisibility(View.GONE);
                            } else {
                                specialSlides = entity.getMenu().getSlides().getLists();
                                showSlides(entity.getMenu().getSlides());
                            }
                        }
                        // buildNewsList also sets serviceOffset, so it has to run before the
                        // setData calls below use it.
                        newsItems = buildNewsList(entity);
                        newsItems = AppUtil.setReadedProperty(currentActivity, newsItems);
                        // saveNews runs on another thread and reads specialSlides and newsItems
                        // when its message is handled, not when it is posted.
                        saveNews();
                        // With no service data the list shows news only, and the service groups
                        // are neither changed nor saved.
                        if (entity.getMenu().getService() == null
                                || entity.getMenu().getService().getServices() == null) {
                            serviceOffset = -1;
                            adapter.setData(currentActivity, newsItems, null, serviceOffset);
                            return;
                        }
                        if (entity.getMenu().getService()
                                .getServices().getRecommends() == null
                                && entity.getMenu().getService().getServices().getService() == null) {
                            serviceOffset = -1;
                            adapter.setData(currentActivity, newsItems, null, serviceOffset);
                            return;
                        }
                        List<PersonalServiceItemEntity> showList = new ArrayList<PersonalServiceItemEntity>();
                        List<PersonalServiceItemEntity> serviceList = null;
                        if (entity.getMenu().getService().getServices() != null) {
                            recommendServices = entity.getMenu().getService()
                                    .getServices().getRecommends();
                            serviceList = entity.getMenu().getService()
                                    .getServices().getService();
                        }
                        if (recommendServices == null) {
                            recommendServices = new ArrayList<PersonalServiceItemEntity>();
                        }
                        if (serviceList == null) {
                            serviceList = new ArrayList<PersonalServiceItemEntity>();
                        }

                        // The recommended count is stored both here and in the global
                        // AppConfig.RECOMMEND_SIZE.
                        AppConfig.RECOMMEND_SIZE = recommendCount = recommendServices
                                .size();
                        pageSize = entity.getMenu().getService().getNumber();
                        List<PersonalServiceItemEntity> totalList = new ArrayList<PersonalServiceItemEntity>();
                        totalList.addAll(recommendServices);
                        totalList.addAll(serviceList);
                        totalCount = totalList.size();
                        // Snapshot of the previous local order plus overflow, taken before
                        // overflowServices is cleared; addAll copies the entries, so clearing
                        // afterwards leaves the snapshot intact.
                        List<PersonalServiceItemEntity> localTotalList = new ArrayList<PersonalServiceItemEntity>();
                        localTotalList.addAll(localServices);
                        localTotalList.addAll(overflowServices);
                        // One slot fewer than the pageSize * 8 cell count sent to the more screen.
                        // Example: pageSize 2 gives showSize 15.
                        int showSize = pageSize * 8 - 1;
                        overflowServices.clear();
                        // When recommendations alone fill the area, only the first showSize of
                        // them are shown and every later recommend-plus-service entry goes to
                        // overflow; localServices is left as it was. Example: 16 recommends,
                        // showSize 15 and 4 services puts the 16th recommend and all 4 services in
                        // overflow.
                        if (recommendServices.size() >= showSize) {
                            for (int i = 0; i < showSize; i++) {
                                showList.add(recommendServices.get(i));
                            }
                            for (int i = showSize; i < totalCount; i++) {
                                overflowServices.add(totalList.get(i));
                            }
                        } else {
                            showList.addAll(recommendServices);
                            // With no local order yet, the free slots are filled from the server's
                            // services in server order and the rest go to overflow. Example:
                            // showSize 15, 3 recommends and 20 services give 12 local entries, and
                            // totalList indices 15 to 22 give 8 overflow entries.
                            if (localServices.size() == 0) {
                                for (int i = 0; i < showSize - recommendCount
                                        && i < serviceList.size(); i++) {
                                    localServices.add(serviceList.get(i));
                                }
                                for (int i = showSize; i < totalCount; i++) {
                                    overflowServices.add(totalList.get(i));
                                }
                            } else {
                                // Keeps the existing local order, cut to the free slots and to the
                                // server's service count; local entries past the cut and the old
                                // overflow move into the new overflow in their previous order.
                                List<PersonalServiceItemEntity> temp = new ArrayList<>();
                                for (int i = 0; i < showSize - recommendCount
                                        && i < localServices.size()
                                        && i < serviceList.size(); i++) {
                                    temp.add(localServices.get(i));
                                }
                                for (int i = temp.size(); i < localTotalList
                                        .size(); i++) {
                                    overflowServices.add(localTotalList.get(i));
                                }
                                localServices = temp;
                                // Services that are new on the server and in neither group are
                                // appended to overflow rather than the inline area.
                                List<PersonalServiceItemEntity> temp2 = new ArrayList<>();
                                for (int i = 0; i < serviceList.size(); i++) {
                                    if (!containsId(overflowServices,
                                            serviceList.get(i))
                                            && !containsId(
                                            localServices,
                                            serviceList
                                                    .get(i))) {
                                        temp2.add(serviceList.get(i));
                                    }
                                }
                                overflowServices.addAll(temp2);
                                // Drops entries whose id the server no longer lists, and refreshes
                                // the kept entries' fields from the server copies.
                                pruneStale(entity, localServices);
                                pruneStale(entity, overflowServices);
                            }
                            showList.addAll(localServices);
                        }
                        // Persists the new grouping so the next cache read restores this order.
                        saveServices();
                        adapter.setData(currentActivity, newsItems, showList, serviceOffset);
                    }

                    @Override
                    public void onFailure(String result) {

                        onRefreshDone(false);
                        showEmpty(R.string.load_fail);
                    }
                });
    }

    /**
     * Leaves the list untouched when the response has no services and no recommendations, or when
     * the list is empty. Otherwise each entry is matched by id against both server lists; entries
     * with no match are gathered first and removed after the loop, so indexes stay valid during
     * the scan.
     */
    private void pruneStale(PersonalEntity entity,
                            List<PersonalServiceItemEntity> list) {
        if (entity == null || entity.getMenu() == null
                || entity.getMenu().getService() == null
                || entity.getMenu().getService()
                .getServices() == null
                || (entity.getMenu().getService()
                .getServices().getService() == null && entity.getMenu()
                .getService().getServices().getRecommends() == null)
                || list == null || list.size() == 0)
            return;
        List<PersonalServiceItemEntity> recommendList = entity.getMenu().getService()
                .getServices().getRecommends();
        List<PersonalServiceItemEntity> serviceList = entity.getMenu().getService()
                .getServices().getService();
        List<PersonalServiceItemEntity> deleteTempList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {// 删除过时的v分类
            boolean isExist = false;
            for (int j = 0; recommendList != null && j < recommendList.size(); j++) {
                if (copyIfSameId(list.get(i), recommendList.get(j))) {
                    isExist = true;
                }
            }
            for (int k = 0; serviceList != null && k < serviceList.size(); k++) {
                if (copyIfSameId(list.get(i), serviceList.get(k))) {
                    isExist = true;
                }
            }
            if (!isExist) {
                deleteTempList.add(list.get(i));
            }
        }
        list.removeAll(deleteTempList);
    }

    /**
     * Returns true on equal ids and, as a side effect, copies the server's display fields onto the
     * first item, which is how pruneStale refreshes kept entries.
     */
    private boolean copyIfSameId(PersonalServiceItemEntity entity1,
                                 PersonalServiceItemEntity entity2) {
        if (entity1.getId() == entity2.getId()) {
            entity1.setName(entity2.getName());
            entity1.setIco(entity2.getIco());
            entity1.setFrom(entity2.getFrom());
            entity1.setBig_ico(entity2.getBig_ico());
            entity1.setRecommend(entity2.getRecommend());
            entity1.setFrom(entity2.getFrom());
            return true;
        }
        return false;
    }

    /**
     * Matches by id only and skips null entries; a null list counts as no match.
     */
    private boolean containsId(List<PersonalServiceItemEntity> itemEntityList,
                               PersonalServiceItemEntity entity) {
        if (itemEntityList != null) {
            for (int i = 0; i < itemEntityList.size(); i++) {
                if (itemEntityList.get(i) == null)
                    continue;
                if (itemEntityList.get(i).getId() == entity.getId()) {
                    return true;
                }
            }
            return false;
        }
        return false;

    }

    // 生成新闻列表，并计算服务区块在列表中的位置
    private List<NewItem> buildNewsList(PersonalEntity entity) {
        // serviceOffset counts the rows in resultList that come before the service block, with
        // each part adding a title row plus its items. Example: service sort 2 with parts of sort
        // 1 (3 items) and sort 3 (4 items): the first part adds 4 and the second leaves it at 4.
        serviceOffset = 0;
        List<NewItem> resultList = new ArrayList<NewItem>();
        int servicesort = 0;
        if (entity.getMenu().getService() == null) {
            servicesort = 0;
        } else {
            servicesort = entity.getMenu().getService().getSort();
        }
        if (servicesort == 0) {
            serviceOffset = -1;
        }
        List<PersonalNewsList> specialList = entity.getMenu().getLists();
        List<PersonalNewsItemEntity> newsItemlists = null;
        for (int i = 0; specialList != null && i < specialList.size(); i++) {
            PersonalNewsList tagListEntity = specialList.get(i);
            String tag = tagListEntity.getPart_name();
            newsItemlists = tagListEntity.getLists();
            // Each part begins with a NewItem that carries only the part name as its title and
            // serves as a section row.
            NewItem newItem = new NewItem();
            newItem.setTitle(tag);
            resultList.add(newItem);
            int listSort = tagListEntity.getSort();
            for (int j = 0; j < newsItemlists.size(); j++) {
                resultList.add(toNewItem(newsItemlists.get(j)));
            }
            // Parts sorted before the services push the block down by their rows; with service
            // sort 1 or 2, later parts only keep the offset at least 0, and a service sort of 0
            // sets it to -1.
            if (servicesort > listSort) {
                serviceOffset += newsItemlists.size() + 1;
            } else if (servicesort == 2 || servicesort == 1) {
                serviceOffset = Math.max(serviceOffset, 0);
            } else if (servicesort == 0) {
                serviceOffset = -1;
            }
        }
        return resultList;
    }

    /**
     * Field-by-field copy into the NewItem type that the adapter and the detail screen use; fields
     * not set here keep their defaults.
     */
    private NewItem toNewItem(PersonalNewsItemEntity snEntity) {
        NewItem newItem = new NewItem();
        newItem.setContentid(snEntity.getContentid());
        newItem.setTitle(snEntity.getTitle());
        newItem.setAppid(snEntity.getAppid());
        newItem.setComments(snEntity.getComments());
        newItem.setSummary(snEntity.getSummary());
        newItem.setCreated(snEntity.getCreated());
        newItem.setThumb(snEntity.getThumb());
        newItem.setUrl(snEntity.getUrl());
        newItem.setPv(snEntity.getPv());
        newItem.setThumbs(snEntity.getThumbs());
        newItem.setPalytime(snEntity.getPalytime());
        newItem.setType(snEntity.getType());
        newItem.setSource(snEntity.getSource());
        newItem.setOntop(snEntity.getOntop());
        newItem.setLive_is_start(snEntity.getLive_is_start());
        newItem.setLive_stat(snEntity.getLive_stat());
        newItem.setLive_starttime(snEntity.getLive_starttime());
        newItem.setThumb_ratio(snEntity.getThumb_ratio());
        newItem.setAudio_url(snEntity.getAudio_url());
        newItem.setVideo(snEntity.getVideo());
        return newItem;
    }

    /**
     * Slides carry fewer fields than news items, so only these are copied and the rest of the
     * NewItem keeps its defaults.
     */
    protected NewItem slideToNewItem(SpecialSlideEntity slideEntity) {
        NewItem newItem = new NewItem();
        newItem.setContentid(slideEntity.getContentid());
        newItem.setTitle(slideEntity.getTitle());
        newItem.setAppid(slideEntity.getAppid());
        newItem.setCreated(slideEntity.getCreated());
        newItem.setThumb(slideEntity.getThumb());
        newItem.setUrl(slideEntity.getUrl());
        newItem.setPv(slideEntity.getPv());
        newItem.setType(slideEntity.getType());
        return newItem;
    }

    @Override
    public void onServiceClick(View v, int postion, PersonalServiceItemEntity entity) {
        // Null entities are ignored; otherwise the entity's name, from and local values are passed
        // to ServiceNavigator.
        if (entity != null) {
            ServiceNavigator.jump(currentActivity, entity.getName(), entity.getFrom(), entity.getLocal(), false);
        }
    }

    @Override
    public void onMoreClick() {
        // Passes the full cell count (pageSize * 8), the totals, the recommended count and the
        // menu id to the more screen.
        Intent intent = new Intent(currentActivity, PersonalMoreActivity.class);
        intent.putExtra("size", pageSize * 8);
        intent.putExtra("totallist", totalCount);
        intent.putExtra("remomodsize", recommendCount);
        intent.putExtra("strCatID", menuId);
        intent.putExtra("pagesize", pageSize);
        startActivity(intent);
        AnimationUtil.setAcitiityAnimation(currentActivity, 0);
    }

    // -------数据库-------- //
    private void loadLocalData() {
        // Each call starts its own HandlerThread, runs one query message on it and quits it at the
        // end; the results land in the fields and then go to dataHandler on the main thread.
        HandlerThread handlerThread = new HandlerThread("query");
        handlerThread.start();
        new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                specialSlides = DatabaseOperator.getInstance(currentActivity).query(slideTable,
                        SpecialSlideEntity.class, "specialslides", " where specialid=?",
                        new String[]{menuId.trim()});
                newsItems = DatabaseOperator.getInstance(currentActivity).query(newsTable,
                        NewItem.class, "news", " where personalid=?",
                        new String[]{menuId.trim()});
                // Flags 2, 3 and 4 select the local, overflow and recommended groups, the same
                // numbers saveServices writes.
                localServices = queryServices(2);
                overflowServices = queryServices(3);
                recommendServices = queryServices(4);
                dataHandler.sendEmptyMessage(0);
                handlerThread.quit();
            }
        }.sendEmptyMessage(1);
    }

    /**
     * Never returns null, because a null query result becomes an empty list; showPersonal relies
     * on that when it calls size() and addAll on these groups.
     */
    private List<PersonalServiceItemEntity> queryServices(int flag) {
        List<PersonalServiceItemEntity> result = DatabaseOperator.getInstance(currentActivity).query(serviceTable,
                PersonalServiceItemEntity.class, "personalservice", " where menuid =? and flag=?",
                new String[]{menuId.trim(), flag + ""});
        if (result == null) {
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * Returning false leaves the fling unconsumed.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Stamps every slide and news item with the menu id before inserting it; the first item of
     * each list is passed to updateObject before the inserts.
     */
    private void saveNews() {
        HandlerThread handlerThread = new HandlerThread("save_news");
        handlerThread.start();
        new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                //slides
                if (specialSlides != null && specialSlides.size() > 0) {
                    specialSlides.get(0).setSpecialid(menuId);
                    DatabaseOperator.getInstance(currentActivity).updateObject(slideTable, specialSlides.get(0));
                    for (int i = 0; i < specialSlides.size(); i++) {
                        SpecialSlideEntity slideItem = specialSlides.get(i);
                        slideItem.setSpecialid(menuId);
                        DatabaseOperator.getInstance(currentActivity).insert(slideTable, slideItem);
                    }
                }
                // newItems
                if (newsItems != null && newsItems.size() > 0) {
                    newsItems.get(0).setPersonalid(menuId);
                    DatabaseOperator.getInstance(currentActivity).updateObject(newsTable, newsItems.get(0));
                    for (int i = 0; i < newsItems.size(); i++) {
                        NewItem newItem = newsItems.get(i);
                        newItem.setPersonalid(menuId);
                        if (newItem.getThumbs() != null && newItem.getThumbs().size() > 0) {
                            // Several thumbnails are joined with "$" into the images field, so a,
                            // b and c become a$b$c with no trailing separator.
                            StringBuffer sb = new StringBuffer();
                            for (int j = 0; j < newItem.getThumbs().size(); j++) {
                                sb.append(newItem.getThumbs().get(j));
                                if (j != newItem.getThumbs().size() - 1) {
                                    sb.append("$");
                                }
                            }
                            newItem.setImages(sb.toString());
                        }
                        DatabaseOperator.getInstance(currentActivity).insert(newsTable, newItem);
                    }
                }
                handlerThread.quit();
            }
        }.sendEmptyMessage(1);
    }

    private void saveServices() {
        HandlerThread handlerThread = new HandlerThread("save");
        handlerThread.start();
        new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // An entity carrying only the menu id is passed to updateObject before the three
                // groups are inserted with flags 2, 4 and 3.
                PersonalServiceItemEntity entity = new PersonalServiceItemEntity();
                entity.setMenuid(Integer.parseInt(menuId));
                DatabaseOperator.getInstance(currentActivity).updateObject(serviceTable, entity);
                saveServiceList(localServices, 2);
                saveServiceList(recommendServices, 4);
                saveServiceList(overflowServices, 3);
                handlerThread.quit();

            }
        }.sendEmptyMessage(1);
    }

    /**
     * Each stored item records the menu id, group flag, page size and service offset, so a later
     * cache read has the same layout inputs.
     */
    private void saveServiceList(List<PersonalServiceItemEntity> list, int flag) {
        if (list != null && list.size() > 0) {
            for (int j = 0; j < list.size(); j++) {
                PersonalServiceItemEntity entity = list.get(j);
                entity.setMenuid(Integer.parseInt(menuId));
                entity.setFlag(flag);
                entity.setNumber(pageSize);
                entity.setServicepos(serviceOffset);
                DatabaseOperator.getInstance(currentActivity).insert(serviceTable, entity);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in afterViewInit.
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(String msg) {
        // Reloading the cache also triggers a server request through dataHandler.
        if ("update_personal_service".equals(msg)) {
            loadLocalData();
        }
    }

    /**
     * Used on an empty response: only the first slide and the first news item are stamped with the
     * menu id and passed to updateObject, and nothing is inserted.
     */
    private void saveFirstItems() {
        HandlerThread handlerThread = new HandlerThread("save");
        handlerThread.start();
        new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (specialSlides != null && specialSlides.size() > 0) {
                    specialSlides.get(0).setSpecialid(menuId);
                    DatabaseOperator.getInstance(currentActivity).updateObject(slideTable, specialSlides.get(0));
                }
                if (newsItems != null && newsItems.size() > 0) {
                    newsItems.get(0).setPersonalid(menuId);
                    DatabaseOperator.getInstance(currentActivity).updateObject(newsTable, newsItems.get(0));
                }
                handlerThread.quit();
            }
        }.sendEmptyMessage(1);
    }

    /**
     * Passes the first item of each service group, stamped with the menu id, to updateObject; the
     * in-memory lists are not changed.
     */
    private void deleteServices() {
        HandlerThread handlerThread = new HandlerThread("delete");
        handlerThread.start();
        new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                deleteFirstService(localServices);
                deleteFirstService(recommendServices);
                deleteFirstService(overflowServices);
                handlerThread.quit();
            }
        }.sendEmptyMessage(1);
    }

    private void deleteFirstService(List<PersonalServiceItemEntity> list) {
        if (list != null && list.size() > 0) {
            list.get(0).setMenuid(Integer.parseInt(menuId));
            DatabaseOperator.getInstance(currentActivity).updateObject(serviceTable, list.get(0));
        }
    }

    /** ---------slide play controls------------- */

    @Override
    public void onTabPauseFragment() {
        // Slide auto-play stops whenever the tab or the fragment pauses and restarts on resume,
        // through the two helpers below.
        super.onTabPauseFragment();
        pauseSlides();
    }

    @Override
    public void onTabResumeFragment() {
        super.onTabResumeFragment();
        resumeSlides();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        resumeSlides();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        pauseSlides();
    }

    /**
     * Both helpers do nothing when the header was never created or is of another type.
     */
    private void pauseSlides() {
        if (headerView != null) {
            if (headerView instanceof SpecialTopView) {
                ((SpecialTopView) headerView).stopAutoScroll();
            } else if (headerView instanceof CardSlideNewsView) {
                ((CardSlideNewsView) headerView).stopAutoSlide();
            }
        }
    }

    private void resumeSlides() {
        if (headerView != null) {
            if (headerView instanceof SpecialTopView) {
                ((SpecialTopView) headerView).startAutoScroll();
            } else if (headerView instanceof CardSlideNewsView) {
                ((CardSlideNewsView) headerView).startAutoSlide();
            }
        }
    }

}
