package androidx.fragment.app;

import android.app.Activity;

/**
 * Stand-in for the fragment host activity; h() gives its fragment manager.
 */
public class FragmentActivity extends Activity {
    private final i fragmentManager = new i(this);

    public i h() {
        return fragmentManager;
    }
}
