/*
 * Fetches one user's networking meetings feed and hands its sections to DiffUpdateTask for
 * storage. The response is an array of objects told apart by "title". A "privateMeetings" section
 * goes to fetchPrograms and a "logos" section goes to fetchLogos, each with the helper this task
 * holds. Other titles are skipped. The Boolean result is false when any step throws and true
 * otherwise.
 */
package com.elvato.rrtrading.tasks;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.network.NetworkRequest;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetMeetingsTask extends BaseAsyncTask<Boolean> {

	private int userId;
	private final HashMap<String, String> httpHeaders;

	public GetMeetingsTask(Context context, int userId) {
		super(context, false);
		this.httpHeaders = new HashMap<String, String>();
		this.userId = userId;
	}

	@Override
	protected Boolean doInBackground(Void... params) {

			httpHeaders.put("Accept", "json");
			httpHeaders.put("Content-Type", "application/json");
			httpHeaders.put("EO-Event-Code", "843");

		SQLiteDataHelper helper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);
		try {
			RuntimeExceptionDao<ConfigModel, Integer> configDAO = helper.getConfigDAO();
			ConfigModel configModel = configDAO.queryForId(0);
			try {
				String meetingsURL = configModel.getNetworkingMeetingsUrl().replace("{userId}", String.valueOf(userId));
				NetworkRequest request = new NetworkRequest(meetingsURL, null, NetworkRequest.Method.GET, httpHeaders);
				String response = Network.doRequest(request).readResponse();

				JSONArray configs = new JSONArray(response);
				for (int i = 0; i < configs.length(); i++) {
					JSONObject jConfig = configs.getJSONObject(i);
					// A missing title becomes "", which matches neither section, so that entry is
					// ignored.
					final String keys = jConfig.optString("title", "");

					if ("privateMeetings".equals(keys)) {
						DiffUpdateTask.fetchPrograms(jConfig, getContext(), helper, true);
					}
						
					if ("logos".equals(keys)) {
						DiffUpdateTask.fetchLogos(jConfig, helper);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				// Returning from inside the outer try still runs its finally block, so the helper
				// is released on both outcomes.
				return false;
			}
		} finally {
			if (helper != null) {
				OpenHelperManager.releaseHelper();
			}
		}

		return true;
	}
}
