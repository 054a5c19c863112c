package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * One attachment of a question to publish: type (image, audio, video) and file id.
 */
public class ConsultDataInfoEntity implements Serializable {
    private String type;
    private String data;

    private static final long serialVersionUID = 1L;

    public ConsultDataInfoEntity() {
    }

    public ConsultDataInfoEntity(String type, String data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
