/*
 * Stand-in for ExoPlayer v1's metadata.MetadataTrackRenderer: only the type that receives metadata.
 */
package com.google.android.exoplayer.metadata;

public final class MetadataTrackRenderer {

    public interface MetadataRenderer {

        void onMetadata(Object metadata);
    }
}
