package com.a.a;

/**
 * Stand-in for the HTTP library's listener types: b gets the parsed reply, a gets the error.
 */
public class p {
    public interface b<T> {
        void a(T response);
    }

    public interface a {
        void a(u error);
    }
}
