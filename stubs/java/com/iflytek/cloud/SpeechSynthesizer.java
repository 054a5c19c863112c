/*
 * Stand-in for iFlytek speech's SpeechSynthesizer (text to speech): it makes no sound. For each
 * text it reports, on the main thread, begin, all buffered, progress in tenths of the text every
 * 100 ms, then completed; pause and resume hold and continue that progress, stop drops it without
 * a completion. A destroyed synthesizer refuses to speak.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

    /** Returned by startSpeaking after destroy. */
    public static final int ERROR_DESTROYED = 21003;

    private static final int STEP_PERCENT = 10;
    private static final long STEP_MS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<String, String>();
    private boolean destroyed;
    private String text;
    private SynthesizerListener listener;
    private int percent;
    private boolean paused;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            SynthesizerListener current = listener;
            if (percent == 0) {
                current.onSpeakBegin();
                current.onBufferProgress(100, 0, text.length(), null);
            }
            percent += STEP_PERCENT;
            current.onSpeakProgress(percent, 0, text.length() * percent / 100);
            if (percent < 100) {
                handler.postDelayed(this, STEP_MS);
            } else {
                listener = null;
                current.onCompleted(null);
            }
        }
    };

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            synthesizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    /**
     * Starts speaking text, replacing any text being spoken; returns 0 on success.
     */
    public int startSpeaking(String text, SynthesizerListener listener) {
        if (destroyed) {
            return ERROR_DESTROYED;
        }
        handler.removeCallbacks(step);
        this.text = text;
        this.listener = listener;
        percent = 0;
        paused = false;
        handler.post(step);
        return 0;
    }

    public void pauseSpeaking() {
        if (listener != null && !paused) {
            paused = true;
            handler.removeCallbacks(step);
            listener.onSpeakPaused();
        }
    }

    public void resumeSpeaking() {
        if (listener != null && paused) {
            paused = false;
            listener.onSpeakResumed();
            handler.postDelayed(step, STEP_MS);
        }
    }

    public void stopSpeaking() {
        handler.removeCallbacks(step);
        listener = null;
        paused = false;
    }

    public boolean destroy() {
        stopSpeaking();
        destroyed = true;
        return true;
    }
}
