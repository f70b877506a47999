package com.bumptech.glide.f;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the image library's request options: a(Drawable) sets the placeholder shown while
 * loading.
 */
public class f {
    public Drawable placeholder;

    public f a(Drawable placeholder) {
        this.placeholder = placeholder;
        return this;
    }
}
