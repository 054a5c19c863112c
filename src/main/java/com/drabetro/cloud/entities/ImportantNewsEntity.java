/*
 * Holds the important news as a list of titled groups, each with its own list of news rows.
 * ImportantNewsGroup pairs a title with a list of ImportantNewsItem rows. Each row carries the
 * ids, text, thumbnail, link, creation time and source of one article. All values are plain fields
 * with getters and setters and no checks, so any list may be null or empty.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * The important news, in titled groups (ApiCallbacks.ImportantNewsCallback).
 */
public class ImportantNewsEntity implements Serializable {
    /**
     * Null until setGroups is called; callers iterating it must check for null first.
     */
    private List<ImportantNewsGroup> groups;

    /**
     * Each class here declares the same fixed value so Java serialization does not compute its
     * own.
     */
    private static final long serialVersionUID = 1L;

    public List<ImportantNewsGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<ImportantNewsGroup> groups) {
        this.groups = groups;
    }

    /**
     * A group holds only a title and its rows; nothing orders or limits the rows.
     */
    public static class ImportantNewsGroup implements Serializable {
        private String title;
        /**
         * Named lists but holds a single list of rows; null when the group has none set.
         */
        private List<ImportantNewsItem> lists;

        private static final long serialVersionUID = 1L;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<ImportantNewsItem> getLists() {
            return lists;
        }

        public void setLists(List<ImportantNewsItem> lists) {
            this.lists = lists;
        }
    }

    /** One news row of a group. */
    public static class ImportantNewsItem implements Serializable {
        /**
         * A String here, while ConsultSlideNewItem keeps contentid as an int, so values moved
         * between the two need converting.
         */
        private String contentid;
        private String title;
        private String summary;
        private String thumb;
        /**
         * An int that reads 0 when unset, while siteid beside it is a String that reads null.
         */
        private int appid;
        private String siteid;
        private String url;
        /**
         * Kept as the text received; nothing here parses or formats the time.
         */
        private String created;
        private String source;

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

        public String getSiteid() {
            return siteid;
        }

        public void setSiteid(String siteid) {
            this.siteid = siteid;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getCreated() {
            return created;
        }

        public void setCreated(String created) {
            this.created = created;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }
    }
}
