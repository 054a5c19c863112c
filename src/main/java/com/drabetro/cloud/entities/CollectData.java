/*
 * Row type of the collects table, mapped through the librarys.database annotations. Each @Column
 * field is a stored column, collectid carries @PrimaryKey, and contentid carries @MatchKey. The
 * eleven-argument constructor fills the basic news fields. It leaves the type, creation time,
 * poster, video, audio, live and thumb-ratio fields at their defaults, for setters to fill
 * afterwards.
 */
package com.drabetro.cloud.entities;

import com.cmstopcloud.librarys.database.Column;
import com.cmstopcloud.librarys.database.MatchKey;
import com.cmstopcloud.librarys.database.PrimaryKey;
import com.cmstopcloud.librarys.database.Table;

import java.io.Serializable;

/**
 * A news item the user has collected, kept in collects; contentid is the row that update and
 * delete match.
 */
@Table(name = "collects")
public class CollectData implements Serializable {
    /**
     * Primary key declared with assigned = false. No constructor sets it, so it stays 0 until set
     * or read back from the table.
     */
    @Column
    @PrimaryKey(assigned = false)
    private int collectid;
    /**
     * Update and delete match on this text id rather than on the numeric collectid, so two rows
     * with the same contentid could not be told apart by them.
     */
    @Column
    @MatchKey
    private String contentid;
    @Column
    private String title;
    @Column
    private String summary;
    @Column
    private String thumb;
    @Column
    private int appid;
    @Column
    private int comments;
    @Column
    private int menuID;
    /**
     * A single text column, so any set of images has to be held as one string.
     */
    @Column
    private String images;
    @Column
    private String url;
    @Column
    private String palytime;
    @Column
    private String siteid;
    /**
     * No constructor sets it, so a collect built with one keeps type 0 until setType runs.
     */
    @Column
    private int type;
    @Column
    private String created;
    @Column
    private String poster_id;
    @Column
    private String video;
    @Column
    private String audio_url;
    /**
     * The live fields are ints plus a text start time. No constructor sets them, so they read 0
     * and null by default.
     */
    @Column
    private int live_is_start;
    @Column
    private String live_starttime;
    @Column
    private int live_stat;
    /**
     * An int column; 0 until set.
     */
    @Column
    private int thumb_ratio;

    private static final long serialVersionUID = 1L;

    /**
     * Leaves every field at its default (0 or null), ready for the setters.
     */
    public CollectData() {
    }

    /**
     * Fills eleven fields in parameter order. The other ten columns, collectid among them, keep
     * their defaults of 0 or null.
     */
    public CollectData(String contentid, String title, String summary, String thumb, int appid, int comments, int menuID, String images, String url, String palytime, String siteid) {
        this.contentid = contentid;
        this.title = title;
        this.summary = summary;
        this.thumb = thumb;
        this.appid = appid;
        this.comments = comments;
        this.menuID = menuID;
        this.images = images;
        this.url = url;
        this.palytime = palytime;
        this.siteid = siteid;
    }

    public int getCollectid() {
        return collectid;
    }

    public void setCollectid(int collectid) {
        this.collectid = collectid;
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

    public int getAppid() {
        return appid;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public int getMenuID() {
        return menuID;
    }

    public void setMenuID(int menuID) {
        this.menuID = menuID;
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

    public String getPalytime() {
        return palytime;
    }

    public void setPalytime(String palytime) {
        this.palytime = palytime;
    }

    public String getSiteid() {
        return siteid;
    }

    public void setSiteid(String siteid) {
        this.siteid = siteid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getPoster_id() {
        return poster_id;
    }

    public void setPoster_id(String poster_id) {
        this.poster_id = poster_id;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getAudio_url() {
        return audio_url;
    }

    public void setAudio_url(String audio_url) {
        this.audio_url = audio_url;
    }

    public int getLive_is_start() {
        return live_is_start;
    }

    public void setLive_is_start(int live_is_start) {
        this.live_is_start = live_is_start;
    }

    public String getLive_starttime() {
        return live_starttime;
    }

    public void setLive_starttime(String live_starttime) {
        this.live_starttime = live_starttime;
    }

    public int getLive_stat() {
        return live_stat;
    }

    public void setLive_stat(int live_stat) {
        this.live_stat = live_stat;
    }

    public int getThumb_ratio() {
        return thumb_ratio;
    }

    public void setThumb_ratio(int thumb_ratio) {
        this.thumb_ratio = thumb_ratio;
    }
}
