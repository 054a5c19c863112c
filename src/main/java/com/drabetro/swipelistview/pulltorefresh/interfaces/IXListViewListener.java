package com.drabetro.swipelistview.pulltorefresh.interfaces;

/**
 * Told when the user pulls the list down to refresh it, or reaches its end to load more.
 */
public interface IXListViewListener {
    void onRefresh();

    void onLoadMore();
}
