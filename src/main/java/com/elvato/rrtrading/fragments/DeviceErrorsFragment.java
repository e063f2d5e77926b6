/*
 * Shows the error entries of one device. When the device is not a favorite at start, a sticky
 * button also offers to add it to the user's devices. setData(deviceId) must precede
 * onActivityCreated, which loads the DeviceModel, records its starting favorite state, builds the
 * button and starts MyCursorLoader. The loader queries errors in the background by language,
 * device and user group; each result gets a new adapter, and the first row's name becomes the
 * title. Tapping the button saves the device as favorite and hides the container, and
 * isAddedToFavorites reports whether that state changed since the fragment opened.
 */
package com.elvato.rrtrading.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.activities.DeviceErrorActivity;
import com.elvato.rrtrading.adapters.DeviceErrorsCursorAdapter;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.core.SettingsController;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.DeviceModel;
import com.elvato.rrtrading.models.mainmodels.LooknFeelModel;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.ViewUtils;
import com.elvato.rrtrading.widgets.DrawableAlignedButton;

public class DeviceErrorsFragment extends BaseFragment {

	/**
	 * The name column is read in onLoadFinished to set the screen title.
	 */
	private final static String[] COLUMNS = { "DE._id", "title", "name" };

	private int deviceId;
	private DeviceModel deviceModel;

	private View view;
	private ViewGroup stickyContainer;
	private ListView listView;

	/**
	 * A snapshot of the favorite flag taken in onActivityCreated; isAddedToFavorites compares the
	 * current state with it.
	 */
	private boolean isFavoriteFromStart;
	private int userGroup;

	public DeviceErrorsFragment setData( int deviceId ) {
		this.deviceId = deviceId;

		return this;
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

		// Read once, when the view is created, and handed to each loader; a later change takes
		// effect only when the view is recreated.
		userGroup = SettingsController.getInstance().getUserGroup();

		view = inflater.inflate( R.layout.device_errors_fragment, container, false );

		listView = (ListView) view.findViewById( R.id.list_view );
		listView.setOnItemClickListener( onItemClickListener );
		listView.setEmptyView( view.findViewById( R.id.empty_view ) );

		stickyContainer = (ViewGroup)view.findViewById( R.id.sticky_container );

		return view;
	}

	@Override
	public void onActivityCreated( @Nullable Bundle savedInstanceState ) {
		super.onActivityCreated( savedInstanceState );

		ViewUtils.setUpKeyBoardHider( view, getActivity() );

		SQLiteDataHelper helper = getHelperInternal();
		try{
			deviceModel = helper.getDeviceDao().queryForId( deviceId );
			// deviceId must match an existing row, because queryForId returns null otherwise and
			// this call would then fail.
			isFavoriteFromStart = deviceModel.isFavorite();

		} finally {
			if( helper != null ) this.releaseHelperInternal();
		}

		// The sticky button is built only when the device was not a favorite at start.
		if( !isFavoriteFromStart ) createFavorites();

		// Uses the fragment's own loader manager with id 0. The loader is built from the deviceId
		// and userGroup fields, not from the arguments bundle.
		getLoaderManager().initLoader( 0, getArguments(), loaderCallbacks );
	}

	public void update() {
		getLoaderManager().restartLoader( 0, getArguments(), loaderCallbacks );
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
			// The row id is narrowed to int and passed with the device id; the request code is 0.
			startActivityForResult( new Intent( getActivity(), DeviceErrorActivity.class )
					.putExtra( "error_id", (int)id ).putExtra( "device_id", deviceId ),
					0 );
		}
	};

	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader( int id, Bundle args ) {

			// Current field values are passed through the constructor, so the static loader keeps
			// no reference to the fragment.
			return new MyCursorLoader( getActivity(), deviceId, userGroup );
		}

		@Override
		public void onLoadFinished( Loader<Cursor> loader, Cursor data ) {

			// A new adapter is created on every load rather than swapping the cursor into the old
			// one.
			DeviceErrorsCursorAdapter adapter = new DeviceErrorsCursorAdapter( getActivity(), data );
			listView.setAdapter( adapter );

			// The title comes from the first row's name; an empty result leaves the title
			// unchanged.
			if(data.moveToFirst()) {
				String title = data.getString( data.getColumnIndex( "name" ) );
				DeviceErrorsFragment.this.setTitle(title);
			}

		}

		@Override
		public void onLoaderReset( Loader<Cursor> loader ) { }
	};

	private void createFavorites() {
		LinearLayout layout = new LinearLayout( getActivity() );
		// The button fills the row width with weight 1.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

		layout.addView( createFavorite( true ), layoutParams );

		// Sets the container's visibility from the model's current favorite flag.
		updateFavoritesButtons();
		stickyContainer.addView( layout );
	}

	private Button createFavorite( boolean isAdd ) {

		final String looknFeelId  = String.valueOf( LooknFeelModel.MODULE_DET_FAV );

		final Button button = new DrawableAlignedButton(getActivity());
		button.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_details_add_black, 0, 0, 0 );
		button.setCompoundDrawablePadding( LFUtils.getPixelsFromDp( getActivity(), 8 ) );

		button.setText( getString( isAdd? R.string.button_add_to_my_devices : R.string.button_favorite ) );
		button.setTextColor( getResources().getColor( isAdd?  R.color.favorite_add_text : R.color.favorite_delete_text) );
		button.setTextSize( TypedValue.COMPLEX_UNIT_PX, getResources().getDimension( R.dimen.default_text_size ) );

		if( isAdd ) {
			SQLiteDataHelper helper = getHelperInternal();
			try{
				// The add button's background is a masked selector built from the look-and-feel
				// colour stored for MODULE_DET_FAV.
				LFUtils.setBgDrawable( button, LFUtils.getMaskedSelector( helper.getPreparedQueries().getLooknFeelColor( looknFeelId, 1 ) ) );
			} finally {
				if( helper != null ) releaseHelperInternal();
			}
		} else {
			button.setBackgroundColor( getResources().getColor( R.color.favorite_delete ) );
		}

		// The id is what the shared onClickListener checks to tell the buttons apart.
		button.setId( isAdd ? R.id.favorite_add : R.id.favorite_remove );
		button.setOnClickListener( onClickListener );

		button.setVisibility(isAdd ? View.VISIBLE : View.GONE);

		return button;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick( View view ) {
			boolean isAddFavorites = view.getId() == R.id.favorite_add;
			if( isAddFavorites ) {
				// The button stays disabled while the update is written, so repeated taps cannot
				// start a second save before it finishes.
				view.setEnabled( false );
				stickyContainer.setVisibility( View.GONE );
				deviceModel.setFavorite( true );

				SQLiteDataHelper helper = getHelperInternal();
				try {
					helper.getDeviceDao().update(deviceModel);
				} finally {
					if( helper != null ) releaseHelperInternal();
				}
				updateFavoritesButtons();

				view.setEnabled( true );
			}
		}
	};

	private void updateFavoritesButtons() {
		stickyContainer.setVisibility( deviceModel.isFavorite() ? View.GONE : View.VISIBLE );
	}

	/**
	 * False until the model is loaded; afterwards true only when the favorite flag differs from
	 * the starting snapshot, e.g. not a favorite at start and then added gives true.
	 */
	public boolean isAddedToFavorites() {
		return deviceModel != null && isFavoriteFromStart != deviceModel.isFavorite();
	}

	/**
	 * A static nested loader that receives its inputs through the constructor and reads the outer
	 * class's static COLUMNS.
	 */
	static class MyCursorLoader extends CursorLoader {
		private Context context;
		private int deviceId;
		private int userGroup;

		public MyCursorLoader( Context context, int id, int userGroup ) {
			super(context);
			this.context = context;
			this.deviceId = id;
			this.userGroup = userGroup;
		}

		@Override
		public Cursor loadInBackground() {

			// Runs on the loader's background thread; the helper reference is released once the
			// query returns its cursor.
			SQLiteDataHelper helper = OpenHelperManager.getHelper( context, SQLiteDataHelper.class );
			try{
				return helper.getPreparedQueries().getDeviceErrors( Global.currentLanguage, deviceId, null, userGroup, COLUMNS );
			} finally {
				if( helper != null ) OpenHelperManager.releaseHelper();
			}
		}
	}
}
