package com.drabetro.common;

/**
 * Reading aloud changed state; posted over EventBus by the speech player (3 = finished). A player
 * view pauses itself on state 1.
 */
public class VoiceReadEvent {
    public int state;

    public VoiceReadEvent(int state) {
        this.state = state;
    }
}
