/*
 * A live broadcast screen whose player is driven by EventBus events rather than by an embedded
 * player. It shows a channel passed in the intent and posts play or pause commands for either the
 * channel stream or a chosen program. It also lists the channel's programs, fetched a page at a
 * time around their start times. allPrograms keeps the raw pages in load order, and
 * displayPrograms is rebuilt from it through markPlaying and groupByTimeLine for the adapter.
 * Pull-down prepends earlier pages and pull-up appends later ones, until the server reports no
 * more. When onUpdateUI sees a program finish, it switches back to the channel stream.
 */
package com.drabetro.cloud.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.drabetro.cloud.adapters.TvProgramAdapter;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.EBAudioItemEntity;
import com.drabetro.cloud.entities.EBAudioServiceEntity;
import com.drabetro.cloud.entities.EBAudioUIEntity;
import com.drabetro.cloud.entities.Rate;
import com.drabetro.cloud.entities.TvLivesDetailEntity;
import com.drabetro.cloud.entities.TvLivesEntity;
import com.drabetro.cloud.helper.LiveListUtils;
import com.drabetro.cloud.listener.AudioPlayerType;
import com.drabetro.cloud.views.BroadcastView;
import com.drabetro.cloud.views.LoadingView;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.base.CmsSubscriber;
import com.cmstopcloud.librarys.utils.ShareSDKUtils;
import com.cmstopcloud.librarys.utils.TimerUtils;
import com.cmstopcloud.librarys.views.refresh.CustomPullToRefreshListView;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshBases;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.wondertek.cj_yun.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class BroadcastDetailActivity extends BaseActivity implements TvProgramAdapter.ItemClickListener {

    private ImageView shareButton;
    private CustomPullToRefreshListView refreshListView;
    private ListView listView;
    private BroadcastView broadcastView;
    /**
     * The channel read from the "tvLiveItem" extra; finish hands it back in the result.
     */
    private TvLivesEntity.TvLiveItem tvLiveItem;
    private TvProgramAdapter adapter;
    /**
     * The direction of the most recent gesture. The refresh listener sets it before loadPrograms
     * runs, and appendPrograms reads it again when the response arrives.
     */
    private boolean pullingDown;
    /**
     * Programs in load order: earlier pages are inserted at index 0 and later pages appended, so
     * the first and last items are the anchors for the next requests.
     */
    private List<TvLivesDetailEntity.ContentItem> allPrograms;
    private List<TvLivesDetailEntity.ContentItem> displayPrograms;
    /**
     * Starts false, so pull-up sends nothing until a response has reported isPull_up true;
     * hasMoreBefore starts true, so the first pull-down always sends a request.
     */
    private boolean hasMoreAfter;
    private boolean hasMoreBefore = true;
    /**
     * True while a program from the list plays, false once the channel stream is playing again.
     */
    private boolean playingFromList;
    private LoadingView loadingView;
    /**
     * Only when this is true does onDestroy post a pause command.
     */
    private boolean isFromTvb = false;//是否播放tvb直播
    private ImageView backButton;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_videoback:
                finishActi(this, 1);
                break;
            case R.id.brocast_share:
                ShareSDKUtils.showShare(this, true, null, "", tvLiveItem.getShareurl(),
                        tvLiveItem.getThumb(), tvLiveItem.getName());
                break;
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.broadcast_detailive;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        if (getIntent() != null) {
            tvLiveItem = (TvLivesEntity.TvLiveItem) getIntent().getSerializableExtra("tvLiveItem");
            isFromTvb = getIntent().getBooleanExtra("isFromTvb", false);
        }
        // Without an item the screen finishes; BaseActivity then skips initView and afterViewInit.
        if (tvLiveItem == null) {
            // Execution continues after finishing, so the receiver below is still registered and
            // the unregisterReceiver call in onDestroy has a registration to match.
            finishActi(this, 1);
        }

        //注册通知连接
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(this.connectivityReceiver, intentFilter);

        // Created here because onUpdateUI, loadPrograms and onItemClick all read these lists, and
        // they may run before any page has arrived.
        allPrograms = new ArrayList<>();
        displayPrograms = new ArrayList<>();
    }

    @Override
    protected void initView() {
        refreshListView = (CustomPullToRefreshListView) findView(R.id.newslistview);
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true);
        listView = refreshListView.getRefreshableView();
        refreshListView.setOnRefreshListener(new PullRefreshListener());
        // Universal Image Loader pauses image loading while the list scrolls and while it flings.
        refreshListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
        // An empty drawable as selector, so tapped rows get no default highlight.
        listView.setSelector(new BitmapDrawable());
        // The adapter starts with an empty list; each successful page replaces it through setList.
        adapter = new TvProgramAdapter(this, new ArrayList<>(), 2);
        adapter.setItemClickListener(this);
        listView.setAdapter(adapter);
        listView.setVerticalScrollBarEnabled(false);


        broadcastView = (BroadcastView) findView(R.id.broadcast_view);
        broadcastView.setAspectRatio(tvLiveItem.getRate(), new Rate(16, 9));
        // The share and back buttons belong to the broadcast view's layout, so they are looked up
        // through it rather than through the activity.
        shareButton = (ImageView) broadcastView.findViewById(R.id.brocast_share);
        shareButton.setOnClickListener(this);
        backButton = (ImageView) broadcastView.findViewById(R.id.iv_videoback);
        backButton.setOnClickListener(this);

        loadingView = (LoadingView) findView(R.id.loading_view);
        loadingView.setFailedClickListener(new LoadingView.FailedClickListener() {
            @Override
            public void onFailedClick() {
                // A retry shows the full loading indicator; if no page has loaded yet, firstLoad
                // is still true and the request again goes out without a direction.
                loadPrograms(true);
            }
        });

    }

    @Override
    protected void afterViewInit() {
        // the handler is looked up by its method name
        EventBus.getDefault().register(this, "onUpdateUI", EBAudioUIEntity.class);
        broadcastView.setPlayInfo(tvLiveItem.getThumb(), tvLiveItem.getVideo(), tvLiveItem.getName());
        playCurrentAudio();
        loadPrograms(true);
    }

    private void playCurrentAudio() {
        // The whole channel item is wrapped; playContentItem posts the same SERVICE_PLAY_NEXT
        // command, but with a program's URL and name.
        EBAudioItemEntity audioItem = new EBAudioItemEntity(tvLiveItem);
        EBAudioServiceEntity audioServiceEvent = new EBAudioServiceEntity(
                AudioPlayerType.SERVICE_PLAY_NEXT, audioItem);
        EventBus.getDefault().post(audioServiceEvent);
    }

    private void pauseAudio() {
        EventBus.getDefault().post(new EBAudioServiceEntity(AudioPlayerType.SERVICE_PAUSE));
    }

    /**
     * Both pull-down and pull-up indicators are closed because the caller does not track which
     * gesture started the load; the time label changes only after a successful response.
     */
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


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(connectivityReceiver);
        EventBus.getDefault().unregister(this);
        if (isFromTvb) {
            pauseAudio();
        }

    }

    /**
     * Every EBAudioUIEntity is forwarded to the view. SERVICE_AUDIO_OVER additionally rebuilds the
     * list from allPrograms and restarts the channel stream, so the end of a program returns the
     * screen to live playback.
     */
    public void onUpdateUI(EBAudioUIEntity data) {
        if (null != broadcastView) {
            broadcastView.updateUI(data);
        }
        if (data.cmdType == AudioPlayerType.SERVICE_AUDIO_OVER) {
            playingFromList = false;
            displayPrograms.clear();
            displayPrograms = LiveListUtils.groupByTimeLine(LiveListUtils.markPlaying(allPrograms));
            adapter.setList(displayPrograms);
            broadcastView.setPlayInfo(tvLiveItem.getThumb(), tvLiveItem.getVideo(), tvLiveItem.getName());
            playCurrentAudio();
        }
    }

    private boolean firstLoad = true;

    public void loadPrograms(boolean isShowLoading) {
        // The loading view's flag is the only marker of a request in flight, so a second call
        // while one is pending returns without sending anything.
        if (loadingView.isLoading()) {
            return;
        }
        if (isShowLoading) {
            loadingView.showLoading();
        } else {
            // Pull gestures load silently, keeping the list visible, but still set the flag so
            // that overlapping requests are blocked.
            loadingView.setIsLoading(true);
        }
        // the first request is sent without a direction
        String direction = pullingDown ? "down" : "up";
        direction = firstLoad ? null : direction;
        long timeLine = 0;
        // Pulling up pages after the last loaded program's start time. Pulling down pages before
        // the first one, once at least 1 item exists; with 0 items timeLine stays 0.
        if ((allPrograms != null && allPrograms.size() > 0) && (!pullingDown)) {
            // Example: with loaded start times 100, 200 and 300, a pull-up sends 300 with "up",
            // while a pull-down uses 100 with "down".
            timeLine = allPrograms.get(allPrograms.size() - 1).getStarttime();
        } else if (allPrograms != null && allPrograms.size() > 0 && pullingDown) {
            timeLine = allPrograms.get(0).getStarttime();
        }

        CTMediaCloudRequest.getInstance().requestTvBroadcastProgramList(tvLiveItem.getId(), direction, timeLine, TvLivesDetailEntity.class, new CmsSubscriber<TvLivesDetailEntity>(this) {
            @Override
            public void onSuccess(TvLivesDetailEntity tvLivesDetailEntity) {
                finishRefresh(true);

                // A null list shows the empty state and leaves firstLoad true. A non-null but
                // empty list goes on to appendPrograms, which shows the empty state if nothing was
                // loaded before.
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
     * Merges one page into allPrograms using pullingDown as it stands when the response arrives,
     * updates the end-of-data flags for that direction, and then rebuilds the whole display list
     * rather than only the new rows.
     */
    private void appendPrograms(TvLivesDetailEntity tvLivesDetailEntity) {
        if (pullingDown) {
            allPrograms.addAll(0, tvLivesDetailEntity.getList());
            // No earlier programs remain, so the pull-down gesture itself is switched off as well
            // as the flag.
            if (!tvLivesDetailEntity.isPull_down()) {
                refreshListView.setPullRefreshEnabled(false);
                hasMoreBefore = false;
            } else {
                hasMoreBefore = true;
            }
        } else {
            // The first load also lands here because pullingDown starts false; it sets
            // hasMoreAfter from isPull_up and leaves hasMoreBefore true whatever isPull_down says.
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

    @Override
    public void onItemClick(TvLivesDetailEntity.ContentItem contentItem, int position) {
        if (position < 0) {
            playingFromList = false;
            broadcastView.setPlayInfo(tvLiveItem.getThumb(), tvLiveItem.getVideo(), tvLiveItem.getName());
            adapter.setList(LiveListUtils.groupByTimeLine(LiveListUtils.markPlaying(allPrograms)));
            playCurrentAudio();
            return;
        } else {
            if (contentItem.getVideo_url() != null && contentItem.getVideo_url().length() > 0) {
                playingFromList = true;
                broadcastView.setPlayInfo(tvLiveItem.getThumb(), contentItem.getVideo_url(), contentItem.getName());
                // The position indexes displayPrograms, the grouped list the adapter shows, not
                // allPrograms.
                markSelected(position);
                adapter.setList(displayPrograms);
            } else {
                return;
            }
        }

        playContentItem(contentItem);
    }

    /**
     * Leaves exactly one item selected when the position is in range; an out-of-range position
     * clears every flag. Each item is written back to the same index.
     */
    private void markSelected(int position) {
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

    private void playContentItem(TvLivesDetailEntity.ContentItem contentItem) {

        EBAudioItemEntity audioItem = new EBAudioItemEntity(contentItem.getVideo_url(), contentItem.getName());
        EBAudioServiceEntity audioServiceEvent = new EBAudioServiceEntity(
                AudioPlayerType.SERVICE_PLAY_NEXT, audioItem);
        EventBus.getDefault().post(audioServiceEvent);

    }

    /**
     * Each gesture records its direction even when no request follows; once a side is exhausted,
     * that gesture sends nothing.
     */
    private class PullRefreshListener implements PullToRefreshBases.OnRefreshListener<ListView> {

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

    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("tvLiveItem", tvLiveItem);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    //   网络状态发生变化通知
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registration happens in initData, before initView assigns broadcastView, so an early
            // broadcast is ignored here.
            if (broadcastView != null && tvLiveItem != null) {
                broadcastView.onNetworkChanged();
            }
        }
    };

}
