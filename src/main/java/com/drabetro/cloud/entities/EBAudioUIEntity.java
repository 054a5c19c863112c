package com.drabetro.cloud.entities;

import com.drabetro.cloud.listener.AudioPlayerType;

/**
 * State reported by the audio service to the screens that show the player.
 */
public class EBAudioUIEntity {
    public AudioPlayerType cmdType;

    public EBAudioUIEntity(AudioPlayerType cmdType) {
        this.cmdType = cmdType;
    }
}
