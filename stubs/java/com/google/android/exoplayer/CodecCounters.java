/*
 * Stand-in for ExoPlayer v1's CodecCounters (decoder statistics); it holds nothing, as nothing is
 * decoded.
 */
package com.google.android.exoplayer;

public final class CodecCounters {
}
