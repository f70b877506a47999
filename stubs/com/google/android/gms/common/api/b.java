package com.google.android.gms.common.api;

/**
 * Stand-in for the location services' API error; a() is its status code.
 */
public class b extends Exception {
    private final int status;

    public b(int status) {
        super("status " + status);
        this.status = status;
    }

    public int a() {
        return status;
    }
}
