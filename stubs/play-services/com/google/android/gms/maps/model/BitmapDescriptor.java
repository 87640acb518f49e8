// A stand-in for Google Play services, which this machine lacks: only the members the app calls.
package com.google.android.gms.maps.model;

/** A marker's image; the stand-in map draws no images. */
public final class BitmapDescriptor {
}
