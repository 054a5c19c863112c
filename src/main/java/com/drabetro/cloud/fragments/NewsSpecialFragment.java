/*
 * Shows a topic page built from one parent news item. The page has a header holding a single
 * image, a slideshow or a video stream, an optional abstract and a grid of category tags, and
 * below it a list where each tag's header row is followed by that tag's news rows. On start,
 * afterViewInit restores the page from three database tables on a background HandlerThread and
 * posts the result to dataHandler. It then starts a pull-down refresh whose network reply goes
 * through bindSpecialData and is written back to the database by saveToDb. Both paths fill the
 * same fields (tags, tagPositions, newsItems, slides, specialType), which the tag grid and
 * openDetail read later.
 */
package com.drabetro.cloud.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.adapters.SpecialNewsAdapter;
import com.drabetro.cloud.adapters.TagGridAdapter;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.base.ReadedItemUtils;
import com.drabetro.cloud.database.DatabaseOperator;
import com.drabetro.cloud.database.DatabaseProvider;
import com.drabetro.cloud.database.NewsReadedUtils;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewReadedItem;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.entities.SpecialEntity;
import com.drabetro.cloud.entities.SpecialItemListEntity;
import com.drabetro.cloud.entities.SpecialLocalDealEntity;
import com.drabetro.cloud.entities.SpecialNewsEntity;
import com.drabetro.cloud.entities.SpecialSlideEntity;
import com.drabetro.cloud.utils.LogUtils;
import com.drabetro.cloud.utils.ScreenUtils;
import com.drabetro.cloud.views.ChildViewPager;
import com.drabetro.cloud.views.SpecialTopView;
import com.drabetro.cloud.views.TvExoplayerView;
import com.drabetro.common.EBVideoPlayStatusEntity;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.OpenCmsClient;
import com.drabetro.ctmediacloud.base.CmsSubscriber;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.TimerUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshBases;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks on news rows and page selections in the slideshow; both open the detail screen
 * through openDetail.
 */
public class NewsSpecialFragment extends BaseFragment implements AdapterView.OnItemClickListener, ChildViewPager.PageSelectListener {
    /**
     * Set to the host activity in initData and used for views, database access, preferences and
     * the network subscriber.
     */
    private Context context;
    private OpenCmsClient cmsClient;
    private DatabaseProvider<SpecialSlideEntity> slideDao;
    private DatabaseProvider<SpecialNewsEntity> newsDao;
    private DatabaseProvider<SpecialEntity> specialDao;
    /**
     * True from the moment a pull-down refresh is started until finishRefresh runs; dataHandler
     * reads it so it does not show the empty state while a network request is pending.
     */
    private boolean isRefreshing;
    /**
     * Seconds since the epoch of the last successful refresh, stored in XmlUtils under the topic
     * id.
     */
    private long lastUpdateTime;
    /**
     * Flat list given to the adapter: for each tag, a NewItem carrying only the tag as its title,
     * followed by that tag's news items.
     */
    private List<NewItem> newsItems;
    private TvExoplayerView videoView;
    private PullToRefreshListView pullToRefreshListView;
    private SpecialNewsAdapter newsAdapter;
    /**
     * Slideshow entries; openDetail puts them in front of newsItems, so their count shifts list
     * positions.
     */
    private List<SpecialSlideEntity> slides;
    /**
     * Raw news records from the last network bind, each stamped with the topic id and its tag;
     * saveToDb writes these to the cache.
     */
    private List<SpecialNewsEntity> newsEntities;
    /**
     * 1 shows the category grid and 2 hides it; any other value leaves the grid's visibility
     * unchanged.
     */
    private int specialType;
    private SpecialTopView topView;
    private ListView listView;
    private RelativeLayout topContainer;
    private RelativeLayout newsContentLayout, specialListLayout;
    private LinearLayout categoryLayout;
    private ImageView topImage, addLoadImage;
    private TextView abstractText, addLoadText;
    private GridView categoryGrid;
    private TagGridAdapter tagAdapter;
    private List<String> tags;
    /**
     * For each tag, the index of its header row within newsItems; a tap on a grid cell scrolls the
     * list to it.
     */
    private List<Integer> tagPositions;
    /**
     * Copy of tags that backs shownTags when there are eight or more tags.
     */
    private List<String> allTags;
    /**
     * View over the first seven entries of allTags plus a trailing "more" cell.
     */
    private List<String> shownTags;
    private ProgressBar addLoadProgress;
    /**
     * Stream currently loaded in videoView; bindSpecialData compares against it so a refresh with
     * the same stream keeps the running player.
     */
    private String streamUrl = "";
    private String specialId;
    private String siteId;
    private int catId;
    private float screenHeight;
    /**
     * Whether the video was playing at the last fragment pause; it starts true, so the first
     * resume with a player calls playWithWifiCheck.
     */
    private boolean wasPlayVideo = true;
    /**
     * Topic details captured on each bind and passed to callback.
     */
    private String link, desc, imgUrl, title;
    private String contentId;

    /**
     * Implemented by the host activity to receive the topic's content id, link, description, image
     * and title whenever cached or network data is bound.
     */
    public interface SpecialInfoCallback {
        void reportSpecialInfo(String cid, String url,
                               String desc, String imgurl, String title);
    }

    private SpecialInfoCallback callback;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the fragment; loadFromDb posts its SpecialLocalDealEntity here to apply cached data
     * to views.
     */
    private Handler dataHandler = new Handler() {

        @Override
        public void handleMessage(android .os.Message msg) {
            // Stays null when no topic record was cached, which makes splitTags return an empty
            // list.
            String strTags = null;
            if (msg.obj != null) {
                try {
                    SpecialLocalDealEntity sEntity = (SpecialLocalDealEntity) msg.obj;
                    List<SpecialEntity> specialItem = sEntity.getTopItem();
                    // Only the first cached topic record is used.
                    SpecialEntity entity = specialItem != null ? specialItem.get(0) : null;
                    if (entity != null) {
                        strTags = entity.getTags();
                        int toptype = entity.getToptype();
                        specialType = entity.getType();
                        if (specialType == 1) {
                            categoryLayout.setVisibility(View.VISIBLE);
                        } else if (specialType == 2) {
                            categoryLayout.setVisibility(View.GONE);
                        }

                        // Header mode: 1 shows the thumbnail in topImage, 2 places the slideshow
                        // view in topContainer, 3 builds a new player for the stored stream.
                        if (toptype == 1) {
                            topContainer.setVisibility(View.GONE);
                            topImage.setVisibility(View.VISIBLE);
                            topImage.setImageResource(R.drawable.loading_single_default_bg);
                            AppImageUtils.setNewsItemImage(context, entity.getThumb(), topImage, ImageOptionsUtils.getListOptions(2), R.drawable.loadfail_single_default_bg);

                        } else if (toptype == 2) {
                            // Clearing first detaches topView if it is already present, since
                            // addView rejects a view that still has a parent.
                            topContainer.removeAllViews();
                            topContainer.addView(topView);
                            topImage.setVisibility(View.GONE);
                            topContainer.setVisibility(View.VISIBLE);
                            slides = sEntity.getSlidesItem();
                            // The slide interval comes from the first slide's qtime, which
                            // buildSlides copied onto every slide before saving; it is scaled by
                            // 1000 and truncated, so 2.5 becomes 2500.
                            if (slides != null && slides.get(0) != null)
                                topView.setSlideData(slides, (long) (slides.get(0).getQtime() * 1000));
                        } else if (toptype == 3) {
                            topImage.setVisibility(View.GONE);
                            topContainer.setVisibility(View.VISIBLE);
                            topContainer.removeAllViews();
                            if (videoView != null) {
                                videoView.stop();
                            }
                            // Unlike bindSpecialData, this path always builds a new player;
                            // recording the stream lets a later network bind with the same URL
                            // keep it.
                            streamUrl = entity.getStream();
                            videoView = new TvExoplayerView(context);
                            videoView.play(streamUrl, entity.getTitle());
                            // The owner name lets updateState tell this fragment's play events
                            // apart from those of other players.
                            videoView.setOwner(NewsSpecialFragment.class.getName());
                            topContainer.addView(videoView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                            videoView.startPlay();
                            videoView.setControlsVisible(false);
                        }
                        // The abstract is only ever made visible here, so an empty description
                        // leaves its earlier state.
                        if ( entity.getDesc() != null && entity.getDesc().length() > 0) {
                            abstractText.setVisibility(View.VISIBLE);
                            abstractText.setText(entity.getDesc());
                        }

                        link = entity.getLink();
                        desc = entity.getDesc();
                        imgUrl = entity.getImgurl();
                        title = entity.getTitle();
                        contentId = entity.getContentid();
                    }

                    // With cached news, tags come from the comma-joined string saved by
                    // bindSpecialData, and fillNewsList regroups the flat records under them.
                    if (sEntity.getNewsItem() != null) {
                        if (tags != null) {
                            tags.clear();
                        }
                        tags = splitTags(strTags);
                        fillNewsList(sEntity.getNewsItem());
                        if (specialType == 1) {
                            int size = tags.size();
                            // With eight or more tags the grid shows the first seven plus a "more"
                            // cell; ten tags, for example, give eight cells in two rows of four.
                            // Because subList is a view, adding "more" also inserts it into
                            // allTags at index 7.
                            if (size >= 8) {
                                allTags = new ArrayList<>();
                                allTags.addAll(tags);
                                shownTags = allTags.subList(0, 7);
                                shownTags.add(getResources().getString(R.string.more));
                                setCategoryGridHeight(shownTags.size());
                                tagAdapter.setTags(shownTags);
                            } else {
                                setCategoryGridHeight(size);
                                tagAdapter.setTags(tags);
                            }
                        }
                        newsItems = AppUtil.setReadedProperty(context, newsItems);
                        newsAdapter.setData(context, newsItems, tags, specialType);
                        if (callback != null)
                            callback.reportSpecialInfo(contentId, link, desc, imgUrl, title);
                        // showLoadState hides the status area whenever newsItems has rows, so the
                        // loading text stays only when the cache produced none.
                        showLoadState(context.getString(R.string.pushmsg_center_load_more_ongoing_text), R.drawable.loading);
                    } else {
                        // While a refresh is pending the empty state is skipped, since the network
                        // reply may still fill the list.
                        if (!isRefreshing) {
                            showLoadState(context.getString(R.string.load_fail_null), R.drawable.comment_nodata);
                        }
                    }

                } catch (Exception e) {
                }

            } else {
                // A message without an object shows the empty state.
                showLoadState(context.getString(R.string.load_fail_null), R.drawable.comment_nodata);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_special;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The parent news item arrives in the arguments under "entity"; its content id and site id
        // identify the topic for requests, cache keys and queries.
        newsItem = (NewItem) getArguments().getSerializable("entity");
        catId = currentActivity.getIntent().getIntExtra("id_catList", 0);
        context = currentActivity;
        if (newsItem != null) {
            specialId = newsItem.getContentid();
            siteId = newsItem.getSiteid();
        }
        tagPositions = new ArrayList<>();
        slideDao = new DatabaseProvider<>(context);
        newsDao = new DatabaseProvider<>(context);
        specialDao = new DatabaseProvider<>(context);
        // The callback is set only when the host activity implements SpecialInfoCallback.
        if (currentActivity instanceof SpecialInfoCallback) {
            callback = (SpecialInfoCallback) currentActivity;
        }
        screenHeight = ScreenUtils.getScreenHeight(currentActivity);
    }

    /**
     * Public entry with the same steps as reloadData; the pull-down refresh it triggers reaches
     * RefreshListener, which sends the network request.
     */
    public void startRefresh() {
        if (pullToRefreshListView != null) {
            isRefreshing = true;
            pullToRefreshListView.doPullRefreshing(true, 50);
        }
    }

    @Override
    protected void initView(View view) {
        newsContentLayout = (RelativeLayout) findView(R.id.news_content_BigImageView);
        specialListLayout = (RelativeLayout) findView(R.id.speciallistrela);
        newsContentLayout.setOnTouchListener(this);
        addLoadImage = (ImageView) findView(R.id.add_load_image);
        addLoadImage.setOnClickListener(this);
        addLoadProgress = (ProgressBar) findView(R.id.add_load_progress);
        addLoadText = (TextView) findView(R.id.add_load_text);
        addLoadText.setText(getString(R.string.pushmsg_center_load_more_ongoing_text));
        // The header is inflated separately and added to the list below, so it scrolls together
        // with the news rows.
        View headerView = LayoutInflater.from(context).inflate(R.layout.special_listview_header, null);
        topContainer = (RelativeLayout) headerView.findViewById(R.id.special_pic_top);
        topImage = (ImageView) headerView.findViewById(R.id.top_imageview);
        adjustTopImageHeight();
        abstractText = (TextView) headerView.findViewById(R.id.news_abstract_tv);
        categoryLayout = (LinearLayout) headerView.findViewById(R.id.news_categoryll);
        categoryGrid = (GridView) headerView.findViewById(R.id.news_classify_gv);
        categoryGrid.setSelector(new BitmapDrawable());//set off selected color
        tagAdapter = new TagGridAdapter(context, new ArrayList<String>());
        categoryGrid.setAdapter(tagAdapter);
        categoryGrid.setOnItemClickListener(new TagClickListener());
        // Created once and reattached to topContainer each time the header mode is slideshow.
        topView = new SpecialTopView(context);
        topView.setSingleTouchListener(this);
        pullToRefreshListView = (PullToRefreshListView) findView(R.id.speciallistview);
        // Only pull-down refresh is enabled; pull-up and scroll loading stay off, so the list has
        // no load-more.
        pullToRefreshListView.setPullLoadEnabled(false);
        pullToRefreshListView.setScrollLoadEnabled(false);
        listView = pullToRefreshListView.getRefreshableView();
        pullToRefreshListView.setOnRefreshListener(new RefreshListener());
        // PauseOnScrollListener pauses image loading while the list scrolls and while it flings.
        pullToRefreshListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
        listView.setOnTouchListener(this);
        listView.setSelector(new BitmapDrawable());//set off selected color
        listView.setOnItemClickListener(this);
        // Added as non-selectable, but it still counts in list positions, which openDetail and the
        // tag grid offset for.
        listView.addHeaderView(headerView, null, false);
        newsAdapter = new SpecialNewsAdapter(context, new ArrayList<>(), new ArrayList<String>(), listView);
        listView.setAdapter(newsAdapter);
    }

    @Override
    protected void afterViewInit() {
        // Unregistering first keeps repeated calls from registering updateState twice.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        de.greenrobot.event.EventBus.getDefault().register(this, "updateState", EBVideoPlayStatusEntity.class);

        // The cache is read only when the adapter is empty, so a page that already has rows skips
        // the database.
        if (newsAdapter.getCount() == 0) {
            loadFromDb();
        }
        lastUpdateTime = XmlUtils.getInstance(context).getKeyLongValue(specialId, 0);
        if (pullToRefreshListView != null) {
            // The value is stored in seconds, so it is scaled to milliseconds for the label.
            String label = TimerUtils.formatFreshDateTime(lastUpdateTime * 1000);
            pullToRefreshListView.setLastUpdatedLabel(label);
        }
        // A network refresh starts whether or not the cache had data; cached rows stay until the
        // reply replaces them.
        reloadData();
    }

    /**
     * EventBus delivers EBVideoPlayStatusEntity here. When a player with another owner starts,
     * this fragment's player gets resumePlayback, the same call that pauseVideo and
     * onFragmentPause make.
     */
    public void updateState(EBVideoPlayStatusEntity entity) {
        if (entity != null && entity.isPlaying && !NewsSpecialFragment.class.getName().equals(entity.owner)) {
            if (videoView != null) {
                videoView.resumePlayback();
            }
        }
    }

    @Override
    public void reloadData() {
        if (pullToRefreshListView != null) {
            isRefreshing = true;
            pullToRefreshListView.doPullRefreshing(true, 50);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_load_image:
                // Tapping the status image retries: it resets lastUpdateTime, shows the loading
                // state and starts a refresh.
                lastUpdateTime = 0;
                showLoadState(context.getString(R.string.pushmsg_center_load_more_ongoing_text), R.drawable.loading);
                reloadData();
                break;
        }
    }

    /**
     * Called for a slideshow page; the position already indexes slides, which lead the list that
     * openDetail builds.
     */
    @Override
    public void onPageSelected(int position) {
        openDetail(false, position);
    }

    /**
     * Marks the row as read and recolors it before opening the detail screen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        markAsRead(parent, position);
        NewsReadedUtils.setItemTextColor(currentActivity, view);
        openDetail(true, position);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void playVideo() {
        if (videoView != null) {
            videoView.playWithWifiCheck();
        }
    }

    public void pauseVideo() {
        if (videoView != null) {
            videoView.resumePlayback();
        }
    }

    /**
     * Stops the player, cancels the request held in cmsClient and ends any visible refresh;
     * onDestroy calls it, and the host may call it too.
     */
    public void release() {
        if (videoView != null) {
            videoView.stop();
        }
        cancelApiRequest(cmsClient);
        if (pullToRefreshListView != null) {
            pullToRefreshListView.onPullDownRefreshComplete();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
        // release runs after super.onDestroy, then the EventBus subscription is removed.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    /**
     * Sets topImage to full width and a third of screenHeight, which initData must already have
     * set. The cast applies before the division, so 1920.0 gives 640.
     */
    private void adjustTopImageHeight() {
        RelativeLayout.LayoutParams params = (RelativeLayout
                .LayoutParams) topImage.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = (int) screenHeight / 3;
        topImage.setLayoutParams(params);
    }

    /**
     * Sizes the grid for four columns, with rows equal to size / 4 rounded up and each row
     * DIMEN_73PX tall; 8 cells give 2 rows, 9 give 3, and 0 gives height 0.
     */
    private void setCategoryGridHeight(int size) {
        int remainder = size % 4;
        int rowCount = (remainder == 0) ? size / 4 : (size / 4 + 1);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) categoryGrid.getLayoutParams();
        float itemHeight = getResources().getDimension(R.dimen.DIMEN_73PX);
        params.height = Float.valueOf(itemHeight * rowCount).intValue();
        categoryGrid.setLayoutParams(params);
    }

    private void requestSpecialData() {
        // The returned client is kept so release can cancel the request.
        cmsClient = CTMediaCloudRequest.getInstance().requestSpecialListData(specialId, siteId, SpecialItemListEntity.class,new CmsSubscriber<SpecialItemListEntity>(context) {
            @Override
            public void onSuccess(SpecialItemListEntity specialItemListEntity) {
                handleSpecialData(specialItemListEntity);
            }

            @Override
            public void onFailure(String errorSr) {
                LogUtils.debug("onFailure", errorSr);
                // A failed request ends the refresh without saving the time, so the label keeps
                // the last success.
                finishRefresh(false);
                showLoadFailure(R.string.load_fail, R.string.load_fail);
            }

            // Ends the refresh and records the time before binding; the closing showLoadState
            // shows the empty message only if newsItems is still empty.
            public void handleSpecialData(SpecialItemListEntity result) {
                finishRefresh(true);
                if (result != null) {
                    bindSpecialData(result);
                    ActivityUtils.getIntegarl(currentActivity, "SYS_READ");
                }
                showLoadState(context.getString(R.string.load_fail_null), R.drawable.comment_nodata);
            }
        });
    }

    /**
     * Runs on both outcomes so the pull header collapses and isRefreshing clears; only success
     * records a new time.
     */
    private void finishRefresh(boolean isSetTime) {
        pullToRefreshListView.onPullDownRefreshComplete();
        isRefreshing = false;
        if (isSetTime) {
            saveUpdateTime();
        }
    }

    private void showLoadFailure(int showTxtID, int StateID) {
        ToastUtils.show(context, context.getString(showTxtID));
        showLoadState(context.getString(StateID), R.drawable.comment_nodata);
    }

    /**
     * If newsItems has rows, the status area is hidden and the arguments are ignored. Otherwise
     * R.drawable.loading shows the spinner, while any other drawable appears in addLoadImage,
     * which onClick treats as a retry button.
     */
    private void showLoadState(String stateSr, int StateID) {
        if (newsItems != null && newsItems.size() > 0) {
            specialListLayout.setVisibility(View.GONE);
        } else {
            specialListLayout.setVisibility(View.VISIBLE);
            if (StateID == R.drawable.loading) {
                addLoadProgress.setVisibility(View.VISIBLE);
                addLoadImage.setVisibility(View.GONE);
            } else {
                addLoadProgress.setVisibility(View.GONE);
                addLoadImage.setVisibility(View.VISIBLE);
                addLoadImage.setImageResource(StateID);
            }
            addLoadText.setText(stateSr);
        }
    }

    private void saveUpdateTime() {
        // The label is formatted from milliseconds, while the saved value is in seconds under
        // specialId.
        String label = TimerUtils.formatFreshDateTime(System.currentTimeMillis());
        lastUpdateTime = System.currentTimeMillis() / 1000;
        XmlUtils.getInstance(context).saveKey(specialId, lastUpdateTime);
        pullToRefreshListView.setLastUpdatedLabel(label);
    }


    /**
     * Header section of the last network reply.
     */
    private SpecialItemListEntity.Toparea topArea;
    private NewItem newsItem;

    /**
     * Applies a network reply to the header, abstract, tag grid and list, reports it through
     * callback, then saves a cache snapshot. Every step needs a non-null top area, and any
     * exception stops binding at whatever point has been reached.
     */
    private void bindSpecialData(SpecialItemListEntity result) {
        topArea = result.getToparea();
        try {

            if (topArea != null) {
                int toptype = topArea.getToptype();

                if (toptype == 1) {
                    topImage.setVisibility(View.VISIBLE);
                    topContainer.setVisibility(View.GONE);
                    topImage.setImageResource(R.drawable.loading_single_default_bg);
                    AppImageUtils.setNewsItemImage(context, topArea.getThumb(), topImage, ImageOptionsUtils.getListOptions(3), R.drawable.loadfail_single_default_bg);
                } else if (toptype == 2) {
                    topContainer.removeAllViews();
                    topContainer.addView(topView);
                    slides = topArea.getThumbs();
                    topContainer.setVisibility(View.VISIBLE);
                    topImage.setVisibility(View.GONE);
                    topView.setSlideData(slides, (long) (result.getQtime() * 1000));
                } else if (toptype == 3) {
                    // The player is rebuilt only when the stream URL changes, so a refresh
                    // returning the same stream, including one restored from cache, keeps playing.
                    if (!streamUrl.equals(topArea.getStream())) {
                        streamUrl = topArea.getStream();
                        topContainer.removeAllViews();
                        if (videoView != null) {
                            videoView.stop();
                        }
                        videoView = new TvExoplayerView(context);
                        videoView.setOwner(NewsSpecialFragment.class.getName());
                        videoView.play(streamUrl, topArea.getTitle());
                        topContainer.addView(videoView);
                        topContainer.setVisibility(View.VISIBLE);
                        videoView.startPlay();
                        videoView.setControlsVisible(false);
                    }
                }
                if (result.getDesc() != null && result.getDesc().length() > 0) {
                    abstractText.setVisibility(View.VISIBLE);
                    abstractText.setText(result.getDesc());
                }
                // buildNewsItems also resets tags, tagPositions, newsEntities and specialType, so
                // it must run before the tag grid code below reads them.
                newsItems = buildNewsItems(result);

                //Category tags
                if (specialType == 1) {
                    int size = tags.size();
                    if (size >= 8) {
                        allTags = new ArrayList<>();
                        allTags.addAll(tags);
                        shownTags = allTags.subList(0, 7);
                        shownTags.add(getResources().getString(R.string.more));
                        setCategoryGridHeight(shownTags.size());
                        tagAdapter.setTags(shownTags);
                    } else {
                        setCategoryGridHeight(size);
                        tagAdapter.setTags(tags);
                    }
                }

                link = result.getLink();
                desc = result.getDesc();
                imgUrl = result.getThumb();
                title = result.getTitle();
                contentId = result.getContentid();

                // Snapshot written to the topic table; loadFromDb reads it back, and dataHandler
                // splits its joined tags to rebuild the list.
                SpecialEntity sEntity = new SpecialEntity();
                sEntity.setType(specialType);
                sEntity.setContentid(specialId);
                sEntity.setDesc(result.getDesc());
                sEntity.setThemecolor(result.getThemecolor());
                sEntity.setToptype(toptype);
                sEntity.setThumb(topArea.getThumb());
                sEntity.setTitle(result.getTitle());
                // Tags are comma-joined, so a tag containing a comma comes back from the cache as
                // two tags.
                sEntity.setTags(joinTags(tags));
                sEntity.setImgurl(result.getThumb());
                sEntity.setLink(result.getLink());
                sEntity.setStream(topArea.getStream());
                newsItems = AppUtil.setReadedProperty(context, newsItems);
                newsAdapter.setData(context, newsItems, tags, specialType);

                if (callback != null)
                    callback.reportSpecialInfo(contentId, link, desc, imgUrl, title);
                // buildSlides stamps the reply's qtime on each slide so the cached path can
                // restore the slide interval.
                saveToDb(buildSlides(result.getQtime()), sEntity);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Joins with commas and no trailing separator: [a, b, c] gives a,b,c.
     */
    private String joinTags(List<String> tags) {
        StringBuffer tag = new StringBuffer();
        if (tags != null) {
            for (int i = 0; i < tags.size(); i++) {
                tag.append(tags.get(i));
                if (i != tags.size() - 1) {
                    tag.append(",");
                }
            }
        }
        return tag.toString();
    }

    /**
     * Reverses joinTags for tags without commas; null gives an empty list, and String.split drops
     * trailing empty parts, so a,b, gives [a, b].
     */
    private List<String> splitTags(String tagsTemp) {
        List<String> tagsList = new ArrayList<String>();
        if (tagsTemp != null) {
            String[] slists = tagsTemp.split(",");
            for (int i = 0; i < slists.length; i++) {
                tagsList.add(slists[i]);
            }
        }
        return tagsList;
    }

    /**
     * Stamps the topic id and qtime onto each slide in place; the returned list holds the same
     * objects as slides.
     */
    private List<SpecialSlideEntity> buildSlides(float qtime) {
        List<SpecialSlideEntity> newslides = new ArrayList<>();
        if (slides != null) {
            for (int i = 0; i < slides.size(); i++) {
                SpecialSlideEntity slide = slides.get(i);
                slide.setSpecialid(specialId);//set id
                slide.setQtime(qtime);
                newslides.add(slide);
            }
        }
        return newslides;
    }

    /**
     * Each tag adds a header item holding only the tag as title, then its news. A header's index
     * equals newsEntities.size() + tags.size() - 1 at that moment, so a first tag with three items
     * puts the headers at 0 and 4.
     */
    private List<NewItem> buildNewsItems(SpecialItemListEntity result) {
        newsEntities = new ArrayList<>();
        tags = new ArrayList<>();
        List<NewItem> newsItems = new ArrayList<NewItem>();
        specialType = result.getType();

        if (specialType == 1) {
            categoryLayout.setVisibility(View.VISIBLE);
        } else if (specialType == 2) {
            categoryLayout.setVisibility(View.GONE);
        }

        tagPositions.clear();
        List<SpecialItemListEntity.TagListEntity> obj = result.getList();
        for (int i = 0; i < obj.size(); i++) {
            SpecialItemListEntity.TagListEntity item = obj.get(i);
            List<SpecialNewsEntity> lists = item.getLists();
            NewItem parent = new NewItem();
            String tag = obj.get(i).getTag();
            tags.add(tag);
            tagPositions.add(newsEntities.size() + tags.size() - 1);
            parent.setTitle(tag);
            newsItems.add(parent);
            for (int j = 0; j < lists.size(); j++) {
                newsItems.add(toNewItem(lists.get(j)));
                // The raw records are stamped with the topic id and tag so the cached path can
                // group them by tag again.
                SpecialNewsEntity sne = lists.get(j);
                sne.setSpecialid(specialId);
                sne.setTag(tag);
                newsEntities.add(sne);
            }
        }
        return newsItems;
    }

    private NewItem toNewItem(SpecialNewsEntity entity) {
        NewItem item = new NewItem();
        item.setContentid(entity.getContentid());
        item.setTitle(entity.getTitle());
        item.setAppid(entity.getAppid());
        item.setComments(entity.getComments());
        item.setSummary(entity.getSummary());
        item.setCreated(entity.getCreated());
        item.setThumb(entity.getThumb());
        item.setUrl(entity.getUrl());
        item.setPv(entity.getPv());
        item.setThumbs(entity.getThumbs());
        item.setTimepoint(entity.getTimepoint());
        item.setType(entity.getType());
        item.setImages(entity.getImages());
        item.setSiteid(entity.getSiteid());
        item.setPalytime(entity.getPalytime());
        return item;
    }

    private NewItem slideToNewItem(SpecialSlideEntity entity) {
        NewItem item = new NewItem();
        item.setContentid(entity.getContentid());
        item.setTitle(entity.getTitle());
        item.setAppid(entity.getAppid());
        item.setCreated(entity.getCreated());
        item.setThumb(entity.getThumb());
        item.setUrl(entity.getUrl());
        item.setPv(entity.getPv());
        item.setType(entity.getType());
        return item;
    }

    /**
     * The ListView wraps its adapter to include the header, so position maps straight to the
     * tapped row. Only ids not already read are saved, so repeated taps add no duplicate records.
     */
    private void markAsRead(AdapterView<?> parent, int position) {
        NewItem entity = (NewItem) parent.getAdapter().getItem(position);
        if (!ReadedItemUtils.getInstance().getAllReadStrings(context).contains(entity.getContentid())) {
            entity.setIsReaded(1);
            NewsReadedUtils.saveReaded(context, new NewReadedItem(entity.getContentid(), 1));
        }
    }

    /**
     * Builds one list of slides followed by newsItems and opens the tapped entry with the whole
     * list for paging. For list taps the header count is subtracted and the slide count added: one
     * header, three slides and list position 2 give index 4.
     */
    private void openDetail(boolean isClickedListView, int position) {
        if (AppUtil.isNetworkAvailable(context)) {
            NewsItemEntity newsEntity = new NewsItemEntity();
            List<NewItem> list = new ArrayList<NewItem>();
            if (slides != null && slides.size() > 0) {
                List<NewItem> slideList = new ArrayList<NewItem>();
                for (SpecialSlideEntity slide : slides) {
                    slideList.add(slideToNewItem(slide));
                }
                if (isClickedListView)
                    position = position - listView.getHeaderViewsCount() + slides.size();
                list.addAll(slideList);
            } else {
                position = position - listView.getHeaderViewsCount();
            }
            list.addAll(newsItems);
            newsEntity.setPosition(position);
            newsEntity.setLists(list);
            NewItem entity = list.get(position);
            // The detail entry inherits the root menu id of the parent news item, and its appid is
            // passed as the mode for the detail activity.
            entity.setRootMenuId(newsItem.getRootMenuId());
            int modeID = entity.getAppid();
            Bundle bundle = new Bundle();
            bundle.putSerializable("entity", newsEntity);
            ActivityUtils.startNewsDetailActivity(context, modeID, new Intent(), bundle, entity, true);
        } else {
            ToastUtils.show(context, context.getString(R.string.nonet));
        }
    }

    /**
     * Writes on a one-shot HandlerThread: a single message runs the writes, then quits the thread.
     * newsEntities is copied to a local first, so a later bind that replaces the field does not
     * change what this thread writes.
     */
    private void saveToDb(final List<SpecialSlideEntity> slidesItem, final SpecialEntity entity) {
        final List<SpecialNewsEntity> newsEntities = this.newsEntities;
        HandlerThread thread = new HandlerThread("save");
        thread.start();
        new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                // For each table, updateObject is called with the first record before the inserts.
                if (entity != null) {
                    DatabaseOperator.getInstance(context).updateObject(specialDao, entity);
                    DatabaseOperator.getInstance(context).insert(specialDao, entity);
                }

                if (slidesItem != null && slidesItem.size() > 0) {
                    slidesItem.get(0).setSpecialid(specialId);
                    DatabaseOperator.getInstance(context).updateObject(slideDao, slidesItem.get(0));
                    for (int i = 0; i < slidesItem.size(); i++) {
                        SpecialSlideEntity entity = slidesItem.get(i);
                        DatabaseOperator.getInstance(context).insert(slideDao, entity);
                    }
                }

                if (newsEntities != null && newsEntities.size() > 0) {
                    newsEntities.get(0).setSpecialid(specialId);
                    DatabaseOperator.getInstance(context).updateObject(newsDao, newsEntities.get(0));
                    for (int i = 0; i < newsEntities.size(); i++) {
                        SpecialNewsEntity item = newsEntities.get(i);
                        // Thumb URLs are joined with $ into images, so [a, b] gives a$b.
                        if (item.getThumbs() != null && item.getThumbs().size() > 0) {
                            StringBuffer imgs = new StringBuffer();
                            for (int j = 0; j < item.getThumbs().size(); j++) {
                                imgs.append(item.getThumbs().get(j));
                                if (j != item.getThumbs().size() - 1) {
                                    imgs.append("$");
                                }
                            }
                            item.setImages(imgs.toString());
                        }
                        DatabaseOperator.getInstance(context).insert(newsDao, item);
                    }
                }
                thread.quit();
            }
        }.sendEmptyMessage(1);
    }

    /**
     * Shows the loading state and queries the topic, slide and news tables by the trimmed topic id
     * on a one-shot HandlerThread. It then posts the bundle to dataHandler, so the views are
     * touched only on that handler's looper.
     */
    private void loadFromDb() {
        showLoadState(context.getString(R.string.pushmsg_center_load_more_ongoing_text), R.drawable.loading);
        HandlerThread thread = new HandlerThread("query");
        thread.start();
        new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                List<SpecialEntity> specialItem = DatabaseOperator.getInstance(context).query(specialDao, SpecialEntity.class, "specialtype", " where contentid=?",
                        new String[]{specialId.trim()});
                List<SpecialSlideEntity> slidesItem = DatabaseOperator.getInstance(context).query(slideDao, SpecialSlideEntity.class, "specialslides", " where specialid=?",
                        new String[]{specialId.trim()});
                List<SpecialNewsEntity> newsItem = DatabaseOperator.getInstance(context).query(newsDao, SpecialNewsEntity.class, "specials", " where specialid=?",
                        new String[]{specialId.trim()});
                SpecialLocalDealEntity local = new SpecialLocalDealEntity(newsItem, slidesItem, specialItem);
                dataHandler.obtainMessage(1, local).sendToTarget();
                thread.quit();
            }
        }.sendEmptyMessage(1);
    }

    /**
     * Rebuilds newsItems from cached records: each tag's header is followed by every record whose
     * tag equals it, in stored order. Records whose tag is not in tags are left out, and
     * exceptions are dropped.
     */
    private void fillNewsList(List<SpecialNewsEntity> newsItemList) {
        try {
            if (newsItems == null) {
                newsItems = new ArrayList<NewItem>();
            } else {
                newsItems.clear();
            }
            tagPositions.clear();
            for (int i = 0; i < tags.size(); i++) {
                NewItem parent = new NewItem();
                String tag = tags.get(i);
                parent.setTitle(tag);
                newsItems.add(parent);
                for (int j = 0; j < newsItemList.size(); j++) {
                    if (tag.equals(newsItemList.get(j).getTag())) {
                        newsItems.add(toNewItem(newsItemList.get(j)));
                    }
                }
                // Header positions are found by title search, so an earlier news row whose title
                // equals the tag would be chosen instead of the header.
                tagPositions.add(indexOfTag(newsItems, tag));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the first index whose title equals the tag, or 0 when none matches or an argument is
     * null.
     */
    private int indexOfTag(List<NewItem> newsItemList, String tag) {
        if (newsItemList != null && tag != null) {
            for (int i = 0; i < newsItemList.size(); i++) {
                if (tag.equals(newsItemList.get(i).getTitle())) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Pull to refresh callback
     */
    private class RefreshListener implements PullToRefreshBases.OnRefreshListener<ListView> {

        @Override
        public void onPullDownToRefresh(PullToRefreshBases<ListView> refreshView) {
            // Each pull-down, including those started by reloadData and startRefresh, sends a new
            // network request.
            requestSpecialData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBases<ListView> refreshView) {

        }
    }

    /**
     * While shownTags is non-empty, its last cell ("more") expands the grid to all tags; clearing
     * shownTags makes size - 1 equal -1, so afterwards every tap scrolls. Other cells scroll to
     * the tag's header, with +1 for the list header view.
     */
    private class TagClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                if (shownTags != null && position == shownTags.size() - 1) {
                    setCategoryGridHeight(tags.size());
                    tagAdapter.setTags(tags);
                    shownTags.clear();
                } else {
                    listView.setSelection(tagPositions.get(position) + 1);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Tab switches only pause and resume the slideshow auto-scroll; the player is left as it is.
     */
    @Override
    public void onTabPauseFragment() {
        super.onTabPauseFragment();
        if (topView != null) {
            topView.stopAutoScroll();
        }
    }

    @Override
    public void onTabResumeFragment() {
        super.onTabResumeFragment();
        if (topView != null) {
            topView.startAutoScroll();
        }
    }

    /**
     * Records whether the video was playing before calling resumePlayback, so onFragmentResume
     * restarts it only if it was.
     */
    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (topView != null) {
            topView.stopAutoScroll();
        }
        if (videoView != null) {
            wasPlayVideo = videoView.isPlaying();
            videoView.resumePlayback();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (topView != null) {
            topView.startAutoScroll();
        }
        if (videoView != null && wasPlayVideo) {
            videoView.playWithWifiCheck();
        }
    }
}
