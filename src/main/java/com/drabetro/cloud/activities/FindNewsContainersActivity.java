package com.drabetro.cloud.activities;

import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.entities.MenuEntity;

/**
 * A menu opened from the "find" tab or from a link (extra "MenuEntity") in a screen of its own,
 * shown as the home shows a tab: a page, a module or the channels, under the menu's name. Any
 * menu that is not a page or a module is a news menu, shown with its channels in NewsContainers.
 */
public class FindNewsContainersActivity extends ServerActivity {
    /** Named by class name, as the modules are: the home's news containers. */
    private static final String NEWS_CONTAINERS = "com.drabetro.cloud.fragments.NewsContainers";

    @Override
    protected BaseFragment createFragment(MenuEntity menu) {
        BaseFragment fragment = super.createFragment(menu);
        if (fragment == null) {
            fragment = newModule(NEWS_CONTAINERS);
            if (fragment != null) {
                fragment.bindData(menu);
                fragment.setChangeViewByLink(this);
            }
        }
        return fragment;
    }
}
