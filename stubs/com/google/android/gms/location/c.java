package com.google.android.gms.location;

import android.app.Activity;

/**
 * Stand-in for the location services' entry point, which gives the settings client of an
 * activity.
 */
public class c {
    public static i a(Activity activity) {
        return new i(activity);
    }
}
