/*
 * Shows one marker on a Google map at the coordinates carried by the host activity's intent.
 * onCreateView inflates the layout, creates a SupportMapFragment, registers the ready callback and
 * then commits that child fragment into R.id.map_container. All map setup lives in the callback,
 * because the map only exists once that child fragment has created it.
 */
package com.elvato.rrtrading.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.utils.ActivityUnits;

public class MapFragment extends BaseFragment {

    private GoogleMap map;
    private SupportMapFragment mapFragment;

    public MapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.map_activity_fragment, container, false);
        mapFragment = new SupportMapFragment();
        // The callback is registered before the child fragment is committed; it runs only once the
        // map has been created.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                if (map != null) {
                    map.getUiSettings().setZoomControlsEnabled(false);
                    map.getUiSettings().setRotateGesturesEnabled(false);

                    // Missing extras fall back to 0, so an intent without coordinates puts the
                    // marker at latitude 0, longitude 0.
                    LatLng latLng = new LatLng(getActivity().getIntent().getDoubleExtra(ActivityUnits.LATITUDE, 0), getActivity().getIntent().getDoubleExtra(ActivityUnits.LONGITUDE, 0));
                    MarkerOptions marker = new MarkerOptions().position(latLng).title("");

                    Marker mark = map.addMarker(marker);
                    // Centres on the marker at zoom 15 at once; the animation that follows runs
                    // for 2000 ms towards the same zoom level.
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(mark.getPosition(), 15));
                    map.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
                    mark.showInfoWindow();

                    // The network check only shows a toast; the map and marker are shown either
                    // way.
                    if (!Network.isNetworkAvailable(getActivity())) {
                        Toast.makeText(getActivity(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        getChildFragmentManager().beginTransaction().add(R.id.map_container, mapFragment).commit();
        return view;
    }

}
