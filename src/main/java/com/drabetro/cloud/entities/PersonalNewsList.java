/*
 * Groups PersonalNewsItemEntity items under a block name (part_name) with an int sort value, all
 * stored and returned as given.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * A titled news block of a personal page.
 */
public class PersonalNewsList implements Serializable {
    private String part_name;
    /**
     * sort is only stored here; nothing in this class orders blocks by it.
     */
    private int sort;
    private List<PersonalNewsItemEntity> lists;

    private static final long serialVersionUID = 1L;

    public String getPart_name() {
        return part_name;
    }

    public void setPart_name(String part_name) {
        this.part_name = part_name;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public List<PersonalNewsItemEntity> getLists() {
        return lists;
    }

    public void setLists(List<PersonalNewsItemEntity> lists) {
        this.lists = lists;
    }
}
