/*
 * Shows a remote image as a tappable card. The constructor sizes the image and builds a cache
 * signature from the URL and the current 30-minute slot, then hands off to loadImage, which
 * fetches the image with Glide behind a spinning white progress drawable. One callback method
 * installs a listener that opens WebViewActivity with the URL in the "URL" extra. The other
 * installs a listener that calls loadImage again with the same arguments, so a later tap reuses
 * the signature captured at construction.
 */
package com.selnetro.covid19_tracker.layout_utilities.tiles;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.selnetro.covid19_tracker.R;
import com.selnetro.covid19_tracker.layout_utilities.WebViewActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.f.e;
import com.bumptech.glide.f.f;
import com.bumptech.glide.g.b;
import com.bumptech.glide.load.d.c.c;

import java.text.SimpleDateFormat;

public final class ImageTileCard extends LinearLayout {
    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd,yyyy HH:mm");

    public ImageTileCard(Context context, final String url, int tileWidth, int tileHeight) {
        super(context, null);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.bottom_left_tile_card, this);

        final ImageView tileImage = findViewById(R.id.bottom_left_tile_image);

        tileImage.getLayoutParams().width = tileWidth;
        tileImage.getLayoutParams().height = tileHeight;

        // The signature changes every 30 minutes so the cached image is refreshed
        final String signature = url + System.currentTimeMillis() / 1800000;
        // Integer division of the clock puts 0 to 1,799,999 ms in slot 0 and 1,800,000 ms onward
        // in slot 1, so the signature is the URL followed by the slot number.
        loadImage(context, url, signature, tileImage);
    }

    /**
     * Each call builds a fresh progress drawable and request options, so a retry starts a new
     * spinner rather than reusing the old one.
     */
    void loadImage(final Context context, final String url, final String signature, final ImageView imageView) {
        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(context);
        circularProgressDrawable.a(5f);
        circularProgressDrawable.a();
        circularProgressDrawable.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
        circularProgressDrawable.start();

        f requestOptions = new f();
        requestOptions.a(circularProgressDrawable);

        Glide.with(context).a(url)
                .a(new b(signature)).a(c.b()).a(requestOptions).c().a(new e<Drawable>() {
            @Override
            public boolean b() {
                setSuccessClickListener(url);
                return false;
            }

            @Override
            public boolean a() {

                // Tapping the tile retries the failed load
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadImage(context, url, signature, imageView);
                    }
                });
                return false;
            }
        }).a(imageView);
    }

    private void setSuccessClickListener(final String url) {
        // The listener is set on the whole card, so whichever callback runs last replaces the
        // listener installed earlier.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("URL", url);
                getContext().startActivity(intent);
            }
        });
    }


}
