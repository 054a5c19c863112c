/*
 * Describes one titled block of the personalised news page. It holds three separate lists:
 * articles, public accounts (ctmedia) and services.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * One block of the personalised news page under its title: articles, public accounts (ctmedia) or
 * services.
 */
public class IndividuationListEntity implements Serializable {
    private String title;
    /**
     * Each of the three lists can be null or filled on its own; nothing here makes them exclusive
     * or keeps one filled.
     */
    private List<NewItem> lists;
    /**
     * Holds PlatformDetailEntity entries, unlike lists, which holds NewItem.
     */
    private List<PlatformDetailEntity> ctmedia;
    private List<IndividuationService> service;

    private static final long serialVersionUID = 1L;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<NewItem> getLists() {
        return lists;
    }

    public void setLists(List<NewItem> lists) {
        this.lists = lists;
    }

    public List<PlatformDetailEntity> getCtmedia() {
        return ctmedia;
    }

    public void setCtmedia(List<PlatformDetailEntity> ctmedia) {
        this.ctmedia = ctmedia;
    }

    public List<IndividuationService> getService() {
        return service;
    }

    public void setService(List<IndividuationService> service) {
        this.service = service;
    }
}
