/*
 * Holds one article row of a public account's list as five String fields with plain accessors.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * An article in a public account's list.
 */
public class PlatformItem implements Serializable {
    /**
     * contentId is camelCase here while the personal entities use contentid, so the accessor is
     * getContentId, not getContentid.
     */
    private String contentId;
    private String title;
    private String thumb;
    private String accountName;
    /**
     * createdStr is held as text, and this class does no date parsing or formatting.
     */
    private String createdStr;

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

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getCreatedStr() {
        return createdStr;
    }

    public void setCreatedStr(String createdStr) {
        this.createdStr = createdStr;
    }
}
