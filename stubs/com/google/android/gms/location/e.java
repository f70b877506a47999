package com.google.android.gms.location;

/**
 * Stand-in for the location services' settings response: location is on.
 */
public class e {
}
