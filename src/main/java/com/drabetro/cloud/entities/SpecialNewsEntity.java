/*
 * Maps one row of the specials table to an object through the database library's Table, Column,
 * PrimaryKey and MatchKey annotations, and is also Serializable, so the same article can be passed
 * around as a whole. Every field except thumbs carries Column and is a stored column. The getters
 * and setters hold and hand back values with no checks, so null or empty strings pass through
 * unchanged.
 */
package com.drabetro.cloud.entities;

import com.cmstopcloud.librarys.database.Column;
import com.cmstopcloud.librarys.database.MatchKey;
import com.cmstopcloud.librarys.database.PrimaryKey;
import com.cmstopcloud.librarys.database.Table;

import java.io.Serializable;
import java.util.List;

/**
 * One article of a special, kept in specials under the special's id.
 */
@Table(name = "specials")
public class SpecialNewsEntity implements Serializable {
    /**
     * Row key of the table, flagged assigned = false in its annotation; until set it holds the int
     * default 0.
     */
    @Column
    @PrimaryKey(assigned = false)
    private int newsid;
    /**
     * Marked with MatchKey besides the primary key; it is a String, so special ids are held and
     * matched as text, and "07" and "7" are different values.
     */
    @Column
    @MatchKey
    private String specialid;
    @Column
    private String tag;
    @Column
    private String contentid;
    @Column
    private String title;
    @Column
    private int appid;
    @Column
    private String thumb;
    @Column
    private int comments;
    @Column
    private String summary;
    /**
     * Kept as text, not parsed into a date or a number.
     */
    @Column
    private String created;
    /**
     * One String column, while the list of addresses in thumbs is not stored.
     */
    @Column
    private String images;
    @Column
    private String url;
    @Column
    private int pv;
    @Column
    private String timepoint;
    @Column
    private int type;
    @Column
    private String siteid;
    @Column
    private String palytime;
    /**
     * Carries no Column annotation, so it is not among the table's columns and the table does not
     * hold it.
     */
    private List<String> thumbs;

    /**
     * Fixed at 1, so serialized objects keep the same class version; adding or removing fields
     * while it stays 1 lets old data load with missing fields at their defaults.
     */
    private static final long serialVersionUID = 1L;

    public int getNewsid() {
        return newsid;
    }

    public void setNewsid(int newsid) {
        this.newsid = newsid;
    }

    public String getSpecialid() {
        return specialid;
    }

    public void setSpecialid(String specialid) {
        this.specialid = specialid;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getContentid() {
        return contentid;
    }

    public void setContentid(String contentid) {
        this.contentid = contentid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getAppid() {
        return appid;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPv() {
        return pv;
    }

    public void setPv(int pv) {
        this.pv = pv;
    }

    public String getTimepoint() {
        return timepoint;
    }

    public void setTimepoint(String timepoint) {
        this.timepoint = timepoint;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSiteid() {
        return siteid;
    }

    public void setSiteid(String siteid) {
        this.siteid = siteid;
    }

    public String getPalytime() {
        return palytime;
    }

    public void setPalytime(String palytime) {
        this.palytime = palytime;
    }

    /**
     * Returns the held list itself, not a copy, so a caller's changes to it show in this object.
     */
    public List<String> getThumbs() {
        return thumbs;
    }

    public void setThumbs(List<String> thumbs) {
        this.thumbs = thumbs;
    }
}
