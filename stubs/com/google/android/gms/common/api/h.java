package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.provider.Settings;

/**
 * Stand-in for the location services' resolvable error: a(Activity) opens the system location
 * settings for result 214.
 */
public class h extends b {
    public h(int status) {
        super(status);
    }

    public void a(Activity activity) throws IntentSender.SendIntentException {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 214);
    }
}
