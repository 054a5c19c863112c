/*
 * Stand-in for ExoPlayer v1's extractor.ExtractorSampleSource: only its event listener type.
 */
package com.google.android.exoplayer.extractor;

import java.io.IOException;

public final class ExtractorSampleSource {

    public interface EventListener {

        void onLoadError(int sourceId, IOException e);
    }
}
