package com.drabetro.cloud.activities;

import android.os.Bundle;
import android.view.KeyEvent;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.database.NewsReadedUtils;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.views.LoadingView;
import com.drabetro.cloud.views.NewsDetailBottomViewNew;
import com.wondertek.cj_yun.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What the detail screens of news items share. They are opened by
 * ActivityUtils.startNewsDetailActivity with the list the item was picked from ("entity", a
 * NewsItemEntity: the items and the position of this one). The bottom bar's previous and next open
 * the neighbouring items of that list, each in the screen of its kind, in place of this one; its
 * refresh loads the item again. Showing an item marks it read and earns the member the points of
 * a read.
 */
public abstract class BaseDetailActivity extends BaseActivity {

    protected List<NewItem> list;
    protected int position;
    protected NewItem newItem;
    protected NewsDetailBottomViewNew bottomView;
    protected LoadingView loadingView;

    @Override
    protected void initData(Bundle savedInstanceState) {
        Serializable entity = getIntent().getSerializableExtra("entity");
        if (entity instanceof NewsItemEntity && ((NewsItemEntity) entity).getLists() != null) {
            list = ((NewsItemEntity) entity).getLists();
            position = ((NewsItemEntity) entity).getPosition();
        } else {
            list = new ArrayList<>();
        }
        newItem = position >= 0 && position < list.size() ? list.get(position) : null;
    }

    /**
     * Binds the bottom bar in the given mode to the item and hands its previous, next and refresh
     * to this screen.
     */
    protected void initBottomView(int mode) {
        bottomView = findView(R.id.view_newsdetail_bottom);
        if (newItem != null) {
            bottomView.loadNewsItem(mode, newItem);
        }
        bottomView.setNewsDetailBottomViewListener(bottomView.new BottomViewListener() {
            @Override
            public void onPrevious() {
                openSibling(-1);
            }

            @Override
            public void onNext() {
                openSibling(1);
            }

            @Override
            public void onPreviousRequested() {
                loadDetail();
            }
        });
    }

    /**
     * The loading view over the item; a tap on its failed state loads again.
     */
    protected void initLoadingView(int id) {
        loadingView = findView(id);
        loadingView.setFailedClickListener(new LoadingView.FailedClickListener() {
            @Override
            public void onFailedClick() {
                loadDetail();
            }
        });
    }

    /**
     * Loads the item's detail under the loading view; also what the share panel's refresh does.
     */
    protected void loadDetail() {
        if (newItem == null) {
            loadingView.showLoadFailed();
        } else {
            loadingView.showLoading();
            requestDetail();
        }
    }

    /**
     * Asks the server for the item's detail; the answer hides the loading view, a failure shows
     * its failed state.
     */
    protected abstract void requestDetail();

    /**
     * Opens the item step places away in the list in the screen of its kind, in place of this one;
     * past an end a toast tells so.
     */
    protected void openSibling(int step) {
        int index = position + step;
        if (index < 0) {
            showToast(R.string.detail_first);
        } else if (index >= list.size()) {
            showToast(R.string.detail_last);
        } else {
            ActivityUtils.startNewsDetailActivity(this, index, list);
            finish();
        }
    }

    /**
     * The item shows: it is marked read and the member gets the points of a read.
     */
    protected void onItemShown() {
        if (newItem != null) {
            NewsReadedUtils.markReaded(this, newItem.getContentid());
        }
        ActivityUtils.getIntegarl(this, "SYS_READ");
    }

    /**
     * Back closes the bar's brightness or text size panel before it closes the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && bottomView != null && !bottomView.isBottomHidden()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
