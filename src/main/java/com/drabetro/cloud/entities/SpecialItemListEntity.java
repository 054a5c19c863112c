/*
 * Holds a special as received: its head fields, a float qtime, a Toparea for the top block and a
 * list of TagListEntity groups. Each group pairs a tag with its SpecialNewsEntity articles. To
 * reach every article, walk list and then each group's lists. Both nested classes are static, so
 * they can be built without an outer instance.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * A special as the server sends it: head data, top area and its articles grouped by tag.
 */
public class SpecialItemListEntity implements Serializable {
    private String contentid;
    private String title;
    private String desc;
    private String link;
    private String thumb;
    private String themecolor;
    private int type;
    /**
     * qtime is a float, so a value such as 3.5 keeps its fraction, while an unset one reads 0.0.
     */
    private float qtime;
    /**
     * toparea stays null until set, so readers must check it before calling getToptype or
     * getThumbs.
     */
    private Toparea toparea;
    private List<TagListEntity> list;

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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getThemecolor() {
        return themecolor;
    }

    public void setThemecolor(String themecolor) {
        this.themecolor = themecolor;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getQtime() {
        return qtime;
    }

    public void setQtime(float qtime) {
        this.qtime = qtime;
    }

    public Toparea getToparea() {
        return toparea;
    }

    public void setToparea(Toparea toparea) {
        this.toparea = toparea;
    }

    public List<TagListEntity> getList() {
        return list;
    }

    public void setList(List<TagListEntity> list) {
        this.list = list;
    }

    /**
     * Toparea holds the top block. Its thumbs are SpecialSlideEntity items, the same type
     * PersonalSlideEntity uses for its slides.
     */
    public static class Toparea implements Serializable {
        /**
         * toptype is only stored here; SpecialEntity keeps a column of the same name.
         */
        private int toptype;
        private String title;
        private String thumb;
        private String stream;
        private List<SpecialSlideEntity> thumbs;

        private static final long serialVersionUID = 1L;

        public int getToptype() {
            return toptype;
        }

        public void setToptype(int toptype) {
            this.toptype = toptype;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public String getStream() {
            return stream;
        }

        public void setStream(String stream) {
            this.stream = stream;
        }

        public List<SpecialSlideEntity> getThumbs() {
            return thumbs;
        }

        public void setThumbs(List<SpecialSlideEntity> thumbs) {
            this.thumbs = thumbs;
        }
    }

    /**
     * TagListEntity groups articles under one tag string. An empty lists gives a tag with no
     * articles, and a null lists must be checked before iterating.
     */
    public static class TagListEntity implements Serializable {
        private String tag;
        private List<SpecialNewsEntity> lists;

        private static final long serialVersionUID = 1L;

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public List<SpecialNewsEntity> getLists() {
            return lists;
        }

        public void setLists(List<SpecialNewsEntity> lists) {
            this.lists = lists;
        }
    }
}
