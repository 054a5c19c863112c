/*
 * Holds one screen wake lock built from the application context. Callers pair acquireWakeLock with
 * releaseWakeLock, and each checks isHeld first, so repeated calls change nothing.
 */
package com.drabetro.cloud.base;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the screen on while a live picture plays.
 */
public class WakeLockManager {
    private final PowerManager.WakeLock wakeLock;

    @SuppressWarnings("deprecation")
    public WakeLockManager(Context context) {
        PowerManager manager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        wakeLock = manager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                "cloud:player");
        // Reference counting is off, so a single release ends any number of acquires.
        wakeLock.setReferenceCounted(false);
    }

    public void acquireWakeLock() {
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    public void releaseWakeLock() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
