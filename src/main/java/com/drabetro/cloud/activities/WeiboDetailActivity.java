/*
 * Shows one Weibo post full screen: its text from the "text" extra and a swipeable pager of images
 * from the "images" extra, shown through WeiboAdapter.PhotoAdapter. Tapping the back button or
 * anywhere on the root layout closes the screen, and so does the pager's slide callback when it
 * reports 0.
 */
package com.drabetro.cloud.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drabetro.cloud.adapters.WeiboAdapter;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.views.PhotoViewPager;
import com.cmstopcloud.librarys.utils.BgTool;
import com.wondertek.cj_yun.R;

public class WeiboDetailActivity extends BaseActivity implements PhotoViewPager.OnSlideListener {

    private TextView detailText, backButton;
    private Intent intent;
    private String content;
    private FrameLayout detailLayout;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_back_top:
                finish();
                break;
            case R.id.weibo_detail_layout:
                finish();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.weibo_details;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        intent = getIntent();
        // The text is kept in a field until afterViewInit puts it into the view.
        content = intent.getStringExtra("text");
    }

    @Override
    protected void initView() {

        detailText = findView(R.id.weibo_detail_tv);
        backButton = findView(R.id.photo_back_top);
        detailLayout = findView(R.id.weibo_detail_layout);

        BgTool.setTextBgIcon(this, backButton, R.string.txicon_top_back_44, R.color.color_ffffff);

        backButton.setOnClickListener(this);
        // The whole root layout is clickable, so a tap outside the pager also closes the screen.
        detailLayout.setOnClickListener(this);
        PhotoViewPager photoPager = findView(R.id.weibo_detail_pager);
        // This uses the intent captured in initData.
        photoPager.setAdapter(new WeiboAdapter.PhotoAdapter(this, intent.getStringArrayListExtra("images")));
        photoPager.setOnSlideListener(this);
    }

    @Override
    protected void afterViewInit() {

        detailText.setText(content);

    }

    @Override
    public void onSlide(int num) {
        // Only the value 0 closes the screen. Any other slide value is ignored.
        switch (num) {
            case 0:
                finish();
                break;
        }
    }
}
