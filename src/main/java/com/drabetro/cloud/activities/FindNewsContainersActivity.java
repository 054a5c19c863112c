package com.drabetro.cloud.activities;

import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.entities.MenuEntity;
import com.drabetro.cloud.fragments.NewsContainers;

/**
 * A menu opened from the "find" tab or from a link (extra "MenuEntity") in a screen of its own,
 * shown as the home shows a tab: a page, a module or the channels, under the menu's name. Any
 * menu that is not a page or a module is a news menu, shown with its channels in NewsContainers.
 */
public class FindNewsContainersActivity extends ServerActivity {
    @Override
    protected BaseFragment createFragment(MenuEntity menu) {
        BaseFragment fragment = super.createFragment(menu);
        if (fragment == null) {
            fragment = new NewsContainers();
            fragment.bindData(menu);
            fragment.setChangeViewByLink(this);
        }
        return fragment;
    }
}
