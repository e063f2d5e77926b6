/*
 * Asks the server, with a progress dialog, whether a user has voted in a poll, using the
 * configured URL with {id} and {pollId} filled in. It returns the server's voted flag, or null on
 * any failure. A user id of 0 sends a User-Token header instead.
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

import org.json.JSONObject;

public class CheckIfVotedTask extends BaseAsyncTask<Boolean> {
	
	private final HashMap<String, String> httpHeaders = new HashMap<String, String>();
	private int userId;
	private int pollId;
	
	public CheckIfVotedTask(Context context, int userId, int pollId) {
		super(context, true);
		this.pollId = pollId;
		this.userId = userId;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		NetworkResponse response;
		// Example: userId -1 becomes 0, so the request goes to id 0 and carries the User-Token
		// header.
		userId = userId == -1 ? 0 : userId;
		httpHeaders.put("Accept", "json");
		httpHeaders.put("EO-Event-Code", "843");
		if (userId == 0) {
			httpHeaders.put("User-Token", NetworkingUtils.getUserToken(getContext()));
		}
		SQLiteDataHelper helper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);
		try {
			ConfigModel configModel = helper.getConfigDAO().queryForId(0);
			try {
				String url = configModel.getPollIsVotedUrl().replace(KEY_ID, String.valueOf(userId)).
						replace("{pollId}", String.valueOf(pollId));
				response = Network.doRequest(new NetworkRequest(url, null, NetworkRequest.Method.GET, httpHeaders));
				String responseContent = response.readResponse();
				JSONObject jsonResponse = new JSONObject(responseContent);
				
				// A reply without a boolean "voted" field throws and is returned as null.
				return jsonResponse.getBoolean("voted");
			} catch (Exception e) {
				e.printStackTrace();
				// Returning null rather than false lets callers tell a failed request from "not
				// voted".
				return null;
			}
		} finally {
			if (helper != null) {
				OpenHelperManager.releaseHelper();
			}
		}
	}
}
