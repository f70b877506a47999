/*
 * Builds a loading card by inflating the load icon layout into this LinearLayout and giving its
 * inner card the requested size as a minimum.
 */
package com.selnetro.covid19_tracker.layout_utilities.tiles;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.selnetro.covid19_tracker.R;

public final class LoadIconCard extends LinearLayout {
    public LoadIconCard(Context context, int minWidth, int minHeight) {
        super(context, null);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.load_icon_card, this);
        LinearLayout loadIconCard = findViewById(R.id.loadIconCard);
        // Minimums let the card grow past the given size when its content needs more room.
        loadIconCard.setMinimumHeight(minHeight);
        loadIconCard.setMinimumWidth(minWidth);
    }

}
