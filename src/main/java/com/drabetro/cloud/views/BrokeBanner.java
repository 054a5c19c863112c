package com.drabetro.cloud.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.cloud.activities.broken.BrokeBannerDetailActivity;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.entities.BrokeMenuEntity;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.wondertek.cj_yun.R;

/**
 * The head of a tip category's list: the category's name and what it takes; a tap opens its page
 * with the hotline (BrokeBannerDetailActivity). A category with neither a description nor a phone
 * (such as "latest") has none.
 */
public class BrokeBanner extends LinearLayout implements View.OnClickListener {

    private BrokeMenuEntity.BrokeMenuItem menuItem;

    public BrokeBanner(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_broke_banner, this);
        ((TextView) findViewById(R.id.broke_banner_name)).setTextColor(ActivityUtils.getThemeColor(context));
        setOnClickListener(this);
    }

    /** Puts the banner of menuItem at the head of listView; a list that has one keeps it. */
    public void addTo(ListView listView, BrokeMenuEntity.BrokeMenuItem menuItem) {
        if (menuItem == null || listView.getTag(R.id.broke_banner) != null
                || (StringUtils.isEmpty(menuItem.getDesc()) && StringUtils.isEmpty(menuItem.getPhone()))) {
            return;
        }
        this.menuItem = menuItem;
        ((TextView) findViewById(R.id.broke_banner_name)).setText(menuItem.getName());
        ((TextView) findViewById(R.id.broke_banner_desc)).setText(menuItem.getDesc());
        listView.addHeaderView(this, null, false);
        listView.setTag(R.id.broke_banner, this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getContext(), BrokeBannerDetailActivity.class);
        intent.putExtra("menuItem", menuItem);
        getContext().startActivity(intent);
        if (getContext() instanceof Activity) {
            AnimationUtil.setAcitiityAnimation((Activity) getContext(), 0);
        }
    }
}
