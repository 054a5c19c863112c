package com.drabetro.cloud.views;

import android.content.Context;

import com.drabetro.cloud.entities.SpecialSlideEntity;
import com.wondertek.cj_yun.R;

import java.util.List;

/**
 * The slides at the top of a special, or heading the personal page (type "personal"): pictures
 * with the current slide's tag and title over their foot, advancing every given interval, a tap
 * reported by the slide's index. A special's slides take a third of the screen's height, as its
 * single top picture does; the personal page's are 16:9 of its width.
 */
public class SpecialTopView extends BaseSlideView {
    /** The type of the personal page's header. */
    public static final String TYPE_PERSONAL = "personal";

    private final String type;

    public SpecialTopView(Context context) {
        this(context, null);
    }

    public SpecialTopView(Context context, String type) {
        super(context, R.layout.view_slide_news, R.drawable.slide_dot, R.color.color_ffffff);
        this.type = type;
    }

    /** Shows these slides (the view is gone when there are none), advancing every intervalMillis (0: none). */
    public void setSlideData(List<SpecialSlideEntity> slides, long intervalMillis) {
        bindSlides(slides, intervalMillis);
    }

    public void startAutoScroll() {
        super.startAutoScroll();
    }

    public void stopAutoScroll() {
        super.stopAutoScroll();
    }

    public void setSingleTouchListener(ChildViewPager.PageSelectListener listener) {
        setPageSelectListener(listener);
    }

    @Override
    protected int slideHeight(int width) {
        if (TYPE_PERSONAL.equals(type)) {
            return width * 9 / 16;
        }
        return getResources().getDisplayMetrics().heightPixels / 3;
    }
}
