package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * A page of news of a live channel.
 */
public class LiveCommonEntity implements Serializable {
    private NewsItemEntity list;

    private static final long serialVersionUID = 1L;

    public NewsItemEntity getList() {
        return list;
    }

    public void setList(NewsItemEntity list) {
        this.list = list;
    }
}
