package com.cmstopcloud.librarys.views.refresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.wondertek.cj_yun.R;

/**
 * A view that refreshes when pulled down past its header and loads more when pulled up past its
 * footer. The header and footer sit outside the bounds (negative padding); pulling scrolls the
 * whole layout to bring them in. The listener is told when a refresh or load starts, and the
 * owner ends it with onPullDownRefreshComplete / onPullUpRefreshComplete.
 *
 * @param <T> the scrolling view inside, see getRefreshableView
 */
public abstract class PullToRefreshBases<T extends View> extends LinearLayout {

    /**
     * Told when the user (or doPullRefreshing) starts a refresh, and when a load of more items
     * starts by pulling up or by scrolling to the end.
     */
    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBases<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBases<V> refreshView);
    }

    /** The content follows the finger at this fraction of its travel. */
    private static final float FRICTION = 2.5f;
    private static final int SCROLL_DURATION = 200;

    private final T refreshableView;
    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    private final int headerHeight;
    private final int footerHeight;
    private final int touchSlop;
    private OnRefreshListener<T> refreshListener;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled = true;
    private boolean dragging;
    private float lastMotionY;
    private ValueAnimator scrollAnimator;

    public PullToRefreshBases(Context context) {
        this(context, null);
    }

    public PullToRefreshBases(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = getResources().getDimensionPixelSize(R.dimen.pull_refresh_header_height);
        footerHeight = getResources().getDimensionPixelSize(R.dimen.pull_refresh_footer_height);
        headerLayout = new LoadingLayout(context, true, false);
        footerLayout = new LoadingLayout(context, false, false);
        refreshableView = createRefreshableView(context, attrs);
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight));
        setPadding(0, -headerHeight, 0, -footerHeight);
    }

    /** Builds the scrolling view; called from the constructor. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the scrolling view shows its very top, so a pull down may begin. */
    protected abstract boolean isReadyForPullDown();

    /** True when the scrolling view shows its very end, so a pull up may begin. */
    protected abstract boolean isReadyForPullUp();

    /** False when there is nothing more to load; a pull up then only shows "no more data". */
    protected boolean canLoadMore() {
        return true;
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        refreshListener = listener;
    }

    /** Allows or forbids refreshing by pulling down (default allowed). */
    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    /** Allows or forbids loading more by pulling up (default allowed). */
    public void setPullLoadEnabled(boolean enabled) {
        pullLoadEnabled = enabled;
    }

    /** The time shown in the header as "Last updated: label"; empty hides it. */
    public void setLastUpdatedLabel(CharSequence label) {
        headerLayout.setLastUpdatedLabel(label);
    }

    /**
     * Starts a refresh after delayMillis as if the user had pulled down: the header opens (with
     * an animation when smoothScroll) and the listener's onPullDownToRefresh runs. Nothing happens
     * while a refresh is already running.
     */
    public void doPullRefreshing(final boolean smoothScroll, long delayMillis) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isPullRefreshing()) {
                    return;
                }
                if (smoothScroll) {
                    smoothScrollTo(-headerHeight);
                } else {
                    stopScrollAnimation();
                    scrollTo(0, -headerHeight);
                }
                startRefreshing();
            }
        }, delayMillis);
    }

    /** Ends a refresh: the header closes and shows its pull hint again. */
    public void onPullDownRefreshComplete() {
        if (isPullRefreshing()) {
            headerLayout.setState(LoadingLayout.State.RESET);
            smoothScrollTo(0);
        }
    }

    /** Ends a load of more items started by pulling up: the footer closes. */
    public void onPullUpRefreshComplete() {
        if (isPullLoading()) {
            footerLayout.setState(LoadingLayout.State.RESET);
            if (getScrollY() > 0) {
                smoothScrollTo(0);
            }
        }
    }

    protected boolean isPullRefreshing() {
        return headerLayout.getState() == LoadingLayout.State.REFRESHING;
    }

    protected boolean isPullLoading() {
        return footerLayout.getState() == LoadingLayout.State.REFRESHING;
    }

    /** Tells the listener that a load of more items starts. */
    protected void notifyPullUpToRefresh() {
        if (refreshListener != null) {
            refreshListener.onPullUpToRefresh(this);
        }
    }

    private void startRefreshing() {
        headerLayout.setState(LoadingLayout.State.REFRESHING);
        if (refreshListener != null) {
            refreshListener.onPullDownToRefresh(this);
        }
    }

    private void startLoading() {
        footerLayout.setState(LoadingLayout.State.REFRESHING);
        notifyPullUpToRefresh();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!pullRefreshEnabled && !pullLoadEnabled && getScrollY() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = event.getY() - lastMotionY;
                if (!dragging && Math.abs(deltaY) > touchSlop) {
                    dragging = getScrollY() != 0
                            || (deltaY > 0 && pullRefreshEnabled && isReadyForPullDown())
                            || (deltaY < 0 && pullLoadEnabled && isReadyForPullUp());
                    if (dragging) {
                        lastMotionY = event.getY();
                        stopScrollAnimation();
                    }
                }
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionY = event.getY();
                return dragging;
            case MotionEvent.ACTION_MOVE:
                float deltaY = event.getY() - lastMotionY;
                lastMotionY = event.getY();
                int scrollY = getScrollY();
                if (scrollY < 0 || (scrollY == 0 && deltaY > 0 && pullRefreshEnabled && isReadyForPullDown())) {
                    pullHeader(deltaY / FRICTION);
                } else if (scrollY > 0 || (scrollY == 0 && deltaY < 0 && pullLoadEnabled && isReadyForPullUp())) {
                    pullFooter(deltaY / FRICTION);
                } else {
                    dragging = false;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                    return true;
                }
                return false;
            default:
                return dragging;
        }
    }

    private void pullHeader(float delta) {
        int y = (int) Math.min(0, getScrollY() - delta);
        scrollTo(0, y);
        if (!isPullRefreshing()) {
            headerLayout.setState(-y > headerHeight
                    ? LoadingLayout.State.RELEASE_TO_REFRESH : LoadingLayout.State.PULL_TO_REFRESH);
        }
    }

    private void pullFooter(float delta) {
        int y = (int) Math.max(0, getScrollY() - delta);
        scrollTo(0, y);
        if (!isPullLoading()) {
            if (!canLoadMore()) {
                footerLayout.setState(LoadingLayout.State.NO_MORE_DATA);
            } else {
                footerLayout.setState(y > footerHeight
                        ? LoadingLayout.State.RELEASE_TO_REFRESH : LoadingLayout.State.PULL_TO_REFRESH);
            }
        }
    }

    /** The finger lifted: start what was pulled far enough, else spring back. */
    private void release() {
        int scrollY = getScrollY();
        if (scrollY < 0) {
            if (headerLayout.getState() == LoadingLayout.State.RELEASE_TO_REFRESH) {
                smoothScrollTo(-headerHeight);
                startRefreshing();
            } else if (isPullRefreshing()) {
                smoothScrollTo(-headerHeight);
            } else {
                headerLayout.setState(LoadingLayout.State.RESET);
                smoothScrollTo(0);
            }
        } else if (scrollY > 0) {
            if (footerLayout.getState() == LoadingLayout.State.RELEASE_TO_REFRESH) {
                smoothScrollTo(footerHeight);
                startLoading();
            } else if (isPullLoading()) {
                smoothScrollTo(footerHeight);
            } else {
                if (footerLayout.getState() != LoadingLayout.State.NO_MORE_DATA) {
                    footerLayout.setState(LoadingLayout.State.RESET);
                }
                smoothScrollTo(0);
            }
        }
    }

    private void smoothScrollTo(int y) {
        stopScrollAnimation();
        if (getScrollY() == y) {
            return;
        }
        scrollAnimator = ValueAnimator.ofInt(getScrollY(), y);
        scrollAnimator.setDuration(SCROLL_DURATION);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        scrollAnimator.start();
    }

    private void stopScrollAnimation() {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
            scrollAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopScrollAnimation();
        super.onDetachedFromWindow();
    }
}
