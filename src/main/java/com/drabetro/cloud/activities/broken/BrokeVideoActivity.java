/*
 * Shows a still thumbnail for a reported video, passed in as the "videoItem" extra, under a themed
 * title bar whose back button finishes the activity. initData must run before initView, because
 * initView reads the video to load the image.
 */
package com.drabetro.cloud.activities.broken;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.BrokeItemMediaData;
import com.cmstopcloud.librarys.utils.BgTool;
import com.wondertek.cj_yun.R;

public class BrokeVideoActivity extends BaseActivity {

    private RelativeLayout titleLayout, videoLayout;
    private TextView backView;
    private ImageView thumbView;
    private BrokeItemMediaData.Video video;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tx_indicatorleft:
                finish();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.broke_video_layout;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            // Stays null when the extra is missing; a value of any other type makes this cast
            // throw.
            video = (BrokeItemMediaData.Video) getIntent().getSerializableExtra("videoItem");
        }
    }

    @Override
    protected void initView() {
        titleLayout = (RelativeLayout) findView(R.id.title_layout);
        titleLayout.setBackgroundColor(ActivityUtils.getThemeColor(this));
        backView = (TextView) findView(R.id.tx_indicatorleft);
        BgTool.setTextBgIcon(this, backView, R.string.txicon_top_back_48);
        backView.setOnClickListener(this);
        videoLayout = (RelativeLayout) findView(R.id.broke_video_layout);
        thumbView = (ImageView) findView(R.id.broke_video_thumb);
        // Without a video, the thumbnail view keeps whatever the layout gives it, and no image is
        // requested.
        if (video != null) {
            // Loads the image at the video's URL into the thumbnail, using the shared list image
            // options.
            AppImageUtils.setNewsItemImage(this, video.getUrl(), thumbView, ImageOptionsUtils.getListOptions(1), R.drawable.loadfail_more_default_bg);
        }
    }

    @Override
    protected void afterViewInit() {

    }
}
