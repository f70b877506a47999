package com.google.android.gms.e;

/**
 * Stand-in for the task's failure listener.
 */
public interface b {
    void a(Exception e);
}
