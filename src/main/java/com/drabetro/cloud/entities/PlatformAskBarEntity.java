/*
 * Serializable page of PlatformQAEntity items with a total count, a next-page flag, a version
 * string and one PlatformDetailEntity account.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class structure and any field
 * change alters it.
 */
public class PlatformAskBarEntity implements Serializable {

    private int total;
    /**
     * Typed as ArrayList rather than List, so setData accepts only ArrayList instances.
     */
    private ArrayList<PlatformQAEntity> data;
    private boolean nextpage;
    private String version;
    private PlatformDetailEntity account;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public ArrayList<PlatformQAEntity> getData() {
        return data;
    }

    public void setData(ArrayList<PlatformQAEntity> data) {
        this.data = data;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isNextpage() {
        return nextpage;
    }

    public void setNextpage(boolean nextpage) {
        this.nextpage = nextpage;
    }

    public PlatformDetailEntity getAccount() {
        return account;
    }

    public void setAccount(PlatformDetailEntity account) {
        this.account = account;
    }
}
