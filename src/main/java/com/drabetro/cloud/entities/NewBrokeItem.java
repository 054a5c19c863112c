package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * A question in a consult list, or a department in the rank list.
 */
public class NewBrokeItem implements Serializable {
    private String cid;
    private int piliticsid;
    private String groupid;
    private int areaid;
    private int level;

    private static final long serialVersionUID = 1L;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public int getPiliticsid() {
        return piliticsid;
    }

    public void setPiliticsid(int piliticsid) {
        this.piliticsid = piliticsid;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public int getAreaid() {
        return areaid;
    }

    public void setAreaid(int areaid) {
        this.areaid = areaid;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
