package com.drabetro.cloud.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wondertek.cj_yun.R;

/**
 * The root of a news list row, which hands out its title so that a read item can be greyed
 * (NewsReadedUtils.setItemTextColor).
 */
public class CmsRelativeLayout extends RelativeLayout {

    public CmsRelativeLayout(Context context) {
        super(context);
    }

    public CmsRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The row's title, R.id.news_item_title. */
    public TextView getTextView() {
        return (TextView) findViewById(R.id.news_item_title);
    }
}
