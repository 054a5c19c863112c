/*
 * Serializable bean for one row of a tip list, filled through setters. Unlike BrokeDetailItem it
 * carries no attachment list. It keeps only a video as a BrokeItemMediaData.Video, which holds
 * just a url, and a primitive read count.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * A news tip in a list: its title, state, summary, first picture, category, time, reads and the
 * thumbnail of its first video.
 */
public class BrokeItem implements Serializable {
    /**
     * The id as text, under the same field name as in BrokeDetailItem.
     */
    private String reportid;
    private String title;
    private String status;
    private String summary;
    private String thumb;
    private String brand;
    /**
     * The time is held as text; no parsing happens here.
     */
    private String published;
    /**
     * Primitive int, so a missing count reads as 0 rather than null, unlike the Integer pv of
     * BrokeDetailItem.
     */
    private int pv;
    /**
     * Only a url wrapper; null when never set, so check it before calling getUrl.
     */
    private BrokeItemMediaData.Video video;

    private static final long serialVersionUID = 1L;

    public String getReportid() {
        return reportid;
    }

    public void setReportid(String reportid) {
        this.reportid = reportid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getPublished() {
        return published;
    }

    public void setPublished(String published) {
        this.published = published;
    }

    public int getPv() {
        return pv;
    }

    public void setPv(int pv) {
        this.pv = pv;
    }

    public BrokeItemMediaData.Video getVideo() {
        return video;
    }

    public void setVideo(BrokeItemMediaData.Video video) {
        this.video = video;
    }
}
