package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * Answer to an avatar upload: the new avatar address.
 */
public class ThumbEntity implements Serializable {
    private String thumb;

    private static final long serialVersionUID = 1L;

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
