/*
 * Changes a user's password with a JSON PUT carrying the old and new password to a server URL in
 * which {id} is replaced by the user id. It returns a RequestResult with status OK only for a 2xx
 * reply and ERROR otherwise.
 */
package com.elvato.rrtrading.tasks;

import android.content.Context;

import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.models.RequestResult;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.network.NetworkRequest;
import com.elvato.rrtrading.network.NetworkResponse;

import java.util.HashMap;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ChangePasswordTask extends BaseAsyncTask<RequestResult> {
	
	/**
	 * Headers also carry an Accept-Language value built from the current app language.
	 */
	private final HashMap<String, String> httpHeaders = new HashMap<String, String>();
	private String oldPassword;
	private String newPassword;
	private int userID;
	/**
	 * Expected to contain {id}; without it, the URL is sent unchanged.
	 */
	private String url;
	
	public ChangePasswordTask(Context context, String urlOfServer, String oldPassword, String newPass, int userID) {
		super(context);
		
		this.oldPassword = oldPassword;
		this.newPassword = newPass;
		this.userID = userID;
		this.url = urlOfServer;
	}
	
	@Override
	protected RequestResult doInBackground(Void... params) {
		NetworkResponse response = null;
		httpHeaders.put("Accept", "json");
		httpHeaders.put("Content-Type", "application/json");
		httpHeaders.put("EO-Event-Code", "843");
		httpHeaders.put("Accept-Language", Network.getAcceptLanguageHeader(Global.currentLanguage));
		
		RequestResult requestResult = new RequestResult();
		// The status is OK only for a 2xx reply. Non-2xx replies only reach the user through
		// handleAndShowError.
		requestResult.setStatus(RequestResult.Status.OK);
		
		try {
			JSONObject postData = new JSONObject();
			
			postData.put("oldPassword", oldPassword);
			postData.put("newPassword", newPassword);
			// Example: "/users/{id}/password" with userID 7 becomes "/users/7/password".
			NetworkRequest request = new NetworkRequest(url.replace(ChangePasswordTask.KEY_ID, String.valueOf(userID)), null, NetworkRequest.Method.PUT, httpHeaders);
			request.setData(postData.toString());
			response = Network.doRequest(request);
			
			int responseCode = response.getResponseCode();
			
			if (responseCode >= 200 && responseCode < 300) {
				requestResult.setStatus(RequestResult.Status.OK);
			} else {
				// An error body must be JSON. Otherwise the exception is caught and marks an error.
				JSONObject jsonResponse = new JSONObject(response.readResponse());
				Network.handleAndShowError(getContext(), jsonResponse);
				requestResult.setStatus(RequestResult.Status.ERROR);
			}
			
		} catch (Exception e) {
			// A network or JSON failure also ends as ERROR, and in that case handleAndShowError is
			// not reached.
			e.printStackTrace();
			requestResult.setStatus(RequestResult.Status.ERROR);
		}
		
		return requestResult;
	}
}
