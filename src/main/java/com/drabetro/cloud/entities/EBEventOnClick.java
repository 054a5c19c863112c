package com.drabetro.cloud.entities;

/**
 * Home screen overlay events: whether an overlay is shown, and the state of the audio/video stream
 * bar above the home tabs.
 */
public class EBEventOnClick {
    public boolean clickState;
    public boolean isVisible;
    public boolean isAvStream;
    public boolean isVisiAvStream;

    public EBEventOnClick(boolean clickState) {
        this.clickState = clickState;
    }
}
