/*
 * Downloads a user's bucket-list goals from the server and mirrors them into the local bucket
 * table. Id 0 stands for the own account: the constructor maps -1 to 0, only id 0 sends the
 * User-Token header, and only for id 0 is the token stored on each row. fetchBucketList does the
 * parsing and storing; it is public and static, so other callers can pass their own JSON array and
 * choose whether buckets missing from it are deleted.
 */
package com.elvato.rrtrading.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.BucketModel;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.network.NetworkRequest;
import com.elvato.rrtrading.utils.DateUtils;
import com.elvato.rrtrading.utils.NetworkingUtils;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBucketListTask extends BaseAsyncTask<Boolean> {
    /**
     * 0 means the own account, authenticated by token; other values name another user.
     */
    private int userId;
    private String userToken;

    public GetBucketListTask(Context c, int userId) {
        super(c, true);
        // -1 is mapped to 0, so it is treated as the own account.
        this.userId = userId == -1 ? 0: userId;
        // The token is read once when the task is built, not when it runs.
        this.userToken = NetworkingUtils.getUserToken(getContext());
    }

    @Override
    protected Boolean doInBackground(Void... p) {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("EO-Event-Code", "843");
        headers.put("Accept", "json");
        headers.put("Content-Type", "application/json");
        // Only the own-account request carries the token header.
        if (userId == 0) {
            headers.put("User-Token", userToken);
        }
        SQLiteDataHelper databaseHelper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);
        try {
            ConfigModel configModel = databaseHelper.getConfigDAO().queryForId(0);
            // The mapped id replaces {userId}, e.g. -1 at construction gives 0 in the URL.
            String url = configModel.getBucketListGetGoalsUrl().replace("{userId}", String.valueOf(userId));
            String strResponse = Network.doRequest(new NetworkRequest(url, null,
                    NetworkRequest.Method.GET, headers)).readResponse();
            // deleteMissing is true, so the fetched list fully replaces this user's stored
            // buckets; the token is stored only for the own account.
            fetchBucketList(new JSONArray(strResponse), getContext(), true, userId == 0 ? userToken: null, userId);
            // True only when request, parsing and storing all succeeded; any exception is logged
            // and yields false.
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (databaseHelper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
        return false;
    }

    /**
     * Upserts every bucket in input. With deleteMissing, it then deletes every stored bucket of
     * userId whose id is not in input. Opens and releases its own helper.
     */
    public static void fetchBucketList(JSONArray input,
                                       Context context,
                                       boolean deleteMissing,
                                       String token,
                                       int userId) throws JSONException, ParseException, SQLException {
        // ORMLite's OpenHelperManager counts getHelper and releaseHelper pairs, so this nested
        // pair leaves the helper held by doInBackground open.
        SQLiteDataHelper databaseHelper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);
        try {
            RuntimeExceptionDao<BucketModel, Integer> bucketsDAO = databaseHelper.getBucketsDAO();
            Set<Integer> ids = new HashSet<Integer>();
            for (int i = 0; i < input.length(); i++) {
                JSONObject bucketObject = input.getJSONObject(i);
                BucketModel bucket = new BucketModel();
                // A missing id reads as 0; every parsed id is collected for the delete step.
                int bucketId = bucketObject.optInt("id");
                ids.add(bucketId);

                bucket.setId(bucketId);
                bucket.setTitle(bucketObject.optString("title"));
                bucket.setStatus(bucketObject.optInt("status"));
                bucket.setIsCompleted(bucketObject.optBoolean("isCompleted"));
                bucket.setIsPrivate(bucketObject.optBoolean("isPrivate"));
                bucket.setDescription(bucketObject.optString("description"));
                bucket.setPriority(bucketObject.optInt("priority"));
                // The row's user comes from the JSON, while the delete step below filters by the
                // userId argument.
                bucket.setUserId(bucketObject.optInt("userId"));
                bucket.setUserToken(token);
                // imageUrl is read only when a non-zero imageId is given; a missing imageId reads
                // as 0.
                int imageId = bucketObject.optInt("imageId", 0);
                bucket.setImageId(imageId);
                if (imageId != 0) {
                    bucket.setImageUrl(bucketObject.optString("imageUrl"));
                }
                // A JSON null or missing field gives "", which leaves the due date unset.
                String dueDate = bucketObject.isNull("dueDateUtc") ? "" : bucketObject.optString("dueDateUtc");
                if (!TextUtils.isEmpty(dueDate)) {
                    // A malformed date throws ParseException, which ends the loop; buckets saved
                    // before it stay saved.
                    bucket.setDueDate(DateUtils.getUTCFormJSON().parse(dueDate));
                }
                String achievedDate = bucketObject.isNull("achievedDateUtc") ? "" : bucketObject.optString("achievedDateUtc");
                if (!TextUtils.isEmpty(achievedDate)) {
                    bucket.setAchievedDate(DateUtils.getUTCFormJSON().parse(achievedDate));
                }
                else {
                    // Set to null explicitly when the achieved date is absent or null.
                    bucket.setAchievedDate(null);
                }
                // Upserts by id from a fresh model, so the stored row takes exactly the values set
                // above.
                bucketsDAO.createOrUpdate(bucket);
            }

            // An empty input deletes every stored bucket of userId.
            if (deleteMissing) {
                DeleteBuilder<BucketModel, Integer> builder = bucketsDAO.deleteBuilder();
                // Deletes this user's rows whose id was not received, e.g. stored 1, 2, 3 and
                // input 1, 3 removes bucket 2.
                builder.where().notIn("_id", ids).and().eq(BucketModel.USER_ID_COLUMN, userId);
                builder.delete();
            }
        }
        finally {
            // Balances this method's own getHelper call.
            if (databaseHelper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
    }
}
