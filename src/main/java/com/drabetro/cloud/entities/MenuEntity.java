/*
 * Holds one home tab and the list of sub menus beneath it; haschild is a separate flag, so nothing
 * here keeps it in step with whether submenu is empty or null.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * A home tab (channel) from the start menu: its kind ("link", "app", ...), address and sub menus.
 */
public class MenuEntity implements Serializable {
    private int menuid;
    private String name;
    private String type;
    private int appid;
    private String url;
    private boolean haschild;
    private List<MenuChildEntity> submenu;

    private static final long serialVersionUID = 1L;

    /**
     * Needed next to the three-argument constructor, because a class that declares any constructor
     * gets no implicit no-argument one.
     */
    public MenuEntity() {
    }

    /**
     * Sets only id, name and type; appid stays 0, url and submenu stay null, and haschild stays
     * false.
     */
    public MenuEntity(int menuid, String name, String type) {
        this.menuid = menuid;
        this.name = name;
        this.type = type;
    }

    public int getMenuid() {
        return menuid;
    }

    public void setMenuid(int menuid) {
        this.menuid = menuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getAppid() {
        return appid;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isHaschild() {
        return haschild;
    }

    public void setHaschild(boolean haschild) {
        this.haschild = haschild;
    }

    public List<MenuChildEntity> getSubmenu() {
        return submenu;
    }

    public void setSubmenu(List<MenuChildEntity> submenu) {
        this.submenu = submenu;
    }
}
