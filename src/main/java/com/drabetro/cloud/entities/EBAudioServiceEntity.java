package com.drabetro.cloud.entities;

import com.drabetro.cloud.listener.AudioPlayerType;

/**
 * A command for the audio service, with the item to play for SERVICE_PLAY_NEXT.
 */
public class EBAudioServiceEntity {
    public AudioPlayerType cmdType;
    public EBAudioItemEntity item;

    public EBAudioServiceEntity(AudioPlayerType cmdType) {
        this.cmdType = cmdType;
    }

    public EBAudioServiceEntity(AudioPlayerType cmdType, EBAudioItemEntity item) {
        this.cmdType = cmdType;
        this.item = item;
    }
}
