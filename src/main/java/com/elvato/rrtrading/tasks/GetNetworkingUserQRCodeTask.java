/*
 * Refreshes one user's QR code fields from the server and saves the user when they differ.
 * doInBackground fetches the user JSON from the edit URL, with {id} replaced by the model's user
 * id. It downloads the QR image when needed and writes changed values to the users table. The same
 * model object is returned, updated or not, even after a failure.
 */
package com.elvato.rrtrading.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.UserModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.network.NetworkRequest;
import com.elvato.rrtrading.utils.ImageUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class GetNetworkingUserQRCodeTask extends AsyncTaskCompat<UserModel, Void, UserModel> {
	private Context context;

	public GetNetworkingUserQRCodeTask(Context context) {
		super();
		this.context = context;
	}

	@Override
	protected UserModel doInBackground(UserModel... params) {
		long timeStart = System.currentTimeMillis();
		boolean isChanged = false;
		// Only the first argument is used; calling execute with none throws here, outside the try.
		UserModel model = params[0];
		SQLiteDataHelper helper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);
		try {
			RuntimeExceptionDao<ConfigModel, Integer> configDAO = helper.getConfigDAO();
			ConfigModel configModel = configDAO.queryForId(0);
			String url = configModel.getMbUserEditUrl().replace("{id}", model.getUserID());
			HashMap<String, String> httpHeaders = new HashMap<String, String>();
			httpHeaders.put("Accept", "json");
			httpHeaders.put("EO-Event-Code", "843");
			NetworkRequest networkRequest = new NetworkRequest(url, null, NetworkRequest.Method.GET, httpHeaders);
			String response = Network.doRequest(networkRequest).readResponse();
			JSONObject jUser = new JSONObject(response);
			
			String qrCodeUrl = jUser.optString("qrCodeUrl", "");
			int qrCodeId = jUser.optInt("qrCodeId", 0);
			// The image is downloaded only when the server gives a URL and a positive id and no
			// file for that id exists yet.
			if (!TextUtils.isEmpty(qrCodeUrl) && qrCodeId > 0 && !ImageUtils.getImageFile(qrCodeId).exists()) {
				Network.downloadImage(ImageUtils.getImageFile(qrCodeId), new NetworkRequest(qrCodeUrl));
			}
				
			if (model.getQrCodeId() != qrCodeId) {
				model.setQrCodeId(qrCodeId);
				isChanged = true;
			}
			// A stored null URL differs from any response string, so it counts as a change even
			// when the response has no URL.
			if (!qrCodeUrl.equals(model.getQrCodeUrl()))  {
				model.setQrCodeUrl(qrCodeUrl);
				isChanged = true;
			}
			
			if (isChanged) {
				RuntimeExceptionDao<UserModel, Integer> usersDAO = helper.getUsersDAO();
				usersDAO.createOrUpdate(model);
			}

			// keep the task running for at least 600 ms
			long timeEnd = System.currentTimeMillis() - timeStart;
			// If the work took 250 ms, the thread sleeps 350 ms; at 600 ms or more it returns at
			// once. A failure earlier in the try skips this wait.
			if (timeEnd < 600) {
				try {
					Thread.sleep(600 - timeEnd);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (helper != null) {
				OpenHelperManager.releaseHelper();
			}
		}

		return model;
	}
}
