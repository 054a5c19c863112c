/*
 * Describes one sub menu as a serializable bean: its int ids, its name and title, its type string,
 * and the nested slider and content objects that each carry one more id. Every field starts at 0
 * or null until a setter runs, and no setter checks its value.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * A sub menu (news channel) of a home tab, with the ids its list is requested by and its kind
 * (type: "local", "individuation", "personal", "special", else a news list).
 */
public class MenuChildEntity implements Serializable {
    private int menuid;
    private int parentid;
    private int siteid;
    private int listid;
    private int appid;
    private String name;
    private String title;
    /**
     * A String rather than an enum, so nothing here rejects a value outside the kinds listed
     * above.
     */
    private String type;
    private int areaid;
    private int list_type;
    /**
     * Null unless set; reading its id needs a null check first, because getSlider returns the
     * field as it is.
     */
    private Slider slider;
    private Content content;

    private static final long serialVersionUID = 1L;

    public int getMenuid() {
        return menuid;
    }

    public void setMenuid(int menuid) {
        this.menuid = menuid;
    }

    public int getParentid() {
        return parentid;
    }

    public void setParentid(int parentid) {
        this.parentid = parentid;
    }

    public int getSiteid() {
        return siteid;
    }

    public void setSiteid(int siteid) {
        this.siteid = siteid;
    }

    public int getListid() {
        return listid;
    }

    public void setListid(int listid) {
        this.listid = listid;
    }

    public int getAppid() {
        return appid;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getAreaid() {
        return areaid;
    }

    public void setAreaid(int areaid) {
        this.areaid = areaid;
    }

    public int getList_type() {
        return list_type;
    }

    public void setList_type(int list_type) {
        this.list_type = list_type;
    }

    public Slider getSlider() {
        return slider;
    }

    public void setSlider(Slider slider) {
        this.slider = slider;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    /**
     * Static, so it holds no reference to a MenuChildEntity and serializes by itself; it has to
     * implement Serializable, or serializing a menu with a non-null slider throws
     * NotSerializableException.
     */
    public static class Slider implements Serializable {
        private int id;

        private static final long serialVersionUID = 1L;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }

    /**
     * Same shape as Slider but a separate type, so the two ids cannot be swapped by mistake where
     * a method takes one of them.
     */
    public static class Content implements Serializable {
        private int id;

        private static final long serialVersionUID = 1L;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }
}
