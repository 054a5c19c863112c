/*
 * Serializable page of BrokeItem results with a total count, a next-page flag and two string
 * markers. Each field is set on its own, so nothing keeps total in step with the list size.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

public class BrokeItemEntity implements Serializable {

    private List<BrokeItem> list;
    private String lastupdate;
    private int total;
    /**
     * The boolean defaults to false until it is set, so an unset flag reads as no further page.
     */
    private boolean nextpage;
    private String version;

    /**
     * Fixed serialization version; keep it unchanged to stay compatible with stored data.
     */
    private static final long serialVersionUID = 1L;

    public List<BrokeItem> getList() {
        return list;
    }

    public void setList(List<BrokeItem> list) {
        this.list = list;
    }

    public String getLastupdate() {
        return lastupdate;
    }

    public void setLastupdate(String lastupdate) {
        this.lastupdate = lastupdate;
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

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
