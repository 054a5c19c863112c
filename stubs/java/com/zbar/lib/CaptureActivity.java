/*
 * Stand-in for the ZBar camera scanner screen (com.zbar.lib.CaptureActivity): no camera. It
 * returns at once the text it is given as if scanned: the intent extra "scanText", else the
 * setting "stub.zbar.text" (system property). It finishes with RESULT_OK and the text in the extra
 * "result", or with RESULT_CANCELED when it has no text. Started by a page's qrcodeScan (extra
 * "isFromJsSdk"), it also answers the page through the bridge: method qrcodeScan with status
 * complete and the text in "result", or status cancel.
 */
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.drabetro.cloud.jsbridge.JsBridge;

import org.json.JSONObject;

public class CaptureActivity extends Activity {

    public static final String EXTRA_SCAN_TEXT = "scanText";
    public static final String EXTRA_RESULT = "result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent().getStringExtra(EXTRA_SCAN_TEXT);
        if (text == null) {
            text = System.getProperty("stub.zbar.text");
        }
        if (text == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, text));
        }
        if (getIntent().getBooleanExtra("isFromJsSdk", false) && JsBridge.callbackHandler != null) {
            JsBridge.callbackHandler.obtainMessage(200, "{\"method\":\"qrcodeScan\",\"data\":{\"status\":\""
                    + (text == null ? "cancel" : "complete") + "\",\"result\":" + JSONObject.quote(text) + "}}").sendToTarget();
        }
        finish();
    }
}
