/*
 * Plain holder for a version string, a report id string and a blacklist flag; unlike most of its
 * neighbours it does not implement Serializable.
 */
package com.drabetro.cloud.entities;

public class BrokePublish {

   private String version;
   private String reportid;
   private boolean is_in_blacklist;

    public String getReportid() {
        return reportid;
    }

    public void setReportid(String reportid) {
        this.reportid = reportid;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * The getter follows the underscore field name, so bean-style mapping sees the property as
     * is_in_blacklist.
     */
    public boolean isIs_in_blacklist() {
        return is_in_blacklist;
    }

    public void setIs_in_blacklist(boolean is_in_blacklist) {
        this.is_in_blacklist = is_in_blacklist;
    }
}
