/*
 * Stand-in for iFlytek speech's SpeechUtility, which registers the app with the speech service;
 * there is no service here, so it only keeps the parameters it was made with.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility(params);
    }
}
