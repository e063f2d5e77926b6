/*
 * Shows tourist points from the local database as markers on a Google map that lives in a child
 * SupportMapFragment, with a custom info window and a tap-through to the details screen.
 * onCreateView asks for the map asynchronously; when it is ready, the callback sets up the UI and
 * the info-window and click listeners, then calls initMarkers. initMarkers reads the filter tags,
 * loads and filters the points, rebuilds both the map markers and mapIcons, and frames the camera.
 * focusToDefault and focusOnTourist act only once isInitialized is true, which the map-loaded
 * callback sets. Before that, they leave a pending request in shouldShow, and the callback replays
 * it once.
 */
package com.elvato.rrtrading.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.activities.BaseActivity;
import com.elvato.rrtrading.activities.TouristInfoDetailsActivity;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.interfaces.UpdateInterface;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.TouristInfoModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.utils.ImageUtils;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.LocalizationUtils;
import com.elvato.rrtrading.widgets.MapTriangleView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Displays the map with tourist info markers
 */

@SuppressWarnings("unchecked")
public class TouristMapFragment extends BaseFragment {


    private SupportMapFragment mapFragment;
    private GoogleMap map;

    /**
     * Links each marker added by initMarkers to its model. The info-window adapter and the click
     * listener only act on markers found here, so the plain default-location marker from
     * focusToDefault gets the stock window.
     */
    private HashMap<Marker, TouristInfoModel> mapIcons = new HashMap<>();

    /**
     * Set through setData and called after each initMarkers run, so the host can then read
     * getSubTitle.
     */
    private UpdateInterface updateSubTitleInterface;
    private String subTitle;

    // id точки для отложенной фокусировки,
    // если нужно заредиректить на дефолт, то shouldShow == -1
    private Integer shouldShow = null;
    private boolean isInitialized = false; // индикация полной инициализации карты
    /**
     * Goes up by one for every marker added and is never reset, so each new marker draws above all
     * earlier ones, even across repeated initMarkers calls.
     */
    private float zIndex = 0;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout contains map_container, which the child transaction below fills with
        // mapFragment.
        final FrameLayout fl = (FrameLayout) inflater.inflate(R.layout.map_fragment, container, false);
        mapFragment = new SupportMapFragment();
        // Everything that touches map runs inside this callback, because map is only assigned
        // here.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                if (map != null) {
                    //Enable the my location marker
                    map.setMyLocationEnabled(true);
                    //Enable the my location on clicking the button
                    map.getUiSettings().setMyLocationButtonEnabled(true);
                    //Disable zoom controls on map
                    map.getUiSettings().setZoomControlsEnabled(false);
                    map.getUiSettings().setRotateGesturesEnabled(false);

                    // Initializes the Maps API so that the BitmapDescriptorFactory and
                    // CameraUpdateFactory calls used later work.
                    MapsInitializer.initialize(getActivity());

                    // A non-null view from getInfoWindow replaces the whole window frame.
                    // Returning null falls back to getInfoContents, which also returns null, so
                    // the stock window appears.
                    map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                        @Override
                        public View getInfoWindow(Marker marker) {
                            // Markers not listed in mapIcons, such as the default-location marker,
                            // keep the stock info window.
                            if (!mapIcons.containsKey(marker))
                                return null;
                            View view = inflater.inflate(R.layout.map_preview_dialog, null);

                            // A DB helper is taken for each rendered window and released in the
                            // finally block, even when a query throws.
                            SQLiteDataHelper dbHelper = getHelperInternal();
                            try {
                                // The config row with id 0 supplies the default tourist image id
                                // that is compared against below.
                                ConfigModel config = dbHelper.getConfigDAO().queryForId(0);
                                int actionBarColor = LFUtils.getActionBarColor(dbHelper);
                                // Reloads the point by id rather than using the cached model, so
                                // the window shows the current title and brief description. If the
                                // row is gone, the layout is returned unfilled.
                                TouristInfoModel touristInfoModel = dbHelper.getTouristDAO().queryForId(mapIcons.get(marker).getId());
                                if (touristInfoModel != null) {
                                    // The window background is a layer list; only its background
                                    // layer is tinted with the action bar colour.
                                    LayerDrawable ld = (LayerDrawable) view.findViewById(R.id.parent).getBackground();
                                    GradientDrawable shape = (GradientDrawable) ld.findDrawableByLayerId(R.id.background);
                                    shape.setColor(actionBarColor);
                                    // Maps draws info windows as static images, so a cancel button
                                    // could not react to taps and is hidden.
                                    view.findViewById(R.id.cancel).setVisibility(View.GONE);

                                    ((TextView) view.findViewById(R.id.title)).setText(touristInfoModel.getTitle());
                                    ((TextView) view.findViewById(R.id.description)).setText(touristInfoModel.getBriefDescription());

                                    ImageView itemImage = (ImageView) view.findViewById(R.id.image);
                                    // A point using the default image id gets no picture. For any
                                    // other id, the picture is set only if the file exists on
                                    // disk; otherwise the ImageView keeps its layout content.
                                    if (touristInfoModel.getImageId() != config.getImagesDefaultTouristicInfoId()) {
                                        File image = ImageUtils.getImageFile(touristInfoModel.getImageId());
                                        if (image.exists())
                                            itemImage.setImageBitmap(BitmapFactory.decodeFile(image.getAbsolutePath()));
                                    } else
                                        itemImage.setVisibility(View.GONE);
                                    // The pointer triangle uses the same colour as the background,
                                    // so the bubble and its tip match.
                                    MapTriangleView triangle = (MapTriangleView) view.findViewById(R.id.triangle);
                                    triangle.setPaintColor(actionBarColor);
                                    triangle.setVisibility(View.VISIBLE);
                                }
                            } finally {
                                if (dbHelper != null)
                                    OpenHelperManager.releaseHelper();
                            }
                            return view;
                        }

                        @Override
                        public View getInfoContents(Marker marker) {
                            return null;
                        }
                    });

                    map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            // Opens details for the tapped point, passing its id as the "id"
                            // extra. Because it starts from the activity, the REQUEST_DETAILS
                            // result goes to the activity. Unknown markers only produce a toast.
                            if (mapIcons.containsKey(marker))
                                getActivity().startActivityForResult(
                                        new Intent(getActivity(), TouristInfoDetailsActivity.class).putExtra("id", mapIcons.get(marker).getId()),
                                        BaseActivity.REQUEST_DETAILS);
                            else
                                Toast.makeText(getActivity(), R.string.map_loading_error, Toast.LENGTH_SHORT).show();
                        }
                    });

                    // Camera moves that use newLatLngBounds need the map to be laid out, so
                    // pending focus requests wait for this callback.
                    map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {
                            isInitialized = true;
                            // A negative pending value means the default view and any other value
                            // is a tourist id. Clearing it afterwards makes the replay happen only
                            // once.
                            if (shouldShow != null) {
                                if (shouldShow < 0)
                                    focusToDefault(true);
                                else
                                    focusOnTourist(shouldShow);
                                shouldShow = null;
                            }
                        }
                    });

                    // Runs before the map has loaded, so any focusToDefault call inside
                    // initMarkers is stored in shouldShow rather than run at once.
                    initMarkers();
                }
            }
        });
        // Places the map fragment into map_container through the child manager and records the
        // transaction on the child back stack.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.map_container, mapFragment)
                .addToBackStack(null)
                .commit();
        return fl;
    }

    /**
     * Fluent setter that returns this, so it can be chained right after construction.
     */
    public TouristMapFragment setData(UpdateInterface updateSubTitleInterface) {
        this.updateSubTitleInterface = updateSubTitleInterface;
        return this;
    }

    /**
     * Needs map to be assigned already, since it clears the map and adds markers to it. When a tag
     * filter matches points, it calls focusToDefault(false) before framing them: before load, that
     * defers an animated default focus; after load, it only adds the default marker. Any exception
     * is printed and swallowed, leaving the map as far as it was built.
     */
    public void initMarkers() {
        SQLiteDataHelper dbHelper = getHelperInternal();
        try {
            // Наличие выбранных тегов проверяется по сохраненным тегам фильтра
            Set<Integer> tags = dbHelper.getPreparedQueries().tagsByActionType(
                    15, null, null, 0, false, Global.currentLanguage, true, false, false, false);
            Set<Integer> disabledTags = dbHelper.getPreparedQueries().tagsByActionType(
                    15, null, null, 0, false, Global.currentLanguage, false, false, false, true);
            Set<Integer> conditionalTags = dbHelper.getPreparedQueries().tagsByActionType(
                    15, null, null, 0, false, Global.currentLanguage, true, false, false, true);
            Set<Integer> taggedIds = dbHelper.getPreparedQueries().getItemsWithConditionalTags(
                    15, Global.currentLanguage, tags, conditionalTags);

            List<TouristInfoModel> touristInfoList = null;
            // Clearing the map and mapIcons together keeps them in step. map.clear also removes
            // any default marker that was added earlier.
            mapIcons.clear();
            map.clear();

            // The filter counts as on if either the plain set or the conditional set is non-empty.
            boolean tagSelected = !tags.isEmpty() || !conditionalTags.isEmpty();

            // Null when no filter is on; getSubTitle returns this value.
            subTitle = tagSelected ? getString(R.string.tags_filter_on) : null;

            // если выбраны теги, но связанных точек нет - список не загружаем
            if (!tagSelected || (taggedIds != null && !taggedIds.isEmpty())) {
                // если выбраны теги фильтра, то в запросе используем только перечень связанных id's
                touristInfoList = taggedIds.isEmpty() ?    // Если сработал фильтр по тегам, то теперь получаем туристические точки из перечня связанных id's.
                        dbHelper.getTouristDAO().queryForAll() :
                        dbHelper.getTouristDAO().queryBuilder()
                                .where().in("_id", taggedIds)
                                .query();
            }

            if (touristInfoList != null) {
                LocalizationUtils.filter(touristInfoList);
                for (TouristInfoModel touristInfoItem : touristInfoList) {

                    // Skips points not meant for the info list, points without a category, and
                    // points in an invisible category. Skipped points get no marker.
                    if (!touristInfoItem.isDisplayInInfoList())
                        continue;

                    if (touristInfoItem.getCategory() == null)
                        continue;

                    if (!touristInfoItem.getCategory().isVisible())
                        continue;

                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(new LatLng(touristInfoItem.getLatitude(), touristInfoItem.getLongitude()))
                            .title(touristInfoItem.getTitle());
                    // A custom icon is used only when the point has a map icon with an image;
                    // otherwise the stock pin stays.
                    if (touristInfoItem.getMapIcon() != null && touristInfoItem.getMapIcon().getImage() != null)
                        addIconToMarkerOptions(markerOptions, ImageUtils.getImageFile(touristInfoItem.getMapIcon().getImage().getId()));
                    markerOptions.zIndex(zIndex++);
                    Marker marker = map.addMarker(markerOptions);
                    mapIcons.put(marker, touristInfoItem);

                }
            }
            // Starts a two-second zoom to level 5. The camera moves below may override it.
            map.animateCamera(CameraUpdateFactory.zoomTo(5.0F), 2000, null);

            // Определяем, надо ли отображать фильтрованный список точек на карте или все точки
            if (!taggedIds.isEmpty() && touristInfoList != null) {
                // Пытаемся найти крайние координаты по оставшимся меткам
                focusToDefault(false);
                // The box is built from every loaded point, including ones skipped above. Example:
                // lat 10 and 20, lon 30 and 50, deltas 1 and 2 give centre (15, 40), spanLat 11,
                // spanLon 22, so the box runs lat 4–26 and lon 18–62. The span is applied on each
                // side of the centre.
                List<Double> latList = new ArrayList<>();
                List<Double> lonList = new ArrayList<>();
                for (TouristInfoModel t : touristInfoList) {
                    lonList.add(t.getLongitude());
                    latList.add(t.getLatitude());
                }
                double maxLon = Collections.max(lonList);
                double minLon = Collections.min(lonList);
                double maxLat = Collections.max(latList);
                double minLat = Collections.min(latList);

                // The config row with id 0 supplies the latitude and longitude padding deltas.
                ConfigModel config = dbHelper.getConfigDAO().queryForId(0);

                double clat = minLat + (maxLat - minLat) / 2;
                double clon = minLon + (maxLon - minLon) / 2;

                double spanLon = (maxLon - minLon) + (config.getMapLongitudeDelta());
                double spanLat = (maxLat - minLat) + (config.getMapLatitudeDelta());

                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(new LatLng(clat + spanLat, clon + spanLon));
                builder.include(new LatLng(clat + spanLat, clon - spanLon));
                builder.include(new LatLng(clat - spanLat, clon - spanLon));
                builder.include(new LatLng(clat - spanLat, clon + spanLon));

                // Zero padding makes the bounds fill the map view exactly.
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 0);
                // moveCamera сразу выставляет границы экрана, animateCamera добавляет эффект анимации
                map.moveCamera(cu);
                map.animateCamera(cu, 2000, null);
            } else
                // Иначе фокусируемся на дефолтную точку
                focusToDefault(true);

            // Runs after subTitle is set, so the listener reads the new value.
            if (updateSubTitleInterface != null)
                updateSubTitleInterface.update();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (dbHelper != null)
                releaseHelperInternal();
        }
    }

    /**
     * Фокусировка на стартовую точку
     */
    public void focusToDefault(boolean shouldAnimate) {
        // Any other pending tourist id is kept, so a deferred focusOnTourist takes priority over a
        // deferred default focus.
        if (!isInitialized) { // если карта ещё не инициализирована - откладываем фокусировку
            if (shouldShow == null || shouldShow < 0) // если не назначен режим фокусировки или уже назначен дефолт - назначаем фокусировку на дефолтную
                shouldShow = -1;
            return;
        }
        SQLiteDataHelper dbHelper = getHelperInternal();
        try {
            // The config row with id 0 gives the default centre and the half-widths of the view.
            ConfigModel config = dbHelper.getConfigDAO().queryForId(0);
            double latitude = config.getMapLatitude();
            double longtitude = config.getMapLongitude();

            double spanLat = config.getMapLatitudeDelta();
            double spanLon = config.getMapLongitudeDelta();

            // Adds a plain marker at the default point each time this method is called, and does
            // not register it in mapIcons. Repeated calls stack markers until initMarkers clears
            // the map.
            LatLng defaultMarker = new LatLng(latitude, longtitude);
            MarkerOptions mapMarkerOptions = new MarkerOptions().position(defaultMarker);

            map.addMarker(mapMarkerOptions);

            // The box is the centre plus or minus the deltas. For example, centre (50, 10) with
            // deltas 0.5 and 1 gives lat 49.5–50.5 and lon 9–11; including the centre does not
            // enlarge it.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(new LatLng(latitude + spanLat, longtitude + spanLon));
            builder.include(new LatLng(latitude + spanLat, longtitude - spanLon));
            builder.include(new LatLng(latitude - spanLat, longtitude - spanLon));
            builder.include(new LatLng(latitude - spanLat, longtitude + spanLon));
            builder.include(defaultMarker);

            LatLngBounds bounds = builder.build();

            // When shouldAnimate is false, only the marker is added and the camera stays where it
            // is.
            if (shouldAnimate) {
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 0);
                map.moveCamera(cu);
                map.animateCamera(cu);
            }

            // Only warns: map tiles need the network, but the focus has already been applied.
            if (!Network.isNetworkAvailable(getActivity()))
                Toast.makeText(getActivity(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (dbHelper != null) {
                releaseHelperInternal();
            }
        }
    }

    /**
     * Only existing, non-empty files are used. Each is scaled to 36 by 41 dp, converted to pixels;
     * otherwise the options keep the stock pin.
     */
    private void addIconToMarkerOptions(MarkerOptions markerOptions, File itemImage) {
        if (itemImage != null && itemImage.exists() && itemImage.length() > 0) {
            Bitmap b = BitmapFactory.decodeFile(itemImage.getAbsolutePath());
            b = Bitmap.createScaledBitmap(b, (int) ImageUtils.dpToPx(getActivity(), 36), (int) ImageUtils.dpToPx(getActivity(), 41), false);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(b));
        }
    }

    /**
     * Фокусировка на конкретную точку
     *
     * @param touristId id туристической точки
     */
    public void focusOnTourist(int touristId) {
        // Overwrites any pending default request, so the last tourist asked for is the one shown
        // after load.
        if (!isInitialized) { // если карта ещё не инициализирована - запоминаем точку для отложенной фокусировки
            shouldShow = touristId;
            return;
        }

        if (!Network.isNetworkAvailable(getActivity()))
            Toast.makeText(getActivity(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
        // Linear search of the markers by model id; the first match wins. If no id matches,
        // nothing moves and only the network toast may appear.
        Set<Marker> keys = mapIcons.keySet();
        for (Marker key : keys) {
            if (mapIcons.get(key).getId() == touristId) {
                final Marker fKey = key;
                // Jumps to the marker at zoom 15 and then animates to the same zoom.
                // showInfoWindow then makes the adapter above render its window.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(key.getPosition(), 15.0F));
                map.animateCamera(CameraUpdateFactory.zoomTo(15.0F), 2000, null);
                fKey.showInfoWindow();
                break;
            }
        }
    }

    /**
     * Null until initMarkers has run, and after any run where no tag filter is on.
     */
    public String getSubTitle() {
        return subTitle;
    }
}
