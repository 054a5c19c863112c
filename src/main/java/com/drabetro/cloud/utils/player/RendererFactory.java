/*
 * Acts as the single listener for an ExoPlayer and its renderers and sample sources, passing each
 * callback on to whoever wants it. State changes, size changes and playback errors go to every
 * registered PlayerListener. Load, codec, audio-track and DRM errors go to the one ErrorListener,
 * and debug data goes to the one InfoListener. Text cues and ID3 metadata reach their listeners
 * only while the matching track is selected. getDisplayState folds overrideState into the reported
 * state, and updateState suppresses repeated state reports.
 */
package com.drabetro.cloud.utils.player;

import android.media.MediaCodec;
import android.view.Surface;

import com.google.android.exoplayer.CodecCounters;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SingleSampleSource;
import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.chunk.ChunkSampleSource;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.dash.DashChunkSource;
import com.google.android.exoplayer.drm.StreamingDrmSessionManager;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.metadata.MetadataTrackRenderer;
import com.google.android.exoplayer.metadata.id3.Id3Frame;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.TextRenderer;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.util.DebugTextViewHelper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Forwards player and renderer events to the registered listeners.
 */
public class RendererFactory implements ExoPlayer.Listener, MediaCodecAudioTrackRenderer.EventListener,
        MediaCodecVideoTrackRenderer.EventListener, SingleSampleSource.EventListener,
        ChunkSampleSource.EventListener, DashChunkSource.EventListener, StreamingDrmSessionManager.EventListener,
        ExtractorSampleSource.EventListener, HlsSampleSource.EventListener, MetadataTrackRenderer.MetadataRenderer,
        TextRenderer, BandwidthMeter.EventListener, DebugTextViewHelper.Provider {

    /**
     * Builds renderers for the player.
     *
     */
    public interface RendererBuilder {
    }

    /**
     * A listener for changes in the player.
     */
    public interface PlayerListener {

        /**
         * Receives the display state from getDisplayState, not the player's raw state, and is only
         * called when it or playWhenReady differs from the last pair sent.
         */
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        /**
         * Called with the ExoPlaybackException after overrideState has been set to 1.
         */
        void onPlayerError(Exception e);

        /**
         * Forwarded unchanged from the video renderer to every PlayerListener.
         */
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                float pixelWidthHeightRatio);
    }

    /**
     * A listener for internal errors.
     */
    public interface ErrorListener {
        /**
         * Each ErrorListener method is called only when errorListener is non-null, with the
         * arguments of the matching renderer or source callback unchanged.
         */
        void onLoadError(int sourceId, IOException e);

        void onCryptoError(MediaCodec.CryptoException e);

        void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e);

        void onAudioTrackInitializationError(AudioTrack.InitializationException e);

        void onAudioTrackWriteError(AudioTrack.WriteException e);

        void onDrmSessionManagerError(Exception e);

        void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);
    }

    /**
     * A listener for debugging information.
     */
    public interface InfoListener {

        /**
         * Called from onDownstreamFormatChanged for source id 0; source id 1 goes to
         * onAudioFormatEnabled instead.
         */
        void onVideoFormatEnabled(Format format, int trigger, long mediaTimeMs);

        void onAudioFormatEnabled(Format format, int trigger, long mediaTimeMs);

        void onDroppedFrames(int count, long elapsed);

        void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate);

        void onLoadStarted(int sourceId, long length, int type, int trigger, Format format,
                           long mediaStartTimeMs, long mediaEndTimeMs);

        void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format,
                             long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs);

        void onDecoderInitialized(String decoderName, long elapsedRealtimeMs,
                                  long initializationDurationMs);
        void onAvailableRangeChanged(int sourceId, TimeRange availableRange);
    }

    /**
     * A listener for receiving notifications of timed text.
     */
    public interface CueListener {

        /**
         * Cues arrive only while renderer index 2 has a selected track; Id3Listener below uses
         * index 3 the same way.
         */
        void onCues(List<Cue> cues);
    }

    /**
     * A listener for receiving ID3 metadata parsed from the media stream.
     */
    public interface Id3Listener {

        void onId3Metadata(List<Id3Frame> id3Frames);
    }

    private ExoPlayer player;
    /**
     * A CopyOnWriteArrayList, so listeners can add or remove themselves while a callback loop
     * runs; each loop walks a snapshot.
     */
    private CopyOnWriteArrayList<PlayerListener> listeners;

    /**
     * getDisplayState treats 2 as always preparing and 3 as preparing while the player is idle.
     * onPlayerError sets 1, which replaces either override, so the player's own state is reported
     * again.
     */
    private int overrideState;
    /**
     * The last state pair sent to PlayerListeners; updateState compares against it, starting from
     * 0 and false.
     */
    private int lastPlaybackState;
    private boolean lastPlayWhenReady;

    /**
     * codecCounters and bandwidthMeter are only read in this class, by the getters below.
     */
    private CodecCounters codecCounters;
    /**
     * Updated only by onDownstreamFormatChanged for source 0, and only while an infoListener is
     * set.
     */
    private Format videoFormat;
    private BandwidthMeter bandwidthMeter;

    /**
     * Single optional listeners, unlike the PlayerListener list; every callback checks for null
     * before use.
     */
    private CueListener cueListener;
    private Id3Listener id3Listener;
    private ErrorListener errorListener;
    private InfoListener infoListener;

    public RendererFactory() {
        player = ExoPlayer.Factory.newInstance(4);
        player.addListener(this);
        listeners = new CopyOnWriteArrayList<>();
    }

    public void addListener(PlayerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PlayerListener listener) {
        listeners.remove(listener);
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    public void setInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    public void setCueListener(CueListener listener) {
        cueListener = listener;
    }

    public void setId3Listener(Id3Listener listener) {
        id3Listener = listener;
    }

    /**
     * The cast only checks that metadata is a List; a non-List throws ClassCastException, and
     * element types are not checked here.
     */
    @Override
    public void onMetadata(Object metadata) {
        dispatchId3Metadata((List<Id3Frame>) metadata);
    }

    /**
     * Delegates to the player; onCues and dispatchId3Metadata use it to check the text and
     * metadata renderers.
     */
    public int getSelectedTrack(int type) {
        return player.getSelectedTrack(type);
    }

    /**
     * Example: overrideState 3 with the player idle gives preparing, and once the player leaves
     * idle its own state is returned. overrideState 2 gives preparing without asking the player.
     */
    public int getDisplayState() {
        if(overrideState == 2) {
            return ExoPlayer.STATE_PREPARING;
        }
        int playerState =  player.getPlaybackState();
        if(overrideState == 3
                && playerState == ExoPlayer.STATE_IDLE) {
            // While the override state is 3 and the player is still idle, report preparing.
            return ExoPlayer.STATE_PREPARING;
        }
        return playerState;
    }

    /**
     * These three getters serve DebugTextViewHelper and return whatever the fields hold, which may
     * be null.
     */
    @Override
    public Format getFormat() {
        return videoFormat;
    }

    @Override
    public BandwidthMeter getBandwidthMeter() {
        return bandwidthMeter;
    }

    @Override
    public CodecCounters getCodecCounters() {
        return codecCounters;
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /**
     * Both arguments are ignored; updateState rereads them from the player, so the override state
     * is applied and duplicates are dropped.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        updateState();
    }

    /**
     * Errors skip updateState and go to every listener directly, even if the state pair has not
     * changed.
     */
    @Override
    public void onPlayerError(ExoPlaybackException exception) {
        overrideState = 1;
        for (PlayerListener playerListener : listeners) {
            playerListener.onPlayerError(exception);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                   float pixelWidthHeightRatio) {
        for (PlayerListener playerListener : listeners) {
            playerListener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
    }

    /**
     * This and the other empty callbacks (DRM keys loaded, load canceled, upstream discarded,
     * play-when-ready committed) are accepted but passed on nowhere.
     */
    @Override
    public void onDrawnToSurface(Surface surface) {
        // Do nothing.
    }

    @Override
    public void onDroppedFrames(int count, long elapsed) {
        if(infoListener != null) {
            infoListener.onDroppedFrames(count, elapsed);
        }
    }

    @Override
    public void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate) {
        if(infoListener != null) {
            infoListener.onBandwidthSample(elapsedMs, bytes, bitrateEstimate);
        }
    }

    /**
     * Source ids other than 0 and 1 are dropped.
     */
    @Override
    public void onDownstreamFormatChanged(int sourceId, Format format, int trigger, long mediaTimeMs) {
        if(infoListener != null) {
            // source 0: video, source 1: audio
            if (sourceId == 0) {
                videoFormat = format;
                infoListener.onVideoFormatEnabled(format, trigger, mediaTimeMs);
            } else if (sourceId == 1) {
                infoListener.onAudioFormatEnabled(format, trigger, mediaTimeMs);
            }
        }
    }

    @Override
    public void onDrmKeysLoaded() {
        // Do nothing.
    }

    @Override
    public void onDrmSessionManagerError(Exception e) {
        if(errorListener != null) {
            errorListener.onDrmSessionManagerError(e);
        }
    }

    @Override
    public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
        if(errorListener != null) {
            errorListener.onDecoderInitializationError(e);
        }
    }

    @Override
    public void onAudioTrackInitializationError(AudioTrack.InitializationException e) {
        if (errorListener != null) {
            errorListener.onAudioTrackInitializationError(e);
        }
    }

    @Override
    public void onAudioTrackWriteError(AudioTrack.WriteException e) {
        if (errorListener != null) {
            errorListener.onAudioTrackWriteError(e);
        }
    }

    @Override
    public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        if (errorListener != null) {
            errorListener.onAudioTrackUnderrun(bufferSize, bufferSizeMs, elapsedSinceLastFeedMs);
        }
    }

    @Override
    public void onCryptoError(MediaCodec.CryptoException e) {
        if(errorListener != null) {
            errorListener.onCryptoError(e);
        }
    }

    @Override
    public void onDecoderInitialized(String decoderName, long elapsedRealtimeMs,
                                     long initializationDurationMs) {
        if(infoListener != null) {
            infoListener.onDecoderInitialized(decoderName, elapsedRealtimeMs, initializationDurationMs);
        }
    }

    @Override
    public void onLoadStarted(int sourceId, long length, int type, int trigger, Format format,
                              long mediaStartTimeMs, long mediaEndTimeMs) {
        if(infoListener != null) {
            infoListener.onLoadStarted(sourceId, length, type, trigger, format, mediaStartTimeMs, mediaEndTimeMs);
        }
    }

    @Override
    public void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format,
                                long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs) {
        if(infoListener != null) {
            infoListener.onLoadCompleted(sourceId, bytesLoaded, type, trigger, format, mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs, loadDurationMs);
        }
    }

    @Override
    public void onLoadCanceled(int sourceId, long bytesLoaded) {
        // do nothing.
    }

    @Override
    public void onLoadError(int sourceId, IOException e) {
        if(errorListener != null) {
            errorListener.onLoadError(sourceId, e);
        }
    }

    @Override
    public void onUpstreamDiscarded(int sourceId, long mediaStartTimeMs, long mediaEndTimeMs) {
        // do nothing.
    }

    /**
     * TRACK_DISABLED means no text track is chosen, so cues are dropped while text is off.
     */
    @Override
    public void onCues(List<Cue> cues) {
        // renderer index 2: text
        if (cueListener != null && getSelectedTrack(2) != ExoPlayer.TRACK_DISABLED) {
            cueListener.onCues(cues);
        }
    }

    /**
     * Public, so metadata can also be pushed here directly; onMetadata routes renderer output
     * through it, so both paths obey the same track check.
     */
    public void dispatchId3Metadata(List<Id3Frame> id3Frames) {
        // renderer index 3: metadata
        if (id3Listener != null && getSelectedTrack(3) != ExoPlayer.TRACK_DISABLED) {
            id3Listener.onId3Metadata(id3Frames);
        }
    }

    @Override
    public void onAvailableRangeChanged(int sourceId, TimeRange availableRange) {
        if (infoListener != null) {
            infoListener.onAvailableRangeChanged(sourceId, availableRange);
        }
    }

    @Override
    public void onPlayWhenReadyCommitted() {
        // Do nothing.
    }

    /**
     * Example: the last pair is (true, ready). If the player reports (true, ready) again, nothing
     * is sent. If it reports (false, ready), every listener gets it and the stored pair is updated
     * after the loop.
     */
    private void updateState() {
        boolean playWhenReady = player.getPlayWhenReady();
        int playbackState = getDisplayState();
        if (lastPlayWhenReady != playWhenReady || lastPlaybackState != playbackState) {
            for (PlayerListener playerListener : listeners) {
                playerListener.onPlayerStateChanged(playWhenReady, playbackState);
            }
            lastPlayWhenReady = playWhenReady;
            lastPlaybackState = playbackState;
        }
    }
}
