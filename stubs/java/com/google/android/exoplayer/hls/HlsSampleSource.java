/*
 * Stand-in for ExoPlayer v1's hls.HlsSampleSource: only its event listener type, which has the
 * chunk source's callbacks.
 */
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.chunk.ChunkSampleSource;

public final class HlsSampleSource {

    public interface EventListener extends ChunkSampleSource.EventListener {
    }
}
