/*
 * Serves both as a fetched page and as a list handed to a detail screen, so the same object
 * carries the items, a start index, a total and a more-pages flag.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * A page of news items, and the list a detail screen pages through starting at position.
 */
public class NewsItemEntity implements Serializable {
    private List<NewItem> lists;
    /**
     * An index into lists; nothing here checks that it lies between 0 and lists.size() - 1, so a
     * value of 3 can be stored with a two-item list.
     */
    private int position;
    private int total;
    private boolean nextpage;

    private static final long serialVersionUID = 1L;

    public List<NewItem> getLists() {
        return lists;
    }

    public void setLists(List<NewItem> lists) {
        this.lists = lists;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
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
