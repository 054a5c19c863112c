package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * An area of the area list: its id, name and the letter it is listed under.
 */
public class CityName implements Serializable {
    private static final long serialVersionUID = 1L;
    private String cityid;
    private String name;
    private String letter;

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

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }
}
