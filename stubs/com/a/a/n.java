package com.a.a;

/**
 * Stand-in for the HTTP library's request: what to send, how to read the reply, and the
 * listeners that get the result.
 */
public abstract class n<T> {
    /** The retry policy; the default allows one retry after 2.5 s. */
    public e j = new e(2500, 1);
    /** Whether the reply may be cached; the stand-in keeps no cache. */
    public boolean h = true;
    final String method;
    final String url;
    final p.b<T> listener;
    final p.a errorListener;

    protected n(String method, String url, p.b<T> listener, p.a errorListener) {
        this.method = method;
        this.url = url;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    /** The request body, or null for none. */
    protected byte[] body() {
        return null;
    }

    protected abstract T parse(String reply) throws Exception;
}
