/*
 * Holds either a list of account entries or one account's article content in the same class;
 * nothing here requires either to be set, so callers must check both content and list for null.
 * MetaData is one entry whose fields cover account data, Weibo posts and WeChat articles together;
 * fields not set stay at null or 0.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * Official Weibo or WeChat accounts, or one account's article content.
 */
public class TwoWeiEntity implements Serializable {
    /**
     * The article content as one String.
     */
    private String content;
    private List<MetaData> list;

    private static final long serialVersionUID = 1L;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<MetaData> getList() {
        return list;
    }

    public void setList(List<MetaData> list) {
        this.list = list;
    }

    public static class MetaData implements Serializable {
        private String msg;
        private String name;
        private String icon;
        /**
         * Two separate id fields, one per platform; each is a plain String and nothing here
         * requires either to be set.
         */
        private String weiboid;
        private String wechatid;
        /** A Weibo post's text and picture addresses. */
        private String text;
        /**
         * Held as the list itself, not copied; getImages returns it as it is.
         */
        private List<String> images;
        /** A WeChat article's id, title, summary and picture. */
        private int contentid;
        private String title;
        private String summary;
        private String thumb;
        /** When a post or article came out, as the server writes it. */
        private String created;

        private static final long serialVersionUID = 1L;

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getWeiboid() {
            return weiboid;
        }

        public void setWeiboid(String weiboid) {
            this.weiboid = weiboid;
        }

        public String getWechatid() {
            return wechatid;
        }

        public void setWechatid(String wechatid) {
            this.wechatid = wechatid;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public List<String> getImages() {
            return images;
        }

        public void setImages(List<String> images) {
            this.images = images;
        }

        public int getContentid() {
            return contentid;
        }

        public void setContentid(int contentid) {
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

        public String getCreated() {
            return created;
        }

        public void setCreated(String created) {
            this.created = created;
        }
    }
}
