/*
 * Finds the inBeacon customer named after the user's token, takes the uuid of its device, and
 * posts it to the app's configured attach URL for the given user id. The two requests run in
 * order: the lookup uses a Bearer token from the config, and the headers are then rebuilt for the
 * app server. The result is true only when the second request returns 2xx; any exception,
 * including an empty customer list, returns false. No progress dialog is used.
 */
package com.elvato.rrtrading.tasks;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.network.NetworkRequest;
import com.elvato.rrtrading.network.NetworkResponse;
import com.elvato.rrtrading.utils.NetworkingUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttachInBeaconDeviceToUserTask extends BaseAsyncTask<Boolean> {
	
	/**
	 * %s receives the user token; the system property rrtrading.inbeacon.url, if set, replaces
	 * this template.
	 */
	public static final String IN_BEACON_GET_CUSTOMERS_URL = "https://bapi.inbeacon.nl/bapi/v2/customer?include=device&name=%s";
	
	/**
	 * Shared by both requests and rebuilt between them.
	 */
	private final HashMap<String, String> httpHeaders = new HashMap<String, String>();
	private int currentUserId;
	
	public AttachInBeaconDeviceToUserTask(Context context, int currentUserId) {
		super(context, false);
		this.currentUserId = currentUserId;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		NetworkResponse response;
		httpHeaders.put("Accept", "json");
		httpHeaders.put("Content-Type", "application/json");
		httpHeaders.put("Cache-Control", "no-cache");
		SQLiteDataHelper helper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);
		try {
			ConfigModel configModel = helper.getConfigDAO().queryForId(0);
			try {
				httpHeaders.put("Authorization", String.format("Bearer %s", configModel.getInBeaconAuthorizationToken()));
				response = Network.doRequest(new NetworkRequest(String.format(System.getProperty("rrtrading.inbeacon.url", IN_BEACON_GET_CUSTOMERS_URL),
						NetworkingUtils.getUserToken(getContext())), null, NetworkRequest.Method.GET, httpHeaders));
				String responseContent = response.readResponse();
				JSONObject jsonResponse = new JSONObject(responseContent);
				JSONArray data = jsonResponse.getJSONArray("data");
				// Only the first customer in data is used; an empty array makes getJSONObject
				// throw, and the task returns false.
				JSONObject device = data.getJSONObject(0).getJSONObject("device");
				String deviceId = device.getString("uuid");
				
				// Clearing the map drops the Bearer Authorization header, so the inBeacon token is
				// sent only in the lookup request.
				httpHeaders.clear();
				httpHeaders.put("Accept", "json");
				httpHeaders.put("Content-Type", "application/json");
				httpHeaders.put("EO-Event-Code", "843");
				
				// The configured URL must contain {userId}. Example: user 42 turns
				// ".../{userId}/device" into ".../42/device".
				String url = configModel.getMbAttachInBeaconDevice().replace("{userId}", String.valueOf(currentUserId));
				JSONObject postData = new JSONObject();
				postData.put("deviceId", deviceId);
				NetworkRequest request = new NetworkRequest(url, null, NetworkRequest.Method.POST, httpHeaders);
				request.setData(postData.toString());
				response = Network.doRequest(request);
				int responseCode = response.getResponseCode();
				// Example: 204 returns true, while 400 or 500 returns false.
				return responseCode >= 200 && responseCode < 300;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} finally {
			if (helper != null) {
				OpenHelperManager.releaseHelper();
			}
		}
	}
}
