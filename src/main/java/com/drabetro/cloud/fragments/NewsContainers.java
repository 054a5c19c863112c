package com.drabetro.cloud.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drabetro.cloud.activities.ServerActivity;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.entities.MenuEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.views.SlideViewPager;
import com.viewpagerindicator.TabPageIndicator;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A news tab of the home: one page per channel (sub menu) of its menu, under a strip of the
 * channel names; a module menu without channels shows its module instead. The host binds the
 * menu with bindData before the view is made, and tells it whether the strip sits at the top of
 * the screen (secondNavIsTop, with the header height in topTitleHeight). The host's tab calls are
 * handed on to the page on screen.
 */
public class NewsContainers extends BaseFragment implements ViewPager.OnPageChangeListener {

    /** MenuChildEntity.type of the channel kinds that are not news lists. */
    public static final String TYPE_LOCAL = "local";
    public static final String TYPE_INDIVIDUATION = "individuation";
    public static final String TYPE_PERSONAL = "personal";
    public static final String TYPE_SPECIAL = "special";

    protected MenuEntity menuEntity;
    protected RelativeLayout topTabLayout;
    protected SlideViewPager viewPager;
    protected TabPageIndicator indicator;
    protected ChannelPageAdapter pageAdapter;
    private int shownPage = 0;

    @Override
    public void bindData(MenuEntity entity) {
        menuEntity = entity;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_news_containers;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView(View view) {
        topTabLayout = (RelativeLayout) findView(R.id.top_tap);
        viewPager = (SlideViewPager) findView(R.id.card_news_container_slideViewPager);
        indicator = (TabPageIndicator) findView(R.id.indicator);
        pageAdapter = new ChannelPageAdapter(getChildFragmentManager(),
                menuEntity == null ? null : menuEntity.getSubmenu());
        // A module menu (tips, questions, two-wei, live TV) has no channels: its module is the page.
        BaseFragment module = pageAdapter.getCount() == 0 && menuEntity != null
                ? ServerActivity.createModule(menuEntity) : null;
        if (module != null) {
            pageAdapter.addPage(menuEntity.getName(), module);
        }
        viewPager.setAdapter(pageAdapter);
        if (secondNavIsTop && topTitleHeight != -1) {
            topTabLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    topTitleHeight));
        }
        topTabLayout.setVisibility(pageAdapter.getCount() > 0 && module == null ? View.VISIBLE : View.GONE);
        indicator.setTop(secondNavIsTop);
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(this);
    }

    @Override
    protected void afterViewInit() {

    }

    /**
     * The page of one channel, by its kind (MenuChildEntity.type): local news, the personalised
     * feed, the personal page, a special (its content id is the special's), else a news list.
     * Each page gets the channel as "entity"; a special gets it as the news item it opens.
     */
    protected BaseFragment createChannelFragment(MenuChildEntity channel) {
        BaseFragment fragment;
        Bundle bundle = new Bundle();
        bundle.putSerializable("entity", channel);
        String type = channel.getType() == null ? "" : channel.getType();
        switch (type) {
            case TYPE_LOCAL:
                fragment = new LocalFragment();
                break;
            case TYPE_INDIVIDUATION:
                fragment = new IndividuationFragment();
                break;
            case TYPE_PERSONAL:
                fragment = new PersonalFragment();
                break;
            case TYPE_SPECIAL:
                fragment = new NewsSpecialFragment();
                NewItem special = new NewItem();
                special.setContentid(channel.getContent() == null ? null : channel.getContent().getId() + "");
                special.setSiteid(channel.getSiteid() + "");
                special.setTitle(channel.getName());
                special.setRootMenuId(channel.getParentid());
                bundle.putSerializable("entity", special);
                break;
            default:
                fragment = new NewsItemFragment();
                break;
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    /** The page on screen, or null when the menu has no channels. */
    public BaseFragment getCurrentPage() {
        if (pageAdapter == null || pageAdapter.getCount() == 0) {
            return null;
        }
        return (BaseFragment) pageAdapter.getItem(viewPager.getCurrentItem());
    }

    /** The web page on screen, if the page on screen is one. */
    public LinkFragment getLinkFragment() {
        BaseFragment page = getCurrentPage();
        return page instanceof LinkFragment ? (LinkFragment) page : null;
    }

    @Override
    public void reloadData() {
        super.reloadData();
        BaseFragment page = getCurrentPage();
        if (page != null && page.isAdded()) {
            page.reloadData();
        }
    }

    @Override
    public boolean isNeedBack() {
        BaseFragment page = getCurrentPage();
        return page != null && page.isNeedBack();
    }

    @Override
    public void goBack() {
        BaseFragment page = getCurrentPage();
        if (page != null) {
            page.goBack();
        }
    }

    @Override
    public void onTabResumeFragment() {
        super.onTabResumeFragment();
        BaseFragment page = getCurrentPage();
        if (page != null && page.isAdded()) {
            page.onTabResumeFragment();
        }
    }

    @Override
    public void onTabPauseFragment() {
        super.onTabPauseFragment();
        BaseFragment page = getCurrentPage();
        if (page != null && page.isAdded()) {
            page.onTabPauseFragment();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        BaseFragment page = getCurrentPage();
        if (page != null && page.isAdded()) {
            page.onFragmentResume();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        BaseFragment page = getCurrentPage();
        if (page != null && page.isAdded()) {
            page.onFragmentPause();
        }
    }

    @Override
    public void onPageSelected(int position) {
        BaseFragment previous = (BaseFragment) pageAdapter.getItem(shownPage);
        if (previous.isAdded()) {
            previous.onTabPauseFragment();
        }
        shownPage = position;
        BaseFragment page = (BaseFragment) pageAdapter.getItem(position);
        if (page.isAdded()) {
            page.onTabResumeFragment();
            page.reloadData();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /** One page per non-null channel, made once and titled with the channel's name. */
    protected class ChannelPageAdapter extends FragmentPagerAdapter {
        private final List<String> titles = new ArrayList<>();
        private final List<BaseFragment> fragments = new ArrayList<>();

        ChannelPageAdapter(FragmentManager fm, List<MenuChildEntity> submenu) {
            super(fm);
            if (submenu != null) {
                for (MenuChildEntity channel : submenu) {
                    if (channel != null) {
                        addPage(channel.getName(), createChannelFragment(channel));
                    }
                }
            }
        }

        void addPage(String title, BaseFragment fragment) {
            titles.add(title);
            fragments.add(fragment);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
