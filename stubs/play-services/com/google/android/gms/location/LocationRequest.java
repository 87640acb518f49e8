// A stand-in for Google Play services, which this machine lacks: only the members the app calls.
package com.google.android.gms.location;

/** How often and after which displacement a listener wants a fix. */
public class LocationRequest {
    private long interval;
    private float smallestDisplacement;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /** The LocationManager has no fastest interval; the stand-in asks it for the interval alone. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        smallestDisplacement = meters;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public float getSmallestDisplacement() {
        return smallestDisplacement;
    }
}
