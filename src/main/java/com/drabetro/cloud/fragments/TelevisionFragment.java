/*
 * Shows live TV streams and radio channels fetched from the CMS in a pull-to-refresh list whose
 * first header row holds the player. loadTvData requests a TvLivesEntity, stores it in tvLives,
 * and applyTvLives lays the screen out by its type: 1 uses only the stream list, 2 only the radio
 * list, and 3 both, with a TV/broadcast tab header. Video plays in LivePlayerView. Radio is shown
 * in BroadcastView while audio is driven by EventBus messages to AudioPlayerService, and UI
 * updates come back through onUpdateUI. The paused and resumed flags, set by tab and fragment
 * lifecycle callbacks, decide whether newly loaded video starts on its own.
 */
package com.drabetro.cloud.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.drabetro.cloud.activities.BroadcastDetailActivity;
import com.drabetro.cloud.activities.BroadcastTvDetailLiveActivity;
import com.drabetro.cloud.activities.FindNewsContainersActivity;
import com.drabetro.cloud.activities.HomeAppCardActivity;
import com.drabetro.cloud.activities.HomeAppTabActivity;
import com.drabetro.cloud.activities.NewServiceActivity;
import com.drabetro.cloud.activities.PersonalToActivity;
import com.drabetro.cloud.adapters.TvLiveAdapter;
import com.drabetro.cloud.adapters.TvLiveAdapter.ItemClickListener;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.base.WakeLockManager;
import com.drabetro.cloud.entities.EBAudioItemEntity;
import com.drabetro.cloud.entities.EBAudioServiceEntity;
import com.drabetro.cloud.entities.EBAudioUIEntity;
import com.drabetro.cloud.entities.Rate;
import com.drabetro.cloud.entities.TvLivesEntity;
import com.drabetro.cloud.entities.TvLivesEntity.TvLiveItem;
import com.drabetro.cloud.listener.AudioPlayerType;
import com.drabetro.cloud.service.AudioPlayerService;
import com.drabetro.cloud.views.BroadcastView;
import com.drabetro.cloud.views.LivePlayerView;
import com.drabetro.cloud.views.LoadingView;
import com.drabetro.cloud.views.LoadingView.FailedClickListener;
import com.drabetro.cloud.views.SlideViewPager;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.OpenCmsClient;
import com.drabetro.ctmediacloud.base.CmsSubscriber;
import com.cmstopcloud.librarys.utils.TimerUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshBases;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshBases.OnRefreshListener;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.wondertek.cj_yun.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Acts as its own click, list-item, scroll and adapter item listener, so every handler below reads
 * and writes the same shared fields.
 */
public class TelevisionFragment extends BaseFragment implements OnScrollListener, OnItemClickListener,
        ItemClickListener {

    /**
     * Floating copy of the tabs. onScroll shows it only in mixed mode, once the player header has
     * scrolled off.
     */
    private RadioGroup radioGroup;
    private ListView listView;
    private LinearLayout playerContainer;
    private LoadingView loadingView;
    /**
     * Header tabs inside radioGroupHeader. Their checked state decides which medium applyTvLives
     * and the lifecycle callbacks act on.
     */
    private RadioButton tvTabButton;
    private RadioButton broadcastTabButton;
    private ImageView zoomButton;
    private ImageView broadcastBackButton;
    private ImageView backButton;
    /**
     * Buttons of the floating radioGroup, kept in step with the header tabs.
     */
    private RadioButton tvButton;
    private RadioButton broadcastButton;
    private TvLiveAdapter adapter;
    private LivePlayerView livePlayerView;
    private TvLivesEntity tvLives;
    /**
     * First stream item after each load; the TV buttons replay it, so they need a load of type 1
     * or 3 to have set it.
     */
    private TvLiveItem currentStreamItem;
    /**
     * Radio item last chosen. It stays null until radio data, a list pick or a detail result
     * supplies one, and while it is null the broadcast buttons snap back to TV.
     */
    private TvLiveItem currentRadioItem;
    private OpenCmsClient apiClient;
    private PullToRefreshListView refreshListView;
    private View surfaceContainer;
    private String categoryId;
    private RelativeLayout topBar;
    private SlideViewPager viewPager;
    private BroadcastView broadcastView;
    private View radioGroupHeader;
    private WakeLockManager wakeLockManager;
    /**
     * Runs the deferred first radio play; onDestroy clears anything still queued.
     */
    private Handler handler = new Handler();
    /**
     * Seconds since the epoch, also saved under categoryId.
     */
    private long lastRefreshTime = 0;
    private boolean fullScreen;
    /**
     * Set when the video was not playing at pause time, so that neither resumePlayback nor a fresh
     * load restarts it.
     */
    private boolean paused = false;
    /**
     * True while the fragment is visible and resumed; a load only autostarts video when this is
     * set.
     */
    private boolean resumed = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_videoback:
                exitFullScreen();
                break;
            // Floating TV button. It checks both TV buttons, swaps the list to streams, puts the
            // video player back into the header and restarts currentStreamItem.
            case R.id.tv_button:
                tvButton.setChecked(true);
                tvTabButton.setChecked(true);
                adapter.setData(tvLives.getStream());
                playerContainer.removeAllViews();
                playerContainer.addView(livePlayerView);
                livePlayerView.play(currentStreamItem.getVideo(), currentStreamItem.getName());
                livePlayerView.startPlay();
                // Always true right after setChecked. Disabling the now-active buttons stops a
                // second click from restarting the stream, and the radio is paused so both don't
                // play at once.
                if (tvButton.isChecked()) {
                    pauseAudioService();
                    tvButton.setEnabled(false);
                    tvTabButton.setEnabled(false);
                    broadcastButton.setEnabled(true);
                    broadcastTabButton.setEnabled(true);
                }
                break;
            case R.id.viewzoom:
                if (fullScreen) {
                    exitFullScreen();
                } else {
                    enterFullScreen();
                }
                break;
            // Header TV tab. It takes the same steps as the floating button but leaves the
            // floating buttons' enabled state alone.
            case R.id.btn_tv:
                tvTabButton.setChecked(true);
                playerContainer.removeAllViews();
                playerContainer.addView(livePlayerView);
                livePlayerView.setVisibility(View.VISIBLE);
                if (tvTabButton.isChecked()) {
                    pauseAudioService();
                    tvTabButton.setEnabled(false);
                    broadcastTabButton.setEnabled(true);
                }
                livePlayerView.play(currentStreamItem.getVideo(), currentStreamItem.getName());
                livePlayerView.startPlay();
                adapter.setData(tvLives.getStream());
                break;
            case R.id.btn_broadcast:
                // With no radio item there is nothing to play, so the selection is pushed back to
                // the TV tab.
                if (currentRadioItem == null) {
                    tvTabButton.setChecked(true);
                    break;
                }
                broadcastTabButton.setChecked(true);
                if (broadcastTabButton.isChecked()) {
                    // The video player is released before radio takes over the header slot.
                    livePlayerView.onDestroy();
                    tvTabButton.setEnabled(true);
                    broadcastTabButton.setEnabled(false);
                }
                adapter.setData(tvLives.getRadio());
                playerContainer.removeAllViews();
                playerContainer.addView(broadcastView, 0);
                broadcastView.setPlayInfo(currentRadioItem.getThumb(), currentRadioItem.getVideo(),
                        currentRadioItem.getName());
                playRadioItem(currentRadioItem);
                break;
            case R.id.broadcast_button:
                if (currentRadioItem == null) {
                    tvButton.setChecked(true);
                    break;
                }
                broadcastTabButton.setChecked(true);
                broadcastButton.setChecked(true);
                // The floating group is hidden after the switch; the next scroll past the header
                // shows it again.
                radioGroup.setVisibility(View.GONE);
                adapter.setData(tvLives.getRadio());
                if (broadcastButton.isChecked()) {
                    livePlayerView.onDestroy();
                    broadcastButton.setEnabled(false);
                    broadcastTabButton.setEnabled(false);
                    tvTabButton.setEnabled(true);
                    tvButton.setEnabled(true);
                }
                playerContainer.removeAllViews();
                playerContainer.addView(broadcastView, 0);
                broadcastView.setPlayInfo(currentRadioItem.getThumb(), currentRadioItem.getVideo(),
                        currentRadioItem.getName());
                playRadioItem(currentRadioItem);
                break;
        }
    }

    /**
     * Records whether the video was already stopped before pausing it. Example: the user stopped
     * the video, then the tab is left; isPlaying is false, so paused becomes true and
     * resumePlayback skips resume.
     */
    private void pausePlayback() {
        if (canPlayLive()) {
            paused = !livePlayerView.isPlaying();
            livePlayerView.pause();
        }
    }

    private void resumePlayback() {
        if (canPlayLive()) {
            if (!paused) {
                livePlayerView.resume();
            }
        }
    }

    /**
     * Only types 1 and 3 carry video, so the player is left alone for radio-only data or before
     * the first load.
     */
    private boolean canPlayLive() {
        return livePlayerView != null && tvLives != null && (1 == tvLives.getType() || 3 == tvLives.getType());
    }

    /**
     * Pull-down reloads the data. Pull-up loading is turned off in initView, so its callback does
     * nothing.
     */
    private class RefreshListener implements OnRefreshListener<ListView> {

        @Override
        public void onPullDownToRefresh(PullToRefreshBases<ListView> refreshView) {
            // A refresh that ends after the fragment has detached from its activity would
            // otherwise start a request with no activity.
            if (getActivity() != null) {
                loadTvData();
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBases<ListView> refreshView) {
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_television;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Without a category (no arguments, or none named) the key falls back to "-1", which is then
        // used as the key for the saved refresh time.
        categoryId = bundle != null ? bundle.getString("catID", "-1") : "-1";
        wakeLockManager = new WakeLockManager(currentActivity);
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        currentActivity.registerReceiver(connectivityReceiver, intentFilter);
    }

    @Override
    protected void initView(View view) {
        topBar = (RelativeLayout) currentActivity.findViewById(R.id.top_tap);
        viewPager = (SlideViewPager) currentActivity.findViewById(R.id.card_news_container_slideViewPager);
        radioGroup = (RadioGroup) findView(R.id.list_top_radio_group);
        tvButton = (RadioButton) findView(R.id.tv_button);
        broadcastButton = (RadioButton) findView(R.id.broadcast_button);
        broadcastButton.setChecked(false);
        tvButton.setOnClickListener(this);
        broadcastButton.setOnClickListener(this);
        refreshListView = (PullToRefreshListView) findView(R.id.newslistview);
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(false);
        listView = refreshListView.getRefreshableView();
        refreshListView.setOnRefreshListener(new RefreshListener());
        refreshListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
        // Holds either livePlayerView or broadcastView; the tab handlers and applyTvLives swap
        // them in and out.
        playerContainer = new LinearLayout(currentActivity);

        livePlayerView = new LivePlayerView(currentActivity);
        livePlayerView.setClickListener(this);
        playerContainer.addView(livePlayerView);
        zoomButton = (ImageView) livePlayerView.findViewById(R.id.viewzoom);
        zoomButton.setImageResource(R.drawable.broadcast_zoom);
        surfaceContainer = livePlayerView.findViewById(R.id.surface_container);
        broadcastView = new BroadcastView(currentActivity);
        broadcastBackButton = (ImageView) broadcastView.findViewById(R.id.iv_videoback);
        broadcastBackButton.setVisibility(View.GONE);
        radioGroupHeader = LayoutInflater.from(currentActivity).inflate(R.layout.tvb_radiogroup_layout, null);
        tvTabButton = (RadioButton) radioGroupHeader.findViewById(R.id.btn_tv);
        tvTabButton.setOnClickListener(this);
        // The TV tab starts disabled, matching the rule that the active tab can't be clicked
        // again.
        tvTabButton.setEnabled(false);
        broadcastTabButton = (RadioButton) radioGroupHeader.findViewById(R.id.btn_broadcast);
        broadcastTabButton.setOnClickListener(this);
        backButton = (ImageView) livePlayerView.findViewById(R.id.iv_videoback);
        backButton.setOnClickListener(this);
        backButton.setVisibility(View.GONE);
        adapter = new TvLiveAdapter(currentActivity, new ArrayList<TvLiveItem>());
        adapter.setItemClickListener(this);
        // Header order sets list positions: 0 is the player and 1 is the tab row. onItemClick
        // subtracts this header count to reach adapter indexes.
        listView.addHeaderView(playerContainer);
        listView.addHeaderView(radioGroupHeader);
        // An empty BitmapDrawable as selector removes the pressed-row highlight.
        listView.setSelector(new BitmapDrawable());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setVerticalScrollBarEnabled(false);
        listView.setOnScrollListener(this);
        loadingView = (LoadingView) findView(R.id.loading_view);
        // Tapping the failure view retries the same request.
        loadingView.setFailedClickListener(new FailedClickListener() {
            @Override
            public void onFailedClick() {
                loadTvData();
            }
        });
    }

    @Override
    protected void afterViewInit() {
        EventBus.getDefault().register(this, "onUpdateUI", EBAudioUIEntity.class);
        loadTvData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter.getCount() >= 0) {
            TvLiveItem tvLiveItem;
            // single-type lists have one header row, mixed lists have two
            if (2 == tvLives.getType() || 1 == tvLives.getType()) {
                if (position < 1) {
                    return;
                }
                tvLiveItem = (TvLiveItem) adapter.getItem(position - 1);
            } else {
                if (position < 2) {
                    return;
                }
                tvLiveItem = (TvLiveItem) adapter.getItem(position - 2);
            }
            if (tvLiveItem.getLive_type() == 1) {
                Intent intent1 = new Intent(currentActivity, BroadcastTvDetailLiveActivity.class);
                intent1.putExtra("tvLiveItem", tvLiveItem);
                startActivityForResult(intent1, 300);
            } else {
                pauseAudioService();
                Intent intent = new Intent(currentActivity, BroadcastDetailActivity.class);
                intent.putExtra("tvLiveItem", tvLiveItem);
                intent.putExtra("isFromTvb", true);
                startActivityForResult(intent, 301);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelApiRequest(apiClient);
        handler.removeCallbacksAndMessages(null);
        if (livePlayerView != null) {
            livePlayerView.onDestroy();
        }
        currentRadioItem = null;
        currentStreamItem = null;
        currentActivity.unregisterReceiver(connectivityReceiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Stops both refresh indicators; only a successful load stamps a new refresh time.
     */
    private void onRefreshComplete(boolean isSetTime) {
        if (refreshListView != null) {
            refreshListView.onPullDownRefreshComplete();
            refreshListView.onPullUpRefreshComplete();
            if (isSetTime) {
                updateRefreshTime();
            }
        }
    }

    private void updateRefreshTime() {
        // The label is built from milliseconds, while the stored value is whole seconds, keyed by
        // categoryId.
        String refreshTime = TimerUtils.formatFreshDateTime(System.currentTimeMillis());
        lastRefreshTime = System.currentTimeMillis() / 1000;
        XmlUtils.getInstance(currentActivity).saveKey(categoryId, lastRefreshTime);
        refreshListView.setLastUpdatedLabel(refreshTime);
    }

    /**
     * The isLoading guard ignores pull-downs, retries and resumes while a request is in flight.
     * apiClient keeps the latest request so onDestroy can cancel it.
     */
    private void loadTvData() {
        if (!loadingView.isLoading()) {
            loadingView.showLoading();
            apiClient = CTMediaCloudRequest.getInstance().requestTvBroadcast(TvLivesEntity.class,
                    new CmsSubscriber(currentActivity) {
                        @Override
                        public void onSuccess(Object result) {
                            onDataLoaded((TvLivesEntity) result);
                        }

                        public void onDataLoaded(TvLivesEntity t) {
                            tvLives = t;
                            onRefreshComplete(true);
                            // Each null/empty combination of the two lists is checked, so the
                            // empty view shows whenever neither list has an item. Data that does
                            // have items still goes to applyTvLives, which may show nothing if its
                            // type's list is the empty one.
                            if (tvLives == null
                                    || ((tvLives.getRadio() == null && tvLives.getStream() == null)
                                    || (tvLives.getRadio() != null && tvLives.getRadio().size() == 0
                                    && tvLives.getStream() == null)
                                    || (tvLives.getRadio() == null && tvLives.getStream() != null && tvLives
                                    .getStream().size() == 0))
                                    || (tvLives.getRadio() != null && tvLives.getStream() != null
                                    && tvLives.getStream().size() == 0 && tvLives.getRadio()
                                    .size() == 0)) {
                                loadingView.showEmpty();
                            } else {
                                loadingView.hideLoading();
                                applyTvLives();
                            }
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                            // A failed load leaves the refresh time unchanged, offers retry
                            // through the failure view and releases the video player.
                            onRefreshComplete(false);
                            loadingView.showLoadFailed();
                            livePlayerView.onDestroy();
                        }
                    });
        }
    }

    /**
     * EventBus callback for EBAudioUIEntity, registered by name in afterViewInit.
     */
    public void onUpdateUI(EBAudioUIEntity uiEvent) {
        if (broadcastView != null) {
            broadcastView.updateUI(uiEvent);
        }
    }

    /**
     * Switches to landscape and makes the player the only row. It hides the host's bars, stops
     * pager swiping, empties the adapter, removes the tab header, disables pull refresh and sets
     * the window full-screen flag.
     */
    private void enterFullScreen() {
        fullScreen = true;
        currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        livePlayerView.enterFullScreenMode();
        backButton.setVisibility(View.VISIBLE);
        setHostBarsVisible(View.GONE, false);
        zoomButton.setVisibility(View.GONE);
        adapter.setData(new ArrayList<TvLiveItem>());
        refreshListView.setPullRefreshEnabled(false);
        listView.removeHeaderView(radioGroupHeader);
        currentActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Reverses enterFullScreen and puts the stream list back. The tab header is re-added only for
     * type 3, since types 1 and 2 never show it; addHeaderView appends it after playerContainer,
     * so header positions stay as onItemClick expects.
     */
    private void exitFullScreen() {
        fullScreen = false;
        currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setHostBarsVisible(View.VISIBLE, true);
        refreshListView.setPullRefreshEnabled(true);
        backButton.setVisibility(View.GONE);
        zoomButton.setVisibility(View.VISIBLE);
        livePlayerView.exitFullScreenMode();
        adapter.setData(tvLives.getStream());
        if (3 == tvLives.getType()) {
            listView.addHeaderView(radioGroupHeader);
        }
        // setFlags changes only the bits in the mask (FLAG_FULLSCREEN). The value has that bit
        // clear, so full-screen is turned off and FLAG_LAYOUT_NO_LIMITS is not set.
        currentActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Dispatches on the host activity's class. Only the tab and card hosts also have topBar and
     * viewPager to toggle, with isScroll enabling or disabling pager swiping.
     */
    private void setHostBarsVisible(int visibility, boolean isScroll) {
        if (currentActivity instanceof HomeAppTabActivity) {
            ((HomeAppTabActivity) currentActivity).setHeaderVisibility(visibility);
            topBar.setVisibility(visibility);
            viewPager.setScanScroll(isScroll);
        } else if (currentActivity instanceof PersonalToActivity) {
            ((PersonalToActivity) currentActivity).setTopBarVisibility(visibility);
        } else if (currentActivity instanceof NewServiceActivity) {
            ((NewServiceActivity) currentActivity).setTopBarVisibility(visibility);
        } else if (currentActivity instanceof FindNewsContainersActivity) {
            ((FindNewsContainersActivity) currentActivity).setTopBarVisibility(visibility);
        } else if (currentActivity instanceof HomeAppCardActivity) {
            ((HomeAppCardActivity) currentActivity).setHeaderVisibility(visibility);
            topBar.setVisibility(visibility);
            viewPager.setScanScroll(isScroll);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // A first visible position of 1 or more means the player header has scrolled off. In mixed
        // mode the floating group then appears and mirrors the header tab, disabling whichever
        // button is active.
        int firstVisiblePosition = listView.getFirstVisiblePosition();// 当前的item
        if (firstVisiblePosition >= 1 && tvLives.getType() == 3) {
            if (broadcastTabButton.isChecked()) {
                broadcastButton.setChecked(true);
                broadcastButton.setEnabled(false);
                tvButton.setEnabled(true);
            } else {
                tvButton.setChecked(true);
                tvButton.setEnabled(false);
                broadcastButton.setEnabled(true);
            }
            radioGroup.setVisibility(View.VISIBLE);
        } else {
            radioGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Lays out the screen for the loaded type. Video auto-starts only if !paused && resumed, that
     * is, the load finished while the fragment is visible and the user had not stopped playback.
     */
    private void applyTvLives() {
        switch (tvLives.getType()) {
            case 1:
                // A type 1 payload without streams returns early, leaving the list and player as
                // they were.
                if (tvLives.getStream() == null || tvLives.getStream().size() == 0) {
                    return;
                }
                playerContainer.removeAllViews();
                playerContainer.addView(livePlayerView);

                listView.removeHeaderView(radioGroupHeader);
                tvTabButton.setChecked(true);
                currentStreamItem = (TvLiveItem) tvLives.getStream().get(0);
                // Releases any earlier playback before loading the new URL, since a refresh
                // reaches this path while a stream may still be playing.
                livePlayerView.onDestroy();
                livePlayerView.play(currentStreamItem.getVideo(), currentStreamItem.getName());
                if (!paused && resumed) {
                    livePlayerView.startPlay();
                }
                adapter.setData(tvLives.getStream());
                break;
            case 2:
                if (tvLives.getRadio() == null || tvLives.getRadio().size() == 0) {
                    return;
                }
                listView.removeHeaderView(radioGroupHeader);
                playerContainer.removeAllViews();
                playerContainer.addView(broadcastView, 0);

                if (livePlayerView != null) {
                    livePlayerView.onDestroy();
                }
                broadcastTabButton.setChecked(true);
                currentRadioItem = (TvLiveItem) tvLives.getRadio().get(0);
                // The audio service is started first, and the play request is posted to the
                // handler so it runs on a later pass of the main loop.
                startAudioService();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        playRadioItem(currentRadioItem);
                    }
                });
                broadcastView.setPlayInfo(currentRadioItem.getThumb(), currentRadioItem.getVideo(),
                        currentRadioItem.getName());
                adapter.setData(tvLives.getRadio());
                break;
            case 3:
                if (tvLives.getStream() != null && tvLives.getStream().size() != 0) {
                    // Removing before adding leaves exactly one copy of the tab header after a
                    // refresh, placed after the player.
                    listView.removeHeaderView(radioGroupHeader);
                    listView.addHeaderView(radioGroupHeader);
                    currentStreamItem = (TvLiveItem) tvLives.getStream().get(0);
                    livePlayerView.setAspectRatio(currentStreamItem.getRate(), new Rate(16, 9));

                    if (tvTabButton.isChecked()) {
                        if (broadcastView != null) {
                            pauseAudioService();
                        }

                        playerContainer.removeAllViews();
                        playerContainer.addView(livePlayerView);

                        livePlayerView.onDestroy();
                        livePlayerView.play(currentStreamItem.getVideo(), currentStreamItem.getName());
                        if (!paused && resumed) {
                            livePlayerView.startPlay();
                        }
                        adapter.setData(tvLives.getStream());
                    }
                }
                if (tvLives.getRadio() != null && tvLives.getRadio().size() != 0) {
                    currentRadioItem = (TvLiveItem) tvLives.getRadio().get(0);
                    broadcastView.setAspectRatio(currentRadioItem.getRate(), new Rate(16, 9));
                    startAudioService();
                    // Radio is restarted only when broadcastView is idle, so a reload while radio
                    // plays doesn't interrupt it. The service is still started each time, even
                    // when the TV tab is active.
                    if (broadcastTabButton.isChecked() && broadcastView.isIdle()) {
                        broadcastView.setPlayInfo(currentRadioItem.getThumb(), currentRadioItem.getVideo(),
                                currentRadioItem.getName());
                        playRadioItem(currentRadioItem);
                    }
                    if (broadcastTabButton.isChecked()) {
                        adapter.setData(tvLives.getRadio());
                    }
                }
                break;
            default:
                // Any unknown type shows the empty view.
                loadingView.showEmpty();
                break;
        }
    }

    /**
     * Sends a pause request to the audio service over EventBus.
     */
    private void pauseAudioService() {
        EventBus.getDefault().post(new EBAudioServiceEntity(AudioPlayerType.SERVICE_PAUSE));
    }

    /**
     * Asks the audio service over EventBus to play the given item next.
     */
    private void playRadioItem(TvLiveItem radioItem) {
        EventBus.getDefault().post(new EBAudioServiceEntity(AudioPlayerType.SERVICE_PLAY_NEXT,
                new EBAudioItemEntity(radioItem)));
    }

    @Override
    public void onTabPauseFragment() {
        super.onTabPauseFragment();
        if (surfaceContainer != null) {
            surfaceContainer.setVisibility(View.GONE);
        }
        onRefreshComplete(false);
        paused = true;
        resumed = false;
        pausePlayback();
    }

    @Override
    public void onTabResumeFragment() {
        super.onTabResumeFragment();
        if (surfaceContainer != null) {
            surfaceContainer.setVisibility(View.VISIBLE);
        }
        resumed = true;
        if (tvTabButton.isChecked()) {
            if (tvLives == null) {
                loadTvData();
            } else {
                // A stopped player is started fresh; a paused one resumes only if it was playing
                // before.
                if (livePlayerView.isStopped()) {
                    livePlayerView.startPlay();
                } else {
                    resumePlayback();
                }
            }
        }
        paused = false;
    }

    private void startAudioService() {
        // Each startService call reaches the same service instance when it is already running, so
        // repeated calls from applyTvLives are delivered to that instance.
        Intent intent = new Intent(currentActivity, AudioPlayerService.class);
        intent.putExtra("hasNotification", true);
        currentActivity.startService(intent);
    }

    /**
     * Forwards network changes only to the player of the active tab, and only when the loaded type
     * carries that medium.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (livePlayerView != null && tvLives != null && tvTabButton.isChecked()) {
                if (tvLives.getType() == 3 || tvLives.getType() == 1) {
                    livePlayerView.onNetworkChanged();
                }
            }
            if (broadcastView != null && tvLives != null && broadcastTabButton.isChecked()) {
                if (tvLives.getType() == 3 || tvLives.getType() == 2) {
                    broadcastView.onNetworkChanged();
                }
            }
        }

    };

    @Override
    public void onTvItemSelected(TvLiveItem item) {
        currentRadioItem = item;
        broadcastView.setAspectRatio(currentRadioItem.getRate(), new Rate(16, 9));
        broadcastView.setPlayInfo(item.getThumb(), item.getVideo(), item.getName());
        playRadioItem(item);
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        wakeLockManager.releaseWakeLock();
        resumed = false;
        pausePlayback();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        wakeLockManager.acquireWakeLock();
        resumed = true;
        if (tvTabButton.isChecked()) {
            if (tvLives == null) {
                loadTvData();
            } else {
                if (livePlayerView.isStopped()) {
                    livePlayerView.startPlay();
                } else {
                    resumePlayback();
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            resumed = true;
        }
    }

    @Override
    public boolean isNeedBack() {
        return fullScreen;
    }

    @Override
    public void goBack() {
        if (fullScreen) {
            exitFullScreen();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 301:
                    currentRadioItem = (TvLiveItem) data.getSerializableExtra("tvLiveItem");
                    if (currentRadioItem != null) {
                        broadcastView.setAspectRatio(currentRadioItem.getRate(), new Rate(16, 9));
                        broadcastView.setPlayInfo(currentRadioItem.getThumb(), currentRadioItem.getVideo(),
                                currentRadioItem.getName());
                        playRadioItem(currentRadioItem);
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
