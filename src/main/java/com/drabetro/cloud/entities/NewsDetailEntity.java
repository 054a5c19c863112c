package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * Article data a detail screen shares, comments on and collects.
 */
public class NewsDetailEntity implements Serializable {
    private int contentid;
    private String title;
    private String summary;
    private String share_url;
    private String share_image;
    private boolean comment_on;

    private static final long serialVersionUID = 1L;

    public int getContentid() {
        return contentid;
    }

    public void setContentid(int contentid) {
        this.contentid = contentid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getShare_image() {
        return share_image;
    }

    public void setShare_image(String share_image) {
        this.share_image = share_image;
    }

    public boolean isComment_on() {
        return comment_on;
    }

    public void setComment_on(boolean comment_on) {
        this.comment_on = comment_on;
    }
}
