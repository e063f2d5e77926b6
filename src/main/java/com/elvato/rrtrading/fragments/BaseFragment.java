/*
 * Base class for the app's fragments: on attach it keeps the host as a BaseActivity so subclasses
 * can call that activity's methods directly. It also supplies a database helper get/release pair
 * and empty hooks (back press, visibility, refresh) that subclasses override.
 */
package com.elvato.rrtrading.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.activities.BaseActivity;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.utils.ViewUtils;

public abstract class BaseFragment extends Fragment {

	/**
	 * Null until onAttach runs, so every method that uses it must be called only after the
	 * fragment is attached.
	 */
	protected BaseActivity activity;

	protected void hideKeyboard() {
		// Posting to the UI thread lets background code call this, since keyboard handling touches
		// views.
		activity.runOnUiThread( new Runnable() {

			@Override
			public void run() {
				ViewUtils.hideSoftKeyboard( getActivity() );
			}
		} );
	}

	@Override
	public void onAttach( Activity activity ) {
		// The cast throws ClassCastException if the host activity is not a BaseActivity.
		this.activity = (BaseActivity) activity;
		super.onAttach( activity );
	}

	/**
	 * Returns false so the fragment does not claim the back press; a subclass returns true when it
	 * handles it itself.
	 */
	public boolean consumeBackEvent() {
		return false;
	}

	public void setTitle( String title ) {
		activity.setTitle( title );
	}

	/**
	 * OpenHelperManager counts references, so each call must be matched by one
	 * releaseHelperInternal.
	 */
	protected SQLiteDataHelper getHelperInternal() {
		return OpenHelperManager.getHelper( activity, SQLiteDataHelper.class );
	}

	protected void releaseHelperInternal() {
		OpenHelperManager.releaseHelper();
	}

	public void onVisible() {
		// Do nothing here; subclasses may override.
	}
	
	public void onInvisible() {
		// Do nothing here; subclasses may override.
	}

	public void refreshState() {
		// Do nothing here; subclasses may override.
	}
}
