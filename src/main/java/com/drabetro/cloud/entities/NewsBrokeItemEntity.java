/*
 * Holds one page of questions and its carousel items; nextpage starts false, so a page object that
 * never had it set reports no further page.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * A page of consult questions, with the carousel (flash).
 */
public class NewsBrokeItemEntity implements Serializable {
    private List<NewBrokeItem> data;
    /**
     * Typed with ConsultSlideNewItem, which must be Serializable as well, or serializing a page
     * with a non-empty flash list fails.
     */
    private List<ConsultSlideNewItem> flash;
    private boolean nextpage;

    private static final long serialVersionUID = 1L;

    public List<NewBrokeItem> getData() {
        return data;
    }

    public void setData(List<NewBrokeItem> data) {
        this.data = data;
    }

    public List<ConsultSlideNewItem> getFlash() {
        return flash;
    }

    public void setFlash(List<ConsultSlideNewItem> flash) {
        this.flash = flash;
    }

    public boolean isNextpage() {
        return nextpage;
    }

    public void setNextpage(boolean nextpage) {
        this.nextpage = nextpage;
    }
}
