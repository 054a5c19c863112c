/*
 * Shows the user's reports by hosting one content fragment under a fixed tag. The fragment is set
 * up from the intent's menu and settings extras, plus a boolean flag set to true. initData reads
 * the extras, initView binds the title bar and the loading panel, and afterViewInit hides that
 * panel and attaches the fragment. The back button and the loading image are the only views given
 * this activity as click listener.
 */
package com.drabetro.cloud.activities.broken;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.base.BaseFragmentActivity;
import com.drabetro.cloud.entities.BrokeMenuEntity;
import com.drabetro.cloud.entities.NewsBrokeSettingItem;
import com.drabetro.cloud.fragments.BrokeContent;
import com.cmstopcloud.librarys.utils.BgTool;
import com.wondertek.cj_yun.R;

/**
 * Description:我的爆料
 */
public class BrokeMineActivity extends BaseFragmentActivity {

    private TextView backView, titleView, loadText;
    private RelativeLayout titleLayout, contentLayout;
    /**
     * Guards the load-image tap; onClick sets it and then resetLoading clears it, in that order,
     * within the same call.
     */
    private boolean loading = false;
    private ImageView loadImage;
    private ProgressBar loadProgress;
    private BrokeMenuEntity.BrokeMenuItem menuItem;
    private NewsBrokeSettingItem settingItem;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tx_indicatorleft:
                finish();
                break;
            case R.id.add_load_image:
                if (!loading) {
                    setLoadState(R.drawable.loading, R.string.loading);
                    loading = true;
                    resetLoading();
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.broke_mine_layout;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            // Either extra may be absent, which leaves the field null; it is still passed on to
            // the fragment as it is.
            menuItem = (BrokeMenuEntity.BrokeMenuItem) getIntent().getSerializableExtra("menuItem");
            settingItem = (NewsBrokeSettingItem) getIntent().getSerializableExtra("settingsEntity");

        }
    }

    @Override
    protected void initView() {
        titleLayout = (RelativeLayout) findView(R.id.title_layout);
        titleLayout.setBackgroundColor(ActivityUtils.getThemeColor(this));
        backView = (TextView) findView(R.id.tx_indicatorleft);
        BgTool.setTextBgIcon(this, backView, R.string.txicon_top_back_48);
        backView.setOnClickListener(this);
        titleView = (TextView) findView(R.id.tx_indicatorcentra);
        titleView.setText(getString(R.string.broke_mine));
        contentLayout = (RelativeLayout) findView(R.id.news_content_BigImageView);
        loadImage = (ImageView) findView(R.id.add_load_image);
        loadImage.setOnClickListener(this);
        loadText = (TextView) findView(R.id.add_load_text);
        loadProgress = (ProgressBar) findView(R.id.add_load_progress);
    }

    @Override
    protected void afterViewInit() {
        // Must run after initView, because resetLoading dereferences contentLayout; the activity
        // starts with the content panel hidden.
        resetLoading();
        showContentFragment();
    }

    private void resetLoading() {
        loading = false;
        contentLayout.setVisibility(View.GONE);
    }

    private void showContentFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After the activity is recreated, the fragment manager may still hold the fragment under
        // this tag, so it is reused rather than built again with fresh arguments.
        BaseFragment baseFragment = (BaseFragment) fragmentManager.findFragmentByTag("BrokeMineActivity");
        if (baseFragment == null) {
            baseFragment = new BrokeContent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("menuItem", menuItem);
            bundle.putSerializable("settingsEntity", settingItem);
            // The fragment arguments reuse the intent's extra keys, and the boolean flag is set to
            // true for this screen.
            bundle.putBoolean("isMyBroke", true);
            baseFragment.setArguments(bundle);
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Adding an already-added fragment throws, so it is added only the first time; show then
        // makes a reused, possibly hidden fragment visible.
        if (!baseFragment.isAdded()) {
            fragmentTransaction.add(R.id.broke_mine_content, baseFragment, "BrokeMineActivity");
        }
        fragmentTransaction.show(baseFragment).commit();
    }

    private void setLoadState(int drawableId, int strId) {
        loadText.setText(strId);
        // The loading drawable is never set on the image; it only selects spinner mode. For
        // example, setLoadState(R.drawable.loading, R.string.loading) shows the spinner and the
        // loading text with the image gone.
        if (drawableId == R.drawable.loading) {
            loadProgress.setVisibility(View.VISIBLE);
            loadImage.setVisibility(View.GONE);
        } else {
            loadImage.setVisibility(View.VISIBLE);
            loadProgress.setVisibility(View.GONE);
            loadImage.setImageResource(drawableId);
        }
    }
}
