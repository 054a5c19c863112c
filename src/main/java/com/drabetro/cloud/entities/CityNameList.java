/*
 * Holder for a current-area string, an array of area names and a list of CityName entries; nothing
 * ties the array to the list.
 */
package com.drabetro.cloud.entities;

import java.util.List;

public class CityNameList {

    private String nowarea;
    private String[] areaname;
    private List<CityName> citylist;

    public String getNowarea() {
        return nowarea;
    }

    public void setNowarea(String nowarea) {
        this.nowarea = nowarea;
    }

    /**
     * Returns the stored array itself, so a caller that writes into it changes this object's
     * state.
     */
    public String[] getAreaname() {
        return areaname;
    }

    public void setAreaname(String[] areaname) {
        this.areaname = areaname;
    }

    public List<CityName> getCitylist() {
        return citylist;
    }

    public void setCitylist(List<CityName> citylist) {
        this.citylist = citylist;
    }

}
