// Stand-in for the Google Maps Android API's OnMapReadyCallback: receives the GoogleMap of a
// SupportMapFragment once the fragment's map view exists.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
