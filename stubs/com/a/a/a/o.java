package com.a.a.a;

import android.content.Context;

/**
 * Stand-in for the HTTP library's entry point, which makes a request queue.
 */
public class o {
    public static com.a.a.o a(Context context) {
        return new com.a.a.o();
    }
}
