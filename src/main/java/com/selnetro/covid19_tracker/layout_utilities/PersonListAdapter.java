/*
 * Adapts a list of Dictionary entries to rows of a given layout. Each entry's "name" and
 * "contact_count" go into the personName and contactCount text views.
 */
package com.selnetro.covid19_tracker.layout_utilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selnetro.covid19_tracker.R;

import java.util.ArrayList;
import java.util.Dictionary;

/**
 * One row per person, showing the "name" and "contact_count" entries of its Dictionary.
 */
public class PersonListAdapter extends ArrayAdapter<Dictionary> {
    private final int rowLayout;

    public PersonListAdapter(Context context, int rowLayout, ArrayList<Dictionary> people) {
        super(context, rowLayout, people);
        this.rowLayout = rowLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and only a missing one is inflated. It is not
        // attached to the parent, since the ListView adds the row itself.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
        // Both values are cast to String, so callers must store the count as text, such as "3",
        // not as a number.
        Dictionary person = getItem(position);
        ((TextView) row.findViewById(R.id.personName)).setText((String) person.get("name"));
        ((TextView) row.findViewById(R.id.contactCount)).setText((String) person.get("contact_count"));
        return row;
    }
}
