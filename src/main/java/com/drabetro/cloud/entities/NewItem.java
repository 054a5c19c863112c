/*
 * Maps one news item onto a table row through the annotations of the database library imported
 * above: each @Column field is a column, newsid carries @PrimaryKey and menuID carries @MatchKey.
 * The four fields at the end have no @Column, unlike the rest. The getters and setters store and
 * return values unchanged, and nothing in the class converts between thumbs and the joined images
 * string, so setting one leaves the other as it was.
 */
package com.drabetro.cloud.entities;

import com.cmstopcloud.librarys.database.Column;
import com.cmstopcloud.librarys.database.MatchKey;
import com.cmstopcloud.librarys.database.PrimaryKey;
import com.cmstopcloud.librarys.database.Table;

import java.io.Serializable;
import java.util.List;

/**
 * One news list item as the server sends it, and a row of the news cache (news) filed under the
 * menu (menuID) or personal page (personalid) that showed it. thumbs is stored joined with "$" in
 * images.
 */
@Table(name = "news")
public class NewItem implements Serializable {
    /**
     * The primary key field; being an int, an id that was never set reads as 0.
     */
    @Column
    @PrimaryKey(assigned = false)
    private int newsid;
    @Column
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
    @MatchKey
    private int menuID;
    /**
     * The joined form of thumbs described in the class comment; for example, thumbs [a, b] is kept
     * here as "a$b".
     */
    @Column
    private String images;
    @Column
    private String url;
    /**
     * Kept as a string, like created and live_starttime, so this class does no time arithmetic on
     * these values.
     */
    @Column
    private String palytime;
    @Column
    private int pv;
    @Column
    private String created;
    /**
     * siteid, commonid and personalid are strings here although MenuChildEntity holds siteid as an
     * int, so values passed between them need converting.
     */
    @Column
    private String siteid;
    @Column
    private String commonid;
    @Column
    private String wapurl;
    /**
     * type, ontop, live_stat and live_is_start are plain ints with no constants defined here, so
     * their values are read as bare numbers.
     */
    @Column
    private int type;
    @Column
    private String poster_id;
    @Column
    private String personalid;
    @Column
    private int ontop;
    @Column
    private String source;
    @Column
    private int live_stat;
    @Column
    private String live_starttime;
    @Column
    private int live_is_start;
    @Column
    private String video;
    /**
     * An int, so any ratio it holds is a whole number whose scale this class does not set.
     */
    @Column
    private int thumb_ratio;
    @Column
    private String audio_url;
    private List<String> thumbs;
    private int isReaded;
    private int rootMenuId;
    private String timepoint;

    /**
     * Pinned, so adding or removing fields keeps older serialized items readable, with any new
     * fields left at their defaults.
     */
    private static final long serialVersionUID = 1L;

    public int getNewsid() {
        return newsid;
    }

    public void setNewsid(int newsid) {
        this.newsid = newsid;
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

    public int getPv() {
        return pv;
    }

    public void setPv(int pv) {
        this.pv = pv;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getSiteid() {
        return siteid;
    }

    public void setSiteid(String siteid) {
        this.siteid = siteid;
    }

    public String getCommonid() {
        return commonid;
    }

    public void setCommonid(String commonid) {
        this.commonid = commonid;
    }

    public String getWapurl() {
        return wapurl;
    }

    public void setWapurl(String wapurl) {
        this.wapurl = wapurl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPoster_id() {
        return poster_id;
    }

    public void setPoster_id(String poster_id) {
        this.poster_id = poster_id;
    }

    public String getPersonalid() {
        return personalid;
    }

    public void setPersonalid(String personalid) {
        this.personalid = personalid;
    }

    public int getOntop() {
        return ontop;
    }

    public void setOntop(int ontop) {
        this.ontop = ontop;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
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

    public int getLive_is_start() {
        return live_is_start;
    }

    public void setLive_is_start(int live_is_start) {
        this.live_is_start = live_is_start;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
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

    /**
     * Returns the stored list itself, so edits made through it change this item; null until set.
     */
    public List<String> getThumbs() {
        return thumbs;
    }

    public void setThumbs(List<String> thumbs) {
        this.thumbs = thumbs;
    }

    public int getIsReaded() {
        return isReaded;
    }

    public void setIsReaded(int isReaded) {
        this.isReaded = isReaded;
    }

    public int getRootMenuId() {
        return rootMenuId;
    }

    public void setRootMenuId(int rootMenuId) {
        this.rootMenuId = rootMenuId;
    }

    public String getTimepoint() {
        return timepoint;
    }

    public void setTimepoint(String timepoint) {
        this.timepoint = timepoint;
    }
}
