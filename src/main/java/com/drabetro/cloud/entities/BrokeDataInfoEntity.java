package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * One attachment of a tip to publish: type (image, audio, video) and its data (image data or
 * video id).
 */
public class BrokeDataInfoEntity implements Serializable {
    private String type;
    private Object data;

    private static final long serialVersionUID = 1L;

    public BrokeDataInfoEntity() {
    }

    public BrokeDataInfoEntity(String type, Object data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
