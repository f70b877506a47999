package com.google.android.gms.location;

import android.app.Activity;
import android.provider.Settings;

import com.google.android.gms.common.api.h;
import com.google.android.gms.e.g;

/**
 * Stand-in for the location services' settings client. The check reads the device's location
 * mode: on, the task succeeds; off, it fails with status 6 and a resolution that opens the
 * system location settings.
 */
public class i {
    private final Activity activity;

    i(Activity activity) {
        this.activity = activity;
    }

    public g<e> a(d request) {
        int mode = Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF);
        if (mode != Settings.Secure.LOCATION_MODE_OFF) {
            return g.success(new e());
        }
        return g.failure(new h(6));
    }
}
