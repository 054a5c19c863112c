package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * Plain answer of a platform action: data "1" on success.
 */
public class PlatformCommon implements Serializable {
    private String data;

    private static final long serialVersionUID = 1L;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
