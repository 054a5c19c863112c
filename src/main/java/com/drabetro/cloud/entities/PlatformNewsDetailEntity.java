/*
 * Holds one article of a public account with its body, counts and share data, all as Strings with
 * plain accessors.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * An article of a public account.
 */
public class PlatformNewsDetailEntity implements Serializable {
    private String contentId;
    private String title;
    /**
     * content holds the whole article body as one String; this class does no parsing or escaping
     * of it.
     */
    private String content;
    private String createdStr;
    /**
     * pv and praise are Strings here, although PersonalNewsItemEntity keeps pv as an int, so a
     * count must be parsed before arithmetic. For example, Integer.parseInt("12") gives 12, while
     * a null or non-numeric value throws.
     */
    private String pv;
    private String praise;
    /**
     * shareurl and shareimg belong to this article and are separate from any page-level
     * ShareEntity.
     */
    private String shareurl;
    private String shareimg;

    private static final long serialVersionUID = 1L;

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatedStr() {
        return createdStr;
    }

    public void setCreatedStr(String createdStr) {
        this.createdStr = createdStr;
    }

    public String getPv() {
        return pv;
    }

    public void setPv(String pv) {
        this.pv = pv;
    }

    public String getPraise() {
        return praise;
    }

    public void setPraise(String praise) {
        this.praise = praise;
    }

    public String getShareurl() {
        return shareurl;
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
    }

    public String getShareimg() {
        return shareimg;
    }

    public void setShareimg(String shareimg) {
        this.shareimg = shareimg;
    }
}
