/*
 * Serializable bundle of three lists, SpecialNewsEntity items, SpecialSlideEntity slides and
 * SpecialEntity top items, all supplied in one constructor call.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * No no-argument constructor exists, so code that instantiates by default constructor cannot
 * create it; Java serialization still works because the superclass is Object.
 */
public class SpecialLocalDealEntity implements Serializable {

    private List<SpecialNewsEntity> newsItem;
    private List<SpecialSlideEntity> slidesItem;
    private List<SpecialEntity> topItem;

    private static final long serialVersionUID = 1L;

    /**
     * Stores the three references as given, without copying; any of them may be null.
     */
    public SpecialLocalDealEntity(List<SpecialNewsEntity> newsItem, List<SpecialSlideEntity> slidesItem, List<SpecialEntity> topItem) {
        this.newsItem = newsItem;
        this.slidesItem = slidesItem;
        this.topItem = topItem;
    }

    public List<SpecialNewsEntity> getNewsItem() {
        return newsItem;
    }

    public void setNewsItem(List<SpecialNewsEntity> newsItem) {
        this.newsItem = newsItem;
    }

    public List<SpecialSlideEntity> getSlidesItem() {
        return slidesItem;
    }

    public void setSlidesItem(List<SpecialSlideEntity> slidesItem) {
        this.slidesItem = slidesItem;
    }

    public List<SpecialEntity> getTopItem() {
        return topItem;
    }

    public void setTopItem(List<SpecialEntity> topItem) {
        this.topItem = topItem;
    }
}
