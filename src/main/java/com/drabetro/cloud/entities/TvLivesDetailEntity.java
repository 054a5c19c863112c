/*
 * Holds one page of a channel's programme list together with two flags telling whether more pages
 * exist in each direction. ContentItem is an inner, non-static class, so each item belongs to an
 * enclosing TvLivesDetailEntity and is made through one, as outer.new ContentItem(...). Besides
 * its data fields, each item carries playing and selected flags that start false and change only
 * through their setters.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * A page of a channel's programme and whether there are more before (pull_down) and after
 * (pull_up).
 */
public class TvLivesDetailEntity implements Serializable {
    private boolean pull_down;
    private boolean pull_up;
    private List<ContentItem> list;

    private static final long serialVersionUID = 1L;

    public boolean isPull_down() {
        return pull_down;
    }

    public void setPull_down(boolean pull_down) {
        this.pull_down = pull_down;
    }

    public boolean isPull_up() {
        return pull_up;
    }

    public void setPull_up(boolean pull_up) {
        this.pull_up = pull_up;
    }

    public List<ContentItem> getList() {
        return list;
    }

    public void setList(List<ContentItem> list) {
        this.list = list;
    }

    /**
     * Not static, so every instance keeps a reference to its outer object; serializing an item
     * therefore also serializes the enclosing page and its whole list.
     */
    public class ContentItem implements Serializable {
        private String name;
        private String video_url;
        private String time_line;
        /**
         * A long, so values past the int range fit; 0 when never set.
         */
        private long starttime;
        private boolean oss_open;
        private boolean playing;
        private boolean selected;

        private static final long serialVersionUID = 1L;

        public ContentItem() {
        }

        /**
         * Builds an item that carries only a time line string; every other field keeps its default
         * of null, false or 0.
         */
        public ContentItem(String time_line) {
            this.time_line = time_line;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getVideo_url() {
            return video_url;
        }

        public void setVideo_url(String video_url) {
            this.video_url = video_url;
        }

        public String getTime_line() {
            return time_line;
        }

        public void setTime_line(String time_line) {
            this.time_line = time_line;
        }

        public long getStarttime() {
            return starttime;
        }

        public void setStarttime(long starttime) {
            this.starttime = starttime;
        }

        public boolean isOss_open() {
            return oss_open;
        }

        public void setOss_open(boolean oss_open) {
            this.oss_open = oss_open;
        }

        public boolean isPlaying() {
            return playing;
        }

        public void setPlaying(boolean playing) {
            this.playing = playing;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
