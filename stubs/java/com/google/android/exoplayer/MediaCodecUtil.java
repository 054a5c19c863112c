/*
 * Stand-in for ExoPlayer v1's MediaCodecUtil: only the error type of a failed decoder query.
 */
package com.google.android.exoplayer;

public final class MediaCodecUtil {

    public static class DecoderQueryException extends Exception {
    }
}
