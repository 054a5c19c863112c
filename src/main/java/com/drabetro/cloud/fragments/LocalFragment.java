/*
 * Shows a local news tab with a header of area name, weather and temperature, a slide header, and
 * a pull-to-refresh news list. When the view is set up, cached slides and news for the menu id are
 * read from the local database on a worker thread and posted to messageHandler, which fills the
 * UI. Once fine location permission is held, a pull refresh starts. Pull-down either asks the
 * location SDK for a fix and loads news by coordinates, or loads news for the city saved in
 * preferences. Pull-up appends further pages using the shared page, totalPages and loading fields,
 * and each successful first-page load replaces the list and writes it back to the database.
 */
package com.drabetro.cloud.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.activities.ChangeLocalCityActivity;
import com.drabetro.cloud.adapters.NewsListAdapter;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.base.ReadedItemUtils;
import com.drabetro.cloud.database.DatabaseOperator;
import com.drabetro.cloud.database.DatabaseProvider;
import com.drabetro.cloud.database.NewsReadedUtils;
import com.drabetro.cloud.entities.LocalDealEntity;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.entities.MenuListEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewReadedItem;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.entities.SlideNewItem;
import com.drabetro.cloud.entities.SlideNewsEntity;
import com.drabetro.cloud.listener.ItemReadEvent;
import com.drabetro.cloud.utils.ImageLoadUtils;
import com.drabetro.cloud.utils.LogUtils;
import com.drabetro.cloud.views.CardSlideNewsView;
import com.drabetro.cloud.views.ChildViewPager;
import com.drabetro.cloud.views.SlideNewsView;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.OpenCmsClient;
import com.drabetro.ctmediacloud.base.CmsSubscriber;
import com.drabetro.listvideoplayer.ListVideoScrollListener;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.TimerUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshBases;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.wondertek.cj_yun.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves as the gesture, click, touch, list-item, card-slide, page-select and
 * location listener, so every callback the views and the location manager raise comes back into
 * this fragment and shares its fields.
 */
@SuppressLint("NewApi")
public class LocalFragment extends BaseFragment implements
        GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener,
        CardSlideNewsView.CardSlideClickListener, ChildViewPager.PageSelectListener, TencentLocationListener {

    private LinearLayout localContainer;
    private TextView areaNameText;
    /**
     * Decimal text of the last successful fix, null until onLocationChanged succeeds; onClick
     * forwards coordinates to the city picker only when both this and latitudeText are set.
     */
    private String longitudeText;
    private String latitudeText;
    /**
     * City name from the last successful fix, compared against savedCity in onPullUpToRefresh to
     * choose the coordinate-based loader.
     */
    private String locationCity;
    /**
     * City name read from preferences key "name" in onResume; null before the first resume and
     * empty when none is saved, and either case makes pull-down locate the device instead of
     * loading by city.
     */
    private String savedCity;
    private ImageView weatherImage;
    private RelativeLayout localRootLayout;

    private GestureDetector gestureDetector;
    protected Context context;
    private Double longitude;
    private Double latitude;
    private TencentLocationRequest locationRequest;
    private TencentLocationManager locationManager;

    /**
     * Next page to request. First-page loaders reset it to 1, updatePaging advances it when the
     * server reports a next page, and showLoadState may roll it back to lastPage.
     */
    private int page = 1;
    private int pageSize = 20;

    /**
     * Page value saved by the last successful paging step, used by showLoadState to undo a page
     * change after a failure.
     */
    private int lastPage = 1;
    /**
     * Set by reloadData just before a programmatic refresh and cleared in finishRefresh; while
     * set, messageHandler does not show the no-data status for cached content.
     */
    private boolean forceRefresh;
    /**
     * True after cached news from the database fill the adapter; every network loaded callback
     * clears it.
     */
    private boolean newsLoaded;

    /**
     * 新闻列表和幻灯
     */

    private SlideNewsEntity slideEntity;
    protected NewsListAdapter newsAdapter;

    protected int listId;

    protected MenuChildEntity menuEntity;
    private RelativeLayout newsListContainer;
    /**
     * Page count derived in updatePaging as the total item count divided by pageSize, rounded up.
     */
    private int totalPages;
    /**
     * Guard that lets only one list request run at a time; every request method checks and sets
     * it, and finishRefresh and onDestroy clear it.
     */
    private boolean loading;

    /**
     * 缓存数据
     */
    private String menuId;
    /**
     * Database providers for news rows and slide rows, used by both saveToDatabase and
     * loadFromDatabase.
     */
    private DatabaseProvider<NewItem> newsDao;
    private DatabaseProvider<SlideNewItem> slidesDao;

    private ImageView loadImage;
    private ProgressBar loadProgress;
    private TextView loadText;
    private TextView titleLocationText;
    private TextView weatherText;
    private TextView degreesText;
    private Button changeCityButton;
    /**
     * Handles of the latest first-page and next-page requests, kept so onDestroy can cancel them.
     */
    private OpenCmsClient newsRequest;
    private OpenCmsClient moreNewsRequest;
    /**
     * View of SlideNewsView and CardSlideNewsView
     */
    private View slideView;

    /**
     * Bound to the looper of the thread that constructs the fragment; it receives the
     * LocalDealEntity posted by the loadFromDatabase worker so view updates run off that worker
     * thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A null message object gets the no-data status right away.
            if (msg.obj != null) {
                boolean isneesGone = false;
                LocalDealEntity entity = (LocalDealEntity) msg.obj;
                // Cached slides, when present, go to the slide view and count as shown content;
                // when absent, null is passed to the slide view.
                if (entity.getSlidesItem() != null) {
                    if (slideView != null) {
                        SlideNewsEntity slideEntity = new SlideNewsEntity();
                        slideEntity.setLists(entity.getSlidesItem());
                        showSlides(slideEntity);
                        isneesGone = true;
                    }
                } else {
                    if (slideView != null) {
                        showSlides(null);
                    }
                }
                // Cached news are used only when the list is non-empty; they get their read flags
                // set and are appended to the adapter.
                if (entity.getNewsItem() != null && entity.getNewsItem().size() > 0) {
                    List<NewItem> mNewItemList = entity.getNewsItem();
                    mNewItemList = AppUtil.setReadedProperty(context,
                            mNewItemList);
                    newsAdapter.addData(mNewItemList);
                    // A full cached page moves paging on: 20 cached items turn page 1 into 2, so
                    // the next pull-up goes to the loading branch, while 15 items leave page at 1
                    // and pull-up starts a first-page location load.
                    if (mNewItemList.size() >= pageSize) {
                        page++;
                    }
                    newsLoaded = true;
                    isneesGone = true;
                }
                // The status call still runs when content exists, but showStatus then only hides
                // the placeholder; the loading or no-data text appears only when the list and the
                // slides are both empty.
                if (!isneesGone) {
                    showStatus(context.getString(R.string.pushmsg_center_load_more_ongoing_text), R.drawable.loading);
                } else {
                    if (!forceRefresh) {
                        showStatus(context.getString(R.string.load_fail_null), R.drawable.comment_nodata);
                    }
                }
            } else {
                showStatus(context.getString(R.string.load_fail_null), R.drawable.comment_nodata);
            }
        }
    };
    /**
     * 刷新控件和listView
     */
    private PullToRefreshListView refreshListView;
    protected ListView listView;

    /**
     * Layout inflated by the base fragment, holding the header, the refresh list and the
     * placeholder views.
     */
    protected int getLayoutId() {
        return R.layout.fragment_local;
    }

    /**
     * The context is the hosting activity. The menu arguments arrive as a serializable under
     * "entity", and menuId and listId are taken from them only when it is present, so menuId stays
     * null otherwise.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        context = currentActivity;
        newsDao = new DatabaseProvider<NewItem>(context);
        slidesDao = new DatabaseProvider<SlideNewItem>(context);
        menuEntity = (MenuChildEntity) getArguments().getSerializable(
                "entity");
        if (menuEntity != null) {
            menuId = String.valueOf(menuEntity.getMenuid());
            listId = menuEntity.getListid();
        }
    }

    /**
     * Runs after initView. It registers for EventBus read events, fills an empty adapter from the
     * database, restores the last refresh time for this menu, and then starts a refresh if
     * location permission is already held.
     */
    @Override
    protected void afterViewInit() {

        EventBus.getDefault().register(this);
        if (newsAdapter.getCount() == 0) {
            loadFromDatabase();
        }
        // Stored in seconds by saveRefreshTime, so it is multiplied by 1000 before formatting; 0
        // means no refresh has been recorded for this menu id.
        lastUpdateTime = XmlUtils.getInstance(context).getKeyLongValue(menuId, 0);
        if (refreshListView != null) {
            String text = TimerUtils.formatFreshDateTime(lastUpdateTime * 1000);
            refreshListView.setLastUpdatedLabel(text);
        }


        // The callback is set before the permission check so a grant that arrives later can still
        // start the refresh.
        setPermissionCallback(permissionCallback);

        // With the permission already held, a pull refresh starts after a 500 ms delay; otherwise
        // permissionCallback triggers it once the grant comes back.
        if (checkPerms(new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
            refreshListView.doPullRefreshing(true, 500);
        }

    }


    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // The change-city button opens the city picker, adding the coordinates only when a fix
        // exists, and the placeholder image works as a retry button.
        Intent intent;
        switch (v.getId()) {
            case R.id.bton_change:
                intent = new Intent(currentActivity, ChangeLocalCityActivity.class);
                if (longitudeText != null && latitudeText != null) {
                    intent.putExtra("longitue", longitudeText);
                    intent.putExtra("latitude", latitudeText);
                    intent.putExtra("strCatID", menuId);
                    startActivity(intent);
                } else {
                    intent.putExtra("strCatID", menuId);
                    startActivity(intent);
                }

                break;
            case R.id.add_load_image:
                // Zeroing the stored time makes the next reloadData refresh whatever time has
                // passed, before the coordinate-based first page is requested again.
                lastUpdateTime = 0;
                showStatus(context.getString(R.string.pushmsg_center_load_more_ongoing_text), R.drawable.loading);
                loadLocationNews();
                break;
        }

    }

    /**
     * Finds the header and placeholder views and sets up the refresh list. The slide view is
     * wrapped and added as a list header before the adapter is set, so list position 0 is the
     * header and positions of news rows are one higher than their adapter index.
     */
    protected void initView(View view) {
        gestureDetector = new GestureDetector(currentActivity, this);
        localRootLayout = (RelativeLayout) findView(R.id.ll_local);
        localContainer = (LinearLayout) findView(R.id.LL_local);
        weatherImage = (ImageView) findView(R.id.im_weather);
        areaNameText = (TextView) findView(R.id.areaname);
        degreesText = (TextView) findView(R.id.degrees);
        weatherText = (TextView) findView(R.id.weather);
        changeCityButton = (Button) findView(R.id.bton_change);
        changeCityButton.setOnClickListener(this);
        titleLocationText = (TextView) findView(R.id.title_location_city);
        BgTool.setTextBgIconTC(currentActivity, titleLocationText, R.string.txicon_location);
        refreshListView = (PullToRefreshListView) findView(R.id.newslistview);
        // Pull-up gesture loading is off; more pages load when the list is scrolled to its end.
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true);
        listView = refreshListView.getRefreshableView();

        refreshListView.setOnRefreshListener(new RefreshHandler());
        // The scroll listener is given the image loader and the list view, with both boolean
        // options turned on.
        refreshListView.setOnScrollListener(new ListVideoScrollListener(imageLoader, true, true, listView));
        // 创建幻灯
        slideView = createSlideView();
        bindSlideListener();
        LinearLayout slideParentView = new LinearLayout(currentActivity);
        slideParentView.addView(slideView);

        listView.addHeaderView(slideParentView);
        // Touches on the list go through gestureDetector so vertical flings can hide or show the
        // location header.
        listView.setOnTouchListener(this);
        // 创建新闻列表
        newsAdapter = createNewsAdapter();
        // An empty drawable replaces the default selector, so tapped rows show no highlight.
        listView.setSelector(new BitmapDrawable());
        listView.setAdapter(newsAdapter);
        listView.setOnItemClickListener(this);

        newsListContainer = (RelativeLayout) findView(R.id.newslistrela);
        loadImage = (ImageView) findView(R.id.add_load_image);
        loadImage.setOnClickListener(this);
        loadProgress = (ProgressBar) findView(R.id.add_load_progress);
        loadText = (TextView) findView(R.id.add_load_text);

        loadText.setText(getString(R.string.pushmsg_center_load_more_ongoing_text));

        // The retry image stays hidden until a status other than loading is shown.
        loadImage.setVisibility(View.GONE);
    }

    /**
     * 是否有幻灯
     */
    protected boolean hasSlides() {
        if (slideView instanceof SlideNewsView) {
            return ((SlideNewsView) slideView).getSlideCount() > 0;
        } else if (slideView instanceof CardSlideNewsView) {
            return ((CardSlideNewsView) slideView).getSlideCount() > 0;
        } else
            return false;
    }

    /**
     * Stops auto-sliding on whichever slide view type is in use, doing nothing when no slide view
     * exists.
     */
    protected void pauseSlides() {
        if (slideView != null) {
            if (slideView instanceof SlideNewsView) {
                ((SlideNewsView) slideView).stopAutoSlide();
            } else if (slideView instanceof CardSlideNewsView) {
                ((CardSlideNewsView) slideView).stopAutoSlide();
            }
        }
    }

    /**
     * Restarts auto-sliding, the counterpart of pauseSlides, called when the tab or fragment
     * becomes visible again.
     */
    protected void resumeSlides() {
        if (slideView != null) {
            if (slideView instanceof SlideNewsView) {
                ((SlideNewsView) slideView).startAutoSlide();
            } else if (slideView instanceof CardSlideNewsView) {
                ((CardSlideNewsView) slideView).startAutoSlide();
            }
        }
    }

    /**
     * Passes slide data to the slide view; SlideNewsView also gets the list view, while the card
     * view gets the data alone.
     */
    protected void showSlides(SlideNewsEntity slideEntity) {
        if (slideView instanceof SlideNewsView) {
            ((SlideNewsView) slideView).setSlideData(listView, slideEntity);
        } else if (slideView instanceof CardSlideNewsView) {
            ((CardSlideNewsView) slideView).setSlideData(slideEntity);
        }
    }

    /**
     * Returns the slide data the slide view currently holds, which openNewsDetail places in front
     * of the list items.
     */
    protected SlideNewsEntity getSlideEntity2() {
        if (slideView instanceof SlideNewsView) {
            return ((SlideNewsView) slideView).getSlideEntity();
        } else if (slideView instanceof CardSlideNewsView) {
            return ((CardSlideNewsView) slideView).getSlideEntity();
        } else
            return null;
    }

    /**
     * A SlideNewsView reports taps through this fragment as its single touch listener, and a
     * CardSlideNewsView through the card click callback.
     */
    protected void bindSlideListener() {
        if (slideView instanceof SlideNewsView) {
            ((SlideNewsView) slideView).setSingleTouchListener(this);
        } else if (slideView instanceof CardSlideNewsView) {
            ((CardSlideNewsView) slideView).setOnCardSlideNewsViewItemClickListener(this);
        }
    }

    /**
     * Overridable factory for the header slide view; the result must be one of the two handled
     * types for the slide helpers to act on it.
     */
    protected View createSlideView() {
        return new SlideNewsView(context);
    }

    /**
     * Overridable factory; it uses listId and listView, so it must run after listView is assigned
     * in initView.
     */
    protected NewsListAdapter createNewsAdapter() {
        return new NewsListAdapter(context, new ArrayList<NewItem>(), listId, listView);
    }

    /**
     * 开始定位
     */

    private void startLocating() {
        locationManager = TencentLocationManager.getInstance(currentActivity);
        locationRequest = TencentLocationRequest.create();
        locationRequest.setRequestLevel(3);
        locationManager.removeUpdates(this);
        locationManager.requestLocationUpdates(TencentLocationRequest.create().
                setAllowCache(true).
                setInterval(5000).setRequestLevel(3), this);
    }

    /**
     * Refreshes only when no refresh is recorded or more than 300 seconds have passed: with
     * lastUpdateTime 1000, a call at 1200 does nothing while a call at 1400 refreshes after 50 ms.
     */
    @Override
    public void reloadData() {
        if (refreshListView != null) {
            if (System.currentTimeMillis() / 1000 - lastUpdateTime > 300 || lastUpdateTime == 0) {
                forceRefresh = true;
                refreshListView.doPullRefreshing(true, 50);
            }
        }

    }

    /**
     * Card slide clicks are ignored here.
     */
    @Override
    public void onCardSlideItemClick(View v, int position) {
    }

    /**
     * 获取本地新闻
     */

    private void loadLocationNews() {
        if (!loading) {
            page = 1;
            loading = true;
            String siteId = menuEntity == null ? null : menuEntity.getSiteid() + "";
            String sliderId = menuEntity == null || menuEntity.getSlider() == null ? null
                    : menuEntity.getSlider().getId() + "";
            String contentId = menuEntity == null || menuEntity.getContent() == null ? null
                    : menuEntity.getContent().getId() + "";
            newsRequest = CTMediaCloudRequest.getInstance().requestNewsLocalListData(menuId, page, pageSize, siteId, sliderId, contentId,
                    longitudeText, latitudeText, MenuListEntity.class,
                    new CmsSubscriber<MenuListEntity>(currentActivity) {
                        @Override
                        public void onSuccess(MenuListEntity entity) {
                            onLoaded(entity);
                        }

                        // Saves the refresh time, shows the location header, replaces slides and
                        // list, updates paging, and fills the header with area name, temperature
                        // and weather text.
                        public void onLoaded(MenuListEntity menuListEntity) {
                            finishRefresh(true);
                            localContainer.setVisibility(View.VISIBLE);
                            if (newsLoaded) {
                                newsLoaded = false;
                            }
                            if (menuListEntity != null) {
                                refreshNews(menuListEntity);
                                updatePaging(menuListEntity);
                                String cityloca = menuListEntity.getLocation().getAreaname();
                                String weathers = menuListEntity.getLocation().getWeather();
                                String degrees = menuListEntity.getLocation().getDegrees();
                                String thumb = menuListEntity.getLocation().getThumb();

                                // The weather icon is loaded only for a non-empty thumb, so an
                                // empty value leaves the previous image in place.
                                if (!StringUtils.isEmpty(thumb))
                                    ImageLoadUtils.displayImage2(context, thumb, weatherImage, R.drawable.loading_default_bg_1v1,
                                            ImageOptionsUtils.getListOptions(9));

                                areaNameText.setText(cityloca);
                                degreesText.setText(degrees);
                                weatherText.setText(weathers);
                            }
                            // With content present this only hides the placeholder; with none it
                            // shows the no-data text.
                            showStatus(context.getString(R.string.load_fail_null), R.drawable.comment_nodata);
                        }

                        // The refresh ends without saving a time, and the failure text is shown
                        // while page may be rolled back.
                        @Override
                        public void onFailure(String errStr) {
                            finishRefresh(false);
                            showLoadState(R.string.load_fail, R.string.load_fail);
                        }
                    });

        }

    }

    /**
     * 加载更多网络新闻
     */

    private void loadMoreLocationNews() {
        if (!loading) {
            loading = true;
            String siteId = menuEntity == null ? null : menuEntity.getSiteid() + "";
            String sliderId = menuEntity == null || menuEntity.getSlider() == null ? null
                    : menuEntity.getSlider().getId() + "";
            String contentId = menuEntity == null || menuEntity.getContent() == null ? null
                    : menuEntity.getContent().getId() + "";

            moreNewsRequest = CTMediaCloudRequest.getInstance().requestNewsLocalListData(menuId, page, pageSize, siteId, sliderId, contentId,
                    longitudeText, latitudeText, MenuListEntity.class,
                    new CmsSubscriber<MenuListEntity>(currentActivity) {
                        @Override
                        public void onSuccess(MenuListEntity entity) {
                            onLoaded(entity);
                        }

                        // Unlike the first-page load, this path neither touches the slides nor
                        // saves to the database.
                        public void onLoaded(MenuListEntity menuListEntity) {
                            finishRefresh(true);
                            if (newsLoaded) {
                                newsLoaded = false;
                            }
                            if (menuListEntity != null) {
                                appendNews(menuListEntity);
                                updatePaging(menuListEntity);
                            }
                            showStatus(context.getString(R.string.load_fail_null), R.drawable.comment_nodata);

                        }

                        @Override
                        public void onFailure(String errStr) {
                            finishRefresh(false);
                            showLoadState(R.string.load_fail, R.string.load_fail);

                        }
                    });

        }

    }

    /**
     * 下拉刷新和上拉加载更多
     */
    private class RefreshHandler implements PullToRefreshBases.OnRefreshListener<ListView> {

        @Override
        public void onPullDownToRefresh(PullToRefreshBases<ListView> refreshView) {
            // TextUtils.isEmpty covers both null before the first resume and the empty default
            // from preferences.
            if (TextUtils.isEmpty(savedCity)) {
                startLocating();
            } else {
                loadCityNews();
            }
            // Pull-down always shows the location header again, since an upward fling may have
            // hidden it.
            localRootLayout.setVisibility(View.VISIBLE);

        }

        /**
         * Page above 1 means at least one page has moved paging on. The coordinate loader is used
         * when cached news were loaded and the saved city matches the located city; otherwise the
         * page is checked against totalPages.
         */
        @Override
        public void onPullUpToRefresh(PullToRefreshBases<ListView> refreshView) {
            if (page > 1) {
                if (newsLoaded && savedCity.equals(locationCity)) {
                    loadMoreLocationNews();
                } else {
                    // 当前页是否小于总页数时允许加载更多
                    if (page - 1 < totalPages) {
                        if (!"".equals(savedCity)) {
                            loadMoreCityNews();
                        } else {
                            loadMoreLocationNews();
                        }
                    } else {
                        loading = false;
                        refreshListView.onPullDownRefreshComplete();
                        refreshListView.onPullUpRefreshComplete();
                        refreshListView.setHasMoreData(false);
                    }
                }
            } else if (currentActivity != null) {

                loadLocationNews();
            }
        }
    }

    /**
     * 点击新闻列表项
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        NewsReadedUtils.setItemTextColor(currentActivity, view);
        onEventMainThread(new ItemReadEvent(position - 1));
        openNewsDetail(currentActivity, true, position);

    }

    /**
     * 打开新闻详细信息
     */
    protected void openNewsDetail(Context context, boolean isClickedListView, int position) {

        // Without a network the detail is not opened, and a toast is shown instead.
        if (!AppUtil.isNetworkAvailable(currentActivity)) {
            ToastUtils.show(this.context, this.context.getString(R.string.nonet));
            return;
        }
        NewsItemEntity newsItemEntity = new NewsItemEntity();
        List<NewItem> list = new ArrayList<NewItem>();
        List<NewItem> dataList = newsAdapter.getDataList();
        if (getSlideEntity2() != null && getSlideEntity2().getLists() != null) {
            List<NewItem> slideList = new ArrayList<NewItem>();
            for (SlideNewItem slideNewItem : getSlideEntity2().getLists()) {
                slideList.add(ActivityUtils.slideNewItemToNewItem(slideNewItem));
            }
            // Slide page selections pass a slide index that already fits the combined list, so it
            // is left as it is; an empty slide list gives an offset of -1, the same as having no
            // slides.
            if (isClickedListView) {
                position += slideList.size() - 1;
            }
            list.addAll(slideList);
        } else {
            position = position - 1;
        }
        list.addAll(dataList);
        newsItemEntity.setPosition(position);
        newsItemEntity.setLists(list);
        NewItem entity = list.get(position);
        // The parent menu id is set on the chosen item, and its app id selects which detail screen
        // opens.
        entity.setRootMenuId(menuEntity.getParentid());
        int modeID = entity.getAppid();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("entity", newsItemEntity);
        ActivityUtils.startNewsDetailActivity(this.context, modeID, intent, bundle,
                entity, true);
    }

    /**
     * Clears the request guard and forceRefresh and completes both refresh indicators; the refresh
     * time is saved only on success.
     */
    private void finishRefresh(boolean isSetTime) {
        loading = false;
        forceRefresh = false;
        refreshListView.onPullDownRefreshComplete();
        refreshListView.onPullUpRefreshComplete();
        if (isSetTime)
            saveRefreshTime();
    }

    /**
     * Shows the text of errId with the no-data icon, and when cached news were not loaded, puts
     * page back to the last successfully paged value.
     */
    private void showLoadState(int id, int errId) {
        showStatus(context.getString(errId), R.drawable.comment_nodata);
        if (!newsLoaded) {
            page = lastPage;
        }
    }

    /**
     * A reported next page moves page on and records it in lastPage. totalPages rounds up: a total
     * of 45 gives 45 / 20 = 2 with remainder 5, so 3 pages; a total of 40 gives 2.
     */
    private void updatePaging(MenuListEntity menuListEntity) {
        if (menuListEntity.getList() != null && menuListEntity.getList().isNextpage()) {
            page++;
            lastPage = page;
            refreshListView.setHasMoreData(true);
            totalPages = menuListEntity.getList().getTotal() % pageSize == 0 ? menuListEntity.getList().getTotal() / pageSize
                    : menuListEntity.getList().getTotal() / pageSize + 1;

        } else {
            // Without a next page, the list stops offering more data and page stays unchanged.
            refreshListView.setHasMoreData(false);
        }
    }

    /**
     * 添加新闻信息
     */

    private void appendNews(MenuListEntity menuListEntity) {
        if (menuListEntity.getList() != null && menuListEntity.getList().getLists() != null) {
            List<NewItem> mNewItemList = menuListEntity.getList().getLists();
            mNewItemList = AppUtil.setReadedProperty(context,
                    mNewItemList);
            newsAdapter.addData(mNewItemList);
        }
    }

    /**
     * Slides are always replaced by the response slide, which may be null; the list is cleared
     * only when new items arrive, so a response without a list keeps the old rows.
     */
    private void refreshNews(MenuListEntity menuListEntity) {

        slideEntity = menuListEntity.getSlide();

        showSlides(slideEntity);


        if (menuListEntity.getList() != null && menuListEntity.getList().getLists() != null) {
            newsAdapter.clearData();
            List<NewItem> mNewItemList = menuListEntity.getList().getLists();
            newsAdapter.addData(mNewItemList);
            AppUtil.setReadedProperty(context,
                    mNewItemList);
        }
        // Runs whenever refreshNews is called. A missing list or slide entity is passed as null.
        saveToDatabase(menuListEntity.getList() == null ? null : menuListEntity.getList().getLists(),
                slideEntity == null ? null : slideEntity.getLists());

    }

    /**
     * Seconds since the epoch of the last successful refresh, 0 when none; persisted under the
     * menu id key.
     */
    private long lastUpdateTime = 0;

    /**
     * The label is formatted from milliseconds while the stored value is in seconds, matching how
     * afterViewInit and reloadData read it.
     */
    private void saveRefreshTime() {
        String text = TimerUtils.formatFreshDateTime(System.currentTimeMillis());
        lastUpdateTime = System.currentTimeMillis() / 1000;
        XmlUtils.getInstance(context).saveKey(menuId, lastUpdateTime);
        refreshListView.setLastUpdatedLabel(text);
    }

    /**
     * Receives the permissions still not granted; an empty list means all were granted, which
     * starts the delayed pull refresh.
     */
    private BaseFragment.PermissionCallback permissionCallback = new BaseFragment.PermissionCallback() {
        @Override
        public void noPermission(List<String> noGrantedPems) {
            if (noGrantedPems.size() == 0) {
                refreshListView.doPullRefreshing(true, 500);
            }
        }
    };

    /**
     * 点击幻灯片接口实现
     */
    @Override
    public void onPageSelected(int position) {
        openNewsDetail(currentActivity, false, position);
    }

    /**
     * Unregisters from EventBus, cancels both requests, stops location updates and resets the
     * refresh state. Removing the "name" key drops the saved city, so the next onResume finds no
     * city and pull-down locates the device again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        cancelApiRequest(newsRequest);
        cancelApiRequest(moreNewsRequest);
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        loading = false;
        if (refreshListView != null) {
            refreshListView.onPullDownRefreshComplete();
            refreshListView.onPullUpRefreshComplete();
        }
        XmlUtils.getInstance(currentActivity).removeKey("name");
    }

    /**
     * 保存新闻信息和幻灯到数据库
     */

    private void saveToDatabase(final List<NewItem> newsItem,
                                final List<SlideNewItem> slidesItem) {
        // The thread handles a single message and quits at the end of handleMessage, so each call
        // leaves no running thread behind.
        final HandlerThread handlerThread = new HandlerThread("save");
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (slidesItem != null && slidesItem.size() > 0) {
                    // The first slide is passed to updateObject before every slide, including it,
                    // is inserted with the menu id set.
                    slidesItem.get(0).setMenuID(Integer.parseInt(menuId));
                    DatabaseOperator.getInstance(context).updateObject(
                            slidesDao, slidesItem.get(0));
                    for (int i = 0; i < slidesItem.size(); i++) {
                        SlideNewItem newItem = slidesItem.get(i);
                        newItem.setMenuID(Integer.valueOf(menuId));
                        DatabaseOperator.getInstance(context).insert(slidesDao,
                                newItem);
                    }
                }
                if (newsItem != null && newsItem.size() > 0) {
                    newsItem.get(0).setMenuID(Integer.parseInt(menuId));
                    DatabaseOperator.getInstance(context).updateObject(newsDao,
                            newsItem.get(0));
                    for (int i = 0; i < newsItem.size(); i++) {
                        NewItem newItem = newsItem.get(i);
                        newItem.setMenuID(Integer.valueOf(menuId));
                        // Thumbnail URLs are joined with "$" into the images field: three thumbs
                        // a, b, c give "a$b$c", a single thumb gets no separator, and items
                        // without thumbs keep their images value.
                        if (newItem.getThumbs() != null
                                && newItem.getThumbs().size() > 0) {
                            StringBuffer sb = new StringBuffer();
                            for (int j = 0; j < newItem.getThumbs().size(); j++) {
                                sb.append(newItem.getThumbs().get(j));
                                if (j != (newItem.getThumbs().size() - 1)) {
                                    sb.append("$");
                                }
                            }
                            newItem.setImages(sb.toString());
                        }
                        DatabaseOperator.getInstance(context).insert(newsDao,
                                newItem);
                    }
                }
                handlerThread.quit();
            }
        };
        handler.sendEmptyMessage(1);
    }

    /**
     * 从数据库加载
     */

    private void loadFromDatabase() {
        showStatus(context.getString(R.string.pushmsg_center_load_more_ongoing_text), R.drawable.loading);
        final HandlerThread handlerThread = new HandlerThread("query");
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                List<SlideNewItem> slidesItem = DatabaseOperator.getInstance(
                        context).query(slidesDao, SlideNewItem.class, "slides",
                        " where menuID=?", new String[]{menuId.trim()});
                List<NewItem> newsItem = DatabaseOperator.getInstance(context)
                        .query(newsDao, NewItem.class, "news",
                                " where menuID=?", new String[]{menuId.trim()});
                LocalDealEntity entity = new LocalDealEntity(slidesItem, newsItem);
                // Posting through messageHandler moves the view updates off this worker thread
                // before the worker quits.
                messageHandler.obtainMessage(1, entity).sendToTarget();
                handlerThread.quit();
            }
        };
        handler.sendEmptyMessage(1);
    }

    /**
     * When the list or the slides have content, the placeholder is hidden and the message is
     * dropped. Otherwise the loading drawable shows the spinner, and any other resource shows that
     * image, which also acts as the retry button.
     */
    private void showStatus(String msg, int resId) {
        if (hasContent()) {
            newsListContainer.setVisibility(View.GONE);
        } else {
            newsListContainer.setVisibility(View.VISIBLE);
            if (resId == R.drawable.loading) {
                loadProgress.setVisibility(View.VISIBLE);
                loadImage.setVisibility(View.GONE);
            } else {
                loadImage.setVisibility(View.VISIBLE);
                loadProgress.setVisibility(View.GONE);
                loadImage.setImageResource(resId);
            }
            loadText.setText(msg);
        }
    }

    /**
     * 检查是否已有内容
     */
    private boolean hasContent() {
        return newsAdapter != null
                && (newsAdapter.getCount() > 0 || hasSlides());
    }

    /**
     * Called by EventBus on the main thread and directly from onItemClick; event.position indexes
     * the adapter data. A read record is saved only for a content id not already stored, and the
     * row is then redrawn as read.
     */
    public void onEventMainThread(ItemReadEvent event) {
        NewItem entity = newsAdapter.getDataList().get(event.position);
        List<String> readedIds = ReadedItemUtils.getInstance().getAllReadStrings(
                context);
        if (!readedIds.contains(entity.getContentid())) {
            NewsReadedUtils.saveReaded(context, new NewReadedItem(entity
                    .getContentid(), 1));
            entity.setIsReaded(1);
            newsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same first-page load as loadLocationNews but keyed by the saved city name instead of
     * coordinates; it neither shows the location header nor loads the weather icon.
     */
    public void loadCityNews() {
        if (!loading) {
            page = 1;
            loading = true;
            String siteId = menuEntity == null ? null : menuEntity.getSiteid() + "";
            String sliderId = menuEntity == null || menuEntity.getSlider() == null ? null
                    : menuEntity.getSlider().getId() + "";
            String contentId = menuEntity == null || menuEntity.getContent() == null ? null
                    : menuEntity.getContent().getId() + "";
            newsRequest = CTMediaCloudRequest.getInstance().requestNewsLocalListData(menuId, page, pageSize, siteId,
                    sliderId, contentId, savedCity, MenuListEntity.class,
                    new CmsSubscriber<MenuListEntity>(currentActivity) {
                        @Override
                        public void onSuccess(MenuListEntity entity) {
                            onLoaded(entity);
                        }

                        public void onLoaded(MenuListEntity menuListEntity) {
                            finishRefresh(true);
                            if (newsLoaded) {
                                newsLoaded = false;
                            }
                            if (menuListEntity != null) {
                                refreshNews(menuListEntity);
                                updatePaging(menuListEntity);
                                String cityloca = menuListEntity.getLocation().getAreaname();
                                String weathers = menuListEntity.getLocation().getWeather();
                                String degrees = menuListEntity.getLocation().getDegrees();

                                areaNameText.setText(cityloca);
                                degreesText.setText(degrees);
                                weatherText.setText(weathers);

                            }
                            showStatus(context.getString(R.string.load_fail_null), R.drawable.comment_nodata);
                        }

                        @Override
                        public void onFailure(String errStr) {
                            finishRefresh(false);
                            showLoadState(R.string.load_fail, R.string.load_fail);
                        }
                    });

        }

    }

    /**
     * The detector's result is returned as the listener's result; onDown returns true so the
     * detector follows each gesture through to onFling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return true;
    }

    /**
     * Reacts to vertical flings longer than 100 px: a start at y 400 and end at 250 moves up by
     * 150 and hides the header, the reverse shows it. It returns true only when visibility
     * actually changed.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float mBeginY = 0;
        float mEndY = 0;
        boolean isResult = false;
        if (e1 != null && e2 != null) {
            mBeginY = e1.getY();
            mEndY = e2.getY();
            // 向上滑
            if (mBeginY - mEndY > 100 && Math.abs(velocityY) > 0) {
                if (localRootLayout.getVisibility() == View.VISIBLE) {
                    isResult = true;
                    localRootLayout.setVisibility(View.GONE);

                }
                // 向下滑
            } else if (mEndY - mBeginY > 100 && Math.abs(velocityY) > 0) {
                if (localRootLayout.getVisibility() == View.GONE) {
                    localRootLayout.setVisibility(View.VISIBLE);
                    isResult = true;

                }
            }
        }

        return isResult;
    }

    /**
     * Press feedback is not used.
     */
    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    /**
     * Taps are left to the list, which handles item clicks itself.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    /**
     * Scrolls are not consumed, so the list keeps scrolling normally.
     */
    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
        return false;
    }

    /**
     * Long presses are ignored.
     */
    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    /**
     * Appends the current page for the saved city; unlike the other loaders, its success path does
     * not call showStatus.
     */
    public void loadMoreCityNews() {
        if (!loading) {
            loading = true;
            String siteId = menuEntity == null ? null : menuEntity.getSiteid() + "";
            String sliderId = menuEntity == null || menuEntity.getSlider() == null ? null
                    : menuEntity.getSlider().getId() + "";
            String contentId = menuEntity == null || menuEntity.getContent() == null ? null
                    : menuEntity.getContent().getId() + "";

            moreNewsRequest = CTMediaCloudRequest.getInstance().requestNewsLocalListData(menuId, page, pageSize, siteId, sliderId, contentId,
                    savedCity, MenuListEntity.class,
                    new CmsSubscriber<MenuListEntity>(currentActivity) {
                        @Override
                        public void onSuccess(MenuListEntity entity) {
                            onLoaded(entity);
                        }

                        public void onLoaded(MenuListEntity menuListEntity) {
                            finishRefresh(true);
                            if (newsLoaded) {
                                newsLoaded = false;
                            }
                            if (menuListEntity != null) {
                                appendNews(menuListEntity);
                                updatePaging(menuListEntity);
                            }
                        }

                        @Override
                        public void onFailure(String errStr) {
                            finishRefresh(false);
                            showLoadState(R.string.load_fail, R.string.load_fail);

                        }
                    });

        }

    }

    /**
     * The saved city is read on every resume, and a non-empty one loads its news immediately,
     * without waiting for a pull.
     */
    @Override
    public void onResume() {
        super.onResume();
        savedCity = XmlUtils.getInstance(currentActivity).
                getKeyStringValue("name", "");
        if (!savedCity.isEmpty()) {
            loadCityNews();
        }
    }

    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
        // Only a successful fix is used. Network errors show a toast, and any error ends the
        // refresh.
        if (error == TencentLocation.ERROR_OK) {
            // The fix is kept as text for the request parameters and as the city name for the
            // pull-up comparison.
            longitude = tencentLocation.getLongitude();
            latitude = tencentLocation.getLatitude();
            longitudeText = Double.toString(longitude.doubleValue());
            latitudeText = Double.toString(latitude.doubleValue());
            LogUtils.debug("f_long ", longitudeText);
            LogUtils.debug("f_lat ", latitudeText);

            locationCity = tencentLocation.getCity();
            if (longitudeText != null && latitudeText != null) {
                loadLocationNews();
                // The retry image and spinner are both made visible while the coordinate-based
                // load runs.
                loadImage.setVisibility(View.VISIBLE);
                loadProgress.setVisibility(View.VISIBLE);

            } else {

                TencentLocationRequest.copy(locationRequest, locationRequest);
            }
            // Updates stop after the first good fix, so each pull-down uses one location.
            locationManager.removeUpdates(this);
        } else if (error == TencentLocation.ERROR_NETWORK) {
            ToastUtils.show(currentActivity, currentActivity.getString(R.string.network_error));

        }
        // Any error ends the attempt: updates stop, the refresh completes without saving a time,
        // and the failure status is shown.
        if (error != TencentLocation.ERROR_OK) {
            locationManager.removeUpdates(this);
            finishRefresh(false);
            showLoadState(R.string.load_fail, R.string.load_fail);
        }

    }

    /**
     * Provider status changes are ignored.
     */
    @Override
    public void onStatusUpdate(String name, int status, String desc) {

    }

    /**
     * Auto-sliding stops when the tab is left and resumes when it is shown again in
     * onTabResumeFragment.
     */
    @Override
    public void onTabPauseFragment() {
        super.onTabPauseFragment();
        pauseSlides();
    }

    /**
     * Auto-sliding also stops when the fragment pauses, matched by onFragmentResume.
     */
    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        pauseSlides();
    }

    /**
     * Restarts auto-sliding when the tab becomes current again.
     */
    @Override
    public void onTabResumeFragment() {
        super.onTabResumeFragment();
        resumeSlides();
    }

    /**
     * Restarts auto-sliding when the fragment resumes.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        resumeSlides();
    }
}
