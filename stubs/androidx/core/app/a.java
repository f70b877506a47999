package androidx.core.app;

import android.app.Activity;

/**
 * Stand-in for the compatibility activity helpers: asks for permissions with request code 10, the
 * one the screens handle in onRequestPermissionsResult.
 */
public class a {
    public static void a(Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, 10);
    }
}
