/*
 * Forwards the bottom view's previous-item event to the detail activity, which reloads through
 * requestDetail; outer.super() binds this listener to the given bottom view.
 */
package com.drabetro.cloud.activities.consult;

import com.drabetro.cloud.views.NewsDetailBottomViewNew;

class ConsultTwoDetailActivityClosure extends NewsDetailBottomViewNew.BottomViewListener {
  final ConsultTwoDetailActivity detailActivity;

  ConsultTwoDetailActivityClosure(ConsultTwoDetailActivity detailActivity, NewsDetailBottomViewNew outer) {
    outer.super();
    this.detailActivity = detailActivity;
  }

  @Override
  public void onPreviousRequested() {
    detailActivity.requestDetail();
  }
}
