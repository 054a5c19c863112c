package com.drabetro.cloud.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmstopcloud.librarys.utils.BgTool;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.base.BaseFragmentActivity;
import com.drabetro.cloud.entities.MenuEntity;
import com.drabetro.cloud.fragments.LinkFragment;
import com.drabetro.cloud.fragments.NewsContainers;
import com.wondertek.cj_yun.R;

/**
 * One menu outside the home tabs (extra "MenuEntity"), under a title bar: a web page for a link
 * menu (its url), else the menu's channel pages. Back steps through the page's own history first.
 */
public class FindNewsContainersActivity extends BaseFragmentActivity {

    private MenuEntity menuEntity;
    private RelativeLayout titleLayout;
    private BaseFragment contentFragment;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tx_indicatorright) {
            finishActi(this, 1);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.aty_find_news_containers;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        menuEntity = (MenuEntity) getIntent().getSerializableExtra("MenuEntity");
    }

    @Override
    protected void initView() {
        titleLayout = (RelativeLayout) findView(R.id.title_layout);
        titleLayout.setBackgroundColor(ActivityUtils.getThemeColor(this));
        TextView backButton = (TextView) findView(R.id.tx_indicatorright);
        BgTool.setTextBgIcon(this, backButton, R.string.txicon_top_back_48);
        backButton.setOnClickListener(this);
        ((TextView) findView(R.id.tx_indicatorcentra)).setText(menuEntity.getName());
        if ("link".equals(menuEntity.getType())) {
            contentFragment = new LinkFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", menuEntity.getUrl());
            contentFragment.setArguments(bundle);
        } else {
            contentFragment = new NewsContainers();
            contentFragment.bindData(menuEntity);
        }
        getSupportFragmentManager().beginTransaction().add(R.id.find_news_content, contentFragment).commit();
    }

    @Override
    protected void afterViewInit() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LinkFragment linkFragment = contentFragment instanceof LinkFragment ? (LinkFragment) contentFragment
                    : ((NewsContainers) contentFragment).getLinkFragment();
            if (contentFragment.isNeedBack()) {
                contentFragment.goBack();
                return true;
            } else if (linkFragment != null && linkFragment.getWebView() != null
                    && linkFragment.getWebView().canGoBack()) {
                linkFragment.getWebView().goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Shows or hides the title bar, for a page that goes full screen. */
    public void setHeaderVisibility(int visibility) {
        titleLayout.setVisibility(visibility);
    }
}
