/*
 * Holds the id and address of one uploaded tip image. Either constructor builds it; the empty one
 * leaves both fields null until the setters run.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * An uploaded image of a tip to publish.
 */
public class BrokeImageDataEntity implements Serializable {
    private String id;
    private String url;

    private static final long serialVersionUID = 1L;

    public BrokeImageDataEntity() {
    }

    public BrokeImageDataEntity(String id, String url) {
        this.id = id;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
