/*
 * Stand-in for ExoPlayer v1's drm.StreamingDrmSessionManager: only its event listener type.
 */
package com.google.android.exoplayer.drm;

public final class StreamingDrmSessionManager {

    public interface EventListener {

        void onDrmKeysLoaded();

        void onDrmSessionManagerError(Exception e);
    }
}
