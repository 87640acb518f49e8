// A stand-in for Google Play services, which this machine lacks: only the members the app calls.
package com.google.android.gms.maps.model;

/** A circle to draw: its center and radius in metres; the colours and stroke are not kept. */
public final class CircleOptions {
    private LatLng center;
    private double radius;

    public CircleOptions center(LatLng latLng) {
        center = latLng;
        return this;
    }

    public CircleOptions radius(double metres) {
        radius = metres;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        return this;
    }

    public CircleOptions strokeColor(int color) {
        return this;
    }

    public CircleOptions fillColor(int color) {
        return this;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }
}
