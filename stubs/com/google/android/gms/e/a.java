package com.google.android.gms.e;

/**
 * Stand-in for the task's cancel listener.
 */
public interface a {
    void a();
}
