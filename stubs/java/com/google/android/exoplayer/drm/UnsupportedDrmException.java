/*
 * Stand-in for ExoPlayer v1's drm.UnsupportedDrmException: DRM is not available, with the reason.
 */
package com.google.android.exoplayer.drm;

public final class UnsupportedDrmException extends Exception {

    public static final int REASON_UNSUPPORTED_SCHEME = 1;

    public final int reason;

    public UnsupportedDrmException(int reason) {
        this.reason = reason;
    }
}
