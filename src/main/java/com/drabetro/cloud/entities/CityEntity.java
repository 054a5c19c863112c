package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * Cities grouped by letter, for the city picker of the home weather header.
 */
public class CityEntity implements Serializable {
    private List<CityGroup> groups;

    private static final long serialVersionUID = 1L;

    public List<CityGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<CityGroup> groups) {
        this.groups = groups;
    }

    public static class CityGroup implements Serializable {
        private String letter;
        private List<City> cities;

        private static final long serialVersionUID = 1L;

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
            private String cityid;
            private String name;

            private static final long serialVersionUID = 1L;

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
