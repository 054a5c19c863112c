package com.drabetro.cloud.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per category of an account's articles; the list may be filled after the adapter is
 * set, followed by notifyDataSetChanged.
 */
public class PlatformPagerAdapter extends FragmentPagerAdapter {
    private final List<? extends Fragment> fragments;

    public PlatformPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
