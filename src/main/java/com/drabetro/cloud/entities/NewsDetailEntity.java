/*
 * Collects in one serializable bean what a detail screen needs and returns it through plain
 * getters; the ints and the boolean start at 0 and false, every string starts null, and no setter
 * checks its input.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * Article data a detail screen shows, shares, comments on and collects: the page to show
 * (content), its source and time, its comment count and, for an audio item, the audio address.
 */
public class NewsDetailEntity implements Serializable {
    /**
     * An int here while NewItem keeps contentid as a string, so moving between the two needs a
     * conversion, for example "42" to 42.
     */
    private int contentid;
    private String title;
    private String summary;
    private String share_url;
    private String share_image;
    /**
     * A boolean that starts false, so an object whose flag was never set reads as comments off.
     */
    private boolean comment_on;
    /**
     * Holds the page as one string; this class neither parses nor alters it.
     */
    private String content;
    private String source;
    private String created;
    /**
     * The count as last set; this class does not change it when a comment is added.
     */
    private int comments;
    /**
     * Null unless set; nothing here checks it against the kind of item.
     */
    private String audio_url;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public String getAudio_url() {
        return audio_url;
    }

    public void setAudio_url(String audio_url) {
        this.audio_url = audio_url;
    }
}
