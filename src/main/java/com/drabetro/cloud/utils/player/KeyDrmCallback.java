package com.drabetro.cloud.utils.player;

import com.google.android.exoplayer.drm.MediaDrmCallback;

/**
 * The DRM callback of {@link DrmRendererBuilder}: holds the key name and value that a licence
 * request is made with.
 */
public class KeyDrmCallback implements MediaDrmCallback {

    private final String keyName;
    private final String keyValue;

    public KeyDrmCallback(String keyName, String keyValue) {
        this.keyName = keyName;
        this.keyValue = keyValue;
    }
}
