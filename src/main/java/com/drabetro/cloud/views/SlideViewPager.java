package com.drabetro.cloud.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of a screen's channels, whose swiping can be switched off (as while a player is full
 * screen); setCurrentItem still moves it.
 */
public class SlideViewPager extends ViewPager {
    private boolean scanScroll = true;

    public SlideViewPager(Context context) {
        super(context);
    }

    public SlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether the user may swipe between the pages. */
    public void setScanScroll(boolean isCanScroll) {
        scanScroll = isCanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scanScroll && super.onTouchEvent(ev);
    }
}
