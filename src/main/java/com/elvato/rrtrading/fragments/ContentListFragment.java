/*
 * Lists content entries for one action type, loaded through a cursor loader, and opens a tapped
 * entry according to its type: content page, web container or module. setData must run before the
 * loader loads, because the worker reads actionType at load time. The first non-null result
 * creates the adapter and later results only swap the cursor. When configured, a result with
 * exactly one row opens that entry immediately and finishes the host activity. update restarts the
 * loader to re-query.
 */
package com.elvato.rrtrading.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.adapters.ContentListCursorAdapter;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.loaders.CommonCursorLoader;
import com.elvato.rrtrading.models.mainmodels.ContentListModel;
import com.elvato.rrtrading.utils.ActivityUnits;
import com.elvato.rrtrading.utils.LFUtils;

public class ContentListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private ListView vList;
	private int actionType;
	/**
	 * Set through setData; it enables opening the entry automatically when the first load returns
	 * a single row.
	 */
	private boolean openItemIfWeHaveOnlyOneItem = false;

	public static final String ARG_OPEN_NAVIGATION_INTERFACE = "open_navigation-interface";

	/**
	 * The loader is registered with the activity's loader manager, so this id shares that manager
	 * with the activity's other loaders.
	 */
	private static final int LOADER_ID = 435715;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		View view = inflater.inflate( R.layout.content_list_fragment, container, false );

		vList = (ListView) view.findViewById( R.id.list1 );
		vList.setEmptyView( view.findViewById( R.id.empty_view ) );
		vList.setDivider( null );
		return view;
	}

	@Override
	public void onActivityCreated( @Nullable Bundle savedInstanceState ) {
		super.onActivityCreated( savedInstanceState );
		getActivity().getSupportLoaderManager().initLoader( LOADER_ID, null, this );
	}

	public ContentListFragment setData( int actionType, boolean openIfSingleForHas ) {
		this.actionType = actionType;
		this.openItemIfWeHaveOnlyOneItem = openIfSingleForHas;
		return this;
	}

	@Override
	public Loader<Cursor> onCreateLoader( int i, Bundle bundle ) {
		return new CommonCursorLoader( getActivity(), bundle, new CommonCursorLoader.CursorLoaderWorker() {
			@Override
			public Cursor loadCursor( Context context, Bundle args ) {
				SQLiteDataHelper helper = OpenHelperManager.getHelper( context, SQLiteDataHelper.class );
				try{
					// The second argument is true only when actionType is 0. The language comes
					// from Global.currentLanguage, and the helper is released once the cursor is
					// returned.
					return helper.getPreparedQueries().getContentList( actionType, actionType == 0, 0, 
							Global.currentLanguage, ContentListModel.COLUMN_NAMES_TO_SELECT );
				} finally {
					if( helper != null ) OpenHelperManager.releaseHelper();
				}
			}
		} );
	}

	@Override
	public void onLoadFinished( Loader<Cursor> loader, Cursor cursor ) {
		// Once an adapter exists, later loads only swap the cursor, so the single-row auto-open
		// can happen only on the first non-null load.
		if( vList.getAdapter() != null ) {
			( (ContentListCursorAdapter) vList.getAdapter() ).changeCursor( cursor );
		} else if(cursor != null) {
			final ContentListCursorAdapter adapter = new ContentListCursorAdapter( getActivity(), cursor, R.layout.content_list_row, onContentClickListener );
			vList.setAdapter( adapter );
			// Example: with the flag set and a count of 1, the code reads content_type, content
			// and localized_title from row 0, dispatches them as if tapped, then finishes the host
			// activity.
			if( openItemIfWeHaveOnlyOneItem && cursor.getCount() == 1 ) {
				cursor.moveToFirst();
				final String contentType = cursor.getString( cursor.getColumnIndex( "content_type" ) );
				final String content = cursor.getString( cursor.getColumnIndex( "content" ) );
				final String localizedTitle = cursor.getString( cursor.getColumnIndex( "localized_title" ) );
				// valueOf throws IllegalArgumentException if the stored string matches no
				// ContentType constant.
				final ContentListModel.ContentType type = ContentListModel.ContentType.valueOf( contentType );
				onContentClickListener.onClick( type, content, localizedTitle );

				activity.finish();
			}
		}
	}

	@Override
	public void onLoaderReset( Loader<Cursor> loader ) {
		if( vList.getAdapter() != null ) {
			( (ContentListCursorAdapter) vList.getAdapter() ).changeCursor( null );
		}
	}

	private ContentListCursorAdapter.OnContentClickListener onContentClickListener = new  ContentListCursorAdapter.OnContentClickListener() {
		@Override
		public void onClick( ContentListModel.ContentType type, String content, String localizedTitle ) {
			switch( type ) {
				case CONTENT_PAGE:
					// The host intent's title is used first; when it is empty, the code falls back
					// to LFUtils.getTitle for the action_type extra, which is -1 when absent.
					String title = getActivity().getIntent().getStringExtra( "title" );

					SQLiteDataHelper helper = getHelperInternal();
					try{
						if( TextUtils.isEmpty( title )) title = LFUtils.getTitle( getActivity().getIntent().getIntExtra( "action_type", -1 ), helper );
					} finally {
						releaseHelperInternal();
					}

					// content must hold a numeric id here, or Integer.valueOf throws
					// NumberFormatException.
					ActivityUnits.showContentPageById( getActivity(), Integer.valueOf(content), title );
					break;
				case WEB_CONTAINER:
					ActivityUnits.goToWebSiteFromContentList( getActivity(), content, localizedTitle, null );
					break;
				case MODULE:
					ActivityUnits.goToModuleFromContentList( getActivity(), Integer.valueOf( content ), localizedTitle, null );
					break;
				default:
					break;
			}
		}
	};

	public void update() {
		// restartLoader drops the previous load and queries again, picking up the current
		// actionType.
		getActivity().getSupportLoaderManager().restartLoader( LOADER_ID, null, this );
	}
}
