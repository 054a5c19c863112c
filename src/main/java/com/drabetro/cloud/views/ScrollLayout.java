package com.drabetro.cloud.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scrolling body of an account's page, which tells its page how far it has scrolled, so the
 * page fades its title bar in and allows a pull to refresh only at the top.
 */
public class ScrollLayout extends ScrollView {

    /** The page told the scroll offset. */
    public interface OnScrollChangedListener {
        void onScrollChanged(int y);
    }

    private OnScrollChangedListener fragment;

    public ScrollLayout(Context context) {
        super(context);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFragment(OnScrollChangedListener fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (fragment != null) {
            fragment.onScrollChanged(t);
        }
    }
}
