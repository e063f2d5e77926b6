/*
 * Lists devices with name, serial number and image, sorted by name. A tap opens
 * DeviceErrorsActivity for the chosen device. The cursor is queried synchronously in
 * onActivityCreated and bound to an ErrorCodesCursorAdapter. update swaps in a new query result,
 * and onDestroyView detaches the cursor.
 */
package com.elvato.rrtrading.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.activities.DeviceErrorsActivity;
import com.elvato.rrtrading.adapters.ErrorCodesCursorAdapter;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.utils.LFUtils;

public class ErrorCodesListFragment extends BaseFragment {

	private ListView listView;

	private final String[] COLUMNS = { "_id", "name", "serialNumber", "image" };
	/**
	 * This produces "name COLLATE LOCALIZED", so SQLite sorts names with Android's locale-aware
	 * collation.
	 */
	private final String SORT_BY_NAME = String.format( "%s COLLATE LOCALIZED", "name" );

	private ErrorCodesCursorAdapter mErrorCodesAdapter;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// Registers the fragment so the host includes it when building the options menu.
		setHasOptionsMenu( true );
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		super.onCreateView( inflater, container, savedInstanceState );
		final View view = inflater.inflate( R.layout.list_activity, container, false );
		listView = (ListView) view.findViewById( R.id.list_view );
		listView.setEmptyView( view.findViewById( R.id.empty_view ) );

		return view;
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState ) {
		super.onActivityCreated( savedInstanceState );

		mErrorCodesAdapter =  new ErrorCodesCursorAdapter( getActivity(), getCursor() );
		listView.setDivider( getResources().getDrawable( R.drawable.list_divider ) );
		listView.setDividerHeight( LFUtils.getPixelsFromDp( getActivity(), 1 ) );
		listView.setAdapter( mErrorCodesAdapter );
		listView.setOnItemClickListener( onItemClickListener );
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
			// The activity is started through the host activity, so the result returns to the
			// activity's onActivityResult rather than to this fragment.
			getActivity().startActivityForResult( new Intent( getActivity(), DeviceErrorsActivity.class )
			.putExtra( "device_id", (int)id ).putExtra( "title", getActivity().getIntent().getStringExtra( "title" ) ),
			0 );
		}
	};

	private Cursor getCursor() {

		SQLiteDataHelper helper = getHelperInternal();

		try {
			// The cursor is returned before the helper reference is released in finally.
			return helper.getPreparedQueries().getDevices( Global.currentLanguage, true, null, null, SORT_BY_NAME, COLUMNS );
		}finally {
			if( helper != null ) releaseHelperInternal();
		}

	}

	@Override
	public void onDestroyView() {
		// The cursor is detached when the view is torn down, because the list that showed it goes
		// away with the view.
		if( mErrorCodesAdapter != null ) mErrorCodesAdapter.changeCursor( null );
		super.onDestroyView();
	}

	public void update() {
		// Must be called only after onActivityCreated, where mErrorCodesAdapter is assigned.
		mErrorCodesAdapter.changeCursor( getCursor() );
	}
}
