/*
 * Stand-in for ExoPlayer v1's MediaCodecVideoTrackRenderer: only its event listener type.
 */
package com.google.android.exoplayer;

import android.view.Surface;

/**
 * Final here, unlike ExoPlayer's class, which can be extended.
 */
public final class MediaCodecVideoTrackRenderer {

    public interface EventListener extends MediaCodecTrackRenderer.EventListener {

        void onDroppedFrames(int count, long elapsed);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                float pixelWidthHeightRatio);

        void onDrawnToSurface(Surface surface);
    }
}
