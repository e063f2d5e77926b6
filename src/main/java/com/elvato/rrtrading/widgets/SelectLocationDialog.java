/*
 * Builds the picker from two prepared queries: a cursor of floors with meeting locations feeds a
 * spinner, and the chosen floor's locations fill a single-choice list via showLocations. A tap
 * reads the location and floor titles from the tapped row and hands the label, the location id and
 * selectedFloorId to the context. The dialog then closes. The database helper is taken in onCreate
 * and released in onStop, which also closes the cursors.
 */
package com.elvato.rrtrading.widgets;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;

/**
 * Picks a meeting location: a floor (the picker is hidden when there is only one) and one of the
 * meeting locations on it. The dialog shows itself from the constructor; the context must
 * implement SelectLocationListener, which gets the picked location. A location or floor id of 0
 * means nothing was picked before.
 */
public class SelectLocationDialog extends Dialog {

    public interface SelectLocationListener {
        void setSelectedLocationData(String location, int locationId, int floorId);
    }

    /**
     * Ids are aliased to _id for SimpleCursorAdapter; the location query also carries the floor
     * title for the label built on click.
     */
    private static final String[] FLOOR_COLUMNS = new String[]{"F._id AS _id", "localizedFloorTitle"};
    private static final String[] LOCATION_COLUMNS = new String[]{"L._id AS _id", "localizedLocationTitle", "localizedFloorTitle"};

    private final SelectLocationListener listener;
    private final int locationId;
    private final int floorId;

    private SQLiteDataHelper helper;
    private Cursor floors;
    private SimpleCursorAdapter locationsAdapter;
    private ListView locationsList;
    /**
     * Set once from the floor count; it decides both the spinner's visibility and whether labels
     * get a floor prefix.
     */
    private boolean severalFloors;
    /**
     * Floor whose locations are listed, -1 until the first showLocations call; the listener
     * receives it as the floor id.
     */
    private int selectedFloorId = -1;

    public SelectLocationDialog(Context context, int style, int locationId, int floorId) {
        super(context, style);
        // The check runs before show(), so a context without the interface throws
        // IllegalArgumentException and no dialog appears.
        if (context instanceof SelectLocationListener) {
            listener = (SelectLocationListener) context;
        } else {
            throw new IllegalArgumentException("Activity must implement SelectLocationListener interface");
        }
        this.locationId = locationId;
        this.floorId = floorId;
        // show() triggers onCreate, so the fields must be set first.
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_location_dialog);
        setCanceledOnTouchOutside(true);

        helper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);

        floors = helper.getPreparedQueries().getFloorsForMeetings(Global.currentLanguage, FLOOR_COLUMNS);
        severalFloors = floors.getCount() > 1;

        Spinner floorsSpinner = (Spinner) findViewById(R.id.floors);
        SimpleCursorAdapter floorsAdapter = new SimpleCursorAdapter(getContext(), android.R.layout.simple_spinner_item,
                floors, new String[]{"localizedFloorTitle"}, new int[]{android.R.id.text1}, 0);
        floorsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        floorsSpinner.setAdapter(floorsAdapter);
        floorsSpinner.setVisibility(severalFloors ? View.VISIBLE : View.GONE);

        locationsList = (ListView) findViewById(R.id.list_view);
        locationsList.setEmptyView(findViewById(R.id.empty_view));
        locationsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        locationsAdapter = new SimpleCursorAdapter(getContext(), android.R.layout.simple_list_item_single_choice,
                null, new String[]{"localizedLocationTitle"}, new int[]{android.R.id.text1}, 0);
        locationsList.setAdapter(locationsAdapter);
        locationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns the adapter's cursor moved to the tapped row, so both titles
                // come from that row.
                Cursor cursor = (Cursor) locationsAdapter.getItem(position);
                String location = cursor.getString(cursor.getColumnIndex("localizedLocationTitle"));
                String floor = cursor.getString(cursor.getColumnIndex("localizedFloorTitle"));
                // With several floors the floor is named too, e.g. "Ground floor, Room 3".
                if (severalFloors && !TextUtils.isEmpty(floor)) {
                    location = String.format("%s, %s", floor, location);
                }
                // The id is the location row's _id; the floor id is the floor currently listed,
                // not a value read from the row.
                listener.setSelectedLocationData(location, (int) id, selectedFloorId);
                dismiss();
            }
        });

        // Starts on the floor picked before, or the first floor.
        int floorPosition = 0;
        // Scans all floors: the last row matching floorId wins, and without a match the first
        // floor is used.
        if (floors.moveToFirst()) {
            do {
                if (floors.getInt(0) == floorId) {
                    floorPosition = floors.getPosition();
                }
            } while (floors.moveToNext());
        }
        // Set before the listener is attached; a repeated onItemSelected for the same floor is
        // skipped by showLocations.
        floorsSpinner.setSelection(floorPosition);
        floorsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showLocations((int) id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Without floors, -1 is passed.
        showLocations(floors.moveToPosition(floorPosition) ? floors.getInt(0) : -1);

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    /**
     * Lists the meeting locations of one floor and checks the location picked before, if it is
     * there. Does nothing when the floor is already shown.
     */
    private void showLocations(int floor) {
        // The cursor check lets the first call load even when its floor already equals
        // selectedFloorId, as with -1 when there are no floors.
        if (floor == selectedFloorId && locationsAdapter.getCursor() != null) {
            return;
        }
        selectedFloorId = floor;
        Cursor locations = helper.getPreparedQueries().getLocationsForMeetings(Global.currentLanguage, floor, LOCATION_COLUMNS);
        // changeCursor closes the previous locations cursor.
        locationsAdapter.changeCursor(locations);
        // Drops the check from the previous floor before looking for locationId in the new list.
        locationsList.clearChoices();
        for (int i = 0; i < locationsAdapter.getCount(); i++) {
            if (locationsAdapter.getItemId(i) == locationId) {
                locationsList.setItemChecked(i, true);
                locationsList.setSelection(i);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The fields are null when onCreate never ran. changeCursor(null) closes the locations
        // cursor; floors is closed directly.
        if (locationsAdapter != null) {
            locationsAdapter.changeCursor(null);
        }
        if (floors != null && !floors.isClosed()) {
            floors.close();
        }
        if (helper != null) {
            OpenHelperManager.releaseHelper();
            // Cleared so the helper is released only once.
            helper = null;
        }
    }
}
