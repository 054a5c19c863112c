package com.drabetro.ctmediacloud.base;

import android.content.Context;

import rx.Subscriber;

/**
 * Receives one answer of the CMS client on the main thread: onSuccess with the parsed data, or
 * onFailure with the server's message. As an rx Subscriber it takes onNext/onError too.
 */
public abstract class CmsSubscriber<T> extends Subscriber<T> {
    protected Context context;

    public CmsSubscriber(Context context) {
        this.context = context;
    }

    public abstract void onSuccess(T data);

    public void onFailure(String message) {
    }

    @Override
    public void onNext(T data) {
        onSuccess(data);
    }

    @Override
    public void onError(Throwable e) {
        onFailure(e.getMessage());
    }

    @Override
    public void onCompleted() {
    }
}
