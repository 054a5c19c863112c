package com.drabetro.ctmediacloud;

import com.loopj.android.http.RequestHandle;

import rx.Subscription;

/**
 * Handle of one CMS request; cancel() stops it, after which its subscriber hears nothing.
 */
public class OpenCmsClient {
    private final RequestHandle handle;
    private final Subscription subscriber;

    OpenCmsClient(RequestHandle handle, Subscription subscriber) {
        this.handle = handle;
        this.subscriber = subscriber;
    }

    public void cancel() {
        if (subscriber != null) {
            subscriber.unsubscribe();
        }
        handle.cancel(true);
    }

    public boolean isCancelled() {
        return handle.isCancelled();
    }

    public boolean isFinished() {
        return handle.isFinished();
    }
}
