package com.google.android.gms.location;

/**
 * Stand-in for the location services' settings request, built with d.a. The settings client's
 * check reads only the device's location mode, so the request carries nothing it would read.
 */
public class d {
    /**
     * The builder; the field a asks to always show the prompt to turn location on.
     */
    public static class a {
        public boolean a;

        public a a(LocationRequest request) {
            return this;
        }

        public d a() {
            return new d();
        }
    }
}
