package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * An article in a public account's list.
 */
public class PlatformItem implements Serializable {
    private String contentId;

    private static final long serialVersionUID = 1L;

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }
}
