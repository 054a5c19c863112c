/*
 * A three-level serializable tree. The entity holds letter groups; each CityGroup holds its letter
 * and a list of City entries; each City holds an id and a name. Every level is a static nested
 * class filled through setters, and none of them sorts or checks its list.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * Cities grouped by letter, for the city picker of the home weather header.
 */
public class CityEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<CityGroup> groups;

    public List<CityGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<CityGroup> groups) {
        this.groups = groups;
    }

    /**
     * Static nested, so it can be made and serialized without a CityEntity instance, unlike
     * BrokeMenuItem.
     */
    public static class CityGroup implements Serializable {
        private static final long serialVersionUID = 1L;
        private String letter;
        /**
         * Null until set, so callers must check it before looping.
         */
        private List<City> cities;

        public String getLetter() {
            return letter;
        }

        public void setLetter(String letter) {
            this.letter = letter;
        }

        public List<City> getCities() {
            return cities;
        }

        public void setCities(List<City> cities) {
            this.cities = cities;
        }

        public static class City implements Serializable {
            private static final long serialVersionUID = 1L;
            private String cityid;
            private String name;

            public String getCityid() {
                return cityid;
            }

            public void setCityid(String cityid) {
                this.cityid = cityid;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
