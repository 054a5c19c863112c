/*
 * Watches each touch before the pager handles it. It records x on the down event, and on the up
 * event compares the horizontal travel with a threshold, checking whether the current page is the
 * first or the last. Every event still goes on to ViewPager, so normal paging is unchanged and the
 * listener only gets an extra notice.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A pager of photos that tells its {@link OnSlideListener} when the user swipes on past an end:
 * {@link #SLIDE_FIRST} past the first photo, {@link #SLIDE_LAST} past the last.
 */
public class PhotoViewPager extends ViewPager {
    public static final int SLIDE_FIRST = 0;
    public static final int SLIDE_LAST = 1;

    /** Told of a swipe past an end. */
    public interface OnSlideListener {
        void onSlide(int num);
    }

    private final int minSwipe;
    private OnSlideListener onSlideListener;
    private float downX;

    public PhotoViewPager(Context context) {
        this(context, null);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Four times the system touch slop, so small drags at an end are not reported.
        minSwipe = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    public void setOnSlideListener(OnSlideListener listener) {
        onSlideListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                // With no adapter or an empty one, last is -1 and nothing is reported.
                int last = getAdapter() == null ? -1 : getAdapter().getCount() - 1;
                if (onSlideListener != null && last >= 0) {
                    // Positive dx means the finger moved right, toward a page before the first.
                    // With a slop of 8 px, minSwipe is 32, so a 50 px rightward drag on page 0
                    // reports SLIDE_FIRST.
                    if (getCurrentItem() == 0 && dx > minSwipe) {
                        onSlideListener.onSlide(SLIDE_FIRST);
                    } else if (getCurrentItem() == last && dx < -minSwipe) {
                        onSlideListener.onSlide(SLIDE_LAST);
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
