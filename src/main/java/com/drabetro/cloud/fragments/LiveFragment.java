/*
 * Shows a live feed as a pull-to-refresh list that re-requests itself every ten seconds.
 * requestData sends the publishid of the top adapter item for a pull-down refresh, or of the
 * bottom item for scroll loading. handleContent then rebuilds a list header from the staticed
 * items and prepends or appends the returned data, after prependMetaData or appendMetaData thin
 * out repeated day labels. Failed requests and non-empty successes reschedule the poll through
 * handler, which also receives cached likes (what 101) and played-audio lists (what 103) from
 * LikesCache. A tab pause stops the polling and a tab resume restarts it, and a successful login
 * reloads likes through EventBus.
 */
package com.drabetro.cloud.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drabetro.cloud.adapters.LiveAdapter;
import com.drabetro.cloud.api.ApiCallbacks;
import com.drabetro.cloud.api.ConsultDataManager;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.entities.LiveContentEntity;
import com.drabetro.cloud.entities.LiveMetaDataEntity;
import com.drabetro.cloud.entities.LoginAccountEntity;
import com.drabetro.cloud.helper.LikesCache;
import com.drabetro.cloud.listener.LoginType;
import com.drabetro.cloud.views.LoadingView;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.TimerUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshBases;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.wondertek.cj_yun.R;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class LiveFragment extends BaseFragment implements PullToRefreshBases.OnRefreshListener<ListView> {

    private ListView listView;
    private LoadingView loadingView;
    private PullToRefreshListView refreshListView;
    private LinearLayout headerLayout;
    private LiveAdapter liveAdapter;
    /**
     * Read from the "type" argument: 1 builds the adapter in portrait mode, and 2 marks requests
     * as graphic and turns on the onTextsLoaded and onFirstItemChanged callbacks.
     */
    private int contentType;
    private String shareSiteId;
    /**
     * Holds the last map delivered by message 101; the same map is also handed to the adapter.
     */
    private HashMap<Integer, Boolean> likedMap;
    private int liveId;
    private String title;
    private String contentId;
    /**
     * Seconds since the epoch, persisted under refreshTimeKey and multiplied by 1000 before the
     * label is formatted.
     */
    private long lastRefreshTime;
    private com.loopj.android.http.RequestHandle requestHandle;
    /**
     * Set by the pull handlers and cleared only in updateLoadState, so a second pull during a
     * running request is ignored.
     */
    private boolean isLoading;
    /**
     * True between onTabPauseFragment and onTabResumeFragment; requestData does nothing while it
     * is set, which also breaks the poll chain.
     */
    private boolean isPaused = false;
    private final String refreshTimeKey = "LIVE_REFRESH_TIME";
    /**
     * Makes only the first request cover the screen with the loading view, and makes
     * updateLoadState decide hasMoreData on that response whatever its refresh type.
     */
    private boolean isFirstLoad = true;
    /**
     * Only ever cleared and never set back to true, so once the feed reports its end, scroll loads
     * stop for the rest of the fragment's life.
     */
    private boolean hasMoreData = true;

    /**
     * onListLoading receives true when a pull-down brings items and false when the list reaches
     * its top or scrollToTop runs.
     */
    public interface LiveListener {
        void onFirstItemChanged(int publishid);

        void onTextsLoaded(String[] strings);

        void onListLoading(int contentType, boolean loading);
    }

    private LiveListener listener;

    @Override
    protected int getLayoutId() {
        return R.layout.live_fragment_layout;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Without arguments every field keeps its default: contentType 0 (neither portrait nor
        // graphic) and liveId 0.
        if (getArguments() != null) {
            contentType = getArguments().getInt("type");
            liveId = getArguments().getInt("liveId");
            title = getArguments().getString("title");
            contentId = getArguments().getString("contentid");
            shareSiteId = getArguments().getString("shareSiteId");
        }
    }

    @Override
    protected void initView(View view) {
        loadingView = (LoadingView) findView(R.id.loading_view);
        loadingView.setFailedClickListener(new LoadingView.FailedClickListener() {
            @Override
            public void onFailedClick() {
                // Retries with a pull-down request, which sends the top publishid, or 0 when the
                // list is empty.
                requestData(REFRESH_DOWN);
            }
        });
        refreshListView = (PullToRefreshListView) findView(R.id.live_listview);
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true);
        refreshListView.setOnRefreshListener(this);
        listView = (ListView) refreshListView.getRefreshableView();
        listView.setVerticalScrollBarEnabled(false);
        listView.setBackgroundColor(getResources().getColor(R.color.color_fafafa));
        refreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Reaching the top item reports loading false, but only while this fragment is
                // visible to the user.
                if (firstVisibleItem == 0) {
                    if (getUserVisibleHint() && listener != null)
                        listener.onListLoading(contentType, false);
                }
            }
        });
        boolean isPortraitLive = true;
        if (contentType != 1)
            isPortraitLive = false;
        // A null or empty title is passed on as an empty string.
        liveAdapter = new LiveAdapter(currentActivity, isPortraitLive, liveId, StringUtils.isEmpty(title) ? "" : title, contentId, shareSiteId);
        listView.setAdapter(liveAdapter);
        // Created once and reused: updateHeaderViews empties it and refills it with staticed items
        // on every response.
        headerLayout = new LinearLayout(currentActivity);
        headerLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        // The saved time is in seconds with a default of 0, hence the multiplication by 1000
        // below.
        lastRefreshTime = XmlUtils.getInstance(currentActivity).getKeyLongValue(refreshTimeKey, 0);
        if (refreshListView != null) {
            String refreshTime = TimerUtils.formatFreshDateTime(lastRefreshTime * 1000);
            refreshListView.setLastUpdatedLabel(refreshTime);
        }
    }

    @Override
    protected void afterViewInit() {
        // Unregistering first keeps a repeated afterViewInit from registering twice; afterLogin is
        // bound by name as the handler for LoginAccountEntity events.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this, "afterLogin", LoginAccountEntity.class);
        // Cached likes (only when logged in) and played-audio state are requested before the first
        // load; their results arrive later as handler messages 101 and 103.
        loadUserData();
        loadPublicData();
        requestData(REFRESH_DOWN);
    }

    public void afterLogin(LoginAccountEntity entity) {
        // Only a successful login reloads likes; other login types and failed logins are ignored.
        if (entity.loginType == LoginType.LOGIN && entity.isSuccess) {
            loadUserData();
        }
    }

    private void loadUserData() {
        if (AccountUtils.isLogin(currentActivity)) {
            LikesCache.readLikesCache(currentActivity, shareSiteId, AccountUtils.getMemberId(currentActivity), contentId, liveId, handler);
        }
    }

    private void loadPublicData() {
        LikesCache.readAudioPlayed(currentActivity, shareSiteId, contentId, handler);
    }

    @Override
    public void onTabPauseFragment() {
        super.onTabPauseFragment();
        isPaused = true;
        // Drops every pending message and the queued refreshRunnable, so no poll fires while
        // paused; cached-data messages still in the queue are lost as well.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onTabResumeFragment() {
        super.onTabResumeFragment();
        isPaused = false;
        // Sends a pull-down request at once, which also restarts the ten-second poll once it
        // answers.
        requestData(REFRESH_DOWN);
    }

    private void handleContent(LiveContentEntity newsEntity, int REFRESH_TYPE) {
        // The header is rebuilt on every response, even when data is empty; a response without
        // staticed items removes it.
        updateHeaderViews(newsEntity.getStaticed());
        if (newsEntity.getData() != null && newsEntity.getData().size() > 0) {
            // Pull-down results go above the current rows and scroll-load results below them.
            if (REFRESH_TYPE == REFRESH_DOWN) {
                if (listener != null)
                    listener.onListLoading(contentType, true);
                prependMetaData(newsEntity.getData());
            } else {
                appendMetaData(newsEntity.getData());
            }
        }
        if (listener != null && contentType == 2) {
            listener.onTextsLoaded(extractTexts(newsEntity));
            // getItem(0) is only called when the adapter holds at least one item. onSuccess only
            // reaches here when data, staticed or the adapter is non-empty, so a response with only
            // staticed and an empty adapter would reach this with nothing at position 0.
            if (liveAdapter.getCount() > 0)
                listener.onFirstItemChanged(liveAdapter.getItem(0).getPublishid());
        }
    }

    /**
     * Fills in the date label of each incoming item, newest first in the list, walking from the
     * end backwards so that among items sharing a day only the first one in list order keeps its
     * date. This lets the adapter show a date divider once per day. Afterwards it also clears the
     * date on the first incoming item when it equals the date of the last dated item already in
     * the adapter, so one day that spans the old tail and the new page gets a single divider.
     */
    private void appendMetaData(List<LiveMetaDataEntity> mDataList) {
        if (mDataList != null) {
            LiveMetaDataEntity cur = null;
            LiveMetaDataEntity last = null;
            for (int i = mDataList.size() - 1; i >= 0; i--) {
                cur = mDataList.get(i);
                cur.date = formatTimestamp(cur.getPublished_ts());
                // Example: incoming dates [d2, d1, d1] end as [d2, d1, null], because at i=1 the
                // item at index 2 matches d1 and loses its date.
                if (last != null && last.date.equals(cur.date)) {
                    last.date = null;
                }
                last = cur;
            }
            LiveMetaDataEntity cachedLast = null;
            int size = liveAdapter.getCount();
            // Walks back from the adapter tail to the last item that still has a date; if no item
            // has one, cachedLast ends as the item at index 0 with a null date and the check below
            // fails.
            for (int i = size - 1; i >= 0; i--) {
                cachedLast = liveAdapter.getItem(i);
                if (cachedLast != null && cachedLast.date != null)
                    break;
            }
            // last is the incoming item at index 0 here; handleContent calls this only with a
            // non-empty list, so last is set.
            if (cachedLast != null && cachedLast.date != null && cachedLast.date.equals(last.date)) {
                last.date = null;
            }
            liveAdapter.appendItems(mDataList);
        }
    }

    private void prependMetaData(List<LiveMetaDataEntity> mDataList) {
        if (mDataList != null) {
            LiveMetaDataEntity cur = null;
            LiveMetaDataEntity last = null;
            LiveMetaDataEntity first = null;
            boolean findFirst = true;
            // Same backward pass as in appendMetaData: within a run of equal dates only the lowest
            // index keeps its label.
            for (int i = mDataList.size() - 1; i >= 0; i--) {
                cur = mDataList.get(i);
                cur.date = formatTimestamp(cur.getPublished_ts());
                if (last != null && last.date.equals(cur.date)) {
                    last.date = null;
                } else {
                    // On the first iteration last is still null, so this branch runs there, stores
                    // null in first and clears findFirst; later iterations never reach it.
                    if (findFirst) {
                        first = last;
                        findFirst = false;
                    }
                }
                last = cur;
            }
            // first therefore always ends as the incoming item at index 0, whose date the pass
            // never clears.
            if (first == null)
                first = last;
            LiveMetaDataEntity cachedFirst = null;
            int i = 0, size = liveAdapter.getCount();
            // Finds the first adapter item that still carries a date.
            for (; i < size; i++) {
                cachedFirst = liveAdapter.getItem(i);
                if (cachedFirst != null && cachedFirst.date != null)
                    break;
            }
            // When that item's day equals the day of incoming item 0, its label is cleared, so the
            // divider for that day shows only on the incoming item.
            if (cachedFirst != null && cachedFirst.date != null && cachedFirst.date.equals(first.date)) {
                cachedFirst.date = null;
            }
            liveAdapter.prependItems(mDataList);
        }
    }

    /**
     * Treats ts as epoch seconds and formats it as yyyy-MM-dd in the device's default time zone.
     * For example, "86400" becomes 86400000 ms, which is 1970-01-02 in UTC. A value that does not
     * parse as a long is returned unchanged.
     */
    private String formatTimestamp(String ts) {
        long tt = 0;
        try {
            tt = Long.parseLong(ts);
        } catch (Exception e) {
            return ts;
        }
        tt = tt * 1000;
        String dateString = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        dateString = sdf.format(new Date(tt));
        return dateString;
    }

    /**
     * Collects getText of each data item in list order; a missing or empty data list yields an
     * empty array, not null.
     */
    private String[] extractTexts(LiveContentEntity data) {
        String[] txts = null;
        if (data == null || data.getData() == null || data.getData().size() == 0) {
            return new String[0];
        }
        txts = new String[data.getData().size()];
        for (int i = 0; i < data.getData().size(); i++) {
            txts[i] = data.getData().get(i).getText();
        }
        return txts;
    }

    /**
     * Removes any existing header and its children first, so repeated calls never stack headers.
     */
    private void updateHeaderViews(List<LiveMetaDataEntity> staticed) {
        if (listView.getHeaderViewsCount() > 0) {
            listView.removeHeaderView(headerLayout);
            headerLayout.removeAllViews();
        }
        // This local shadows the likedMap field. It maps publishid to each staticed item, and it
        // stays null when there are none, which clears the adapter's staticed map.
        ArrayMap<Integer, LiveMetaDataEntity> likedMap = null;
        if (staticed != null && staticed.size() > 0) {
            likedMap = new ArrayMap<Integer, LiveMetaDataEntity>();
            LiveMetaDataEntity cached = null;
            // Iterating backwards makes the last staticed item the top row of the header.
            for (int i = staticed.size() - 1; i >= 0; i--) {
                likedMap.put(staticed.get(i).getPublishid(), staticed.get(i));
                LiveAdapter.LiveItemView view = liveAdapter.new LiveItemView(currentActivity);
                // When the adapter's liked map holds this publishid, its liked flag is copied onto
                // the staticed item before binding.
                if (liveAdapter.getLikedMap() != null)
                    cached = (LiveMetaDataEntity) liveAdapter.getLikedMap().get(staticed.get(i).getPublishid());
                if (cached != null) {
                    staticed.get(i).setLiked(cached.isLiked());
                }
                view.bind(staticed.get(i), true);
                headerLayout.addView(view);
            }
            // The header is attached only when there is at least one staticed item.
            listView.addHeaderView(headerLayout);
        }
        liveAdapter.setStaticedMap(likedMap);
    }

    /**
     * Refresh types passed to the server and used to choose prepend or append: REFRESH_DOWN for
     * the list top, REFRESH_UP for scroll loading.
     */
    private static final int REFRESH_DOWN = 0;
    private static final int REFRESH_UP = 1;

    private void requestData(final int REFRESH_TYPE) {
        // Skips while the loading view reports a request in progress; this method marks it as
        // loading before each request.
        if (loadingView.isLoading())
            return;
        if (isPaused)
            return;
        boolean isGraphic = false;
        if (contentType == 2)
            isGraphic = true;
        // id is the publishid of the top item for REFRESH_DOWN and of the bottom item for
        // REFRESH_UP, or 0 when the adapter is empty.
        int id = 0;
        if (liveAdapter.getCount() > 0) {
            if (REFRESH_TYPE == REFRESH_DOWN)
                id = liveAdapter.getItem(0).getPublishid();
            else
                id = liveAdapter.getItem(liveAdapter.getCount() - 1).getPublishid();
        }
        // Later requests only set the loading flag, so the existing rows stay visible.
        if (isFirstLoad)
            loadingView.showLoading();
        else
            loadingView.setIsLoading(true);
        // The handle is kept so onDestroy can cancel the newest request; each new request
        // overwrites the previous handle.
        requestHandle = ConsultDataManager.getInstance().loadLiveContent(currentActivity, liveId,
                id, REFRESH_TYPE, null,
                shareSiteId, isGraphic, new ApiCallbacks.LiveContentCallback() {
                    @Override
                    public void onFailure(String errorSr) {
                        // A failure still ends the pull indicator and saves the refresh time; the
                        // error view appears only when there is nothing to show.
                        updateLoadState(null, REFRESH_TYPE);
                        if (liveAdapter.getCount() == 0)
                            loadingView.showLoadFailed();
                        else
                            loadingView.hideLoading();
                        scheduleRefresh();
                    }

                    @Override
                    public void onSuccess(LiveContentEntity liveContentEntity) {
                        // Content is handled when data or staticed has items, or when the adapter
                        // already has rows; otherwise the empty view is shown.
                        if (liveContentEntity != null && ((liveContentEntity.getData() != null && liveContentEntity.getData().size() != 0)
                                || (liveContentEntity.getStaticed() != null && liveContentEntity.getStaticed().size() != 0))
                                || liveAdapter.getCount() != 0) {
                            loadingView.hideLoading();
                            updateLoadState(liveContentEntity, REFRESH_TYPE);
                            handleContent(liveContentEntity, REFRESH_TYPE);
                            scheduleRefresh();
                        } else {
                            // This branch does not call scheduleRefresh, so an empty answer on an
                            // empty list ends the poll until another request is started.
                            loadingView.showEmpty();
                            updateLoadState(null, REFRESH_TYPE);
                        }
                    }
                });
    }

    private void scheduleRefresh() {
        // Removing first keeps at most one refresh pending; the next pull-down request follows 10
        // 000 ms later.
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 1000 * 10);
    }

    /**
     * Handler() binds to the looper of the thread that constructs the fragment; messages 101 and
     * 103 come from LikesCache.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // list of played audio items
                case 103:
                    ArrayList<String> cuPlayedCache = (ArrayList<String>) msg.obj;
                    if (liveAdapter != null) {
                        liveAdapter.setPlayedAudioList(cuPlayedCache);
                    }
                    break;
                // locally stored likes
                case 101:
                    // The liked map is kept in the field and handed to the adapter.
                    likedMap = (HashMap<Integer, Boolean>) msg.obj;
                    if (liveAdapter != null) {
                        liveAdapter.setLikedMap(likedMap);
                    }
                    break;
            }
        }

    };

    /**
     * Resets isLoading, ends the indicator that matches the refresh type and persists the refresh
     * time, after failures too.
     */
    private void updateLoadState(LiveContentEntity content, int REFRESH_TYPE) {
        isLoading = false;
        if (REFRESH_TYPE == REFRESH_DOWN)
            refreshListView.onPullDownRefreshComplete();
        if (REFRESH_TYPE == REFRESH_UP) {
            refreshListView.onPullUpRefreshComplete();
        }
        // isFirstLoad is cleared even when content is null, so after a failed first load only
        // scroll loads decide hasMoreData.
        if (isFirstLoad) {
            isFirstLoad = false;
            if (content != null) {
                // There is no more data when the page is empty or its last item has publishid 1.
                if (content.getData() == null || content.getData().size() == 0 ||
                        content.getData().get(content.getData().size() - 1).getPublishid() == 1) {
                    refreshListView.setHasMoreData(false);
                    hasMoreData = false;
                } else
                    refreshListView.setHasMoreData(true);
            }
        } else {
            // After the first load, only scroll-load responses change hasMoreData.
            if (content != null && REFRESH_TYPE == REFRESH_UP) {
                if (content.getData() == null || content.getData().size() == 0 ||
                        content.getData().get(content.getData().size() - 1).getPublishid() == 1) {
                    refreshListView.setHasMoreData(false);
                    hasMoreData = false;
                } else
                    refreshListView.setHasMoreData(true);
            }
        }
        saveRefreshTime();
    }

    private void saveRefreshTime() {
        String refreshTime = TimerUtils.formatFreshDateTime(System.currentTimeMillis());
        // Stored as whole seconds, while the label uses the millisecond time.
        lastRefreshTime = System.currentTimeMillis() / 1000;
        XmlUtils.getInstance(currentActivity).saveKey(refreshTimeKey, lastRefreshTime);
        refreshListView.setLastUpdatedLabel(refreshTime);
    }

    @Override
    public void onClick(View v) {

    }

    public void setListener(LiveListener listener) {
        this.listener = listener;
    }

    /**
     * Each run sends a pull-down request, and the response handlers queue it again.
     */
    private Runnable refreshRunnable = new Runnable() {
        public void run() {
            requestData(REFRESH_DOWN);
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBases<ListView> listViewPullToRefreshBase) {
        if (!isLoading) {
            isLoading = true;
            requestData(REFRESH_DOWN);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBases<ListView> listViewPullToRefreshBase) {
        if (!isLoading) {
            // With no more data, both indicators are ended and the end state is set again without
            // a request.
            if (!hasMoreData) {
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
                refreshListView.setHasMoreData(false);
            } else if (loadingView.isLoading()) {
                refreshListView.onPullUpRefreshComplete();
            } else {
                isLoading = true;
                requestData(REFRESH_UP);
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the newest request and clears queued messages, so no pending poll runs after
        // destroy.
        cancleApiRequest(currentActivity, requestHandle);
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        if (liveAdapter != null) {
            liveAdapter.release();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reports loading false, then jumps to position 0, which is the header view when one is
     * attached.
     */
    public void scrollToTop() {
        if (listener != null)
            listener.onListLoading(contentType, false);
        listView.setSelection(0);
    }
}
