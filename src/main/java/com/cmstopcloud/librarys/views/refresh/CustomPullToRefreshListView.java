package com.cmstopcloud.librarys.views.refresh;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-to-refresh list of the programme screens, where pulling down loads the earlier part
 * of the schedule and scrolling to the end loads the later part. It behaves as
 * PullToRefreshListView.
 */
public class CustomPullToRefreshListView extends PullToRefreshListView {

    public CustomPullToRefreshListView(Context context) {
        super(context);
    }

    public CustomPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
