package androidx.fragment.app;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the fragment manager: a() begins a transaction; it remembers which fragment each
 * tagged view shows.
 */
public class i {
    final FragmentActivity activity;
    final Map<String, d> shown = new HashMap<>();

    i(FragmentActivity activity) {
        this.activity = activity;
    }

    public o a() {
        return new o(this);
    }
}
