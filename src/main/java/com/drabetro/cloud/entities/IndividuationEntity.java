/*
 * Holds the personalised news page as one slide block and a list of titled blocks, both kept as
 * set.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * The personalised news page: slides and lists.
 */
public class IndividuationEntity implements Serializable {
    /**
     * A single SlideNewsEntity, not a list; null until setSlide is called.
     */
    private SlideNewsEntity slide;
    private List<IndividuationListEntity> lists;

    private static final long serialVersionUID = 1L;

    public SlideNewsEntity getSlide() {
        return slide;
    }

    public void setSlide(SlideNewsEntity slide) {
        this.slide = slide;
    }

    public List<IndividuationListEntity> getLists() {
        return lists;
    }

    public void setLists(List<IndividuationListEntity> lists) {
        this.lists = lists;
    }
}
