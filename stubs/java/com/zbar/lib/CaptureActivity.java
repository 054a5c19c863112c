/*
 * Stand-in for the ZBar camera scanner screen (com.zbar.lib.CaptureActivity): no camera. It
 * returns at once the text it is given as if scanned: the intent extra "scanText", else the
 * setting "stub.zbar.text" (system property). It finishes with RESULT_OK and the text in the extra
 * "result", or with RESULT_CANCELED when it has no text.
 */
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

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
        finish();
    }
}
