/*
 * Serializable page of PlatformDetailEntity accounts with a total count, a next-page flag and a
 * version string; it has the same page fields as PlatformAskBarEntity but no account.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class PlatformListEntity implements Serializable {

    /**
     * total is independent of data.size(); total and nextpage default to 0 and false until set.
     */
    private int total;
    private ArrayList<PlatformDetailEntity> data;
    private boolean nextpage;
    private String version;

    /**
     * Fixed serialization version; keep it unchanged to stay compatible with serialized data.
     */
    private static final long serialVersionUID = 1L;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public ArrayList<PlatformDetailEntity> getData() {
        return data;
    }

    public void setData(ArrayList<PlatformDetailEntity> data) {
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
}
