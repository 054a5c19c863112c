package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * One post of a live room. date is the day heading the list shows above it, filled by the list.
 */
public class LiveMetaDataEntity implements Serializable {
    private int publishid;
    private String published_ts;
    private String text;
    private boolean liked;
    public String date;

    private static final long serialVersionUID = 1L;

    public int getPublishid() {
        return publishid;
    }

    public void setPublishid(int publishid) {
        this.publishid = publishid;
    }

    public String getPublished_ts() {
        return published_ts;
    }

    public void setPublished_ts(String published_ts) {
        this.published_ts = published_ts;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }
}
