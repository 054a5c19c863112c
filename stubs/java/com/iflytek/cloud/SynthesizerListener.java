/*
 * Stand-in for iFlytek speech's SynthesizerListener: the events of one text being spoken.
 */
package com.iflytek.cloud;

import android.os.Bundle;

public interface SynthesizerListener {

    void onSpeakBegin();

    void onBufferProgress(int percent, int beginPos, int endPos, String info);

    void onSpeakPaused();

    void onSpeakResumed();

    void onSpeakProgress(int percent, int beginPos, int endPos);

    /** Called with null when the text has been spoken. */
    void onCompleted(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
