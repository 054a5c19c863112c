/*
 * Holds the settings of one swipe-menu button as plain mutable fields with a getter and setter
 * each. Nothing is checked or derived, so an unset title or background stays null, and an unset
 * colour, size or width stays zero.
 */
package com.drabetro.swipelistview.swipemenu.bean;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu: its title, its colour and size, its background and width in
 * pixels.
 */
public class SwipeMenuItem {
    /**
     * Fixed at construction and the only field without a setter.
     */
    private final Context context;
    private String title;
    private int titleColor;
    private int titleSize;
    private Drawable background;
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    /** In sp. */
    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getWidth() {
        return width;
    }

    /**
     * No range is checked, so zero or a negative width is stored as given.
     */
    public void setWidth(int width) {
        this.width = width;
    }
}
