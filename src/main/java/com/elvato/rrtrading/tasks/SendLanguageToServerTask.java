/*
 * Tells the server the device's language on a worker thread by POSTing to the config's
 * device-localization URL, with the stored registration id in the path. The request has no body:
 * the language travels in the Accept-Language header built from Global.currentLanguage. It returns
 * true only for a 2xx reply and shows no error otherwise.
 */
package com.elvato.rrtrading.tasks;

import android.content.Context;
import android.content.SharedPreferences;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.network.NetworkRequest;
import com.elvato.rrtrading.network.NetworkResponse;

import java.util.HashMap;

public class SendLanguageToServerTask extends BaseAsyncTask<Boolean> {
    private String language;
    private String deviceId;

    private final HashMap<String, String> httpHeaders = new HashMap<>();

    public SendLanguageToServerTask(Context mContext, String language) {
        super(mContext);
        this.language = language;

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        // The registration id is read from the package-named preferences on the creating thread
        // and put in place of {register-id} in the URL.
        this.deviceId = sharedPreferences.getString("GCM regId", "");
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        httpHeaders.put("Accept", "json");
        httpHeaders.put("Content-Type", "application/json");
        httpHeaders.put("EO-Event-Code", "843");
        httpHeaders.put("Accept-Language", Network.getAcceptLanguageHeader(Global.currentLanguage));

        SQLiteDataHelper sqLiteDataHelper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);
        try {
            ConfigModel configModel = sqLiteDataHelper.getConfigDAO().queryForId(0);

            try {
                String url = configModel.getUpdateDeviceLocalizationUrl();
                url = url.replace("{register-id}", deviceId);

                NetworkRequest request = new NetworkRequest(url, null, NetworkRequest.Method.POST, httpHeaders);

                NetworkResponse response = Network.doRequest(request);

                int responseCode = response.getResponseCode();
                // Any non-2xx reply gives false, and so does any exception in the catch below.
                return responseCode >= 200 && responseCode < 300;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        } finally {
            if (sqLiteDataHelper != null) OpenHelperManager.releaseHelper();
        }
    }
}
