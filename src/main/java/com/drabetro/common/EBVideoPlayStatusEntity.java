package com.drabetro.common;

/**
 * A video player started or stopped; owner names the class of the screen that plays it, so other
 * screens can stop their own players.
 */
public class EBVideoPlayStatusEntity {
    public String owner;
    public boolean isPlaying;

    public EBVideoPlayStatusEntity(String owner, boolean isPlaying) {
        this.owner = owner;
        this.isPlaying = isPlaying;
    }
}
