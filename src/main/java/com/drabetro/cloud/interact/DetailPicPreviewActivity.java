package com.drabetro.cloud.interact;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.utils.ScreenUtils;
import com.drabetro.cloud.views.PhotoViewPager;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Photos full screen, one at a time, with the place of the one shown ("2 / 5"); a tap closes it.
 * Extras: "photoList" the addresses (web addresses or local paths), "index" the one to show first,
 * and where the tapped photo stood on the page it came from, to grow from there: "left", "top",
 * "width", "height", and "distance", the page's own offset from the top of the screen.
 */
public class DetailPicPreviewActivity extends BaseActivity {

    private ArrayList<String> photos;
    private int index;
    private int left;
    private int top;
    private int width;
    private int height;
    private int distance;
    private PhotoViewPager pager;
    private TextView indicator;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_detail_pic_preview;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        photos = getIntent().getStringArrayListExtra("photoList");
        if (photos == null) {
            photos = new ArrayList<>();
        }
        index = getIntent().getIntExtra("index", 0);
        left = getIntent().getIntExtra("left", 0);
        top = getIntent().getIntExtra("top", 0);
        width = getIntent().getIntExtra("width", 0);
        height = getIntent().getIntExtra("height", 0);
        distance = getIntent().getIntExtra("distance", 0);
    }

    @Override
    protected void initView() {
        pager = findView(R.id.pic_preview_pager);
        indicator = findView(R.id.pic_preview_indicator);
        pager.setAdapter(new PhotoAdapter(this, photos, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
    }

    @Override
    protected void afterViewInit() {
        int first = Math.max(0, Math.min(index, photos.size() - 1));
        pager.setCurrentItem(first, false);
        showIndicator(first);
        if (width > 0 && height > 0) {
            // Grows from the tapped photo's place on the screen to the full screen.
            float screenWidth = ScreenUtils.getScreenWidth(this);
            float screenHeight = ScreenUtils.getScreenHeight(this);
            ScaleAnimation grow = new ScaleAnimation(width / screenWidth, 1f, height / screenHeight, 1f,
                    Animation.ABSOLUTE, pivotFor(left, width, screenWidth),
                    Animation.ABSOLUTE, pivotFor(top + distance, height, screenHeight));
            grow.setDuration(250);
            pager.startAnimation(grow);
        }
    }

    // The point that stays put while a span of the given size at start grows to the whole screen.
    private static float pivotFor(float start, float size, float screen) {
        return size == screen ? start : start * screen / (screen - size);
    }

    private void showIndicator(int position) {
        indicator.setText(photos.isEmpty() ? "" : getString(R.string.pic_preview_indicator, position + 1, photos.size()));
    }

    /**
     * Pages of photos, each filling its page; a local path is read as a file.
     */
    public static class PhotoAdapter extends PagerAdapter {
        private final Context context;
        private final List<String> photos;
        private final View.OnClickListener clickListener;

        public PhotoAdapter(Context context, List<String> photos, View.OnClickListener clickListener) {
            this.context = context;
            this.photos = photos;
            this.clickListener = clickListener;
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(clickListener);
            String photo = photos.get(position);
            if (photo != null && photo.startsWith("/")) {
                photo = "file://" + photo;
            }
            AppImageUtils.setNewsItemImage(context, photo, imageView, ImageOptionsUtils.getListOptions(0),
                    R.drawable.loadfail_big_default_bg);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
