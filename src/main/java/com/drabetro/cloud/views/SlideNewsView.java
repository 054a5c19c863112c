package com.drabetro.cloud.views;

import android.content.Context;
import android.widget.ListView;

import com.drabetro.cloud.entities.SlideNewsEntity;
import com.wondertek.cj_yun.R;

/**
 * The slides heading a news list: full-width pictures (16:9) with the current slide's tag and
 * title over their foot. They advance every {@link SlideNewsEntity#getQtime()} seconds (none when
 * 0) and report a tap on a slide by its index.
 */
public class SlideNewsView extends BaseSlideView {
    private SlideNewsEntity slideEntity;

    public SlideNewsView(Context context) {
        super(context, R.layout.view_slide_news, R.drawable.slide_dot, R.color.color_ffffff);
    }

    /**
     * Shows these slides, or hides the view when there are none.
     *
     * @param listView the list these slides head
     */
    public void setSlideData(ListView listView, SlideNewsEntity entity) {
        slideEntity = entity;
        bindSlides(entity == null ? null : entity.getLists(),
                entity == null ? 0 : (long) (entity.getQtime() * 1000));
    }

    /** Adds this view as the list's header. */
    public void attachToListView(ListView listView) {
        listView.addHeaderView(this);
    }

    public SlideNewsEntity getSlideEntity() {
        return slideEntity;
    }

    public int getSlideCount() {
        return slideCount();
    }

    public void startAutoSlide() {
        startAutoScroll();
    }

    public void stopAutoSlide() {
        stopAutoScroll();
    }

    public void setSingleTouchListener(ChildViewPager.PageSelectListener listener) {
        setPageSelectListener(listener);
    }

    @Override
    protected int slideHeight(int width) {
        return width * 9 / 16;
    }
}
