/*
 * Wraps a caller's adapter so each row sits in a SwipeMenuLayout, and runs one gesture state
 * machine over its touches. A press first closes any other open row. The move then decides between
 * a horizontal swipe of the touched row, a downward pull that grows the header, or ordinary list
 * scrolling. Releasing a pull past refreshHeight calls onRefresh, and reaching the end while idle
 * or tapping the footer calls onLoadMore. Each stays busy until the caller answers with
 * stopRefresh, stopLoadMore or setHasMoreData. Refresh and load-more exclude each other, and at
 * most one row is tracked as open at a time.
 */
package com.drabetro.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabetro.swipelistview.pulltorefresh.interfaces.IXListViewListener;
import com.drabetro.swipelistview.swipemenu.bean.SwipeMenu;
import com.drabetro.swipelistview.swipemenu.interfaces.OnMenuItemClickListener;
import com.drabetro.swipelistview.swipemenu.interfaces.SwipeMenuCreator;
import com.wondertek.cj_yun.R;

/**
 * A list whose rows swipe left to bare their menu buttons (filled by a {@link SwipeMenuCreator},
 * tapped buttons reported to the {@link OnMenuItemClickListener}), that refreshes when pulled down
 * past its header and loads more when scrolled to its end or its footer is tapped (both told to
 * the {@link IXListViewListener}). The header is the list's row 0.
 */
public class PullToRefreshSwipeMenuListView extends ListView implements AbsListView.OnScrollListener,
        SwipeMenuLayout.OnButtonClickListener {
    /**
     * Finger travel is divided by this, so 90 px of pull grows the header by 50 px.
     */
    private static final float PULL_RESISTANCE = 1.8f;
    /**
     * Gesture states kept in touchState from one ACTION_DOWN to its ACTION_UP or ACTION_CANCEL;
     * NONE means the move has not been claimed yet.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_SWIPE = 1;
    private static final int TOUCH_PULL = 2;
    /** The gesture only closes the row left open. */
    private static final int TOUCH_SWALLOW = 3;

    private final int touchSlop;
    private final View headerContent;
    private final ProgressBar headerProgress;
    private final TextView headerHint;
    private final TextView headerTime;
    /**
     * Header height in pixels that a pull must pass to refresh on release; the header also rests
     * at this height while refreshing.
     */
    private final int refreshHeight;
    private final View footerView;
    private final ProgressBar footerProgress;
    private final TextView footerHint;

    private IXListViewListener xListViewListener;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable;
    /**
     * The footer is added to the list at most once; disabling load-more hides it with GONE instead
     * of removing it.
     */
    private boolean footerAdded;
    private boolean hasMoreData = true;
    private boolean refreshing;
    private boolean loadingMore;

    private int touchState;
    private float downX;
    private float downY;
    /**
     * Y of the previous pull step, so each move adds only its own distance to the header height.
     */
    private float lastY;
    /**
     * The swipe-menu row under the press, or null when the press is on the header, the footer,
     * empty space or a row with no menu.
     */
    private SwipeMenuLayout touchedLayout;
    /**
     * Whether the press began on the row already open, so its swipe starts from the open offset.
     */
    private boolean touchedWasOpen;
    /**
     * The one row left open after a swipe; cleared when a button tap or a press elsewhere closes
     * it.
     */
    private SwipeMenuLayout openedLayout;

    public PullToRefreshSwipeMenuListView(Context context) {
        this(context, null);
    }

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshHeight = getResources().getDimensionPixelSize(R.dimen.pull_refresh_header_height);

        // The inflated content sits inside a plain LinearLayout, so its LinearLayout params height
        // can be changed to open and close the header.
        LinearLayout header = new LinearLayout(context);
        headerContent = LayoutInflater.from(context).inflate(R.layout.view_swipe_list_header, header, false);
        header.addView(headerContent);
        headerProgress = (ProgressBar) headerContent.findViewById(R.id.swipe_list_header_progress);
        headerHint = (TextView) headerContent.findViewById(R.id.swipe_list_header_hint);
        headerTime = (TextView) headerContent.findViewById(R.id.swipe_list_header_time);
        // Not selectable, so the header takes no clicks.
        addHeaderView(header, null, false);

        footerView = LayoutInflater.from(context).inflate(R.layout.view_swipe_list_footer, this, false);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.swipe_list_footer_progress);
        footerHint = (TextView) footerView.findViewById(R.id.swipe_list_footer_hint);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // The list listens to its own scrolling in order to start load-more.
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is put in place here when load-more is already enabled; when it is enabled
        // later, setPullLoadEnable adds it instead.
        if (pullLoadEnable && !footerAdded) {
            addFooterView(footerView, null, false);
            footerAdded = true;
        }
        // The wrapper captures the current menuCreator and this list as its button listener;
        // getAdapter then returns the HeaderViewListAdapter around this wrapper.
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(getContext(), adapter, menuCreator, this));
    }

    public void setXListViewListener(IXListViewListener listener) {
        xListViewListener = listener;
    }

    /** Fills each row's menu; set before the adapter. */
    public void setMenuCreator(SwipeMenuCreator creator) {
        menuCreator = creator;
        // Rows already built keep no menu: the adapter is wrapped again with the creator.
        if (getAdapter() instanceof HeaderViewListAdapter) {
            ListAdapter wrapped = ((HeaderViewListAdapter) getAdapter()).getWrappedAdapter();
            if (wrapped instanceof SwipeMenuAdapter) {
                setAdapter(((SwipeMenuAdapter) wrapped).getWrappedAdapter());
            }
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        onMenuItemClickListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        // Adds the footer only once an adapter exists; before that, setAdapter adds it.
        if (enable && !footerAdded && getAdapter() != null) {
            addFooterView(footerView, null, false);
            footerAdded = true;
        }
        footerView.setVisibility(enable ? VISIBLE : GONE);
        showFooter();
    }

    /** Whether there is more to load; with none the footer says so and loads nothing. */
    public void setHasMoreData(boolean hasMore) {
        hasMoreData = hasMore;
        // A new answer about more data also ends any load in progress.
        loadingMore = false;
        showFooter();
    }

    /** The time of the last refresh, shown in the header. */
    public void setRefreshTime(String time) {
        headerTime.setText(time);
    }

    /** Ends a refresh: the header closes. */
    public void stopRefresh() {
        // Guarded so that a call with no refresh running leaves the header alone.
        if (refreshing) {
            refreshing = false;
            headerProgress.setVisibility(GONE);
            headerHint.setText(R.string.pull_refresh_pull_to_refresh);
            setHeaderHeight(0);
        }
    }

    /** Ends a load of more rows. */
    public void stopLoadMore() {
        loadingMore = false;
        showFooter();
    }

    private void showFooter() {
        // Hint priority: loading comes first, then whether more data remains.
        footerProgress.setVisibility(loadingMore ? VISIBLE : GONE);
        footerHint.setText(loadingMore ? R.string.pull_refresh_loading
                : hasMoreData ? R.string.pull_refresh_pull_to_load : R.string.pull_refresh_no_more_data);
    }

    private void startLoadMore() {
        // Allows only one load at a time, none while refreshing and none once hasMoreData is
        // false; the footer turns to its loading state before the listener is told.
        if (pullLoadEnable && hasMoreData && !loadingMore && !refreshing) {
            loadingMore = true;
            showFooter();
            if (xListViewListener != null) {
                xListViewListener.onLoadMore();
            }
        }
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
        // Clamped so that a pull moving back up past its start cannot give a negative height.
        params.height = Math.max(0, height);
        headerContent.setLayoutParams(params);
    }

    private int getHeaderHeight() {
        return headerContent.getLayoutParams().height;
    }

    @Override
    public void onButtonClick(SwipeMenuLayout layout, SwipeMenu menu, int index) {
        if (onMenuItemClickListener != null) {
            // layout.getPosition() is the index in the caller's adapter, because SwipeMenuAdapter
            // receives positions from the HeaderViewListAdapter with the header already
            // subtracted.
            onMenuItemClickListener.onMenuItemClick(layout.getPosition(), menu, index);
        }
        // The row closes after any button tap and is no longer tracked as open.
        layout.smoothClose();
        openedLayout = null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every gesture is set up here at ACTION_DOWN; intercepting a swallowed press keeps it
        // from the rows.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startTouch(ev);
            if (touchState == TOUCH_SWALLOW) {
                return true;
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && touchState == TOUCH_NONE
                && isSwipeStart(ev)) {
            // A horizontal move past the slop on a menu row takes the gesture from the child that
            // held it; later events then arrive in onTouchEvent with the swipe state already set.
            touchState = TOUCH_SWIPE;
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        lastY = downY;
        touchState = TOUCH_NONE;
        touchedLayout = null;
        // pointToPosition counts the header, as getFirstVisiblePosition does, so their difference
        // is the child index among the views on screen.
        int position = pointToPosition((int) downX, (int) downY);
        View child = getChildAt(position - getFirstVisiblePosition());
        if (child instanceof SwipeMenuLayout && ((SwipeMenuLayout) child).hasMenu()) {
            touchedLayout = (SwipeMenuLayout) child;
        }
        // Example: with row A open, a press on A keeps it tracked as open and may swipe it, while
        // a press on row B or on empty space closes A and the whole gesture is swallowed.
        touchedWasOpen = touchedLayout != null && touchedLayout == openedLayout;
        if (openedLayout != null && !touchedWasOpen) {
            openedLayout.smoothClose();
            openedLayout = null;
            touchState = TOUCH_SWALLOW;
        }
    }

    private boolean isSwipeStart(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        // A swipe needs a menu row, more than touchSlop of horizontal travel, and more horizontal
        // than vertical travel; a move to either side qualifies, and swipe() clamps the offset.
        return touchedLayout != null && dx > touchSlop && dx > dy;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming the swallowed press keeps the rest of the gesture coming here, so it
                // can be dropped.
                if (touchState == TOUCH_SWALLOW) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchState == TOUCH_SWALLOW) {
                    return true;
                }
                // The move is claimed only once: a swipe is checked first, then a pull, which
                // needs the header row in view and a downward, mostly vertical move past the slop.
                if (touchState == TOUCH_NONE) {
                    if (isSwipeStart(ev)) {
                        touchState = TOUCH_SWIPE;
                        cancelPress(ev);
                    } else if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                            && ev.getY() - downY > touchSlop && Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX)) {
                        touchState = TOUCH_PULL;
                        // Starting from here leaves the slop distance out of the header height.
                        lastY = ev.getY();
                        cancelPress(ev);
                    }
                }
                if (touchState == TOUCH_SWIPE) {
                    // dx is measured from the press, not from the previous move, so the row tracks
                    // the finger's total travel.
                    touchedLayout.swipe(ev.getX() - downX, touchedWasOpen);
                    return true;
                }
                if (touchState == TOUCH_PULL) {
                    // Example: a header at 20 px and a 36 px move since the last step give 20 + 20
                    // = 40 px; the int cast drops fractions.
                    int height = getHeaderHeight() + (int) ((ev.getY() - lastY) / PULL_RESISTANCE);
                    lastY = ev.getY();
                    setHeaderHeight(height);
                    headerHint.setText(height > refreshHeight ? R.string.pull_refresh_release_to_refresh
                            : R.string.pull_refresh_pull_to_refresh);
                    // Keeps the list at its top so the growing header stays in view.
                    setSelection(0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The state is read before the reset, so the next gesture always starts from NONE.
                int state = touchState;
                touchState = TOUCH_NONE;
                if (state == TOUCH_SWALLOW) {
                    return true;
                }
                if (state == TOUCH_SWIPE) {
                    // Records the row as open only when settle() leaves it open.
                    openedLayout = touchedLayout.settle() ? touchedLayout : null;
                    return true;
                }
                if (state == TOUCH_PULL) {
                    finishPull();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** The list forgets the press, so the gesture neither clicks nor scrolls. */
    private void cancelPress(MotionEvent ev) {
        // A copy of the current event, turned into ACTION_CANCEL, is fed to ListView's own
        // handling and then recycled.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    private void finishPull() {
        // A pull released during load-more, or short of refreshHeight, only closes the header.
        if (getHeaderHeight() > refreshHeight && !loadingMore) {
            refreshing = true;
            setHeaderHeight(refreshHeight);
            headerProgress.setVisibility(VISIBLE);
            headerHint.setText(R.string.pull_refresh_refreshing);
            if (xListViewListener != null) {
                xListViewListener.onRefresh();
            }
        } else {
            setHeaderHeight(0);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads more when scrolling stops with the last position, the footer, in view, and only
        // when the adapter has a row of its own: with one header, one footer and no data, a count
        // of 2 is not more than 2.
        if (scrollState == SCROLL_STATE_IDLE && footerAdded
                && getLastVisiblePosition() >= getCount() - 1 && getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
            startLoadMore();
        }
    }

    /**
     * Nothing is done per scroll step; loading is triggered only when scrolling settles.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
