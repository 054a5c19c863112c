/*
 * Maps one row of the zans table to an object through the database library's annotations; it is
 * also Serializable.
 */
package com.drabetro.cloud.entities;

import com.cmstopcloud.librarys.database.Column;
import com.cmstopcloud.librarys.database.PrimaryKey;
import com.cmstopcloud.librarys.database.Table;

import java.io.Serializable;

/**
 * A news item the user has liked, kept in zans.
 */
@Table(name = "zans")
public class ZanData implements Serializable {
    /**
     * Row key, flagged assigned = false; the three-argument constructor leaves it at 0.
     */
    @Column
    @PrimaryKey(assigned = false)
    private int zanid;
    @Column
    private String contentid;
    @Column
    private String url;
    @Column
    private String siteid;

    private static final long serialVersionUID = 1L;

    public ZanData() {
    }

    /**
     * Sets the three stored values but not zanid.
     */
    public ZanData(String contentid, String url, String siteid) {
        this.contentid = contentid;
        this.url = url;
        this.siteid = siteid;
    }

    public int getZanid() {
        return zanid;
    }

    public void setZanid(int zanid) {
        this.zanid = zanid;
    }

    public String getContentid() {
        return contentid;
    }

    public void setContentid(String contentid) {
        this.contentid = contentid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSiteid() {
        return siteid;
    }

    public void setSiteid(String siteid) {
        this.siteid = siteid;
    }
}
