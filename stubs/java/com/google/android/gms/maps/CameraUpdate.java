// Stand-in for the Google Maps Android API's CameraUpdate: one camera move (a new zoom, a new
// target with zoom, or bounds to fit into the map view), applied by GoogleMap.moveCamera /
// animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /**
     * The camera after this move, for a map view of width x height pixels at the given density.
     * Fitting bounds needs the view's size, so it fails while the view has not been laid out.
     */
    CameraPosition applyTo(CameraPosition current, int width, int height, float density) {
        if (bounds == null) {
            return new CameraPosition(target != null ? target : current.target, clamp(zoom));
        }
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException("The map view has no size yet, so bounds cannot be fitted into it");
        }
        // Web Mercator: the whole world is 256 dp wide at zoom 0 and doubles with each zoom level.
        double world = 256 * density;
        double spanX = (bounds.northeast.longitude - bounds.southwest.longitude) / 360d;
        double spanY = Math.abs(mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude));
        double zoomX = spanX > 0 ? log2(Math.max(1, width - 2 * padding) / (world * spanX)) : MAX_ZOOM;
        double zoomY = spanY > 0 ? log2(Math.max(1, height - 2 * padding) / (world * spanY)) : MAX_ZOOM;
        return new CameraPosition(bounds.getCenter(), clamp((float) Math.min(zoomX, zoomY)));
    }

    private static float clamp(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /** Latitude as a Mercator y between 0 (north edge) and 1 (south edge). */
    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
