/*
 * Models one post as a flat bean in which kind, images, video and audio_url sit side by side, and
 * nothing here ties them together or checks that they match. Every field but date is private with
 * a getter and setter; the post id, like count and liked flag are primitives that start at 0 and
 * false.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * One post of a live room: its text, kind ("text", "image", "video", "audio") with the pictures,
 * video or sound it carries, its author and like count. date is the day heading the list shows
 * above it, filled by the list.
 */
public class LiveMetaDataEntity implements Serializable {
    private int publishid;
    /**
     * Kept as a String, so this class neither parses nor orders post times.
     */
    private String published_ts;
    private String text;
    private boolean liked;
    private String kind;
    /**
     * The getter returns this list itself and the setter keeps the caller's reference, so later
     * edits to that list show through here.
     */
    private List<String> images;
    private String video;
    private String audio_url;
    private String author;
    private String avatar;
    private int likes;
    /**
     * Public and without accessors, so code writes it directly; being neither static nor
     * transient, it is still serialized with the other fields.
     */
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

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getAudio_url() {
        return audio_url;
    }

    public void setAudio_url(String audio_url) {
        this.audio_url = audio_url;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }
}
