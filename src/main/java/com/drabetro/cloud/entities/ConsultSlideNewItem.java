/*
 * Describes one slide of the consult carousel: a title and icon, a domain, and the site, app and
 * content ids of what it opens. Each value sits in a private field reached through a matching
 * getter and setter, with no checks.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * A slide of the consult carousel.
 */
public class ConsultSlideNewItem implements Serializable {
    private String title;
    private String icon;
    private String domain;
    private String siteid;
    /**
     * appid and contentid are ints and read 0 when never set, while siteid is a String and reads
     * null.
     */
    private int appid;
    private int contentid;

    /**
     * Fixed at 1L, so Java serialization compares this value rather than one computed from the
     * class layout.
     */
    private static final long serialVersionUID = 1L;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getSiteid() {
        return siteid;
    }

    public void setSiteid(String siteid) {
        this.siteid = siteid;
    }

    public int getAppid() {
        return appid;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public int getContentid() {
        return contentid;
    }

    public void setContentid(int contentid) {
        this.contentid = contentid;
    }
}
