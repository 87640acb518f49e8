// A stand-in for Google Play services, which this machine lacks: only the members the app calls.
package com.google.android.gms.maps;

/** A camera move; the stand-in map draws nothing, so it has no camera to move. */
public final class CameraUpdate {
}
