package com.drabetro.cloud.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * A horizontal strip of tabs that brings a tab to its middle.
 */
public class AutoHorizontalScrollView extends HorizontalScrollView {

    public AutoHorizontalScrollView(Context context) {
        super(context);
    }

    public AutoHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Scrolls so that the tab at position (a child of the strip's row) stands in the middle. */
    public void scrollToPosition(int position) {
        if (getChildCount() == 0 || !(getChildAt(0) instanceof ViewGroup)) {
            return;
        }
        ViewGroup row = (ViewGroup) getChildAt(0);
        if (position < 0 || position >= row.getChildCount()) {
            return;
        }
        View tab = row.getChildAt(position);
        smoothScrollTo(tab.getLeft() + tab.getWidth() / 2 - getWidth() / 2, 0);
    }
}
