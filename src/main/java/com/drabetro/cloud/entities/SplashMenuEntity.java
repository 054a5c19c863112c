/*
 * Holds the start menu's tab list as one Serializable object; getMenu hands back the stored list
 * itself, which is null until set.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * The home tabs of the start menu.
 */
public class SplashMenuEntity implements Serializable {
    private List<MenuEntity> menu;

    private static final long serialVersionUID = 1L;

    public List<MenuEntity> getMenu() {
        return menu;
    }

    public void setMenu(List<MenuEntity> menu) {
        this.menu = menu;
    }
}
