/*
 * Stand-in for ExoPlayer v1's upstream.BandwidthMeter: the type and its event listener.
 */
package com.google.android.exoplayer.upstream;

public interface BandwidthMeter {

    interface EventListener {

        void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate);
    }
}
