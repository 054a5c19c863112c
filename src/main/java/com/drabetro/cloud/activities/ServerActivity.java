package com.drabetro.cloud.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.base.BaseFragmentActivity;
import com.drabetro.cloud.entities.MenuEntity;
import com.drabetro.cloud.activities.consult.ConsultTwoTabFragment;
import com.drabetro.cloud.fragments.BrokeTabFragment;
import com.drabetro.cloud.fragments.LinkFragment;
import com.drabetro.cloud.fragments.TelevisionFragment;
import com.drabetro.cloud.fragments.TwoWeiFragment;
import com.wondertek.cj_yun.R;

/**
 * Hosts one menu of the app (extra "MenuEntity") under a title bar with back. A menu of type
 * "link" shows its page (share, and close once the page has history), "stream" the live TV and
 * radio channels, "app" the module of its app id: 210 tips, 10002 and 10015 questions to
 * departments, 10018 official Weibo and WeChat. Those modules draw their own header, so the bar
 * is hidden for them. A menu with no screen shows the failure toast and closes.
 */
public class ServerActivity extends BaseFragmentActivity implements BaseFragment.LinkChangeListener {
    protected MenuEntity menuEntity;
    protected BaseFragment currentFragment;
    /** Set by createFragment for the modules that draw their own header. */
    protected boolean ownHeader;
    private RelativeLayout topBar;
    private TextView closeText;

    @Override
    protected int getLayoutId() {
        return R.layout.personal_new;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        menuEntity = (MenuEntity) getIntent().getSerializableExtra("MenuEntity");
    }

    @Override
    protected void initView() {
        topBar = findView(R.id.in);
        topBar.setBackgroundColor(ActivityUtils.getThemeColor(this));
        findView(R.id.tx_indicatorright).setOnClickListener(this);
        closeText = findView(R.id.close_text);
        closeText.setOnClickListener(this);
        View shareView = findView(R.id.iv_indicatorleft);
        shareView.setOnClickListener(this);

        currentFragment = menuEntity == null ? null : createFragment(menuEntity);
        if (currentFragment == null) {
            showToast(R.string.requestfail);
            finish();
            return;
        }
        ((TextView) findView(R.id.tv_title)).setText(menuEntity.getName());
        if (currentFragment instanceof LinkFragment) {
            shareView.setVisibility(View.VISIBLE);
        }
        if (ownHeader) {
            topBar.setVisibility(View.GONE);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.personal_new, currentFragment).commit();
    }

    @Override
    protected void afterViewInit() {

    }

    /**
     * The screen of a menu: its page, the channels, or the module of its app id; null when it has
     * none.
     */
    protected BaseFragment createFragment(MenuEntity menu) {
        BaseFragment fragment;
        if ("link".equals(menu.getType())) {
            fragment = new LinkFragment();
            fragment.setChangeViewByLink(this);
            Bundle bundle = new Bundle();
            bundle.putString("url", menu.getUrl());
            fragment.setArguments(bundle);
        } else {
            fragment = createModule(menu);
            ownHeader = fragment != null && "app".equals(menu.getType());
        }
        return fragment;
    }

    /**
     * The module of a "stream" menu (the live TV and radio channels) or of an "app" menu by its
     * app id, with the arguments it reads; null for any other menu.
     */
    public static BaseFragment createModule(MenuEntity menu) {
        Bundle bundle = new Bundle();
        BaseFragment fragment = null;
        if ("stream".equals(menu.getType())) {
            fragment = new TelevisionFragment();
        } else if ("app".equals(menu.getType())) {
            switch (menu.getAppid()) {
                case 210:
                    fragment = new BrokeTabFragment();
                    bundle.putSerializable("menuEntity", menu);
                    break;
                case 10002:
                case 10015:
                    fragment = new ConsultTwoTabFragment();
                    bundle.putString("title", menu.getName());
                    break;
                case 10018:
                    fragment = new TwoWeiFragment();
                    break;
            }
        }
        if (fragment != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /** Lets the hosted fragment show or hide the title bar (a player going full screen). */
    public void setTopBarVisibility(int visibility) {
        topBar.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tx_indicatorright:
                goBackOrFinish();
                break;
            case R.id.iv_indicatorleft:
                if (currentFragment instanceof LinkFragment) {
                    ((LinkFragment) currentFragment).share();
                }
                break;
            case R.id.close_text:
                finishActi(this, 1);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackOrFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Back belongs to the fragment first (its page's history, a full-screen player). */
    private void goBackOrFinish() {
        if (currentFragment != null && currentFragment.isNeedBack()) {
            currentFragment.goBack();
        } else {
            finishActi(this, 1);
        }
    }

    /** Close shows while the page has history to go back through. */
    @Override
    public void onLinkViewChanged() {
        closeText.setVisibility(currentFragment != null && currentFragment.isNeedBack() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (currentFragment != null) {
            currentFragment.onFragmentResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (currentFragment != null) {
            currentFragment.onFragmentPause();
        }
    }
}
