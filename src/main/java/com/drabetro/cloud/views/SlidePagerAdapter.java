/*
 * Keeps its own list of slides, filled from the given list with null entries dropped, so positions
 * count only real slides. Each page is a new ImageView added to the container and returned as the
 * page's key. isViewFromObject compares it by identity, and destroyItem removes that same view.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.SlideNewItem;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the slide views: one picture per slide, from its thumb.
 */
class SlidePagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<SlideNewItem> slides = new ArrayList<>();

    SlidePagerAdapter(Context context) {
        this.context = context;
    }

    void setSlides(List<? extends SlideNewItem> list) {
        // Clearing first makes each call replace the slides rather than add to them.
        slides.clear();
        if (list != null) {
            for (SlideNewItem item : list) {
                if (item != null) {
                    slides.add(item);
                }
            }
        }
        // Called only after the list is complete, so the pager reads the new count.
        notifyDataSetChanged();
    }

    /**
     * There is no range check: position must be in 0 to getCount() - 1.
     */
    SlideNewItem getSlide(int position) {
        return slides.get(position);
    }

    @Override
    public int getCount() {
        return slides.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new view is made for each page, and none is reused.
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        AppImageUtils.setNewsItemImage(context, slides.get(position).getThumb(), imageView,
                ImageOptionsUtils.getListOptions(0), R.drawable.loadfail_big_default_bg);
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // The pages are rebuilt whenever the slides change.
        return POSITION_NONE;
    }
}
