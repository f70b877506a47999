package com.google.android.gms.e;

/**
 * Stand-in for the task's success listener.
 */
public interface c<T> {
    void a();
}
