package androidx.fragment.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the fragment: p holds its arguments (set by e(Bundle)), P its view, l() its
 * activity. The transaction calls a(Context) on attach, a(Bundle) on create, a(LayoutInflater,
 * ViewGroup) for the view, a(View, Bundle) once the view is made, c(Bundle) once the activity has
 * it, and c() when it is replaced.
 */
public class d {
    public Bundle p;
    public View P;
    private FragmentActivity activity;

    public void e(Bundle arguments) {
        p = arguments;
    }

    public final FragmentActivity l() {
        return activity;
    }

    public void a(Context context) {
        activity = (FragmentActivity) context;
    }

    public void a(Bundle bundle) {
    }

    public View a(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public void a(View view, Bundle bundle) {
    }

    public void c(Bundle bundle) {
    }

    public void c() {
        activity = null;
    }
}
