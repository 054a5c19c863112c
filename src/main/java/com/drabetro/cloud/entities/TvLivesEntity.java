/*
 * Holds the channel lists as two lists of TvLiveItem, one for TV and one for radio, plus an int
 * type; both lists are null until set, since nothing fills them in. TvLiveItem is a static nested
 * class, so items can be made without an outer TvLivesEntity.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * The TV (stream) and radio channels.
 */
public class TvLivesEntity implements Serializable {
    private int type;
    private List<TvLiveItem> stream;
    private List<TvLiveItem> radio;

    private static final long serialVersionUID = 1L;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<TvLiveItem> getStream() {
        return stream;
    }

    public void setStream(List<TvLiveItem> stream) {
        this.stream = stream;
    }

    public List<TvLiveItem> getRadio() {
        return radio;
    }

    public void setRadio(List<TvLiveItem> radio) {
        this.radio = radio;
    }

    public static class TvLiveItem implements Serializable {
        private int id;
        private String name;
        private String thumb;
        /**
         * The stream address as a String, used as it stands.
         */
        private String video;
        private String shareurl;
        /**
         * An int code; 0 when never set, which cannot be told apart from a real 0.
         */
        private int live_type;
        /**
         * Held as a Rate object; like every other field here it may be null.
         */
        private Rate rate;

        private static final long serialVersionUID = 1L;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public String getVideo() {
            return video;
        }

        public void setVideo(String video) {
            this.video = video;
        }

        public String getShareurl() {
            return shareurl;
        }

        public void setShareurl(String shareurl) {
            this.shareurl = shareurl;
        }

        public int getLive_type() {
            return live_type;
        }

        public void setLive_type(int live_type) {
            this.live_type = live_type;
        }

        public Rate getRate() {
            return rate;
        }

        public void setRate(Rate rate) {
            this.rate = rate;
        }
    }
}
