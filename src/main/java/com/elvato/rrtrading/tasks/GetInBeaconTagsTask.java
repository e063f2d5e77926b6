/*
 * Asks a remote beacon customer API for the tags of the customer named by this device's user token
 * and rebuilds the local near-by table from them. doInBackground reads the API bearer token from
 * the config row, sends the GET request and passes the response's "data" array to fetchTags.
 * fetchTags deletes every NearByModel row, then, for each tag id, finds the matching action and
 * item rows with a prepared query and stores each one as a visible near-by entry. Each method gets
 * its own reference to the ORMLite helper and releases it in a finally block. Errors are printed
 * and not passed to the caller; the task always returns null.
 */
package com.elvato.rrtrading.tasks;

import android.content.Context;
import android.database.Cursor;
import android.provider.Settings;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.relations.NearByModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.network.NetworkRequest;
import com.elvato.rrtrading.utils.NetworkingUtils;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetInBeaconTagsTask extends BaseAsyncTask<Void> {
    /**
     * %s is replaced with the user token from NetworkingUtils; include=customertags asks for each
     * customer's tag ids in the reply.
     */
    public static final String IN_BEACON_GET_CUSTOMERS_URL = "https://bapi.inbeacon.nl/bapi/v2/customer?include=customertags&name=%s";
    private final HashMap<String, String> httpHeaders = new HashMap<>();

    private String androidId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

    public GetInBeaconTagsTask(Context context, boolean isShowDialog) {
        super(context, isShowDialog);
    }

    @Override
    protected Void doInBackground(Void... params) {
        httpHeaders.put("Accept", "json");
        httpHeaders.put("Content-Type", "application/json");
        httpHeaders.put("Cache-Control", "no-cache");

        // OpenHelperManager counts references, so every getHelper here and in fetchTags is paired
        // with a releaseHelper in a finally block.
        SQLiteDataHelper helper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);
        try {
            ConfigModel config = helper.getConfigDAO().queryForId(0);

            try {
                // The bearer token comes from the config row with id 0.
                httpHeaders.put("Authorization", String.format("Bearer %s", config.getInBeaconAuthorizationToken()));
                String urlString = String.format(IN_BEACON_GET_CUSTOMERS_URL, NetworkingUtils.getUserToken(getContext()));
                NetworkRequest request = new NetworkRequest(urlString, null, NetworkRequest.Method.GET, httpHeaders);
                String response = Network.doRequest(request).readResponse();

                // Expected shape: {"data":[{"customertags":[17, 23]}, ...]}; customers without
                // "customertags" add nothing.
                fetchTags(new JSONObject(response).getJSONArray("data"));

            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (null != helper)
                OpenHelperManager.releaseHelper();
        }
        return null;
    }

    private void fetchTags(JSONArray dataArray) throws JSONException, ParseException, SQLException {
        SQLiteDataHelper helper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);

        try {
            // Deletes all near-by rows first, so the table holds only the current tags; an empty
            // "data" array leaves it empty.
            helper.getNearByDAO().deleteBuilder().delete();

            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject dataObject = dataArray.getJSONObject(i);

                if (dataObject.has("customertags")) {
                    JSONArray customertagsArr = dataObject.getJSONArray("customertags");

                    for (int j = 0; j < customertagsArr.length(); j++) {
                        // Going through String.valueOf accepts tags sent as numbers or as numeric
                        // strings, e.g. 17 or "17" both give 17; a non-numeric tag throws and
                        // stops the rebuild.
                        int actionId = Integer.valueOf(String.valueOf(customertagsArr.get(j)));

                        Cursor cursor = null;
                        try {
                            String[] whatToSelect = new String[] {
                                    "actionType",
                                    "itemId"
                            };

                            cursor = helper.getPreparedQueries().getActionNearBy(actionId, whatToSelect);

                            // A tag with no matching rows yields an empty cursor and adds nothing.
                            if(cursor.moveToFirst()) {
                                do {
                                    NearByModel nearBy = new NearByModel();
                                    nearBy.setActionId(actionId);
                                    nearBy.setItemId(cursor.getInt(cursor.getColumnIndex("itemId")));
                                    nearBy.setActionType(cursor.getInt(cursor.getColumnIndex("actionType")));
                                    nearBy.setVisible(true);
                                    helper.getNearByDAO().createOrUpdate(nearBy);
                                } while (cursor.moveToNext());
                            }
                        } finally {
                            // Each tag's cursor is closed before the next tag is queried, even
                            // when an insert throws.
                            if (cursor != null && !cursor.isClosed()) {
                                cursor.close();
                            }
                        }
                    }
                }
            }
        } finally {
            if (null != helper)
                OpenHelperManager.releaseHelper();
        }
    }
}
