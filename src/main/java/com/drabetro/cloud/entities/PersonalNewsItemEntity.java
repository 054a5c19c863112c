/*
 * Holds one news item of a personal page as plain fields, each with a getter and setter. Nothing
 * is computed or checked, so every value comes back exactly as it was set. PersonalNewsList
 * collects these items in its lists field. An unset int field reads 0 and an unset String or list
 * field reads null, so callers must null-check thumbs before iterating it.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * A news item of a personal page.
 */
public class PersonalNewsItemEntity implements Serializable {
    /**
     * contentid is a String while appid, type and the counters are ints, so ids are compared with
     * equals, not ==.
     */
    private String contentid;
    private String title;
    private int appid;
    private int comments;
    private String summary;
    private String created;
    private String thumb;
    private String url;
    private int pv;
    /**
     * thumbs holds several image entries beside the single thumb. The setter stores the caller's
     * list reference as given, so later changes to that list show through getThumbs.
     */
    private List<String> thumbs;
    private String palytime;
    private int type;
    private String source;
    private int ontop;
    /**
     * live_is_start, live_stat and live_starttime keep their snake_case names, and the accessors
     * mirror them (getLive_stat). Renaming a field means renaming its accessor pair too.
     */
    private int live_is_start;
    private int live_stat;
    private String live_starttime;
    private int thumb_ratio;
    private String audio_url;
    private String video;

    /**
     * The fixed serialVersionUID of 1L stays the same when fields are added or removed, so the
     * serialized form is matched by this id rather than by the field set.
     */
    private static final long serialVersionUID = 1L;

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

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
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

    public int getPv() {
        return pv;
    }

    public void setPv(int pv) {
        this.pv = pv;
    }

    public List<String> getThumbs() {
        return thumbs;
    }

    public void setThumbs(List<String> thumbs) {
        this.thumbs = thumbs;
    }

    public String getPalytime() {
        return palytime;
    }

    public void setPalytime(String palytime) {
        this.palytime = palytime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getOntop() {
        return ontop;
    }

    public void setOntop(int ontop) {
        this.ontop = ontop;
    }

    public int getLive_is_start() {
        return live_is_start;
    }

    public void setLive_is_start(int live_is_start) {
        this.live_is_start = live_is_start;
    }

    public int getLive_stat() {
        return live_stat;
    }

    public void setLive_stat(int live_stat) {
        this.live_stat = live_stat;
    }

    public String getLive_starttime() {
        return live_starttime;
    }

    public void setLive_starttime(String live_starttime) {
        this.live_starttime = live_starttime;
    }

    public int getThumb_ratio() {
        return thumb_ratio;
    }

    public void setThumb_ratio(int thumb_ratio) {
        this.thumb_ratio = thumb_ratio;
    }

    public String getAudio_url() {
        return audio_url;
    }

    public void setAudio_url(String audio_url) {
        this.audio_url = audio_url;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }
}
