/*
 * Carries the slide block of a personal page: a status string, a float interval and the slides as
 * SpecialSlideEntity items, the same type a special's Toparea uses.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * The slides of a personal page, shown when status is "enable", changing every interval seconds.
 */
public class PersonalSlideEntity implements Serializable {
    /**
     * Per the class comment, slides show only when status is "enable"; the default null is not
     * that value.
     */
    private String status;
    private float interval;
    private List<SpecialSlideEntity> lists;

    private static final long serialVersionUID = 1L;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public float getInterval() {
        return interval;
    }

    public void setInterval(float interval) {
        this.interval = interval;
    }

    public List<SpecialSlideEntity> getLists() {
        return lists;
    }

    public void setLists(List<SpecialSlideEntity> lists) {
        this.lists = lists;
    }
}
