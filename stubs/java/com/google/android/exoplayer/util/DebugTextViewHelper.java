/*
 * Stand-in for ExoPlayer v1's util.DebugTextViewHelper: only the type that supplies its data.
 */
package com.google.android.exoplayer.util;

import com.google.android.exoplayer.CodecCounters;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.upstream.BandwidthMeter;

public final class DebugTextViewHelper {

    public interface Provider {

        long getCurrentPosition();

        Format getFormat();

        BandwidthMeter getBandwidthMeter();

        CodecCounters getCodecCounters();
    }
}
