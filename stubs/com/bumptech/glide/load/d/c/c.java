package com.bumptech.glide.load.d.c;

/**
 * Stand-in for the image library's drawable transition: b() cross-fades from the placeholder to
 * the image.
 */
public class c {
    public final int durationMillis = 300;

    public static c b() {
        return new c();
    }
}
