/*
 * Holds the transcoding state as one free-text String; no values are checked here, and it is null
 * until set.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * Transcoding state of an uploaded file.
 */
public class UploadQueryEntity implements Serializable {
    private String state;

    private static final long serialVersionUID = 1L;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
