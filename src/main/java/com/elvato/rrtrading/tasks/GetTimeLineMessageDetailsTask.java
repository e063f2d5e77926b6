/*
 * Fetches one time line message's details from the server and mirrors them into the local
 * database. doInBackground puts the message id into the configured URL and sends a GET. On a 2xx
 * reply with a body, it hands the parsed JSON to fetchTimeLineMessagesDetails. That method
 * replaces the message's likes and upserts its reactions. It then stores the message itself
 * through GetTimeLineMessagesTask.fetchTimeLineMessages and finally drops reactions the server no
 * longer returns. The database helper is acquired once per run and released in the finally block.
 */
package com.elvato.rrtrading.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.TimeLineMessageReactionModel;
import com.elvato.rrtrading.models.relations.TimeLineMessagesLikes;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.network.NetworkRequest;
import com.elvato.rrtrading.network.NetworkResponse;
import com.elvato.rrtrading.utils.DateUtils;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTimeLineMessageDetailsTask extends BaseAsyncTask<Boolean> {
	
	/**
	 * Server id of the message, substituted into the URL and used as the parent key for every like
	 * and reaction row written.
	 */
	private int messageId;

    public GetTimeLineMessageDetailsTask(Context context, boolean clearPrevLoading,
                                         int messageId) {
        super(context, clearPrevLoading);
        this.messageId = messageId;
    }
    
    @Override
    protected Boolean doInBackground(Void... params) {
    	
    	HashMap<String, String> requestHeaders = new HashMap<String, String>();
        requestHeaders.put("EO-Event-Code", "843");
        requestHeaders.put("Accept", "json");
        requestHeaders.put("Content-Type", "application/json");
        requestHeaders.put("Accept-Language", Network.getAcceptLanguageHeader(Global.currentLanguage));
        
        // Every exit path, including exceptions, reaches the finally block that releases this
        // helper, so ORMLite's acquire and release calls stay paired.
        SQLiteDataHelper dataHelper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);
        
    	try {
            // Endpoint URLs are read from the configuration row with id 0.
            ConfigModel configModel = dataHelper.getConfigDAO().queryForId(0);
            
            String url = configModel.getTimeLineMessageDetailsUrl();
            // For messageId 42, the {timelineMessageId} placeholder in the template becomes 42.
            url = url.replace("{timelineMessageId}", String.valueOf(messageId));
            
            NetworkRequest request = new NetworkRequest(url, null,
                    NetworkRequest.Method.GET, requestHeaders);
            
            NetworkResponse response = Network.doRequest(request);
            
            String stringResult = response.readResponse();
            int responseCode = response.getResponseCode();

            // Success needs both a 2xx code and a non-empty body, so a 2xx reply with no body
            // falls into the error branch.
            if (responseCode >= 200 && responseCode < 300 && !TextUtils.isEmpty(stringResult)) {
                JSONObject resultObject = new JSONObject(stringResult);

                // Passing true makes this a full refresh, so the message's old likes and any
                // reactions missing from the reply are removed.
                fetchTimeLineMessagesDetails(resultObject, dataHelper, messageId, true);
                
                return true;
            } else {
                Network.handleAndShowError(getContext(), new JSONObject(stringResult));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dataHelper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
    	
    	return false;
    }

    /**
     * Callers that pass false for clearUnusedReactions keep existing likes and reactions and only
     * add or update rows. A JSON, SQL or parse exception stops the method part way, and rows
     * written before it stay in place.
     */
    public static void fetchTimeLineMessagesDetails(JSONObject messageObject, SQLiteDataHelper dataHelper,
                                              int messageId, boolean clearUnusedReactions)
            throws JSONException, SQLException, java.text.ParseException {
        RuntimeExceptionDao<TimeLineMessagesLikes, Integer> timeLineMessageLikesDAO
                = dataHelper.getTimeLineMessageLikesDAO();
        RuntimeExceptionDao<TimeLineMessageReactionModel, Integer> timeLineMessageReactionDAO
                = dataHelper.getTimeLineMessageReactiesDAO();

        if (clearUnusedReactions) {
            // clear old likes only on full info update
            DeleteBuilder<TimeLineMessagesLikes, Integer> deleteLikesBuilder
                    = timeLineMessageLikesDAO.deleteBuilder();
            // Deleting before the loop lets the likes array fully replace the old set, so a user
            // missing from the new array loses their like row.
            deleteLikesBuilder.where().eq("message", messageId);
            deleteLikesBuilder.delete();
        }
        // Collects every reaction id seen in this payload so the final clean-up can tell which
        // stored reactions are stale.
        Set<Integer> usedReactionIds = new HashSet<Integer>();

        if (messageObject.has("likes")) {
            JSONArray likesArray = messageObject.getJSONArray("likes");

            int itemsCount = likesArray.length();
            for (int j = 0; j < itemsCount; j++) {
                TimeLineMessagesLikes timeLineMessagesLikes = new TimeLineMessagesLikes();

                timeLineMessagesLikes.setMessage(messageId);
                // Each likes entry is a bare user id, not an object.
                timeLineMessagesLikes.setUser(likesArray.getInt(j));

                timeLineMessageLikesDAO.createOrUpdate(timeLineMessagesLikes);
            }
        }

        if (messageObject.has("reactions")) {
            JSONArray reactionsArray = messageObject.getJSONArray("reactions");

            int itemsCount = reactionsArray.length();
            for (int j = 0; j < itemsCount; j++) {
                    JSONObject item = reactionsArray.getJSONObject(j);

                    // A reaction without an id gets 0 from optInt.
                    int reactionId = item.optInt("id");
                    usedReactionIds.add(reactionId);
                    TimeLineMessageReactionModel reactionModel = new TimeLineMessageReactionModel();
                    reactionModel.setId(reactionId);
                    reactionModel.setMessage(item.optString("message"));
                    reactionModel.setUserId(item.optInt("userId"));
                    reactionModel.setParentMessageId(messageId);

                    reactionModel.setPostedAt(DateUtils.getUTCFormJSON()
                            .parse(item.optString("postedAtUtc")));

                    TimeLineMessageReactionModel prevReactionModel
                            = timeLineMessageReactionDAO.queryForId(reactionModel.getId());
                    // The flagged state is not read from the payload, so it is copied from the
                    // stored row, and a new reaction starts unflagged.
                    reactionModel.setFlagged(prevReactionModel != null && prevReactionModel.isFlagged());

                    timeLineMessageReactionDAO.createOrUpdate(reactionModel);
            }
        }

        // Store the message itself through the regular time line update path
        if (messageObject.optInt("userId", -1) != -1) {
            // The single message is wrapped in the same updated/deleted envelope the feed uses, as
            // {"updated": [ {...} ], "deleted": []}. Passing false keeps the stored cheers flag
            // instead of reading youLikedIt. The userId default of -1 means a payload without
            // userId writes no message row.
            String data = String.format("{\"updated\": [%s], \"deleted\": []}", messageObject);
            GetTimeLineMessagesTask.fetchTimeLineMessages(new JSONObject(data), dataHelper, false);
        }

        if (clearUnusedReactions) {
            // clear reactions that are no longer returned, only on full info update
            DeleteBuilder<TimeLineMessageReactionModel, Integer> deleteReactionBuilder
                    = timeLineMessageReactionDAO.deleteBuilder();
            // This runs after all upserts so usedReactionIds is complete. With stored reactions 4,
            // 7 and 9 and a payload returning 4 and 9, only 7 is deleted, and the
            // parent_message_id filter keeps other messages' reactions untouched.
            deleteReactionBuilder.where()
                    .notIn("_id", usedReactionIds).and()
                    .eq("parent_message_id", messageId);
            deleteReactionBuilder.delete();
        }
    }
}
