/*
 * Stand-in for ExoPlayer v1's MediaCodecAudioTrackRenderer: only its event listener type.
 */
package com.google.android.exoplayer;

import com.google.android.exoplayer.audio.AudioTrack;

/**
 * Final here, unlike ExoPlayer's class, which can be extended.
 */
public final class MediaCodecAudioTrackRenderer {

    public interface EventListener extends MediaCodecTrackRenderer.EventListener {

        void onAudioTrackInitializationError(AudioTrack.InitializationException e);

        void onAudioTrackWriteError(AudioTrack.WriteException e);

        void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);
    }
}
