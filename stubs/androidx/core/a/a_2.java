package androidx.core.a;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Stand-in for the compatibility helpers under their short name: the permission check of
 * ContextCompat.
 */
public class a_2 {
    public static int a(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
