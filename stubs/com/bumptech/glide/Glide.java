/*
 * Unlike the library, this stub decodes each image at full size without fitting it to the view,
 * and it does not cancel an earlier request on the same view. A slower earlier load can therefore
 * replace a later one.
 */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.f.e;
import com.bumptech.glide.f.f;
import com.bumptech.glide.g.b;
import com.bumptech.glide.load.d.c.c;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the image loading library, one request at a time: with(context), then the URL,
 * signature, cross-fade, options, centre-crop and listener, and a(ImageView) to load. The view
 * shows the placeholder while the URL is fetched and decoded on a worker thread; on the main
 * thread the listener hears of the result and, unless it returns true, the image is shown (a
 * failure keeps the placeholder). One decoded image is kept per signature.
 */
public final class Glide {
    /**
     * The library bounds its memory cache and keys it on the URL and the signature together. This
     * map is never trimmed, and a signature alone replaces the URL as key.
     */
    private static final Map<String, Bitmap> cache = new HashMap<>();
    private static final ExecutorService workers = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "image-loader");
        thread.setDaemon(true);
        return thread;
    });
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Context context;
    private String url;
    private String signature;
    private c transition;
    private Drawable placeholder;
    private boolean centerCrop;
    private e<Drawable> listener;

    private Glide(Context context) {
        this.context = context;
    }

    public static Glide with(Context context) {
        return new Glide(context);
    }

    public Glide a(String url) {
        this.url = url;
        return this;
    }

    public Glide a(b signature) {
        this.signature = signature.key;
        return this;
    }

    public Glide a(c transition) {
        this.transition = transition;
        return this;
    }

    public Glide a(f options) {
        this.placeholder = options.placeholder;
        return this;
    }

    public Glide c() {
        this.centerCrop = true;
        return this;
    }

    public Glide a(e<Drawable> listener) {
        this.listener = listener;
        return this;
    }

    public void a(final ImageView view) {
        if (centerCrop) {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        final String key = signature != null ? signature : url;
        Bitmap kept;
        synchronized (cache) {
            kept = cache.get(key);
        }
        if (kept != null) {
            show(view, kept);
            return;
        }
        view.setImageDrawable(placeholder);
        workers.execute(() -> {
            Bitmap bitmap = null;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception ignored) {
            }
            final Bitmap loaded = bitmap;
            mainHandler.post(() -> {
                if (loaded == null) {
                    if (listener != null) {
                        // The library shows an error drawable when the failure listener returns
                        // false. Here the return value is ignored and the placeholder stays.
                        listener.a();
                    }
                    return;
                }
                synchronized (cache) {
                    cache.put(key, loaded);
                }
                show(view, loaded);
            });
        });
    }

    private void show(ImageView view, Bitmap bitmap) {
        if (listener != null && listener.b()) {
            return;
        }
        Drawable image = new BitmapDrawable(context.getResources(), bitmap);
        if (transition != null) {
            TransitionDrawable fade = new TransitionDrawable(new Drawable[]{
                    placeholder != null ? placeholder : new ColorDrawable(Color.TRANSPARENT), image});
            fade.setCrossFadeEnabled(true);
            view.setImageDrawable(fade);
            fade.startTransition(transition.durationMillis);
        } else {
            view.setImageDrawable(image);
        }
    }
}
