package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * A news tip in a list.
 */
public class BrokeItem implements Serializable {
    private String reportid;
    private String title;
    private String status;

    private static final long serialVersionUID = 1L;

    public String getReportid() {
        return reportid;
    }

    public void setReportid(String reportid) {
        this.reportid = reportid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
