/*
 * Stand-in for ExoPlayer v1's dash.DashChunkSource: only its event listener type.
 */
package com.google.android.exoplayer.dash;

import com.google.android.exoplayer.TimeRange;

public final class DashChunkSource {

    public interface EventListener {

        void onAvailableRangeChanged(int sourceId, TimeRange availableRange);
    }
}
