package com.bumptech.glide.f;

/**
 * Stand-in for the image library's request listener: b() when the image is ready, a() when the
 * load failed. Returning true means the listener handled it, so the image is not shown.
 */
public interface e<R> {
    boolean b();

    boolean a();
}
