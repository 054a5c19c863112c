/*
 * Stand-in for ExoPlayer v1's metadata.id3.Id3Frame (one ID3 metadata frame).
 */
package com.google.android.exoplayer.metadata.id3;

public abstract class Id3Frame {
}
