/*
 * Forwards bottom-view callbacks to the detail activity: onPreviousRequested reloads the detail
 * and onCommentsLoaded reloads the comments.
 */
package com.drabetro.cloud.activities.broken;

import com.drabetro.cloud.views.NewsDetailBottomViewNew;

class BrokeDetailActivityClosure extends NewsDetailBottomViewNew.BottomViewListener {

    final BrokeDetailActivity activity;

    BrokeDetailActivityClosure(BrokeDetailActivity activity, NewsDetailBottomViewNew bottomView) {
        // The listener is an inner class of the bottom view, so this instance must be given as its
        // enclosing object.
        bottomView.super();
        this.activity = activity;
    }

    @Override
    public void onPreviousRequested() {
        activity.loadDetail();
    }

    @Override
    public void onCommentsLoaded() {
        activity.loadComments();
    }
}
