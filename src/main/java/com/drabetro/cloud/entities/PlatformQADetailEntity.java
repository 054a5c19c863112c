/*
 * Wraps one PlatformQAEntity in a data field; the question's answers live in that entity's
 * children.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * A question with its answers.
 */
public class PlatformQADetailEntity implements Serializable {
    private PlatformQAEntity data;

    private static final long serialVersionUID = 1L;

    public PlatformQAEntity getData() {
        return data;
    }

    public void setData(PlatformQAEntity data) {
        this.data = data;
    }
}
