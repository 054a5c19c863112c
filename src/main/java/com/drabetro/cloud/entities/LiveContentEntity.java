/*
 * Groups two lists of the same post type, so one post class serves both; the getters hand back the
 * stored lists themselves, so changes a caller makes to them show up in this object.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * Posts of a live room: the stream (data) and the pinned posts (staticed).
 */
public class LiveContentEntity implements Serializable {
    private List<LiveMetaDataEntity> data;
    private List<LiveMetaDataEntity> staticed;

    private static final long serialVersionUID = 1L;

    public List<LiveMetaDataEntity> getData() {
        return data;
    }

    public void setData(List<LiveMetaDataEntity> data) {
        this.data = data;
    }

    public List<LiveMetaDataEntity> getStaticed() {
        return staticed;
    }

    public void setStaticed(List<LiveMetaDataEntity> staticed) {
        this.staticed = staticed;
    }
}
