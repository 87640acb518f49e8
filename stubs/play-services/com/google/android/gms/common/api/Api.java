// A stand-in for Google Play services, which this machine lacks: only the members the app calls.
package com.google.android.gms.common.api;

/** An API a client is built with; the stand-in has only the location API. */
public final class Api {
}
