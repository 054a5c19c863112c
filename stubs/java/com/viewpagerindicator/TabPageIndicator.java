/*
 * Stand-in for ViewPagerIndicator's TabPageIndicator (the served 2.4.1 lacks setTop): a
 * horizontal strip of text tabs bound to a ViewPager. The tabs are the adapter's page titles and
 * follow its data changes; a click selects the page; the selected page's tab is highlighted, with
 * a line under the strip when it sits at the top of the screen (setTop(true)) and over it
 * otherwise; page changes are passed on to the listener set with setOnPageChangeListener.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds one text tab per adapter page title, sets the pager's page on a tab click, colours the
 * current tab and draws a line beside it, and passes every page event on to the listener.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private static final int SELECTED_COLOR = Color.rgb(0x1E, 0x88, 0xE5);
    private static final int NORMAL_COLOR = Color.rgb(0x66, 0x66, 0x66);

    private final LinearLayout tabLayout;
    private final Paint linePaint = new Paint();
    private final int lineHeight;
    private final int tabPadding;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int selectedIndex;
    private boolean top = true;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        lineHeight = dp(3);
        tabPadding = dp(12);
        linePaint.setColor(SELECTED_COLOR);
        tabLayout = new LinearLayout(context);
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Whether the strip sits at the top of the screen, which puts the selection line under it.
     */
    public void setTop(boolean top) {
        this.top = top;
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
            viewPager.getAdapter().unregisterDataSetObserver(dataObserver);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        // A pager with no adapter throws NullPointerException here, unlike the library, which
        // throws IllegalStateException.
        pager.getAdapter().registerDataSetObserver(dataObserver);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Private here and run by the adapter's data observer; in the library it is public and the
     * caller calls it after data changes.
     */
    private void notifyDataSetChanged() {
        tabLayout.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int index = i;
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            tabLayout.addView(tab, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        select(viewPager.getCurrentItem());
    }

    private void select(int index) {
        selectedIndex = index;
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            TextView tab = (TextView) tabLayout.getChildAt(i);
            tab.setSelected(i == index);
            // Fixed colours here; the library takes the tab look from the theme style.
            tab.setTextColor(i == index ? SELECTED_COLOR : NORMAL_COLOR);
        }
        View tab = tabLayout.getChildAt(index);
        if (tab != null) {
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabLayout.getChildAt(selectedIndex);
        if (tab != null) {
            int y = top ? getHeight() - lineHeight : 0;
            canvas.drawRect(tab.getLeft(), y, tab.getRight(), y + lineHeight, linePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
