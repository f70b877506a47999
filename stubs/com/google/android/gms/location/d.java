package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the location services' settings request: the location requests to be met, built
 * with d.a.
 */
public class d {
    final List<LocationRequest> requests;
    final boolean alwaysShow;

    d(List<LocationRequest> requests, boolean alwaysShow) {
        this.requests = requests;
        this.alwaysShow = alwaysShow;
    }

    /**
     * The builder; the field a asks to always show the prompt to turn location on.
     */
    public static class a {
        public boolean a;
        private final List<LocationRequest> requests = new ArrayList<>();

        public a a(LocationRequest request) {
            requests.add(request);
            return this;
        }

        public d a() {
            return new d(requests, a);
        }
    }
}
