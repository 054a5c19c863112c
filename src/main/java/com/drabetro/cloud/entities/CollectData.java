package com.drabetro.cloud.entities;

import com.cmstopcloud.librarys.b.a;
import com.cmstopcloud.librarys.b.e;
import com.cmstopcloud.librarys.b.f;
import com.cmstopcloud.librarys.b.g;

import java.io.Serializable;

/**
 * A news item the user has collected, kept in collects; contentid is the row that update and
 * delete match.
 */
@g(a = "collects")
public class CollectData implements Serializable {
    @a
    @f(a = false)
    private int collectid;
    @a
    @e
    private String contentid;
    @a
    private String title;
    @a
    private String summary;
    @a
    private String thumb;
    @a
    private int appid;
    @a
    private int comments;
    @a
    private int menuID;
    @a
    private String images;
    @a
    private String url;
    @a
    private String palytime;
    @a
    private String siteid;
    @a
    private int type;
    @a
    private String created;
    @a
    private String poster_id;
    @a
    private String video;
    @a
    private String audio_url;
    @a
    private int live_is_start;
    @a
    private String live_starttime;
    @a
    private int live_stat;
    @a
    private int thumb_ratio;

    private static final long serialVersionUID = 1L;

    public CollectData() {
    }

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
