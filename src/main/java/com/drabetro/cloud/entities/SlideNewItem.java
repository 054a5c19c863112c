/*
 * Describes one carousel slide and serves as a row of the slides table. The @Column fields are
 * stored, while siteid has none and exists only in the object. SlideNewsEntity carries these
 * slides in its lists alongside its own qtime.
 */
package com.drabetro.cloud.entities;

import com.cmstopcloud.librarys.database.Column;
import com.cmstopcloud.librarys.database.MatchKey;
import com.cmstopcloud.librarys.database.PrimaryKey;
import com.cmstopcloud.librarys.database.Table;

import java.io.Serializable;

/**
 * One slide of a news carousel, and a row of the slide cache (slides) filed under its menu. Its
 * stored fields are the columns that slides shares with specialslides, where SpecialSlideEntity
 * keeps them.
 */
@Table(name = "slides")
public class SlideNewItem implements Serializable {
    /**
     * slideid is the row's primary key and is separate from contentid, the id of the slide's
     * content.
     */
    @Column
    @PrimaryKey(assigned = false)
    private int slideid;
    @Column
    private String contentid;
    @Column
    private String title;
    @Column
    private String url;
    @Column
    private String thumb;
    @Column
    private int appid;
    @Column
    private int type;
    @Column
    @MatchKey
    private int menuID;
    /**
     * qtime is stored per slide as well as on SlideNewsEntity; a slide built without setting it
     * reads 0.0.
     */
    @Column
    private float qtime;
    private String siteid;

    private static final long serialVersionUID = 1L;

    public int getSlideid() {
        return slideid;
    }

    public void setSlideid(int slideid) {
        this.slideid = slideid;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public int getAppid() {
        return appid;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMenuID() {
        return menuID;
    }

    public void setMenuID(int menuID) {
        this.menuID = menuID;
    }

    public float getQtime() {
        return qtime;
    }

    public void setQtime(float qtime) {
        this.qtime = qtime;
    }

    public String getSiteid() {
        return siteid;
    }

    public void setSiteid(String siteid) {
        this.siteid = siteid;
    }
}
