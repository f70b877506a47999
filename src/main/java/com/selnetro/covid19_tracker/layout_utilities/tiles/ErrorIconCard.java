/*
 * Builds an error card by inflating the refresh icon layout into this LinearLayout and forcing its
 * inner card to the given width and height.
 */
package com.selnetro.covid19_tracker.layout_utilities.tiles;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.selnetro.covid19_tracker.R;

public final class ErrorIconCard extends LinearLayout {
    public ErrorIconCard(Context context, int minWidth, int minHeight) {
        super(context, null);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.refresh_icon_card, this);
        LinearLayout iconCard = findViewById(R.id.errorIconCard);
        // These values become the exact height and width in the layout params, unlike
        // LoadIconCard, which only sets minimums.
        iconCard.getLayoutParams().height = minHeight;
        iconCard.getLayoutParams().width = minWidth;
    }

}
