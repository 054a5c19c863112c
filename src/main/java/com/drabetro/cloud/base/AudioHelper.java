package com.drabetro.cloud.base;

import com.drabetro.cloud.entities.NewsItemEntity;

/**
 * Hands the list an article was opened from to the audio detail screen, which plays its items
 * one after another.
 */
public class AudioHelper {
    private static AudioHelper instance;
    private NewsItemEntity newItemEntity;

    public static synchronized AudioHelper getInstance() {
        if (instance == null) {
            instance = new AudioHelper();
        }
        return instance;
    }

    public void setNewItemEntity(NewsItemEntity newItemEntity) {
        this.newItemEntity = newItemEntity;
    }

    public NewsItemEntity getNewItemEntity() {
        return newItemEntity;
    }
}
