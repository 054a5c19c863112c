/*
 * Loads a live room's details by its item's content id and site id, then builds two fragments from
 * the answer. The posts fragment fills the content area, and the related-news fragment is added
 * beside it, hidden. The radio tabs switch which of the two is shown and pause or resume the posts
 * fragment's polling to match; the activity's own resume and pause do the same. The posts fragment
 * reports back through the listener methods, which drive the new-posts hint and the ticker under
 * the title. latestTexts and newestPublishId carry state from one of those calls to the next.
 */
package com.drabetro.cloud.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cmstopcloud.librarys.utils.ShareSDKUtils;
import com.drabetro.cloud.base.BaseFragmentActivity;
import com.drabetro.cloud.entities.LiveDetailEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.fragments.LiveFragment;
import com.drabetro.cloud.fragments.LiveNewsItemFragment;
import com.drabetro.cloud.views.LoadingView;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.OpenCmsClient;
import com.drabetro.ctmediacloud.base.CmsSubscriber;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;

/**
 * A live room: its posts (LiveFragment, polled while they show) and its related news
 * (LiveNewsItemFragment) on two tabs. Extra "entity" names the room's item (appid 11): a NewItem,
 * or a NewsItemEntity whose list holds it at its position. The room's id, type and first news come
 * from the server by the item's content id.
 */
public class DetailLiveActivity extends BaseFragmentActivity implements LiveFragment.LiveListener,
        RadioGroup.OnCheckedChangeListener {

    /**
     * Null when the intent carries no "entity" extra; loadRoom then shows the empty state instead
     * of sending a request.
     */
    private NewItem item;
    /**
     * Set only once the detail request succeeds, so the share button does nothing until then.
     */
    private LiveDetailEntity room;
    private LoadingView loadingView;
    private TextView titleView;
    private TextView tickerView;
    private View newHint;
    private RadioGroup tabs;
    private LiveFragment liveFragment;
    private LiveNewsItemFragment newsFragment;
    /**
     * Kept so onDestroy can cancel the detail request.
     */
    private OpenCmsClient apiClient;
    /**
     * Texts of the last non-empty answer, newest first. An empty answer keeps the previous ones.
     */
    private String[] latestTexts;
    /**
     * Publish id of the first post last put in the ticker. It starts at 0, so the first reported
     * id other than 0 fills the ticker.
     */
    private int newestPublishId;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_detail_live;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A NewsItemEntity carries a list and a position, and the item at that position is the
        // room's. Anything else is cast to NewItem, so a missing extra leaves item null.
        Object entity = getIntent().getSerializableExtra("entity");
        if (entity instanceof NewsItemEntity) {
            NewsItemEntity list = (NewsItemEntity) entity;
            item = list.getLists().get(list.getPosition());
        } else {
            item = (NewItem) entity;
        }
    }

    @Override
    protected void initView() {
        titleView = findView(R.id.live_title);
        // The item's title shows while the room loads; showRoom replaces it with the server's
        // title.
        titleView.setText(item == null ? null : item.getTitle());
        tickerView = findView(R.id.live_ticker);
        newHint = findView(R.id.live_new_hint);
        newHint.setOnClickListener(this);
        findView(R.id.live_back).setOnClickListener(this);
        findView(R.id.live_share).setOnClickListener(this);
        tabs = findView(R.id.live_tabs);
        tabs.setOnCheckedChangeListener(this);
        loadingView = findView(R.id.live_loading);
        // Tapping the failed state sends the same request again.
        loadingView.setFailedClickListener(new LoadingView.FailedClickListener() {
            @Override
            public void onFailedClick() {
                loadRoom();
            }
        });
    }

    @Override
    protected void afterViewInit() {
        loadRoom();
    }

    private void loadRoom() {
        // Without an item there is no content id to ask for.
        if (item == null) {
            loadingView.showEmpty();
            return;
        }
        loadingView.showLoading();
        // Each call replaces apiClient with the new request's handle, so only the latest request
        // can be cancelled in onDestroy.
        apiClient = CTMediaCloudRequest.getInstance().requestLiveDetail(item.getContentid(), item.getSiteid(),
                LiveDetailEntity.class, new CmsSubscriber<LiveDetailEntity>(this) {
                    @Override
                    public void onSuccess(LiveDetailEntity data) {
                        loadingView.hideLoading();
                        showRoom(data);
                    }

                    @Override
                    public void onFailure(String message) {
                        loadingView.showLoadFailed();
                    }
                });
    }

    /**
     * Builds both tabs from the answer. The related-news fragment always gets an entity: a missing
     * news object or a missing list becomes an empty one, so that fragment never receives null.
     */
    private void showRoom(LiveDetailEntity data) {
        room = data;
        titleView.setText(room.getTitle());
        Bundle live = new Bundle();
        live.putInt("type", room.getType());
        live.putInt("liveId", room.getLiveid());
        live.putString("title", room.getTitle());
        live.putString("contentid", room.getContentid());
        live.putString("shareSiteId", room.getSiteid());
        liveFragment = new LiveFragment();
        liveFragment.setArguments(live);
        liveFragment.setListener(this);
        NewsItemEntity news = room.getNews() != null ? room.getNews() : new NewsItemEntity();
        if (news.getLists() == null) {
            news.setLists(new ArrayList<NewItem>());
        }
        Bundle related = new Bundle();
        related.putSerializable("entity", news);
        related.putInt("liveId", room.getLiveid());
        related.putString("shareSiteId", room.getSiteid());
        newsFragment = new LiveNewsItemFragment();
        newsFragment.setArguments(related);
        // replace removes any fragment already in the content area before adding the posts
        // fragment, and the news fragment is added hidden. commitNow runs this at once, so both
        // fragments exist before the tab check below.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.live_content, liveFragment)
                .add(R.id.live_content, newsFragment)
                .hide(newsFragment)
                .commitNow();
        // Checking the live tab fires onCheckedChanged, which shows the posts fragment and resumes
        // its polling. If that tab is already checked, RadioGroup sends no callback.
        tabs.check(R.id.live_tab_live);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Tab changes before the room has loaded have no fragments to switch.
        if (liveFragment == null) {
            return;
        }
        boolean live = checkedId == R.id.live_tab_live;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // commitNow applies the show and hide at once, so the tab calls below act on the
        // fragments' new visibility.
        transaction.show(live ? liveFragment : newsFragment).hide(live ? newsFragment : liveFragment).commitNow();
        if (live) {
            liveFragment.onTabResumeFragment();
        } else {
            // Leaving the posts tab stops their polling and hides the new-posts hint, which
            // belongs to that tab.
            liveFragment.onTabPauseFragment();
            newHint.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling follows the activity's lifecycle only while the posts tab is shown; a hidden
        // posts fragment stays paused.
        if (isShown(liveFragment)) {
            liveFragment.onTabResumeFragment();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isShown(liveFragment)) {
            liveFragment.onTabPauseFragment();
        }
    }

    private static boolean isShown(Fragment fragment) {
        // getView() is null before the fragment's view exists, so a resume or pause that comes
        // before then is skipped.
        return fragment != null && fragment.getView() != null && !fragment.isHidden();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.live_back:
                finishActi(this, 1);
                break;
            case R.id.live_share:
                if (room != null) {
                    // Sharing needs the room's share URL and title, so it waits until the room has
                    // loaded.
                    ShareSDKUtils.showShare(this, true, null, "", room.getShareurl(), null, room.getTitle());
                }
                break;
            case R.id.live_new_hint:
                liveFragment.scrollToTop();
                break;
        }
    }

    /** Newer posts came in (loading true) or the list is back at its top (false). */
    @Override
    public void onListLoading(int contentType, boolean loading) {
        // The hint shows only while newer posts are waiting and the posts tab is shown; on the
        // news tab it stays hidden.
        newHint.setVisibility(loading && isShown(liveFragment) ? View.VISIBLE : View.GONE);
    }

    /** The texts of the posts of the last answer, newest first. */
    @Override
    public void onTextsLoaded(String[] strings) {
        // An empty array keeps the previous texts, so once latestTexts is set, latestTexts[0]
        // always exists.
        if (strings.length > 0) {
            latestTexts = strings;
        }
    }

    /** A newer first post shows the latest texts in the ticker under the title. */
    @Override
    public void onFirstItemChanged(int publishid) {
        // The ticker changes only for a new first post, and only once texts have arrived. For
        // example, ids 5 then 5 update it once. An id that arrives before any texts is not
        // recorded, so it updates the ticker when it comes again.
        if (publishid != newestPublishId && latestTexts != null) {
            newestPublishId = publishid;
            tickerView.setText(latestTexts[0]);
            tickerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // apiClient stays null when no request was made, as with a missing item.
        if (apiClient != null) {
            apiClient.cancel();
        }
    }
}
