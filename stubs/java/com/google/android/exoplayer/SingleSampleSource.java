/*
 * Stand-in for ExoPlayer v1's SingleSampleSource: only its event listener type.
 */
package com.google.android.exoplayer;

import java.io.IOException;

public final class SingleSampleSource {

    public interface EventListener {

        void onLoadError(int sourceId, IOException e);
    }
}
