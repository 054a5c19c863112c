/*
 * One flat bean serves both kinds of row, so any field a given row does not use stays at 0 or
 * null, and nothing in the class records which kind a row is.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * A question in a consult list, or a department in the rank list.
 */
public class NewBrokeItem implements Serializable {
    /**
     * cid and groupid are strings while piliticsid and areaid are ints, so each id has to be
     * compared in its own type.
     */
    private String cid;
    private int piliticsid;
    private String groupid;
    private int areaid;
    private int level;
    private String title;
    /**
     * Kept as a string, so no date parsing happens in this class.
     */
    private String created;
    private String groupname;
    /**
     * An int with no named values defined in this class.
     */
    private int status;
    private String name;
    /**
     * Starts at 0, the same as an unset value, so a missing rank cannot be told from a rank of 0.
     */
    private int rank;
    private int total;
    /**
     * finish and satisfaction are strings, not numbers, so this class does no arithmetic or
     * rounding on them.
     */
    private String finish;
    private String satisfaction;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getFinish() {
        return finish;
    }

    public void setFinish(String finish) {
        this.finish = finish;
    }

    public String getSatisfaction() {
        return satisfaction;
    }

    public void setSatisfaction(String satisfaction) {
        this.satisfaction = satisfaction;
    }
}
