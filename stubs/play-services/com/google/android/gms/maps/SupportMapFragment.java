// A stand-in for Google Play services, which this machine lacks: only the members the app calls.
package com.google.android.gms.maps;

import androidx.fragment.app.Fragment;

/** A plain fragment that holds one map and hands it out. */
public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    /** The map is ready at once, so the callback runs before this returns. */
    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }
}
