/*
 * Stand-in for iFlytek speech's SpeechRecognizer (speech to text): it records nothing and hears
 * no words. startListening reports, on the main thread, begin of speech, then after LISTEN_MS end
 * of speech and, as the recogniser answers after it, one last result with no words
 * ({"sn":1,"ls":true,"bg":0,"ed":0,"ws":[]}).
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

    /** How long a session listens before it ends. */
    public static final long LISTEN_MS = 1000;

    private static final String NO_WORDS = "{\"sn\":1,\"ls\":true,\"bg\":0,\"ed\":0,\"ws\":[]}";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<String, String>();

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            recognizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    /**
     * Starts a listening session; returns 0 on success.
     */
    public int startListening(final RecognizerListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBeginOfSpeech();
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onEndOfSpeech();
                listener.onResult(new RecognizerResult(NO_WORDS), true);
            }
        }, LISTEN_MS);
        return 0;
    }
}
