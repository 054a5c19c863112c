package com.drabetro.swipelistview.swipemenu.interfaces;

import com.drabetro.swipelistview.swipemenu.bean.SwipeMenu;

/**
 * Fills the swipe menu of a row with its buttons.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
