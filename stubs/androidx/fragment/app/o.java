package androidx.fragment.app;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

/**
 * Stand-in for the fragment transaction. b(fragment, tag) puts the fragment in the view that
 * carries that tag, in place of the fragment shown there before; b() commits: the old fragment's
 * view leaves with the exit animation and gets c(), the new one is attached, created, given its
 * view (P) and started with the enter animation.
 */
public class o {
    private final i manager;
    private int enterAnim, exitAnim;
    private d fragment;
    private String tag;

    o(i manager) {
        this.manager = manager;
    }

    public o a(int enterAnim, int exitAnim) {
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
        return this;
    }

    public o b(d fragment, String tag) {
        this.fragment = fragment;
        this.tag = tag;
        return this;
    }

    public int b() {
        FragmentActivity activity = manager.activity;
        ViewGroup container = activity.getWindow().getDecorView().findViewWithTag(tag);
        d old = manager.shown.put(tag, fragment);
        if (old != null) {
            if (exitAnim != 0) {
                old.P.startAnimation(AnimationUtils.loadAnimation(activity, exitAnim));
            }
            container.removeView(old.P);
            old.c();
        }
        fragment.a(activity);
        fragment.a((android.os.Bundle) null);
        fragment.P = fragment.a(LayoutInflater.from(activity), container);
        container.addView(fragment.P);
        fragment.a(fragment.P, null);
        fragment.c((android.os.Bundle) null);
        if (enterAnim != 0) {
            fragment.P.startAnimation(AnimationUtils.loadAnimation(activity, enterAnim));
        }
        return 0;
    }
}
