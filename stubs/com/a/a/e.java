package com.a.a;

/**
 * Stand-in for the HTTP library's retry policy: the timeout of each attempt (0 waits without
 * limit) and how many times a failed request is tried again (none below 1).
 */
public class e {
    final int timeoutMs;
    final int retries;

    public e(int timeoutMs, int retries) {
        this.timeoutMs = timeoutMs;
        this.retries = retries;
    }
}
