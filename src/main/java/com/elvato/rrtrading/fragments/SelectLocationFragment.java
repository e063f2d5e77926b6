/*
 * Lists floors with their locations for a set of location ids taken from the host activity's
 * intent, and reports the tapped location's id back to the host. onAttach requires the host
 * activity to implement LocationSelectionListener. onCreateView reads the ids and inflates the
 * list. onActivityCreated binds the query cursor to a SimpleCursorAdapter that maps the floor and
 * location titles to the row views. update runs the query again, and does nothing once the view is
 * destroyed.
 */
package com.elvato.rrtrading.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;

import java.util.Collection;

public class SelectLocationFragment extends BaseFragment {
    /**
     * "L._id" supplies the _id column the adapter uses as the row id, which the click handler
     * reports.
     */
    public static String[] LOCATIONS_COLUMNS = {"L._id",
            "localizedFloorTitle",
            "localizedLocationTitle"};
    private ListView listView;
    private SimpleCursorAdapter mLocationsAdapter;
    private Collection<Integer> ids;


    private LocationSelectionListener mExtListener;
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row id is narrowed to int before being passed to the host.
            mExtListener.onLocationSelected((int) id);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time, so a host without the listener cannot hold this fragment.
        if (!(activity instanceof LocationSelectionListener)) {
            throw new IllegalStateException("Holder activity must implement LocationSelectionListener interface");
        }
        mExtListener = (LocationSelectionListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Read each time the view is built, from the activity's current intent; the value is null
        // if the extra is absent.
        ids = getActivity().getIntent().getIntegerArrayListExtra("location_ids");
        View view = inflater.inflate(R.layout.locations_list, container, false);
        listView = (ListView) view.findViewById(R.id.list_view);
        listView.setEmptyView(view.findViewById(R.id.empty_view));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Flags 0 means the adapter registers no content observer, so new data shows only through
        // update.
        mLocationsAdapter = new SimpleCursorAdapter(getActivity(),
                R.layout.locations_list_row, getCursor(), new String[]{"localizedFloorTitle",
                "localizedLocationTitle"}, new int[]{R.id.floor,
                R.id.location}, 0);
        listView.setAdapter(mLocationsAdapter);
        listView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void onDestroyView() {
        if (mLocationsAdapter != null) {
            mLocationsAdapter.changeCursor(null);
            // Setting the adapter to null makes update do nothing until the view is built again.
            mLocationsAdapter = null;
        }
        super.onDestroyView();
    }

    private Cursor getCursor() {
        SQLiteDataHelper helper = getHelperInternal();
        try {
            // The helper is released in finally, while the returned cursor stays open for the
            // adapter to own and close.
            return helper.getPreparedQueries().floorsWithLocationsByIds(Global.currentLanguage, ids, LOCATIONS_COLUMNS);
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }
    }

    public void update() {
        if (mLocationsAdapter != null) {
            mLocationsAdapter.changeCursor(getCursor());
        }
    }

    public interface LocationSelectionListener {
        void onLocationSelected(int id);
    }
}
