/*
 * Serializable composite holding a FAQ list of PlatformQAEntity, a paged PlatformItemListEntity, a
 * recommended list of PlatformDetailEntity and a version string.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class PlatformEntity implements Serializable {

    /**
     * Each list is an ArrayList reference stored as given; any that are unset stay null.
     */
    private ArrayList<PlatformQAEntity> faq;
    /**
     * This is a nested page object rather than a raw list, so the total and nextpage values for
     * the items are read through getList().
     */
    private PlatformItemListEntity list;
    private ArrayList<PlatformDetailEntity> recommend;
    private String version;

    private static final long serialVersionUID = 1L;

    public ArrayList<PlatformDetailEntity> getRecommend() {
        return recommend;
    }

    public void setRecommend(ArrayList<PlatformDetailEntity> recommend) {
        this.recommend = recommend;
    }

    public PlatformItemListEntity getList() {
        return list;
    }

    public void setList(PlatformItemListEntity list) {
        this.list = list;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public ArrayList<PlatformQAEntity> getFaq() {
        return faq;
    }

    public void setFaq(ArrayList<PlatformQAEntity> faq) {
        this.faq = faq;
    }
}
