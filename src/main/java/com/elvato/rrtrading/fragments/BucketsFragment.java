/*
 * Shows a list of buckets for either the signed-in user or another user, filtered by Mode (ongoing
 * or completed). The caller configures it through setMode before the activity is created.
 * onActivityCreated then reads the user token, builds a cursor through getCursor and binds it to a
 * BucketCursorAdapter. update swaps in a fresh cursor. A row click opens one of two detail
 * activities chosen by isMyBuckets, and onDestroy detaches the cursor from the adapter.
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

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.activities.BaseActivity;
import com.elvato.rrtrading.activities.BucketDetailsActivity;
import com.elvato.rrtrading.activities.BucketOtherDetailsActivity;
import com.elvato.rrtrading.adapters.BucketCursorAdapter;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.utils.NetworkingUtils;

public class BucketsFragment extends BaseFragment {

	public static String[] COLUMNS = { "_id", "achievedDate", "status", "title" };

	static public enum Mode { ON_GOING, COMPLETED }

	private Mode mode = Mode.ON_GOING;

	private ListView listView;
	private BucketCursorAdapter adapter;
	private boolean isMyBuckets;
	private int userId;
	private String userToken;

	/**
	 * A userId of -1 is stored as 0; for example, setMode(COMPLETED, -1, false) leaves userId at
	 * 0. Returns this so the call can be chained after construction.
	 */
	public BucketsFragment setMode( Mode mode, int userId, boolean isMyBuckets ){
		this.mode = mode;
		if( userId == -1 ) {
			this.userId = 0;
		} else {
			this.userId = userId;
		}
		this.isMyBuckets = isMyBuckets;
		return this;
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
		super.onActivityCreated(savedInstanceState);

		// The token must be read before getCursor, because the bucket query takes it as an
		// argument.
		this.userToken = NetworkingUtils.getUserToken( getActivity() );

		adapter = new BucketCursorAdapter( getActivity(), getCursor(), mode, activity.getConfig().getEventsTimeZone(), isMyBuckets );
		listView.setAdapter( adapter );
		listView.setOnItemClickListener( onItemClickListener );
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
			// isMyBuckets selects BucketDetailsActivity, otherwise BucketOtherDetailsActivity. The
			// row id is narrowed to int, and the host intent's title extra is passed on.
			startActivityForResult( new Intent( getActivity(), isMyBuckets ? BucketDetailsActivity.class : BucketOtherDetailsActivity.class )
					.putExtra( "id", (int)id ).putExtra( "title", getActivity().getIntent().getStringExtra( "title" ) ),
					BaseActivity.REQUEST_DETAILS );
		}
	};

	private Cursor getCursor() {
		SQLiteDataHelper helper = getHelperInternal();
		try {
			if( isMyBuckets ) {
				// For the user's own buckets, the userId given to setMode is replaced by the self
				// user id, with -1 again mapped to 0.
				int selfUserId = NetworkingUtils.ensureSelfUserExist( helper );
				userId = ( selfUserId == -1 ) ? 0 : selfUserId;
			}
			// The cursor is returned before the finally block releases the helper reference, so
			// the helper count stays balanced on success and on exception.
			return helper.getPreparedQueries().getBuckets( -1, userId, userToken, !isMyBuckets, mode, COLUMNS );
		} finally {
			if( helper != null ) OpenHelperManager.releaseHelper();
		}
	}

	public void update() {
		// The adapter is only created in onActivityCreated, so an earlier call does nothing.
		if( adapter != null ) {
			adapter.changeCursor( getCursor() );
		}
	}

	@Override
	public void onDestroy() {
		if( adapter != null ) {
			adapter.changeCursor( null );
		}
		super.onDestroy();
	}
}
