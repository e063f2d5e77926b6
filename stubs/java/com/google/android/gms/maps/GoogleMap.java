// Stand-in for the Google Maps Android API's GoogleMap: a plain map without tiles. It keeps the
// markers and the camera it is given (getCameraPosition reports the camera back) and shows them in
// its view as a list: the camera's target and zoom on top, then the open info window, then one row
// per marker, top-most (highest zIndex) first. Tapping a row opens that marker's info window;
// tapping the info window reports it to the OnInfoWindowClickListener.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class GoogleMap {

    public interface InfoWindowAdapter {

        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {

        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapLoadedCallback {

        void onMapLoaded();
    }

    public interface CancelableCallback {

        void onFinish();
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), CameraUpdate.MIN_ZOOM);
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMapLoadedCallback onMapLoadedCallback;
    private boolean loaded;
    private Marker infoWindowMarker;

    private final MapView view;
    private final TextView cameraText;
    private final FrameLayout infoWindowFrame;
    private final LinearLayout markerList;

    GoogleMap(Context context) {
        view = new MapView(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(0xFFE8EEE4);
        int pad = dp(8);
        view.setPadding(pad, pad, pad, pad);

        cameraText = new TextView(context);
        cameraText.setTextColor(Color.DKGRAY);
        view.addView(cameraText);

        infoWindowFrame = new FrameLayout(context);
        infoWindowFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowMarker != null && onInfoWindowClickListener != null)
                    onInfoWindowClickListener.onInfoWindowClick(infoWindowMarker);
            }
        });
        view.addView(infoWindowFrame, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ScrollView scroll = new ScrollView(context);
        markerList = new LinearLayout(context);
        markerList.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(markerList, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        refresh();
    }

    View getView() {
        return view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    /**
     * The callback runs once, after the map view's first layout; when the map is already laid out it
     * runs at once.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (loaded) {
            if (callback != null) callback.onMapLoaded();
        } else {
            onMapLoadedCallback = callback;
        }
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker[] marker = new Marker[1];
        marker[0] = new Marker(options, new Runnable() {
            @Override
            public void run() {
                showInfoWindow(marker[0]);
            }
        });
        markers.add(marker[0]);
        refresh();
        return marker[0];
    }

    /** Removes every marker and the open info window. */
    public void clear() {
        markers.clear();
        infoWindowMarker = null;
        infoWindowFrame.removeAllViews();
        refresh();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera, view.getWidth(), view.getHeight(),
                view.getResources().getDisplayMetrics().density);
        refresh();
    }

    /** The stand-in does not animate: the camera takes its new place at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) callback.onFinish();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * Opens the marker's info window: the adapter's window, else the adapter's contents in a plain
     * frame, else the marker's title; a marker without any of these gets none.
     */
    private void showInfoWindow(Marker marker) {
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                View contents = infoWindowAdapter.getInfoContents(marker);
                if (contents != null) window = frame(contents);
            }
        }
        if (window == null && marker.getTitle() != null) {
            TextView title = new TextView(view.getContext());
            title.setText(marker.getTitle());
            title.setTextColor(Color.BLACK);
            window = frame(title);
        }
        infoWindowFrame.removeAllViews();
        infoWindowMarker = window != null ? marker : null;
        if (window != null) {
            if (window.getParent() != null) ((ViewGroup) window.getParent()).removeView(window);
            infoWindowFrame.addView(window, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private View frame(View contents) {
        FrameLayout frame = new FrameLayout(view.getContext());
        frame.setBackgroundColor(Color.WHITE);
        int pad = dp(8);
        frame.setPadding(pad, pad, pad, pad);
        frame.addView(contents);
        return frame;
    }

    private void refresh() {
        cameraText.setText(String.format(Locale.US, "%.5f, %.5f  zoom %.1f",
                camera.target.latitude, camera.target.longitude, camera.zoom));
        markerList.removeAllViews();
        // Markers drawn on top (higher zIndex) come first; equal ones keep the order they came in.
        List<Marker> ordered = new ArrayList<>(markers);
        Collections.sort(ordered, new Comparator<Marker>() {
            @Override
            public int compare(Marker a, Marker b) {
                return Float.compare(b.getZIndex(), a.getZIndex());
            }
        });
        for (final Marker marker : ordered) {
            TextView row = new TextView(view.getContext());
            row.setTextColor(Color.BLACK);
            row.setPadding(0, dp(4), 0, dp(4));
            row.setText(String.format(Locale.US, "\u25CF %s (%.5f, %.5f)",
                    marker.getTitle() != null ? marker.getTitle() : "",
                    marker.getPosition().latitude, marker.getPosition().longitude));
            Bitmap icon = marker.getIconBitmap();
            if (icon != null) {
                row.setCompoundDrawablesWithIntrinsicBounds(
                        new BitmapDrawable(view.getResources(), icon), null, null, null);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    marker.showInfoWindow();
                }
            });
            markerList.addView(row);
        }
    }

    private int dp(int value) {
        return (int) (value * view.getResources().getDisplayMetrics().density);
    }

    private void onLaidOut() {
        if (loaded) return;
        loaded = true;
        OnMapLoadedCallback callback = onMapLoadedCallback;
        onMapLoadedCallback = null;
        if (callback != null) callback.onMapLoaded();
    }

    /** The map's view; its first layout with a size marks the map as loaded. */
    private final class MapView extends LinearLayout {

        MapView(Context context) {
            super(context);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            if (!loaded && r - l > 0 && b - t > 0) {
                // Run after the layout pass, since the callback may add markers to this view.
                post(new Runnable() {
                    @Override
                    public void run() {
                        onLaidOut();
                    }
                });
            }
        }
    }
}
