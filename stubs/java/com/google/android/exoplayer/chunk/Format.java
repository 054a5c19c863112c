/*
 * Stand-in for ExoPlayer v1's chunk.Format (the format of a media chunk); it holds nothing, as
 * nothing is loaded.
 */
package com.google.android.exoplayer.chunk;

public class Format {
}
