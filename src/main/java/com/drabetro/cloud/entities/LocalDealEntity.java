/*
 * Result entity extending ResultEntity that pairs a list of SlideNewItem with a list of NewItem.
 */
package com.drabetro.cloud.entities;

import com.drabetro.ctmediacloud.base.ResultEntity;

import java.util.List;

public class LocalDealEntity extends ResultEntity {

    private List<SlideNewItem> slidesItem;
    private List<NewItem> newsItem;

    private static final long serialVersionUID = 1L;

    /**
     * Stores both lists by reference without copying; either one may be null.
     */
    public LocalDealEntity(List<SlideNewItem> slidesItem, List<NewItem> newsItem) {
        this.slidesItem = slidesItem;
        this.newsItem = newsItem;
    }
   /**
    * The single-list form leaves slidesItem null, so callers of getSlidesItem must handle null.
    */
   public LocalDealEntity( List<NewItem> newsItem) {
        this.newsItem = newsItem;
    }


    public List<SlideNewItem> getSlidesItem() {
        return slidesItem;
    }

    public void setSlidesItem(List<SlideNewItem> slidesItem) {
        this.slidesItem = slidesItem;
    }

    public List<NewItem> getNewsItem() {
        return newsItem;
    }

    public void setNewsItem(List<NewItem> newsItem) {
        this.newsItem = newsItem;
    }

}
