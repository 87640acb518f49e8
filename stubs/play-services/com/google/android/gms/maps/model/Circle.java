// A stand-in for Google Play services, which this machine lacks: only the members the app calls.
package com.google.android.gms.maps.model;

public final class Circle {
    private LatLng center;
    private double radius;

    public Circle(LatLng center, double radius) {
        this.center = center;
        this.radius = radius;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng latLng) {
        center = latLng;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double metres) {
        radius = metres;
    }
}
