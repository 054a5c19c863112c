/*
 * Serializable bean for the detail of one tip, filled through setters. Its attachments are
 * BrokeMedia entries, and each of those can hold a BrokeItemMediaData. Related news come as
 * NewItem entries, and the reply sits in the nested Reply. Nothing here checks or orders the
 * lists, so callers handle null or empty ones.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * A news tip with its attachments, reply and related news.
 */
public class BrokeDetailItem implements Serializable {
    /**
     * The id of the tip, held as text.
     */
    private String reportid;
    private String title;
    private String author;
    private String brand;
    private String location;
    private String published;
    /**
     * Boxed Integer, unlike the int pv of BrokeItem, so it stays null if never set. Unboxing it
     * without a check would then throw.
     */
    private Integer pv;
    private String status;
    /**
     * The anonymity flag is held as a string, not a boolean, so callers compare text.
     */
    private String enable_anonymity;
    private String stat_url;
    private String thumb;
    private String url;
    private Reply reply;
    /**
     * Attachments in list order; null until set, so check before looping.
     */
    private List<BrokeMedia> datainfo;
    /**
     * Related news items; null until set, so check before looping.
     */
    private List<NewItem> joininfo;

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

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getPublished() {
        return published;
    }

    public void setPublished(String published) {
        this.published = published;
    }

    public Integer getPv() {
        return pv;
    }

    public void setPv(Integer pv) {
        this.pv = pv;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEnable_anonymity() {
        return enable_anonymity;
    }

    public void setEnable_anonymity(String enable_anonymity) {
        this.enable_anonymity = enable_anonymity;
    }

    public String getStat_url() {
        return stat_url;
    }

    public void setStat_url(String stat_url) {
        this.stat_url = stat_url;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Reply getReply() {
        return reply;
    }

    public void setReply(Reply reply) {
        this.reply = reply;
    }

    public List<BrokeMedia> getDatainfo() {
        return datainfo;
    }

    public void setDatainfo(List<BrokeMedia> datainfo) {
        this.datainfo = datainfo;
    }

    public List<NewItem> getJoininfo() {
        return joininfo;
    }

    public void setJoininfo(List<NewItem> joininfo) {
        this.joininfo = joininfo;
    }

    /**
     * The answer to the tip: a status, a replied value and the message, all held as text.
     */
    public static class Reply implements Serializable {
        private String status;
        private String replied;
        private String message;

        private static final long serialVersionUID = 1L;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getReplied() {
            return replied;
        }

        public void setReplied(String replied) {
            this.replied = replied;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
