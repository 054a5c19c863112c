package com.cmstopcloud.librarys.views.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView with pull-to-refresh. Besides pulling up, more items can load when the list is
 * scrolled to its end (setScrollLoadEnabled); a row at the end of the list then shows
 * "Loading…" and, after setHasMoreData(false), "No more data".
 */
public class PullToRefreshListView extends PullToRefreshBases<ListView> implements AbsListView.OnScrollListener {

    private ListView listView;
    private LoadingLayout loadMoreFooter;
    private AbsListView.OnScrollListener scrollListener;
    private boolean scrollLoadEnabled;
    private boolean scrollLoading;
    private boolean hasMoreData = true;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        listView = new ListView(context);
        listView.setOnScrollListener(this);
        return listView;
    }

    /**
     * Loads more items when the list comes to rest at its end (default off). Works beside, and
     * independently of, setPullLoadEnabled.
     */
    public void setScrollLoadEnabled(boolean enabled) {
        scrollLoadEnabled = enabled;
        if (enabled && loadMoreFooter == null) {
            loadMoreFooter = new LoadingLayout(getContext(), false, true);
            listView.addFooterView(loadMoreFooter, null, false);
            loadMoreFooter.setState(hasMoreData ? LoadingLayout.State.RESET : LoadingLayout.State.NO_MORE_DATA);
        } else if (!enabled && loadMoreFooter != null) {
            listView.removeFooterView(loadMoreFooter);
            loadMoreFooter = null;
        }
    }

    /**
     * Whether another page can be loaded. With false, neither scrolling nor pulling up loads, and
     * the end of the list says "No more data"; true allows loading again.
     */
    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
        if (loadMoreFooter != null && !scrollLoading) {
            loadMoreFooter.setState(hasMoreData ? LoadingLayout.State.RESET : LoadingLayout.State.NO_MORE_DATA);
        }
    }

    /** Listens to the list's scrolling, beside the list's own scroll loading. */
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public void onPullUpRefreshComplete() {
        super.onPullUpRefreshComplete();
        if (scrollLoading) {
            scrollLoading = false;
            if (loadMoreFooter != null) {
                loadMoreFooter.setState(hasMoreData ? LoadingLayout.State.RESET : LoadingLayout.State.NO_MORE_DATA);
            }
        }
    }

    /** A load started by scrolling counts too, so a pull up then starts no second one. */
    @Override
    protected boolean isPullLoading() {
        return super.isPullLoading() || scrollLoading;
    }

    @Override
    protected boolean canLoadMore() {
        return hasMoreData;
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        if (listView.getFirstVisiblePosition() > 0) {
            return false;
        }
        View first = listView.getChildAt(0);
        return first == null || first.getTop() >= listView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullUp() {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        int lastItem = adapter.getCount() - 1;
        if (loadMoreFooter != null) {
            // the load-more row itself need not show
            lastItem--;
        }
        int lastVisible = listView.getLastVisiblePosition();
        if (lastVisible > lastItem) {
            return true;
        }
        if (lastVisible == lastItem) {
            View last = listView.getChildAt(lastVisible - listView.getFirstVisiblePosition());
            return last != null && last.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
        }
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollLoadEnabled && hasMoreData && !scrollLoading && !isPullLoading()
                && (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
                && isReadyForPullUp()) {
            scrollLoading = true;
            loadMoreFooter.setState(LoadingLayout.State.REFRESHING);
            notifyPullUpToRefresh();
        }
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
