/*
 * Hosts the column's paged tip lists: a SlideViewPager fed by BrokePageAdapter with the menu and
 * settings handed in through setData, plus a tab indicator header that is inflated from a ViewStub
 * only when the menu has items. setData must run before initView, because initView passes both
 * values to the adapter. Each page change reports the index to the parent BrokeTabFragment and
 * refreshes the page being left. reloadData and refreshCurrentPage both act on the page at
 * currentPosition.
 */
package com.drabetro.cloud.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.drabetro.cloud.adapters.BrokePageAdapter;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.entities.BrokeMenuEntity;
import com.drabetro.cloud.entities.NewsBrokeSettingItem;
import com.drabetro.cloud.views.SlideViewPager;
import com.viewpagerindicator.TabPageIndicator;
import com.wondertek.cj_yun.R;

/**
 * 曝料容器
 */

public class BrokeContainers extends BaseFragment {

    private BrokePageAdapter adapter;
    private SlideViewPager pager;
    private TabPageIndicator indicator;
    private View headerView;
    private ViewStub headerStub;
    private BrokeMenuEntity menuEntity;
    private NewsBrokeSettingItem settingsEntity;
    private int currentPosition = 0;

    /**
     * Only stores the values. They reach the adapter in initView, so a call made after the view is
     * built does not change the pages.
     */
    public void setData(BrokeMenuEntity menuEntity, NewsBrokeSettingItem settingsEntity) {
        this.menuEntity = menuEntity;
        this.settingsEntity = settingsEntity;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_broke_container;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView(View view) {
        pager = (SlideViewPager) findView(R.id.broke_containerpager);
        headerStub = (ViewStub) findView(R.id.broke_container_header);
        adapter = new BrokePageAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        adapter.updateData(menuEntity, settingsEntity);
        // In the flow through BrokeTabFragment.showContainer, the list always holds at least the
        // added latest item, so the header is inflated there. A null menu leaves the stub
        // uninflated and indicator null.
        if (menuEntity != null && menuEntity.getList().size() > 0) {
            headerView = headerStub.inflate();
            setupIndicator(headerView);
        }
        currentPosition = 0;
    }

    @Override
    protected void afterViewInit() {
    }

    private void setupIndicator(View view) {
        indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
        // When the second navigation sits on top and a title height is known (-1 means none), the
        // header takes exactly that height at full width.
        if (secondNavIsTop && topTitleHeight != -1) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    topTitleHeight);
            headerView.setLayoutParams(params);
        }
        indicator.setTop(secondNavIsTop);
        indicator.setViewPager(pager);
        // Page events are registered on the indicator, which was bound to the pager on the line
        // above.
        indicator.setOnPageChangeListener(new BrokePageChangeListener());
    }

    /** Loads the shown page's first page again (after a tip is sent). */
    @Override
    public void reloadData() {
        // Only the index bound is checked here. The getView() test below skips a page whose view
        // has not been created yet, since it has no list to refresh.
        if (adapter != null && currentPosition < adapter.getCount()) {
            BrokeContent content = (BrokeContent) adapter.getItem(currentPosition);
            if (content.getView() != null) {
                content.onPullDownToRefresh(null);
            }
        }
    }

    public void refreshCurrentPage() {
        if (adapter != null && currentPosition >= 0 && currentPosition < adapter.getCount()) {
            BrokeContent content = (BrokeContent) adapter.getItem(currentPosition);
            content.refreshAdapter();
        }
    }

    class BrokePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Assumes this fragment is a child of BrokeTabFragment. The index keeps that
            // fragment's currentTab in step with the pager for openMine and openEdit.
            BrokeTabFragment tab = (BrokeTabFragment) getParentFragment();
            tab.setCurrentTab(arg0);
            // Runs before currentPosition is updated, so it refreshes the adapter of the page
            // being left. For example, moving from page 0 to page 2 refreshes page 0 and then
            // records 2.
            refreshCurrentPage();
            currentPosition = arg0;
        }
    }
}
