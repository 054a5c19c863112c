/*
 * Holds the update marks of the menus in two lists of MenuChildEntity. One list is the recommended
 * sub menus; the other has one Indicator per menu, each holding that menu's sub menus.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * Update marks of the menus: recommended sub menus and, per menu, its shared sub menus.
 */
public class IndicatorEntity implements Serializable {
    /**
     * Null until setRecommend is called, independent of list.
     */
    private List<MenuChildEntity> recommend;
    private List<Indicator> list;

    private static final long serialVersionUID = 1L;

    public List<MenuChildEntity> getRecommend() {
        return recommend;
    }

    public void setRecommend(List<MenuChildEntity> recommend) {
        this.recommend = recommend;
    }

    public List<Indicator> getList() {
        return list;
    }

    public void setList(List<Indicator> list) {
        this.list = list;
    }

    /**
     * Wraps only a children list, so an Indicator identifies its menu solely by its place in list.
     */
    public static class Indicator implements Serializable {
        private List<MenuChildEntity> children;

        private static final long serialVersionUID = 1L;

        public List<MenuChildEntity> getChildren() {
            return children;
        }

        public void setChildren(List<MenuChildEntity> children) {
            this.children = children;
        }
    }
}
