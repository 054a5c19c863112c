/*
 * Serializable holder that pairs a list of BrokeMedia with one separate BrokeMedia; the accessors
 * store and return the given references without copying or null checks.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

public class BrokeItemData implements Serializable {

    /**
     * Fixed serialization version; changing it stops previously serialized instances from
     * deserializing.
     */
    private static final long serialVersionUID = 1L;
    private List<BrokeMedia> media;
    private BrokeMedia audio;

    public List<BrokeMedia> getMedia() {
        return media;
    }

    public void setMedia(List<BrokeMedia> media) {
        this.media = media;
    }

    public BrokeMedia getAudio() {
        return audio;
    }

    public void setAudio(BrokeMedia audio) {
        this.audio = audio;
    }

}
