/*
 * Stand-in for ExoPlayer v1's TimeRange (the seekable range of a stream).
 */
package com.google.android.exoplayer;

public interface TimeRange {
}
