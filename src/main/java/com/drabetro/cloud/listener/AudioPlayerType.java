package com.drabetro.cloud.listener;

/**
 * Commands sent to the audio playing service in EBAudioServiceEntity, and the state it reports
 * back in EBAudioUIEntity (SERVICE_AUDIO_OVER when a clip has played to its end).
 */
public enum AudioPlayerType {
    SERVICE_PLAY_NEXT, SERVICE_PAUSE, SERVICE_RELEASE, SERVICE_AUDIO_OVER
}
