/*
 * Detects when the app comes back to the foreground after at least 30 seconds away, or when its
 * last activity is destroyed, and in both cases sends a "start" request through
 * CTMediaCloudRequest. Two counters fed by the activity lifecycle callbacks carry the state:
 * started-but-not-stopped activities and created-but-not-destroyed activities. The shared instance
 * counts nothing until its callbacks are registered with the Application.
 */
package com.drabetro.cloud.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.drabetro.ctmediacloud.CTMediaCloudRequest;

public class AppStartTracker {
    /**
     * Number of activities between onStart and onStop; reaching zero means no activity is visible.
     */
    private int startedCount = 0;
    /**
     * Number of activities between onCreate and onDestroy; reaching zero means no activity
     * instance is left.
     */
    private int createdCount = 0;
    /**
     * Wall-clock time at which startedCount last fell to zero; only read while inBackground is
     * true.
     */
    private long lastStopTime;
    private boolean inBackground = false;


    /**
     * Lazily created; getInstance checks it again inside the class lock so that two racing first
     * calls build only one tracker.
     */
    private static AppStartTracker instance;

    public static AppStartTracker getInstance() {
        if (instance == null) {
            synchronized (AppStartTracker.class) {
                if (instance == null) {
                    instance = new AppStartTracker();
                }
            }
        }
        return instance;
    }

    /**
     * The callbacks work on the single tracker's fields, so registering them more than once would
     * count each lifecycle event more than once.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityStopped(Activity activity) {
            // Must run for every stop so the count stays paired with onActivityStarted; a stop
            // while the count is already zero would push it negative.
            startedCount--;
            if (startedCount == 0) {
                inBackground = true;
                lastStopTime = System.currentTimeMillis();
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Example: last stop at t = 0 and this start at t = 45000 ms gives 45000 >= 30000, so
            // a request is sent; a start at t = 20000 sends nothing but still clears the
            // background flag below.
            if (inBackground && System.currentTimeMillis() - lastStopTime >= 30 * 1000) {
                requestStartTj();
            }
            // Cleared on every start, so the 30-second check only applies to the first activity
            // started after going to the background.
            inBackground = false;
            startedCount++;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

            // A count of zero means every activity is gone. That case is reported like a fresh
            // start, unless the activity is only being recreated for a configuration change.
            createdCount--;
            if (createdCount == 0 && !activity.isChangingConfigurations()) {
                requestStartTj();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            createdCount++;
        }
    };

    /**
     * Hands out the one callbacks object; counting only begins once it is registered with the
     * Application.
     */
    public Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
        return lifecycleCallbacks;
    }

    /**
     * 请求开启打点
     */
    private void requestStartTj() {
        // The response is cast to String before it is handed on, and errors are dropped, so a
        // failed request has no effect on the tracker's state.
        CTMediaCloudRequest.getInstance().requestAppStartTj("start", String.class,
                new rx.Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object obj) {
                        handleStartResponse((String) obj);
                    }

                    public void handleStartResponse(String obj) {

                    }
                });
    }
}
