package com.drabetro.cloud.entities;

import com.cmstopcloud.librarys.b.a;
import com.cmstopcloud.librarys.b.f;
import com.cmstopcloud.librarys.b.g;

import java.io.Serializable;

/**
 * A news item the user has liked, kept in zans.
 */
@g(a = "zans")
public class ZanData implements Serializable {
    @a
    @f(a = false)
    private int zanid;
    @a
    private String contentid;
    @a
    private String url;
    @a
    private String siteid;

    private static final long serialVersionUID = 1L;

    public ZanData() {
    }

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
