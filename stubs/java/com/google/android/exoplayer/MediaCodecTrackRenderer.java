/*
 * Stand-in for ExoPlayer v1's MediaCodecTrackRenderer: its event listener and decoder error types.
 */
package com.google.android.exoplayer;

import android.media.MediaCodec;

public abstract class MediaCodecTrackRenderer {

    public interface EventListener {

        void onDecoderInitializationError(DecoderInitializationException e);

        void onCryptoError(MediaCodec.CryptoException e);

        void onDecoderInitialized(String decoderName, long elapsedRealtimeMs,
                                  long initializationDurationMs);
    }

    /**
     * A decoder could not be set up; decoderName is null when none was found for mimeType.
     */
    public static class DecoderInitializationException extends Exception {

        public final String mimeType;
        public final boolean secureDecoderRequired;
        public final String decoderName;

        public DecoderInitializationException(String mimeType, boolean secureDecoderRequired,
                                              String decoderName, Throwable cause) {
            super(cause);
            this.mimeType = mimeType;
            this.secureDecoderRequired = secureDecoderRequired;
            this.decoderName = decoderName;
        }
    }
}
