/*
 * Shows InfoPageFragment on its own screen inside a bare FrameLayout tagged "CENTER_FRAG". The
 * fragment gets a bundle asking for the track_connections page at full height and width. Fragment
 * and bundle are then passed on through the calls below, under the same tag as the container.
 */
package com.selnetro.covid19_tracker;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The close contacts list of LandingPage: the Track Connections page of InfoPageFragment, shown
 * full screen.
 */
public class ContactsListActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setTag("CENTER_FRAG");
        setContentView(container);
        InfoPageFragment frag = new InfoPageFragment();
        Bundle bundle = new Bundle();
        // MATCH_PARENT (-1) is given as both sizes, so the page takes the whole screen rather than
        // a fixed pixel box.
        bundle.putInt("fragheight", ViewGroup.LayoutParams.MATCH_PARENT);
        bundle.putInt("fragwidth", ViewGroup.LayoutParams.MATCH_PARENT);
        bundle.putString("activity", "track_connections");
        frag.e(bundle);
        androidx.fragment.app.o transaction = h().a();
        transaction.b(frag, "CENTER_FRAG");
        transaction.b();
    }
}
