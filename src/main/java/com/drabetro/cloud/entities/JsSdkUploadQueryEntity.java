/*
 * Holds an upload's id and its status string as a plain serializable bean; both fields start null
 * and the setters store whatever they are given, with no checks.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * Transcoding state of an uploaded file, for a web page.
 */
public class JsSdkUploadQueryEntity implements Serializable {
    private String id;
    private String status;

    private static final long serialVersionUID = 1L;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
