/*
 * Fills a building spinner and a single-choice floor list from cursors of prepared database
 * queries, and returns the tapped floor's id to the listener before closing. The spinner drives
 * the list: selecting a building calls showFloors, which swaps in a new floor cursor and re-checks
 * the current floor. The database helper is taken in onCreate and released in onStop, where the
 * cursors are closed.
 */
package com.elvato.rrtrading.widgets;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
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
 * Picks a floor of the floor map: a building (the picker is hidden when there is only one) and one
 * of its floors, the current floor checked. The dialog shows itself; the listener gets the picked
 * floor id. A building id of 0 means no floor was shown yet, and the first building is used.
 */
public class SelectFloorDialog extends Dialog {

    public interface SelectFloorListener {
        void setFloor(int floorId);
    }

    /**
     * The row id is aliased to _id, which SimpleCursorAdapter needs for item ids; as the first
     * column it is also what getInt(0) reads.
     */
    private static final String[] BUILDING_COLUMNS = new String[]{"L._id AS _id", "localizedBuildingTitle"};
    private static final String[] FLOOR_COLUMNS = new String[]{"L._id AS _id", "localizedFloorTitle"};

    private final int currentFloorId;
    private final int buildingId;
    private final SelectFloorListener listener;

    private SQLiteDataHelper helper;
    private Cursor buildings;
    private SimpleCursorAdapter floorsAdapter;
    private ListView floorsList;
    /**
     * Integer.MIN_VALUE matches neither a real building nor -1, so the first showFloors call
     * always loads a list.
     */
    private int shownBuildingId = Integer.MIN_VALUE;

    public SelectFloorDialog(Context context, int style, int currentFloorId, int buildingId, SelectFloorListener listener) {
        super(context, style);
        this.currentFloorId = currentFloorId;
        this.buildingId = buildingId;
        this.listener = listener;
        // show() runs onCreate, so the fields above must be set before this call.
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_floor_dialog);
        setCanceledOnTouchOutside(true);

        // Paired with releaseHelper in onStop.
        helper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);

        buildings = helper.getPreparedQueries().allBuildings(Global.currentLanguage, BUILDING_COLUMNS);

        Spinner buildingsSpinner = (Spinner) findViewById(R.id.buildings);
        SimpleCursorAdapter buildingsAdapter = new SimpleCursorAdapter(getContext(), android.R.layout.simple_spinner_item,
                buildings, new String[]{"localizedBuildingTitle"}, new int[]{android.R.id.text1}, 0);
        buildingsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        buildingsSpinner.setAdapter(buildingsAdapter);
        buildingsSpinner.setVisibility(buildings.getCount() > 1 ? View.VISIBLE : View.GONE);

        floorsList = (ListView) findViewById(R.id.list_view);
        floorsList.setEmptyView(findViewById(R.id.empty_view));
        floorsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        floorsAdapter = new SimpleCursorAdapter(getContext(), android.R.layout.simple_list_item_single_choice,
                null, new String[]{"localizedFloorTitle"}, new int[]{android.R.id.text1}, 0);
        floorsList.setAdapter(floorsAdapter);
        floorsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item id is the floor row's _id, passed on as the floor id.
                listener.setFloor((int) id);
                dismiss();
            }
        });

        // Starts on the building of the current floor, or the first building.
        int buildingPosition = 0;
        // Scans every building: if several rows carry buildingId the last one wins, and without a
        // match position 0 is kept.
        if (buildings.moveToFirst()) {
            do {
                if (buildings.getInt(0) == buildingId) {
                    buildingPosition = buildings.getPosition();
                }
            } while (buildings.moveToNext());
        }
        // The selection is set before the listener is attached; a later onItemSelected for the
        // same building is skipped by the check in showFloors.
        buildingsSpinner.setSelection(buildingPosition);
        buildingsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showFloors((int) id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Without buildings every floor is listed.
        showFloors(buildings.moveToPosition(buildingPosition) ? buildings.getInt(0) : -1);

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    /**
     * Lists the floors of one building (-1: all floors) and checks the current floor if it is
     * there. Does nothing when the building is already shown.
     */
    private void showFloors(int building) {
        if (building == shownBuildingId) {
            return;
        }
        shownBuildingId = building;
        // changeCursor closes the previous floor cursor.
        floorsAdapter.changeCursor(helper.getPreparedQueries().getFloors(Global.currentLanguage, building, FLOOR_COLUMNS));
        // Drops the check left from the previous building before looking for currentFloorId in the
        // new list.
        floorsList.clearChoices();
        for (int i = 0; i < floorsAdapter.getCount(); i++) {
            if (floorsAdapter.getItemId(i) == currentFloorId) {
                floorsList.setItemChecked(i, true);
                // Also scrolls the list so the current floor is in view.
                floorsList.setSelection(i);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The fields are null if onCreate never ran, hence the checks; changeCursor(null) closes
        // the floor cursor.
        if (floorsAdapter != null) {
            floorsAdapter.changeCursor(null);
        }
        if (buildings != null && !buildings.isClosed()) {
            buildings.close();
        }
        if (helper != null) {
            OpenHelperManager.releaseHelper();
            // Cleared so a second onStop does not release the helper twice.
            helper = null;
        }
    }
}
