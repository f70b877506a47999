/*
 * Shows a captioned remote image in a FrameLayout. The caption gets the given text and width, the
 * image is sized, and loadImage fetches it with Glide behind a spinning white progress drawable.
 * The cache signature joins the URL with the current 30-minute slot, so the same URL loaded in a
 * later slot gets a new signature. One callback method points taps at WebViewActivity, passing the
 * URL as the "URL" extra. The other points taps back at loadImage with the same arguments,
 * signature included.
 */
package com.selnetro.covid19_tracker.layout_utilities.tiles;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.selnetro.covid19_tracker.R;
import com.selnetro.covid19_tracker.layout_utilities.WebViewActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.f.e;
import com.bumptech.glide.f.f;
import com.bumptech.glide.g.b;
import com.bumptech.glide.load.d.c.c;

import java.text.SimpleDateFormat;

public final class MiddleTile extends FrameLayout {
    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd,yyyy HH:mm");

    public MiddleTile(Context context, final String tileText, final String url, int minWidth, int minHeight) {
        super(context, null);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.middle_tile_card, this);

        TextView tileText1 = findViewById(R.id.mid_tile_text);
        tileText1.setText(tileText);
        // The caption width is set to minWidth, matching the image width set just below.
        tileText1.setWidth(minWidth);
        tileText1.setSelected(true);
        tileText1.setEnabled(true);

        final ImageView tileImage = findViewById(R.id.mid_tile_image);
        tileImage.getLayoutParams().width = minWidth;
        tileImage.getLayoutParams().height = minHeight;

        // The signature changes every 30 minutes so the cached image is refreshed
        final String signature = url + System.currentTimeMillis() / 1800000;
        // Example: at 5,400,000 ms the slot is 3, so the signature is the URL followed by "3"
        // until 7,199,999 ms.
        loadImage(context, url, signature, tileImage);
    }

    /**
     * Each call builds its own progress drawable and options, so a retry shows a new spinner.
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
        // The listener goes on the whole tile and replaces any retry listener set earlier.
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
