package com.a.a;

/**
 * Stand-in for the HTTP library's error: the cause of a failed request.
 */
public class u extends Exception {
    public u(Throwable cause) {
        super(cause);
    }
}
