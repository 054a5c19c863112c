/*
 * Loads a gallery's detail for the current item and shows its photo URLs in a pager, with the
 * index and description of the photo in view. The photos list is shared: the pager's adapter and
 * the full-screen intent both read it, and each load clears and refills it. Page changes update
 * the caption. A slide past either end asks the base screen for the neighbouring item, which then
 * loads through requestDetail again.
 */
package com.drabetro.cloud.activities;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.drabetro.cloud.api.ApiCallbacks;
import com.drabetro.cloud.api.ConsultDataManager;
import com.drabetro.cloud.entities.GalleryDeailEntity;
import com.drabetro.cloud.interact.DetailPicPreviewActivity;
import com.drabetro.cloud.views.PhotoViewPager;
import com.loopj.android.http.RequestHandle;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;

/**
 * A gallery (app id 2): its photos one at a time with their place and description, and the bottom
 * bar with four buttons (back, write a comment, comments with their count, share, collect).
 * Swiping on past the last photo opens the next item of the list, past the first the previous
 * one; a tap shows the photos full screen (DetailPicPreviewActivity).
 */
public class DetailPicItemActivity extends BaseDetailActivity {

    private PhotoViewPager pager;
    private TextView titleView;
    private TextView indexView;
    private TextView descriptionView;
    private GalleryDeailEntity gallery;
    /**
     * Refilled in place by showGallery, never replaced, and handed to the adapter in initView.
     */
    private final ArrayList<String> photos = new ArrayList<>();
    private RequestHandle galleryRequest;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_detail_pic_item;
    }

    @Override
    protected void initView() {
        pager = findView(R.id.detail_pic_pager);
        titleView = findView(R.id.detail_pic_title);
        indexView = findView(R.id.detail_pic_index);
        descriptionView = findView(R.id.detail_pic_description);
        initLoadingView(R.id.detail_pic_loading);
        pager.setAdapter(new DetailPicPreviewActivity.PhotoAdapter(this, photos, this));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPhoto(position);
            }
        });
        pager.setOnSlideListener(new PhotoViewPager.OnSlideListener() {
            @Override
            public void onSlide(int num) {
                // Any value other than SLIDE_LAST counts as a slide to the previous item.
                openSibling(num == PhotoViewPager.SLIDE_LAST ? 1 : -1);
            }
        });
        initBottomView(4);
    }

    @Override
    protected void afterViewInit() {
        if (newItem != null) {
            titleView.setText(newItem.getTitle());
        }
        loadDetail();
    }

    @Override
    protected void requestDetail() {
        // A request still running for an earlier item is cancelled first, so only the latest
        // item's gallery is shown.
        cancleApiRequest(this, galleryRequest);
        galleryRequest = ConsultDataManager.getInstance().requestGalleryDetail(this, newItem.getContentid(),
                newItem.getSiteid(), new ApiCallbacks.GalleryDetailCallback() {
                    @Override
                    public void onSuccess(GalleryDeailEntity data) {
                        showGallery(data);
                    }

                    @Override
                    public void onFailure(String message) {
                        loadingView.showLoadFailed();
                    }
                });
    }

    private void showGallery(GalleryDeailEntity data) {
        gallery = data;
        titleView.setText(data.getTitle());
        // A gallery without images leaves the list empty; showPhoto(0) then returns without
        // touching the caption.
        photos.clear();
        if (data.getImages() != null) {
            for (GalleryDeailEntity.Photo photo : data.getImages()) {
                photos.add(photo.getUrl());
            }
        }
        pager.getAdapter().notifyDataSetChanged();
        // Each gallery starts at its first photo, without animation, including when it replaces an
        // earlier gallery.
        pager.setCurrentItem(0, false);
        showPhoto(0);
        // A gallery passes no web view to the bottom bar.
        bottomView.bindDetail(null, data, findView(R.id.detail_pic_root));
        bottomView.setCommentNums(data.getComments());
        loadingView.hideLoading();
        onItemShown();
    }

    private void showPhoto(int index) {
        // The caption comes from the gallery's images, which line up one to one with photos. For
        // example, index 2 of 5 photos shows "3" and "5" in the indicator and the third image's
        // description.
        if (gallery == null || index >= photos.size()) {
            return;
        }
        indexView.setText(getString(R.string.pic_preview_indicator, index + 1, photos.size()));
        descriptionView.setText(gallery.getImages().get(index).getDescription());
    }

    /**
     * A tap on a photo shows the photos full screen, from that one.
     */
    @Override
    public void onClick(View v) {
        // The full-screen screen gets the same URL list and opens at the photo in view.
        Intent intent = new Intent(this, DetailPicPreviewActivity.class);
        intent.putStringArrayListExtra("photoList", photos);
        intent.putExtra("index", pager.getCurrentItem());
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancleApiRequest(this, galleryRequest);
    }
}
