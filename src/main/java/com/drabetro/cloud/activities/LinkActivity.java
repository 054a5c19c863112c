package com.drabetro.cloud.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseFragmentActivity;
import com.drabetro.cloud.fragments.LinkFragment;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.wondertek.cj_yun.R;

/**
 * A web page in a screen of its own: a title bar with back and share over a LinkFragment. Extras:
 * "url" the page; "title" the bar's title (without it the page's own title); "isShareVisi" shows
 * the share button and "isCountIntegarl" gives the member the points of a read, both true unless
 * set false. Back walks back through the page's history before it closes the screen.
 */
public class LinkActivity extends BaseFragmentActivity implements LinkFragment.LinkChangeListener {

    private String url;
    private String title;
    private boolean shareVisible;
    private boolean countIntegral;
    private TextView titleView;
    private LinkFragment linkFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_link;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        shareVisible = intent.getBooleanExtra("isShareVisi", true);
        countIntegral = intent.getBooleanExtra("isCountIntegarl", true);
    }

    @Override
    protected void initView() {
        RelativeLayout titleLayout = findView(R.id.link_title_layout);
        titleLayout.setBackgroundColor(ActivityUtils.getThemeColor(this));
        findView(R.id.link_back).setOnClickListener(this);
        titleView = findView(R.id.link_title);
        titleView.setText(title);
        View shareView = findView(R.id.link_share);
        shareView.setOnClickListener(this);
        shareView.setVisibility(shareVisible ? View.VISIBLE : View.GONE);

        linkFragment = new LinkFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        linkFragment.setArguments(bundle);
        linkFragment.setChangeViewByLink(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.link_content, linkFragment).commit();
    }

    @Override
    protected void afterViewInit() {
        if (countIntegral) {
            ActivityUtils.getIntegarl(this, "SYS_READ");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.link_back:
                goBackOrFinish();
                break;
            case R.id.link_share:
                linkFragment.share();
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

    private void goBackOrFinish() {
        if (linkFragment.isNeedBack()) {
            linkFragment.goBack();
        } else {
            finishActi(this, 1);
        }
    }

    /**
     * Without a title of its own the bar shows that of the page now shown.
     */
    @Override
    public void onLinkViewChanged() {
        if (StringUtils.isEmpty(title) && linkFragment.getWebView() != null) {
            titleView.setText(linkFragment.getWebView().getTitle());
        }
    }

    /**
     * Hands a file picked for the page's file input to the page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (linkFragment.getWebView() != null) {
            linkFragment.getWebView().handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        linkFragment.onFragmentResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        linkFragment.onFragmentPause();
    }
}
