package com.google.android.gms.e;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the location services' task, finished when it is made: each listener added is
 * called on the main thread if the task ended its way. a(c) success, a(b) failure, a(a) cancel
 * (this task is never cancelled).
 */
public class g<T> {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final T result;
    private final Exception failure;

    private g(T result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    public static <T> g<T> success(T result) {
        return new g<>(result, null);
    }

    public static <T> g<T> failure(Exception failure) {
        return new g<>(null, failure);
    }

    public g<T> a(final c<T> listener) {
        if (failure == null) {
            mainHandler.post(listener::a);
        }
        return this;
    }

    public g<T> a(final b listener) {
        if (failure != null) {
            mainHandler.post(() -> listener.a(failure));
        }
        return this;
    }

    public g<T> a(a listener) {
        return this;
    }
}
