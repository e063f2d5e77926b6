/*
 * Runs in the background, first counting this user's locally stored ratings that are ready to
 * commit, then, only when a network is available, downloading the user's rating list and merging
 * it into the local table. The result is a map under the three RESULT_ keys, and it is always
 * built from the local database after any sync. A timestamp header from each successful response
 * is stored in the app's preferences and sent back as the t parameter on the next fetch.
 * resetUpdateRatingsTimestamp clears that timestamp, so the next fetch has no t parameter. An
 * optional progress dialog is shown before the work and closed when the task finishes or is
 * cancelled.
 */
package com.elvato.rrtrading.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.MMUserRatingsModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.network.NetworkRequest;
import com.elvato.rrtrading.network.NetworkResponse;
import com.elvato.rrtrading.utils.NetworkingUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchMMUserRatingsTask extends AsyncTaskCompat<Void, Void, Map<String, Object>> {
	/**
	 * Keys of the returned map; on any exception, suggestions is an empty list, n_commit_ready is
	 * 0 and success is false.
	 */
	public static final String RESULT_SUGGESTIONS = "suggestions";
	public static final String RESULT_N_COMMIT_READY = "n_commit_ready";
	public static final String RESULT_SUCCESS = "success";

	private Context mContext;
	private SharedPreferences sPrefs;
	private boolean showProgress;
	private ProgressDialog mProgress;
	/**
	 * Used twice as a limit: on the final query and on the candidate ids passed to
	 * getValidSuggestionsUserIds.
	 */
	private long maxItemsToShow;

	public FetchMMUserRatingsTask(Context context, int maxItemsToShow, boolean showProgress) {
		this.mContext = context;
		// The preferences file is named after the package, the same file
		// resetUpdateRatingsTimestamp edits.
		this.sPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		this.showProgress = showProgress;
		this.maxItemsToShow = maxItemsToShow;
	}

	@Override
	protected void onPreExecute() {
		if (showProgress) {
			showProgress();
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	protected final Map<String, Object> doInBackground(Void... p) {
		Map<String, Object> result = new HashMap<String, Object>(2);
		SQLiteDataHelper databaseHelper = OpenHelperManager.getHelper(mContext, SQLiteDataHelper.class);

		try {
			int thisUserId = NetworkingUtils.ensureSelfUserExist(databaseHelper);
			// Put before the network step so the count is present even when the sync is skipped;
			// the catch block replaces it with 0 on failure.
			result.put(RESULT_N_COMMIT_READY,
					databaseHelper.getPreparedQueries().getNReadyForCommitSuggestions(thisUserId));
			if (Network.isNetworkAvailable(mContext)) {

				ConfigModel configModel = databaseHelper.getConfigDAO().queryForId(0);
				String url = configModel.getApiSwipeUserList().replace("{userId}", Integer.toString(thisUserId));

				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "json");
				headers.put("EO-Event-Code", "843");

				// Incremental fetch: the stored value is appended only when non-empty, e.g. url
				// ".../5" with stored "1700" becomes ".../5?t=1700".
				if (sPrefs.contains("load_ratings_timestamp")) {
					String timestampParam = sPrefs.getString("load_ratings_timestamp", "");
					if (!TextUtils.isEmpty(timestampParam)) {
						url = String.format("%s?t=%s", url, timestampParam);
					}
				}

				NetworkResponse response = Network.doRequest(new NetworkRequest(url, null,
						NetworkRequest.Method.GET, headers));

				int respCode = response.getResponseCode();
				// Only 2xx responses touch the stored timestamp or the rating table; other codes
				// fall through to the local query.
				if (respCode >= 200 && respCode < 300) {
					String timestamp = response.connection.getHeaderField("EO-Timestamp");
					// Keeps only the part before the first '.' or, if there is no dot, before the
					// first ','; "12345.678" and "12345,6" both become "12345".
					if (!TextUtils.isEmpty(timestamp)) {
						int tsEndIndex = timestamp.indexOf(".");
						if (tsEndIndex != -1) {
							timestamp = timestamp.substring(0, tsEndIndex);
						}
						else {
							tsEndIndex = timestamp.indexOf(",");
							if (tsEndIndex != -1) {
								timestamp = timestamp.substring(0, tsEndIndex);
							}
						}
					}
					// An absent or empty header leaves nothing that passes the checks above, so
					// the next request is sent without t.
					sPrefs.edit().putString("load_ratings_timestamp", timestamp).commit();

					String strResponse = response.readResponse();
					JSONArray jsonSuggestions = new JSONArray(strResponse);
					List<MMUserRatingsModel> items = new ArrayList<MMUserRatingsModel>(jsonSuggestions.length());
					for (int i = 0; i < jsonSuggestions.length(); i++) {
						JSONObject item = jsonSuggestions.getJSONObject(i);
						try {
							// An entry without an integer id or mark throws here and is skipped,
							// while the other entries are still saved.
							items.add(new MMUserRatingsModel(thisUserId, item.getInt("id"), item.getInt("mark")));
						}
						catch (JSONException e) {
							//skipping broken objects
						}
					}
					// Upserts the received ratings, then drops this user's stored ratings that are
					// not in the list, so the table mirrors the response.
					databaseHelper.getPreparedQueries().createOrUpdateRatingInstances(items);
					databaseHelper.getPreparedQueries().removeNotNeededUserRatings(thisUserId, items);
				}
			}

			// Highest rating first, at most maxItemsToShow rows, only uncommitted rows of this
			// user whose other_user is in the valid-id set.
			result.put(RESULT_SUGGESTIONS, databaseHelper
					.getMMUserRatingsDAO()
					.queryBuilder()
					.orderBy("rating", false)
					.limit(maxItemsToShow)
					.where()
					.eq("this_user", thisUserId)
					.and()
					.eq("committed", false)
					.and()
					.in("other_user",
							databaseHelper.getPreparedQueries()
									.getValidSuggestionsUserIds(thisUserId, maxItemsToShow))
					.query()
			);
			result.put(RESULT_SUCCESS, true);
		}
		catch (Exception e) {
			result.put(RESULT_SUGGESTIONS, new ArrayList<MMUserRatingsModel>());
			result.put(RESULT_N_COMMIT_READY, 0);
			result.put(RESULT_SUCCESS, false);
			e.printStackTrace();
		}
		finally {
			// Balances the getHelper call above.
			if (databaseHelper != null) {
				OpenHelperManager.releaseHelper();
			}
		}

		return result;
	}

	@Override
	protected void onPostExecute(Map<String, Object> result) {
		dismissProgress();
	}

	@Override
	protected void onCancelled(Map<String, Object> result) {
		dismissProgress();
	}

	private void showProgress() {
		// Closes any dialog still open from an earlier call before creating a new one.
		dismissProgress();
		mProgress = new ProgressDialog(mContext, R.style.ProgressDialog);
		mProgress.show();
		// add the custom layout of the progress dialog
		mProgress.setContentView(R.layout.load_dialog);
		mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog cancels the task; clearing mProgress makes the
				// dismissProgress call in onCancelled do nothing.
				FetchMMUserRatingsTask.this.cancel(true);
				mProgress = null;
			}
		});
	}

	private void dismissProgress() {
		if (mProgress != null) {
			mProgress.dismiss();
			mProgress = null;
		}
	}

	/**
	 * Clears the saved timestamp, so the next fetch requests the list with no t parameter.
	 */
	public static void resetUpdateRatingsTimestamp(Context context) {
		context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
				.edit()
				.remove("load_ratings_timestamp")
				.commit();
	}
}
