/*
 * A video live-broadcast screen that plays a channel's stream in an embedded LivePlayerView and
 * lets a program chosen from the list replace it. The program schedule is paged around start times
 * in the same way as the list on the audio screen: pull-down prepends earlier pages, pull-up
 * appends later ones, and the hasMore flags stop requests once the server reports an end.
 * Full-screen follows orientation: the zoom button, the back button and the Back key request an
 * orientation, and onConfigurationChanged enters or leaves full-screen. A wake lock is held while
 * the screen is resumed, and the player is paused in onPause and resumed in onResume. onPlayStart
 * rebuilds the list and restarts the channel stream.
 */
package com.drabetro.cloud.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.drabetro.cloud.adapters.TvProgramAdapter;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.base.WakeLockManager;
import com.drabetro.cloud.entities.NewsDetailEntity;
import com.drabetro.cloud.entities.Rate;
import com.drabetro.cloud.entities.TvLivesDetailEntity;
import com.drabetro.cloud.entities.TvLivesEntity;
import com.drabetro.cloud.helper.LiveListUtils;
import com.drabetro.cloud.views.LivePlayerView;
import com.drabetro.cloud.views.LoadingView;
import com.drabetro.cloud.views.NewsDetailBottomViewNew;
import com.drabetro.cloud.views.TvExoplayerView;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.base.CmsSubscriber;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.TimerUtils;
import com.cmstopcloud.librarys.views.refresh.CustomPullToRefreshListView;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshBases;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;
import java.util.List;

public class BroadcastTvDetailLiveActivity extends BaseActivity implements TvProgramAdapter.ItemClickListener, TvExoplayerView.PlayerStateListener {

    private ImageView zoomButton;
    private ImageView shareButton;
    private CustomPullToRefreshListView refreshListView;
    private ListView listView;
    private LivePlayerView playerView;
    private TvLivesEntity.TvLiveItem tvLiveItem;
    private TvProgramAdapter adapter;
    /**
     * Set by the refresh listener before each gesture's load and read again by appendPrograms when
     * the page arrives.
     */
    private boolean pullingDown;
    private List<TvLivesDetailEntity.ContentItem> allPrograms;
    private List<TvLivesDetailEntity.ContentItem> displayPrograms;
    /**
     * False until a response reports isPull_up true, so pull-up sends no request before the first
     * page has arrived.
     */
    private boolean hasMoreAfter;
    private boolean hasMoreBefore = true;
    /**
     * True while a listed program plays; onPlayStart and the live branch of onItemClick reset it.
     */
    private boolean playingFromList;
    /**
     * Acquired in onResume and released in onPause, so the lock is held only while the screen is
     * in the foreground.
     */
    private WakeLockManager wakeLockManager;
    private NewsDetailBottomViewNew bottomView;
    /**
     * Changed only by enterFullScreen and exitFullScreen; the zoom button and the Back key read it
     * to choose what to do.
     */
    private boolean isFullScreen;
    private LoadingView loadingView;
    private ImageView backButton;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_videoback:
                // In portrait the screen closes. In landscape it only requests portrait, and
                // leaving full-screen then follows from onConfigurationChanged.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    finishActi(this, 1);
                } else {
                    setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            case R.id.viewzoom:
                // Only the orientation is requested here; onConfigurationChanged applies the
                // full-screen layout.
                if (isFullScreen) {
                    setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;

            case R.id.video_share:
                // The share menu uses the data handed to the bottom view in prepareShare.
                bottomView.showShareMenu();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.broadcast_tvdetail;
    }

    /**
     * The channel name, or "" when it is empty, serves as both title and summary. Share URL and
     * image come from the item, and the player's parent view goes to bindDetail with the detail,
     * so playerView must be assigned first.
     */
    private void prepareShare() {
        NewsDetailEntity detailEntity = new NewsDetailEntity();
        detailEntity.setTitle(StringUtils.isEmpty(tvLiveItem.getName())?"":tvLiveItem.getName());
        detailEntity.setShare_url(tvLiveItem.getShareurl());
        detailEntity.setSummary(StringUtils.isEmpty(tvLiveItem.getName())?"":tvLiveItem.getName());
        detailEntity.setShare_image(tvLiveItem.getThumb());
        bottomView.bindDetail(null, detailEntity, (View) playerView.getParent());
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // Unlike the audio screen, getIntent() is not null-checked here. Without an item the screen
        // finishes; BaseActivity then skips initView and afterViewInit.
        tvLiveItem = (TvLivesEntity.TvLiveItem) getIntent().getSerializableExtra("tvLiveItem");
        if (tvLiveItem == null) {
            finishActi(this, 1);
        }

        // Created during initData so that it exists before onResume first acquires the lock.
        wakeLockManager = new WakeLockManager(this);

        allPrograms = new ArrayList<>();
        displayPrograms = new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();
        wakeLockManager.acquireWakeLock();
        // The player is null before initView has run, and a stream that is already playing is not
        // resumed a second time.
        if (playerView != null && !playerView.isPlaying()) {
            playerView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        wakeLockManager.releaseWakeLock();
        if (playerView != null) playerView.pause();

    }

    @Override
    protected void initView() {
        playerView = (LivePlayerView) findViewById(R.id.tv_exoplayer_view);
        // The zoom and share buttons live inside the player's layout; their visibility is toggled
        // by the full-screen methods.
        zoomButton = (ImageView) playerView.findViewById(R.id.viewzoom);
        zoomButton.setImageResource(R.drawable.broadcast_zoom);

        shareButton = (ImageView) playerView.findViewById(R.id.video_share);
        shareButton.setOnClickListener(this);

        refreshListView = (CustomPullToRefreshListView) findView(R.id.newslistview);
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true);
        refreshListView.setPullRefreshEnabled(true);
        listView = refreshListView.getRefreshableView();
        refreshListView.setOnRefreshListener(new PullRefreshListener());
        refreshListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));

        backButton = (ImageView) playerView.findViewById(R.id.iv_videoback);
        backButton.setOnClickListener(this);

        // The channel stream starts as soon as the views exist, before any program page has
        // loaded. Live playback always passes true as the third argument, while programs pass
        // their isOss_open value.
        playerView.play(tvLiveItem.getVideo(), tvLiveItem.getName(), true);
        playerView.startPlay();
        playerView.setAspectRatio(tvLiveItem.getRate(), new Rate(16, 9));
        // The activity's onClick is handed to the player view.
        playerView.setClickListener(this);
        playerView.setOnStateChangeListener(this);
        playerView.setVideoShareVisibility(View.VISIBLE);

        // The list starts empty and is replaced by each successful page.
        adapter = new TvProgramAdapter(this, new ArrayList<>(), 1);
        adapter.setItemClickListener(this);
        listView.setSelector(new BitmapDrawable());
        listView.setAdapter(adapter);
        listView.setVerticalScrollBarEnabled(false);

        loadingView = (LoadingView) findView(R.id.loading_view);
        loadingView.setFailedClickListener(new LoadingView.FailedClickListener() {
            @Override
            public void onFailedClick() {
                loadPrograms(true);
            }
        });

        bottomView = (NewsDetailBottomViewNew) findView(R.id.view_newsdetail_bottom);
        bottomView.setAppId(-6);
        bottomView.resetLayouts();
        // The listener is bound before prepareShare, and both need bottomView, which is assigned
        // just above.
        bindBottomListener();
        prepareShare();

    }

    private void bindBottomListener() {
        NewsDetailBottomViewNew.BottomViewListener newsDetailBottomViewListener = bottomView.new BottomViewListener() {
            @Override
            public void onPreviousRequested() {
                // Loads with the full indicator, using whichever direction pullingDown last held.
                loadPrograms(true);
            }
        };
        bottomView.setNewsDetailBottomViewListener(newsDetailBottomViewListener);
    }

    @Override
    public void onItemClick(TvLivesDetailEntity.ContentItem contentItem, int position) {
        if (position < 0) {
            playingFromList = false;
            playerView.onDestroy();
            playerView.play(tvLiveItem.getVideo(), tvLiveItem.getName(), true);
            adapter.setList(LiveListUtils.groupByTimeLine(LiveListUtils.markPlaying(allPrograms)));
        } else {
            if (contentItem.getVideo_url() == null || contentItem.getVideo_url().length() <= 0) {
                return;
            }
            playingFromList = true;
            playerView.onDestroy();
            // The position indexes the grouped displayPrograms list that the adapter shows.
            markSelected(position);
            playerView.play(contentItem.getVideo_url(), contentItem.getName(), contentItem.isOss_open());
            adapter.setList(displayPrograms);
        }
        playerView.startPlay();
    }

    private void markSelected(int position) {
        // Exactly one item ends up selected when the position is in range; otherwise all flags are
        // cleared.
        for (int i = 0; i < displayPrograms.size(); i++) {
            TvLivesDetailEntity.ContentItem item = displayPrograms.get(i);
            if (i == position) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
            displayPrograms.set(i, item);
        }
    }

    @Override
    public void onPlayError() {

    }

    @Override
    public void onPlayStart() {
        playingFromList = false;
        displayPrograms.clear();
        displayPrograms = LiveListUtils.groupByTimeLine(LiveListUtils.markPlaying(allPrograms));
        adapter.setList(displayPrograms);
        playerView.onDestroy();
        playerView.play(tvLiveItem.getVideo(), tvLiveItem.getName(), true);
        playerView.startPlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because an early finish in initData means initView never assigned playerView.
        if (playerView != null) playerView.onDestroy();
    }

    @Override
    protected void afterViewInit() {
        // The first page is requested only once the loading view exists, because loadPrograms
        // reads its loading flag first.
        loadPrograms(true);
    }

    private void finishRefresh(boolean isSetTime) {
        refreshListView.onPullDownRefreshComplete();
        refreshListView.onPullUpRefreshComplete();
        if (isSetTime) {
            updateRefreshTime();
        }
    }

    private void updateRefreshTime() {
        String lastTime = TimerUtils.formatFreshDateTime(System.currentTimeMillis());
        refreshListView.setLastUpdatedLabel(lastTime);
    }

    private boolean firstLoad = true;

    public void loadPrograms(boolean isShowLoading) {
        // Any load in progress, whether started by a pull, a retry or the bottom view, blocks this
        // call, and it returns without sending a request.
        if (loadingView.isLoading()) {
            return;
        }
        if (isShowLoading) {
            loadingView.showLoading();
        } else {
            // Pull-triggered loads keep the list visible and set only the busy flag.
            loadingView.setIsLoading(true);
        }
        // the first request is sent without a direction
        String direction = pullingDown ? "down" : "up";
        direction = firstLoad ? null : direction;
        long timeLine = 0;
        // Pulling up anchors on the last program's start time. Pulling down anchors on the first,
        // but only when 1 or more items exist; otherwise 0 is sent.
        if ((allPrograms != null && allPrograms.size() > 0) && (!pullingDown)) {
            // Example: with start times 100, 200 and 300 loaded, pull-up sends 300 and pull-down
            // sends 100. The very first request sends 0 and no direction.
            timeLine = allPrograms.get(allPrograms.size() - 1).getStarttime();
        } else if (allPrograms != null && allPrograms.size() > 0 && pullingDown) {
            timeLine = allPrograms.get(0).getStarttime();
        }

        CTMediaCloudRequest.getInstance().requestTvBroadcastProgramList(tvLiveItem.getId(), direction, timeLine, TvLivesDetailEntity.class, new CmsSubscriber<TvLivesDetailEntity>(this) {
            @Override
            public void onSuccess(TvLivesDetailEntity tvLivesDetailEntity) {
                finishRefresh(true);

                // A null list shows the empty state and keeps firstLoad true. An empty but
                // non-null list is merged, and the empty state is shown only when nothing has been
                // loaded at all.
                if (tvLivesDetailEntity != null && tvLivesDetailEntity.getList() != null) {
                    firstLoad = false;
                    loadingView.hideLoading();
                    appendPrograms(tvLivesDetailEntity);
                } else {
                    loadingView.showEmpty();
                }
            }

            @Override
            public void onFailure(String errStr) {
                finishRefresh(false);
                loadingView.showLoadFailed();
            }
        });
    }

    /**
     * Merges a page according to pullingDown at the time of the response, updates the flag for
     * that side, then rebuilds the grouped display list from every loaded program.
     */
    private void appendPrograms(TvLivesDetailEntity tvLivesDetailEntity) {
        if (pullingDown) {
            allPrograms.addAll(0, tvLivesDetailEntity.getList());
            if (!tvLivesDetailEntity.isPull_down()) {
                // With no earlier programs left, the pull-down gesture is turned off entirely.
                refreshListView.setPullRefreshEnabled(false);
                hasMoreBefore = false;
            } else {
                hasMoreBefore = true;
            }

            // After every earlier-page load, the no-more-data state for later pages is applied
            // again if that side is already exhausted.
            if (!hasMoreAfter) {
                refreshListView.setHasMoreData(false);
            }
        } else {
            // The first page comes through here because pullingDown starts false, so only
            // isPull_up is applied on the first load.
            allPrograms.addAll(tvLivesDetailEntity.getList());
            if (!tvLivesDetailEntity.isPull_up()) {
                hasMoreAfter = false;
                refreshListView.setHasMoreData(false);
            } else {
                hasMoreAfter = true;
            }
        }
        displayPrograms.clear();
        displayPrograms = LiveListUtils.groupByTimeLine(LiveListUtils.markPlaying(allPrograms));

        if (allPrograms != null && allPrograms.size() > 0) {
            adapter.setList(displayPrograms);
        } else {
            loadingView.showEmpty();
        }
    }

    private class PullRefreshListener implements PullToRefreshBases.OnRefreshListener<ListView> {

        /**
         * The direction is recorded even when no request follows; once earlier data is exhausted,
         * a pull-down sends nothing.
         */
        @Override
        public void onPullDownToRefresh(PullToRefreshBases<ListView> refreshView) {
            pullingDown = true;
            if (hasMoreBefore) {
                loadPrograms(false);
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBases<ListView> refreshView) {
            pullingDown = false;
            if (hasMoreAfter) {
                loadPrograms(false);
            }

        }
    }

    private void setOrientation(int oriention) {
        setRequestedOrientation(oriention);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape enters full-screen and portrait leaves it; any other orientation value leaves
        // the state unchanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterFullScreen();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            exitFullScreen();
        }
    }

    private void enterFullScreen() {
        isFullScreen = true;
        // Hides the share and zoom buttons and sets FLAG_FULLSCREEN on the window, so the status
        // bar is hidden as well as the player being enlarged.
        playerView.enterFullScreenMode();
        shareButton.setVisibility(View.GONE);
        zoomButton.setVisibility(View.GONE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void exitFullScreen() {
        zoomButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        isFullScreen = false;
        playerView.exitFullScreenMode();
        // setFlags changes only the bits in the mask, so this clears FLAG_FULLSCREEN;
        // FLAG_LAYOUT_NO_LIMITS lies outside the mask and is left as it was.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Back leaves full screen or the screen; other keys, such as volume, keep their usual effect.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFullScreen) {
                // Portrait is requested and full-screen is left at once, without waiting for
                // onConfigurationChanged.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                exitFullScreen();
            } else {
                finishActi(this, 1);
            }
        }
        // Returning true for Back consumes the key, so the default back handling does not also run
        // after the code above.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // The channel item is returned with RESULT_OK on every finish, and it is null after the
        // early finish from initData.
        Intent intent = new Intent();
        intent.putExtra("tvLiveItem", tvLiveItem);
        setResult(RESULT_OK, intent);
        super.finish();
    }
}
