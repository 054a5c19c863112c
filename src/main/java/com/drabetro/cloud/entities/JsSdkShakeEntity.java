/*
 * Holds the shake detection state for a web page as one status String, stored as given.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * Shake detection state for a web page.
 */
public class JsSdkShakeEntity implements Serializable {
    private String status;

    private static final long serialVersionUID = 1L;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
