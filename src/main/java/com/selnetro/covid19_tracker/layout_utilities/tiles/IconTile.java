/*
 * Builds a clickable icon tile with a caption: it inflates the icon tile layout into itself, sizes
 * the container to the given width and height, and draws the icon at half those dimensions.
 */
package com.selnetro.covid19_tracker.layout_utilities.tiles;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnetro.covid19_tracker.R;

public final class IconTile extends LinearLayout {
    public IconTile(Context context, Drawable icon, String text, int minWidth, int minHeight, OnClickListener tileClick) {
        super(context, null);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.icon_tile, this);
        LinearLayout iconTileContainer = findViewById(R.id.iconContainer);
        ImageButton iconImage = findViewById(R.id.iconImage);
        TextView iconText = findViewById(R.id.iconText);
        iconText.setText(text);

        iconTileContainer.getLayoutParams().width = minWidth;
        iconTileContainer.getLayoutParams().height = minHeight;
        iconImage.setImageDrawable(icon);
        // Only the image button gets the listener, so a tap elsewhere on the container does not
        // reach it.
        iconImage.setOnClickListener(tileClick);
        // Integer division halves each side and truncates odd sizes, e.g. a 201 by 150 tile gives
        // a 100 by 75 icon.
        iconImage.getLayoutParams().width = minWidth/2;
        iconImage.getLayoutParams().height = minHeight/2;

    }



}
