/*
 * Keeps a pager's horizontal drags from its scrolling parent, reports a tap as the current page,
 * and advances pages on a timer. Two kinds of state are shared. downX, downY and tapping are set
 * on a down and cleared by a move past the touch slop. The advance runnable reposts itself every
 * interval while autoScrolling holds. A touch takes the runnable off the handler, and a release, a
 * cancel or a reattach posts it again with a full interval.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A pager that lives inside a scrolling parent (a list header, an outer pager): it keeps its
 * horizontal drags from the parent, reports a tap on a page to its {@link PageSelectListener},
 * and can advance its pages by itself, wrapping from the last page to the first.
 */
public class ChildViewPager extends ViewPager {

    /** Told which page the user tapped. */
    public interface PageSelectListener {
        void onPageSelected(int position);
    }

    /**
     * Posts on the main looper, so advance runs on the thread that owns the view.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private PageSelectListener singleTouchListener;
    private float downX;
    private float downY;
    private boolean tapping;
    private long interval;
    private boolean autoScrolling;

    /**
     * Moves one page and posts itself again, so it runs until removeCallbacks. With 3 pages and
     * page 2 shown, next is (2+1)%3 = 0, and the jump back to page 0 is not smoothly scrolled.
     * With no adapter or at most one page it only reposts.
     */
    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                int next = (getCurrentItem() + 1) % adapter.getCount();
                setCurrentItem(next, next != 0);
            }
            handler.postDelayed(this, interval);
        }
    };

    public ChildViewPager(Context context) {
        this(context, null);
    }

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSingleTouchListener(PageSelectListener listener) {
        singleTouchListener = listener;
    }

    /** Advances one page every intervalMillis; 0 or less stops the advance. */
    public void startAutoScroll(long intervalMillis) {
        // Removing the old post first keeps two chains from running when this is called again.
        stopAutoScroll();
        interval = intervalMillis;
        if (interval > 0) {
            autoScrolling = true;
            handler.postDelayed(advance, interval);
        }
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        handler.removeCallbacks(advance);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Asking on the down, before any move, keeps the parent from taking the gesture at once;
        // onTouchEvent may hand it back on a move.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                tapping = true;
                // The pages stay put under the finger.
                handler.removeCallbacks(advance);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                if (dx > touchSlop || dy > touchSlop) {
                    tapping = false;
                }
                // A mostly vertical drag goes back to the scrolling parent.
                if (getParent() != null) {
                    // True when dx >= dy: a drag 30px across and 10px down stays here, while one
                    // 10px across and 30px down lets the parent scroll.
                    getParent().requestDisallowInterceptTouchEvent(dx >= dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release counts as a tap only if no move passed the slop, and only when there
                // is at least one page.
                if (tapping && singleTouchListener != null && getAdapter() != null
                        && getAdapter().getCount() > 0) {
                    singleTouchListener.onPageSelected(getCurrentItem());
                }
                resumeAdvance();
                break;
            case MotionEvent.ACTION_CANCEL:
                resumeAdvance();
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * If auto-scroll is on, the wait restarts, so the next page comes a full interval after the
     * finger lifts.
     */
    private void resumeAdvance() {
        tapping = false;
        if (autoScrolling) {
            handler.removeCallbacks(advance);
            handler.postDelayed(advance, interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the posts while the view is off the window; onAttachedToWindow starts them again.
        handler.removeCallbacks(advance);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScrolling) {
            handler.removeCallbacks(advance);
            handler.postDelayed(advance, interval);
        }
    }
}
