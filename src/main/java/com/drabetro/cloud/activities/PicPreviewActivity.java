/*
 * Loads the photo list in initData, builds the pager over it in initView, and moves to the
 * starting page in afterViewInit. The photos list is shared by three parts: the adapter reads it
 * for page count and images, removeShown shrinks it along with the matching mediaList entry, and
 * close packs both lists into the result. The back button and the back key both go through close.
 */
package com.drabetro.cloud.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.BrokeMediaIndex;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;

/**
 * Photos one at a time ("photoList", first shown "index"; web addresses or local paths) with the
 * place of the one shown. From an editor ("isFromNewsBrokeEdit" true) the shown photo can be
 * removed, and closing answers RESULT_OK with the photos left in "selectPhotos" and, when the
 * editor passed its attachment order "mediaList", that order without the removed photos.
 */
public class PicPreviewActivity extends BaseActivity {

    /**
     * This activity's own copy of the paths, in page order; adapter positions are indexes into it.
     */
    private ArrayList<String> photos;
    /**
     * Null when the editor passed no order; every use checks for that.
     */
    private ArrayList<BrokeMediaIndex> mediaList;
    private int index;
    private boolean isFromNewsBrokeEdit;
    private ViewPager pager;
    private TextView positionView;
    private PhotoAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_pic_preview;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        ArrayList<String> list = getIntent().getStringArrayListExtra("photoList");
        // Copied so that removals change only this list. A missing extra gives an empty list,
        // which means no pages and empty position text.
        photos = list == null ? new ArrayList<String>() : new ArrayList<>(list);
        mediaList = getIntent().getParcelableArrayListExtra("mediaList");
        index = getIntent().getIntExtra("index", 0);
        isFromNewsBrokeEdit = getIntent().getBooleanExtra("isFromNewsBrokeEdit", false);
    }

    @Override
    protected void initView() {
        findView(R.id.pic_preview_back).setOnClickListener(this);
        View deleteView = findView(R.id.pic_preview_delete);
        deleteView.setOnClickListener(this);
        // Only an editor can remove photos, so the delete button is hidden otherwise.
        deleteView.setVisibility(isFromNewsBrokeEdit ? View.VISIBLE : View.GONE);
        positionView = findView(R.id.pic_preview_position);
        pager = findView(R.id.pic_preview_pager);
        adapter = new PhotoAdapter();
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPosition();
            }
        });
    }

    @Override
    protected void afterViewInit() {
        // Clamps the requested index to a real page, e.g. index 5 with 3 photos gives page 2. With
        // no photos, min gives -1 and max raises it to 0. false means no scroll animation.
        pager.setCurrentItem(Math.max(0, Math.min(index, photos.size() - 1)), false);
        // Sets the text for the starting page directly instead of waiting for the page-change
        // listener.
        showPosition();
    }

    private void showPosition() {
        // The place is 1-based: page 0 of 3 photos is formatted with 1 and 3.
        positionView.setText(photos.isEmpty() ? "" : getString(R.string.pic_preview_position,
                pager.getCurrentItem() + 1, photos.size()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pic_preview_back:
                close();
                break;
            case R.id.pic_preview_delete:
                removeShown();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Removes the photo shown; with none left the preview closes. */
    private void removeShown() {
        if (photos.isEmpty()) {
            return;
        }
        // The current item is a valid index into photos because the adapter's count is the list
        // size.
        String path = photos.remove(pager.getCurrentItem());
        if (mediaList != null) {
            // Searches from the end and stops at the first match, so only the last entry with this
            // path is removed, one per removed photo.
            for (int i = mediaList.size() - 1; i >= 0; i--) {
                if (path.equals(mediaList.get(i).getPath())) {
                    mediaList.remove(i);
                    break;
                }
            }
        }
        // Because getItemPosition returns POSITION_NONE, every page is rebuilt from the shortened
        // list. Removing the last page moves the pager to the new last one.
        adapter.notifyDataSetChanged();
        // Removing the only photo closes at once, so the editor gets an empty "selectPhotos".
        if (photos.isEmpty()) {
            close();
        } else {
            showPosition();
        }
    }

    private void close() {
        // Outside an editor no result is set before finishing.
        if (isFromNewsBrokeEdit) {
            Intent result = new Intent();
            result.putStringArrayListExtra("selectPhotos", photos);
            if (mediaList != null) {
                result.putParcelableArrayListExtra("mediaList", mediaList);
            }
            setResult(Activity.RESULT_OK, result);
        }
        finishActi(this, 1);
    }

    private class PhotoAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /** Pages are rebuilt after a removal, so each shows the photo now at its place. */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(PicPreviewActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            String photo = photos.get(position);
            AppImageUtils.setNewsItemImage(PicPreviewActivity.this,
                    photo.startsWith("/") ? "file://" + photo : photo, imageView,
                    ImageOptionsUtils.getListOptions(0), R.drawable.loadfail_big_default_bg);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
