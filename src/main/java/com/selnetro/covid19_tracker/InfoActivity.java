package com.selnetro.covid19_tracker;

import android.app.Activity;
import android.os.Bundle;

/**
 * How the app works, opened by LandingPage's Info button.
 */
public class InfoActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_layout);
    }
}
