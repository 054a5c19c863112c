/*
 * Supplies the pages of a pager: each non-null item of a BrokeMenuEntity becomes one BrokeContent
 * fragment, whose arguments carry that item, the shared NewsBrokeSettingItem and isMyBroke set to
 * false. updateData stores both entities, rebuilds the fragment list and then notifies the pager.
 * Because getItemPosition always answers POSITION_NONE, each notify makes the pager drop and
 * recreate every page. getPageTitle walks the same menu list as rebuildFragments, so titles stay
 * aligned with fragments.
 */
package com.drabetro.cloud.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.entities.BrokeMenuEntity;
import com.drabetro.cloud.entities.NewsBrokeSettingItem;
import com.drabetro.cloud.fragments.BrokeContent;

import java.util.ArrayList;
import java.util.List;

public class BrokePageAdapter extends FragmentStatePagerAdapter {

    private BrokeMenuEntity menuEntity;
    private NewsBrokeSettingItem settingsEntity;
    /**
     * Index in this list is the page position; it is empty until updateData has run.
     */
    private List<BaseFragment> fragments = new ArrayList<>();

    public BrokePageAdapter(FragmentManager fm) {
        super(fm);
    }

    public void updateData(BrokeMenuEntity menuEntity, NewsBrokeSettingItem settingsEntity) {
        this.menuEntity = menuEntity;
        this.settingsEntity = settingsEntity;
        // Rebuilding before notifying matters: the pager reads getCount during the notify, so the
        // new list must already be in place.
        rebuildFragments();
        notifyDataSetChanged();
    }

    private void rebuildFragments() {
        fragments.clear();
        // A null menuEntity leaves zero pages.
        if (menuEntity != null) {
            List<BrokeMenuEntity.BrokeMenuItem> menus = menuEntity.getList();
            BaseFragment menuFragment;
            for (BrokeMenuEntity.BrokeMenuItem menu : menus) {
                if (menu != null) {
                    menuFragment = createFragment(menu);
                    fragments.add(menuFragment);
                }
            }
        }
    }

    private BaseFragment createFragment(BrokeMenuEntity.BrokeMenuItem menuItem) {
        if (null != menuItem) {
            BaseFragment fragment = new BrokeContent();
            Bundle args = new Bundle();
            args.putSerializable("menuItem", menuItem);
            // settingsEntity is read when the fragment is built, which is why updateData assigns
            // it before rebuilding.
            args.putSerializable("settingsEntity", settingsEntity);
            args.putBoolean("isMyBroke", false);
            fragment.setArguments(args);
            return fragment;
        }
        return null;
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
        // Reads the title from the menu list rather than from fragments, skipping null entries
        // the same way rebuildFragments does.
        int index = -1;
        // menuEntity is non-null here whenever getCount is above zero. Example: list [A, null, B]
        // with position 1 counts A as 0, skips null, counts B as 1 and returns B's name.
        for (BrokeMenuEntity.BrokeMenuItem menu : menuEntity.getList()) {
            if (menu != null && ++index == position) {
                return menu.getName();
            }
        }
        // Reached only when position is past the last non-null item.
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
