/*
 * Serializable page of PlatformItem entries with a total count and a next-page flag, used as the
 * list part of PlatformEntity.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class PlatformItemListEntity implements Serializable {

    /**
     * total is stored apart from data, so it may differ from data.size(); when unset it reads 0.
     */
    private int total;
    private ArrayList<PlatformItem> data;
    private boolean nextpage;

    private static final long serialVersionUID = 1L;

    public ArrayList<PlatformItem> getData() {
        return data;
    }

    public void setData(ArrayList<PlatformItem> data) {
        this.data = data;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public boolean isNextpage() {
        return nextpage;
    }

    public void setNextpage(boolean nextpage) {
        this.nextpage = nextpage;
    }
}
