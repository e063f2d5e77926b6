// Stand-in for the Google Maps Android API's Marker: one marker on the stand-in map, made by
// GoogleMap.addMarker from its MarkerOptions.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class Marker {

    private final LatLng position;
    private final String title;
    private final BitmapDescriptor icon;
    private final float zIndex;
    private final Runnable infoWindowShower;

    /**
     * Made by the map, which passes what showInfoWindow has to do on it.
     */
    public Marker(MarkerOptions options, Runnable infoWindowShower) {
        position = options.position;
        title = options.title;
        icon = options.icon;
        zIndex = options.zIndex;
        this.infoWindowShower = infoWindowShower;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public float getZIndex() {
        return zIndex;
    }

    /** The marker's icon, or null for the map's default pin. */
    public Bitmap getIconBitmap() {
        return icon != null ? icon.bitmap : null;
    }

    public void showInfoWindow() {
        infoWindowShower.run();
    }
}
