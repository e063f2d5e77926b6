/*
 * Syncs one user's matched users from the server into the local MM user-matches table, then
 * returns the other-user ids that the prepared selectMatchedUsers query finds for that user. The
 * user id comes from the first parameter, or from NetworkingUtils.ensureSelfUserExist when the
 * parameter is missing or not positive. The server is contacted only when a network is available,
 * and the table changes only on a 2xx answer; otherwise the previously stored matches are
 * returned. Any exception, including an unresolved user id, yields an empty list. The helper is
 * acquired once and released in the finally block.
 */
package com.elvato.rrtrading.tasks;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.MMUserMatchesModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.network.NetworkRequest;
import com.elvato.rrtrading.network.NetworkResponse;
import com.elvato.rrtrading.utils.NetworkingUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * This is Async Task for retrieving the list of matched users and saving it to the database
 */
public class FetchMMUserMatchesTask extends AsyncTaskCompat<Integer, Void, List<Integer>> {

    public static final String TAG = "FetchMMUserMatches";

    private Context mContext;
    /**
     * Kept only so callers can read it back through getObjectToPass; this class never reads it.
     */
    private Object objToPass;

    public FetchMMUserMatchesTask(Context mContext, Object objToPass) {
        this.mContext = mContext;
        this.objToPass = objToPass;
    }

    public Object getObjectToPass() {
        return objToPass;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    protected void onPreExecute() {
        Log.d(TAG, "FetchMMUserMatchesTask#onPreExecute()");
    }

    @Override
    protected final List<Integer> doInBackground(Integer... params) {
        // With no parameter the id starts at -1, which the lookup below then tries to resolve.
        int thisUser = params.length > 0 ? params[0] : -1;

        SQLiteDataHelper helper = OpenHelperManager.getHelper(mContext, SQLiteDataHelper.class);
        try {
            if (thisUser <= 0) {
                thisUser = NetworkingUtils.ensureSelfUserExist(helper);
            }
            // This exception is caught by the outer catch, so the caller receives an empty list
            // rather than an error.
            if (thisUser <= 0) {
                Log.e(TAG, "No ID for current logged in user");
                throw new IllegalStateException();
            }

            if (Network.isNetworkAvailable(mContext)) {
                String path = helper.getConfigDAO().queryForId(0).
                        getApiSwipeMatchedUsers().replace("{userId}", Integer.toString(thisUser));
                Log.d(TAG, String.format("Getting list of matches for the user %d. URL=%s", thisUser, path));

                HashMap<String, String> httpHeaders = new HashMap<>();
                httpHeaders.put("Accept", "json");
                httpHeaders.put("EO-Event-Code", "843");

                NetworkResponse response = Network.doRequest(new NetworkRequest(path, null, NetworkRequest.Method.GET, httpHeaders));
                int responseCode = response.getResponseCode();
                if (responseCode >= 200 && responseCode < 300) {
                    String result = response.readResponse();
                    Log.i(TAG, String.format("Matches for user %d: %s", thisUser, result));

                    // The body must be a JSON array of integers such as "[12, 40]"; anything else
                    // throws and ends in the empty-list path.
                    JSONArray matchedUserIds = new JSONArray(result);
                    final Integer[] universe = new Integer[matchedUserIds.length()];
                    for (int i=0; i < universe.length; i++) universe[i] = matchedUserIds.getInt(i);

                    // For all that user IDs returned in a response
                    for (int otherUser : universe) {
                        // 1. requery db in order to get existing/known relation information
                        List<MMUserMatchesModel> relations = helper.getMMUserMatchesDAO().queryBuilder()
                                .where().eq("this_user", thisUser).and().eq("other_user", otherUser).query();
                        // 2. create relation for local DB.
                        // they should appear as new if relation is unknown or original relation flagged as new
                        MMUserMatchesModel matchesModel = new MMUserMatchesModel(
                                thisUser, otherUser, relations.isEmpty() || relations.get(0).isNew());
                        // 3. save new relation. If the relation already known, we rewrite it
                        helper.getMMUserMatchesDAO().createOrUpdate(matchesModel);
                    }

                    // 4. delete all relations of this user with the other users that are not in the
                    // server`s response
                    if (universe.length != 0) {
                        // Removes stale matches: stored matches 12, 30 and 40 with a response of
                        // [12, 40] leave 12 and 40 and delete 30.
                        DeleteBuilder<MMUserMatchesModel,String> deleteBuilder = helper.getMMUserMatchesDAO().deleteBuilder();
                        deleteBuilder.where().eq("this_user", thisUser).and().notIn("other_user", universe);
                        deleteBuilder.delete();
                    } else {
                        // An empty response takes this branch instead of notIn with an empty
                        // array, and deletes every stored match of this user.
                        DeleteBuilder<MMUserMatchesModel,String> deleteBuilder = helper.getMMUserMatchesDAO().deleteBuilder();
                        deleteBuilder.where().eq("this_user", thisUser);
                        deleteBuilder.delete();
                    }
                }
            }

            // The capacity of 3 is only an initial size; the list grows as rows are added.
            List<Integer> result = new ArrayList<>(3);
            // Column 0 is the requested M.other_user; the rows include matches written just above
            // or, when offline, matches stored by earlier runs.
            Cursor cursor = helper.getPreparedQueries().selectMatchedUsers(thisUser, "M.other_user");
            try {
                if (cursor.moveToFirst()) {
                    do {
                        result.add(cursor.getInt(0));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns a new empty list, the same result as a user with no matches.
            return new ArrayList<>();
        } finally {
            if (helper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
    }
}
