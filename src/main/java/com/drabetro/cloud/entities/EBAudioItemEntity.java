package com.drabetro.cloud.entities;

/**
 * One stream or clip for the audio service: its address and its title.
 */
public class EBAudioItemEntity {
    public String url;
    public String name;

    public EBAudioItemEntity(String url, String name) {
        this.url = url;
        this.name = name;
    }

    /**
     * The live stream of a channel.
     */
    public EBAudioItemEntity(TvLivesEntity.TvLiveItem item) {
        this(item.getVideo(), item.getName());
    }
}
