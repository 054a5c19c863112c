package com.drabetro.swipelistview.swipemenu.interfaces;

import com.drabetro.swipelistview.swipemenu.bean.SwipeMenu;

/**
 * Told of a tap on a swipe menu button: the row's index in the adapter's data (no header
 * counted), its menu and the button's index in it.
 */
public interface OnMenuItemClickListener {
    void onMenuItemClick(int position, SwipeMenu menu, int index);
}
