package com.drabetro.cloud.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.cloud.entities.SlideNewItem;
import com.drabetro.cloud.utils.TagViewUtils;
import com.wondertek.cj_yun.R;

import java.util.List;

/**
 * What the slide views share: a {@link ChildViewPager} of slide pictures, the current slide's
 * type tag and title, one dot per slide, taps reported to a
 * {@link ChildViewPager.PageSelectListener} and an advance every interval. With no slides the
 * view is gone.
 */
abstract class BaseSlideView extends LinearLayout {
    protected final ChildViewPager viewPager;
    protected final SlidePagerAdapter adapter;
    private final TextView titleView;
    private final LinearLayout dotsLayout;
    private final LinearLayout tagLayout;
    private final TextView tagView;
    private final TextView tagIconView;
    private final int dotRes;
    private final int tagColor;
    private long interval;

    /**
     * @param tagColor colour resource of the slides' tags, -1 for the theme colour
     */
    BaseSlideView(Context context, int layoutRes, int dotRes, int tagColor) {
        super(context);
        this.dotRes = dotRes;
        this.tagColor = tagColor;
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(layoutRes, this, true);
        viewPager = (ChildViewPager) findViewById(R.id.slide_news_pager);
        titleView = (TextView) findViewById(R.id.slide_news_title);
        dotsLayout = (LinearLayout) findViewById(R.id.slide_news_dots);
        tagLayout = (LinearLayout) findViewById(R.id.news_item_tag_layout);
        tagView = (TextView) findViewById(R.id.news_item_tag);
        tagIconView = (TextView) findViewById(R.id.news_item_tag_icon);
        // TagViewUtils paints the tag's frame, which must not be shared with other tags.
        tagView.getBackground().mutate();
        adapter = new SlidePagerAdapter(context);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position < adapter.getCount()) {
                    showFooter(position);
                }
            }
        });
        setVisibility(GONE);
    }

    /** Shows these slides from the first; the advance restarts with intervalMillis (0: none). */
    protected void bindSlides(List<? extends SlideNewItem> slides, long intervalMillis) {
        viewPager.stopAutoScroll();
        interval = intervalMillis;
        adapter.setSlides(slides);
        dotsLayout.removeAllViews();
        int count = adapter.getCount();
        int gap = getResources().getDimensionPixelSize(R.dimen.slide_dot_gap);
        for (int i = 0; count > 1 && i < count; i++) {
            View dot = new View(getContext());
            dot.setBackgroundResource(dotRes);
            int size = getResources().getDimensionPixelSize(R.dimen.slide_dot_size);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = gap;
            dotsLayout.addView(dot, params);
        }
        setVisibility(count > 0 ? VISIBLE : GONE);
        if (count > 0) {
            viewPager.setCurrentItem(0, false);
            showFooter(0);
            startAutoScroll();
        }
    }

    protected int slideCount() {
        return adapter.getCount();
    }

    protected void startAutoScroll() {
        viewPager.startAutoScroll(interval);
    }

    protected void stopAutoScroll() {
        viewPager.stopAutoScroll();
    }

    /** The listener told which slide the user tapped. */
    protected void setPageSelectListener(ChildViewPager.PageSelectListener listener) {
        viewPager.setSingleTouchListener(listener);
    }

    private void showFooter(int position) {
        SlideNewItem slide = adapter.getSlide(position);
        titleView.setText(slide.getTitle());
        TagViewUtils.applyTag(getContext(), tagLayout, tagView, tagIconView, slide.getAppid(), tagColor, true);
        for (int i = 0; i < dotsLayout.getChildCount(); i++) {
            dotsLayout.getChildAt(i).setSelected(i == position);
        }
    }

    /** The height of the view at this width. */
    protected abstract int slideHeight(int width);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (width == 0) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(slideHeight(width), MeasureSpec.EXACTLY));
    }
}
