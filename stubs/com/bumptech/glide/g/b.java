package com.bumptech.glide.g;

/**
 * Stand-in for the image library's signature: the key under which a loaded image is kept.
 */
public class b {
    public final String key;

    public b(String key) {
        this.key = key;
    }
}
