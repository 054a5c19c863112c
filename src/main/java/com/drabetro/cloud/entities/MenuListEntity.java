/*
 * Combines three parts of one channel page in a single serializable object, each of which is null
 * until set; Location is a static nested bean of four strings.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * A news channel page: the news list, the slides and, for local news, the place and its weather.
 */
public class MenuListEntity implements Serializable {
    private NewsItemEntity list;
    private SlideNewsEntity slide;
    /**
     * Left null unless set, so read its fields only after a null check.
     */
    private Location location;

    private static final long serialVersionUID = 1L;

    public NewsItemEntity getList() {
        return list;
    }

    public void setList(NewsItemEntity list) {
        this.list = list;
    }

    public SlideNewsEntity getSlide() {
        return slide;
    }

    public void setSlide(SlideNewsEntity slide) {
        this.slide = slide;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Static and Serializable, so it serializes as part of this page, or on its own, without
     * pulling in an outer instance.
     */
    public static class Location implements Serializable {
        private String areaname;
        /**
         * A String, so this class stores the temperature as given and does no calculation on it.
         */
        private String degrees;
        private String weather;
        private String thumb;

        private static final long serialVersionUID = 1L;

        public String getAreaname() {
            return areaname;
        }

        public void setAreaname(String areaname) {
            this.areaname = areaname;
        }

        public String getDegrees() {
            return degrees;
        }

        public void setDegrees(String degrees) {
            this.degrees = degrees;
        }

        public String getWeather() {
            return weather;
        }

        public void setWeather(String weather) {
            this.weather = weather;
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }
    }
}
