/*
 * Bundles a live room's identity and its first news page in one serializable object; liveid and
 * type are ints that start at 0, the other fields start null, and no setter checks its value.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * A live room: its id, type (1 video, 2 pictures and text), title, content and site ids, share
 * page and the first page of its news.
 */
public class LiveDetailEntity implements Serializable {
    /**
     * An int here while contentid and siteid are strings, so code comparing these ids has to
     * convert one side.
     */
    private int liveid;
    private int type;
    private String title;
    private String contentid;
    private String siteid;
    private String shareurl;
    /**
     * A NewsItemEntity, which must stay Serializable for this object to serialize; a null news is
     * written as null.
     */
    private NewsItemEntity news;

    private static final long serialVersionUID = 1L;

    public int getLiveid() {
        return liveid;
    }

    public void setLiveid(int liveid) {
        this.liveid = liveid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContentid() {
        return contentid;
    }

    public void setContentid(String contentid) {
        this.contentid = contentid;
    }

    public String getSiteid() {
        return siteid;
    }

    public void setSiteid(String siteid) {
        this.siteid = siteid;
    }

    public String getShareurl() {
        return shareurl;
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
    }

    public NewsItemEntity getNews() {
        return news;
    }

    public void setNews(NewsItemEntity news) {
        this.news = news;
    }
}
