/*
 * One attachment entry held in BrokeDetailItem's list, filled through setters. The nested data is
 * a BrokeItemMediaData and stays null until set.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * One attachment of a tip: type ("1" text, "2" image, "3" audio, "4" video), text or address, and
 * media data.
 */
public class BrokeMedia implements Serializable {
    /**
     * Kept as a string, so compare it with "1" to "4" as text, not as numbers.
     */
    private String type;
    private String text;
    private String url;
    private BrokeItemMediaData data;

    private static final long serialVersionUID = 1L;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public BrokeItemMediaData getData() {
        return data;
    }

    public void setData(BrokeItemMediaData data) {
        this.data = data;
    }
}
