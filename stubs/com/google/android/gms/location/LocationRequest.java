package com.google.android.gms.location;

/**
 * Stand-in for the location services' request; a is its priority (104: low power).
 */
public class LocationRequest {
    public int a = 102;
}
