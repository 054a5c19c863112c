package com.drabetro.cloud.entities;

import com.cmstopcloud.librarys.b.a;
import com.cmstopcloud.librarys.b.e;
import com.cmstopcloud.librarys.b.f;
import com.cmstopcloud.librarys.b.g;

import java.io.Serializable;

/**
 * The head of a special (its top area and tag list), kept in specialtype under the special's
 * contentid.
 */
@g(a = "specialtype")
public class SpecialEntity implements Serializable {
    @a
    @f(a = false)
    private int specialid;
    @a
    @e
    private String contentid;
    @a
    private int type;
    @a
    private String desc;
    @a
    private String themecolor;
    @a
    private int toptype;
    @a
    private String thumb;
    @a
    private String title;
    @a
    private String tags;
    @a
    private String imgurl;
    @a
    private String link;
    @a
    private String stream;

    private static final long serialVersionUID = 1L;

    public int getSpecialid() {
        return specialid;
    }

    public void setSpecialid(int specialid) {
        this.specialid = specialid;
    }

    public String getContentid() {
        return contentid;
    }

    public void setContentid(String contentid) {
        this.contentid = contentid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getThemecolor() {
        return themecolor;
    }

    public void setThemecolor(String themecolor) {
        this.themecolor = themecolor;
    }

    public int getToptype() {
        return toptype;
    }

    public void setToptype(int toptype) {
        this.toptype = toptype;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }
}
