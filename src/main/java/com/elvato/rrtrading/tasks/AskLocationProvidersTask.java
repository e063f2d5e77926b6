/*
 * Works out two location flags in the background. result[0] starts true and each later check can
 * only clear it. result[1] is true only when stored geolocations exist and the event-date check
 * passes. The Context must be an Activity, because its private preferences are read.
 */
package com.elvato.rrtrading.tasks;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.utils.DateUtils;

public class AskLocationProvidersTask extends AsyncTaskCompat<Void, Void, boolean[]> {
	
	private Context context;
	
	protected Context getContext() {
		return context;
	}
	
	public AskLocationProvidersTask(Context context) {
		this.context = context;
	}
	
	@Override
	protected boolean[] doInBackground(Void... params) {
		SQLiteDataHelper helper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);
		try {
			boolean[] result = new boolean[2];
			result[0] = true;
			ConfigModel configModel = helper.getConfigDAO().queryForId(0);
			// With no stored geolocations, both flags are false.
			if (helper.getPreparedQueries().getGeoLocationsCount() > 0) {
				result[1] = true;
			} else {
				result[0] = false;
				result[1] = false;
			}
			LocationManager manager = (LocationManager)getContext().getSystemService(Context.LOCATION_SERVICE);
			// result[0] is cleared when either the GPS or the network provider is already on.
			if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
					manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				result[0] = false;
			}
			try {
				String timezone = configModel.getEventsTimeZone();
				// Both flags are cleared outside the event window; a null config or a date that
				// fails to parse throws and clears them the same way.
				boolean canUseLocation =
						DateUtils.after(timezone, configModel.getEventDateStart(), false) &&
								DateUtils.before(timezone, configModel.getEventDateEnd(), false);
				if(!canUseLocation){
					result[0] = false;
					result[1] = false;
				}
			}catch (Exception ex) {
				result[0] = false;
				result[1] = false;
			}
			// A stored true under user_turned_location_on clears result[0] only.
			if(((Activity)getContext()).getPreferences(0).getBoolean("user_turned_location_on", false)){
				result[0] = false;
			}
			return result;
		} finally {
			// Each getHelper is paired with releaseHelper in finally, so ORMLite's helper
			// reference count stays balanced even when a query throws.
			if (helper != null) {
				OpenHelperManager.releaseHelper();
			}
		}
	}
	
	//First boolean in array is isNeedEnableProviders
	
}
