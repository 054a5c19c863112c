package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * The slides of a news carousel and the seconds between them (qtime).
 */
public class SlideNewsEntity implements Serializable {
    private List<SlideNewItem> lists;
    private float qtime;

    private static final long serialVersionUID = 1L;

    public List<SlideNewItem> getLists() {
        return lists;
    }

    public void setLists(List<SlideNewItem> lists) {
        this.lists = lists;
    }

    public float getQtime() {
        return qtime;
    }

    public void setQtime(float qtime) {
        this.qtime = qtime;
    }
}
