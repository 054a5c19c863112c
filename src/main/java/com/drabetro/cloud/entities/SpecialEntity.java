/*
 * Holds a special's head and top-area data as one row of specialtype. Every field listed carries
 * @Column, and contentid is the @MatchKey under which the row is filed, per the class comment.
 * SpecialItemListEntity carries much the same data in the form the server sends. There the
 * top-area fields sit in a nested Toparea instead of flat in a row.
 */
package com.drabetro.cloud.entities;

import com.cmstopcloud.librarys.database.Column;
import com.cmstopcloud.librarys.database.MatchKey;
import com.cmstopcloud.librarys.database.PrimaryKey;
import com.cmstopcloud.librarys.database.Table;

import java.io.Serializable;

/**
 * The head of a special (its top area and tag list), kept in specialtype under the special's
 * contentid.
 */
@Table(name = "specialtype")
public class SpecialEntity implements Serializable {
    /**
     * specialid is the row's primary key, while contentid ties the row to its special.
     */
    @Column
    @PrimaryKey(assigned = false)
    private int specialid;
    @Column
    @MatchKey
    private String contentid;
    @Column
    private int type;
    @Column
    private String desc;
    @Column
    private String themecolor;
    /**
     * toptype and stream match fields of SpecialItemListEntity.Toparea but are stored flat in this
     * row.
     */
    @Column
    private int toptype;
    @Column
    private String thumb;
    @Column
    private String title;
    /**
     * tags is a single String column, while SpecialItemListEntity keeps tags as a list of
     * TagListEntity. Tag names must therefore be turned into text before they can be stored here.
     */
    @Column
    private String tags;
    @Column
    private String imgurl;
    @Column
    private String link;
    @Column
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
