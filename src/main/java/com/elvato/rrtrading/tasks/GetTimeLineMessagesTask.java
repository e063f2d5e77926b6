/*
 * Downloads the time line feed as an incremental update and applies it to the local database.
 * doInBackground sends the last stored server timestamp as the t parameter. With checkIsNewOnly it
 * only reports whether the server answered 2xx; otherwise it parses the body and passes it to
 * fetchTimeLineMessages. That method deletes the listed message ids with their tag relations, then
 * upserts each updated message with its image and tags, keeping local flags from the stored row.
 * GetTimeLineMessageDetailsTask reuses the static methods for a single message.
 */
package com.elvato.rrtrading.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.ImageModel;
import com.elvato.rrtrading.models.mainmodels.TimeLineMessageModel;
import com.elvato.rrtrading.models.relations.TagsRelations;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.network.NetworkRequest;
import com.elvato.rrtrading.network.NetworkResponse;
import com.elvato.rrtrading.utils.DateUtils;
import com.elvato.rrtrading.utils.NetworkingUtils;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTimeLineMessagesTask extends BaseAsyncTask<Boolean> {
	// Used just to check can we actually update the feed.
	private boolean checkIsNewOnly;
	/**
	 * Preferences file named after the package, holding the time_line_messages_timestamp key that
	 * is read before each request and rewritten after a successful update.
	 */
	private SharedPreferences sPrefs;

    public GetTimeLineMessagesTask(Context context, boolean clearPrevLoading, boolean checkIsNewOnly) {
        super(context, clearPrevLoading);
    	this.checkIsNewOnly = checkIsNewOnly;
    	sPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }
    
    @Override
    protected Boolean doInBackground(Void... params) {
    	HashMap<String, String> requestHeaders = new HashMap<String, String>();
        requestHeaders.put("EO-Event-Code", "843");
        requestHeaders.put("Accept", "json");
        requestHeaders.put("Content-Type", "application/json");
        requestHeaders.put("Accept-Language", Network.getAcceptLanguageHeader(Global.currentLanguage));
        SQLiteDataHelper dataHelper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);
    	try {
			//fetch configModel 
			ConfigModel configModel = dataHelper.getConfigDAO().queryForId(0);
			// The User-Id header is sent only when a self user id is available, since -1 means
			// there is none.
			int selfUserId = NetworkingUtils.ensureSelfUserExist(dataHelper);
			if (-1 != selfUserId) {
				requestHeaders.put("User-Id", String.valueOf(selfUserId));
			}

            String url = configModel.getTimeLineMessagesUrl();
            // A first run, or one with an empty stored value, requests the whole feed. Later runs
            // append the timestamp, for example url?t=12345.
            if (sPrefs.contains("time_line_messages_timestamp")) {
                String prevTimestamp
                        = sPrefs.getString("time_line_messages_timestamp", "");
                if (!TextUtils.isEmpty(prevTimestamp)) {
                    url = String.format("%s?t=%s", url, prevTimestamp);
                }
            }
            
            NetworkRequest request = new NetworkRequest(url, null,
                    NetworkRequest.Method.GET, requestHeaders);
            
            NetworkResponse response = Network.doRequest(request);
            
            int responseCode = response.getResponseCode();
            
            // This mode never reads the body or touches the stored timestamp, so a following full
            // run still receives the same changes.
            if(checkIsNewOnly ) {
            	
            	if (responseCode >= 200 && responseCode < 300) {
            		return true;
            	}
            	
            	return false;            
            }

            String stringResult = response.readResponse();
            
            if (responseCode >= 200 && responseCode < 300 && !TextUtils.isEmpty(stringResult)) {
                // The header is cut at the first dot, or at the first comma if there is no dot, so
                // 12345.678 and 12345,678 both become 12345 and a value with neither is kept
                // whole. If the header is absent, nothing usable is stored and the next request
                // goes out without t.
                String newTimeStamp = response.connection.getHeaderField("EO-Timestamp");
                if (!TextUtils.isEmpty(newTimeStamp)) {
                    int indexOfDot = newTimeStamp.indexOf(".");
                    if (indexOfDot != -1) {
                        newTimeStamp = newTimeStamp.substring(0, indexOfDot);
                    } else {
                        indexOfDot = newTimeStamp.indexOf(",");
                        if (indexOfDot != -1) {
                            newTimeStamp = newTimeStamp.substring(0, indexOfDot);
                        }
                    }
                }

                JSONObject resultObject = new JSONObject(stringResult);
                // true marks a full update, so the cheers flag comes from the payload's
                // youLikedIt.
                fetchTimeLineMessages(resultObject, dataHelper, true);

                // Stored only once the payload is applied, so a failed one is fetched again.
                sPrefs.edit().putString("time_line_messages_timestamp", newTimeStamp)
                        .apply();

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
     * Both the updated and deleted arrays must be present, or getJSONArray throws before anything
     * is written. Deletions run before updates, so an id listed in both ends up stored.
     */
    public static void fetchTimeLineMessages(JSONObject resultObject, SQLiteDataHelper dataHelper, boolean fullUpdate)
            throws JSONException, SQLException, java.text.ParseException {
        JSONArray updatedArray = resultObject.getJSONArray("updated");

        JSONArray deletedArray = resultObject.getJSONArray("deleted");

        RuntimeExceptionDao<TimeLineMessageModel, Integer> timeLineMessagesDAO
                = dataHelper.getTimeLineMessagesDAO();
        RuntimeExceptionDao<ImageModel, Integer> imageModelDAO
                = dataHelper.getImageDAO();
        RuntimeExceptionDao<TagsRelations, Integer> tagsRelationsDAO
                = dataHelper.getTagsRelationsDAO();
        if (deletedArray.length() > 0) {
            Integer[] idsToDelete = new Integer[deletedArray.length()];
            for (int j = 0; j < idsToDelete.length; j++) {
                idsToDelete[j] = deletedArray.getInt(j);
            }
            // delete from DB.

            DeleteBuilder<TimeLineMessageModel, Integer> deleteBuilder = timeLineMessagesDAO.deleteBuilder();
            // All listed message rows are removed in one statement, and the cast passes the array
            // as separate varargs values rather than one object.
            deleteBuilder.where().in("_id", (Object [])idsToDelete);
            deleteBuilder.delete();
            // delete tags relations related to these messages
            for (Integer del : idsToDelete) {
                // Tag relations are addressed by action type 66 and item id, and are removed per
                // message because the delete above only covers message rows.
                DiffUpdateTask.deleteTagsRelations(66, del, tagsRelationsDAO);
            }
        }

        int itemsCount = updatedArray.length();
        for (int j = 0; j < itemsCount; j++) {
                JSONObject item = updatedArray.getJSONObject(j);
                TimeLineMessageModel messageModel = new TimeLineMessageModel();
                int itemId = item.optInt("id");
                // -1 marks a message without an image, and no image row is written for it.
                int imageId = item.optInt("imageId", -1);
                messageModel.setId(itemId);
                messageModel.setUserId(item.optInt("userId"));
                messageModel.setMessage(item.optString("message"));
                messageModel.setImage(imageId);

                // Prefer "cheers" and "reactions", fall back to "likesNumber" and "reactionsNumber".
                int likesCount = item.optInt("cheers", -1);
                // For {"cheers": 5} the count is 5, for {"likesNumber": 3} it is 3, and with
                // neither key optInt yields 0.
                if (likesCount == -1) {
                    likesCount = item.optInt("likesNumber");
                }
                messageModel.setCheersCount(likesCount);

                int reactionsCount = item.optInt("reactions", -1);
                if (reactionsCount == -1) {
                    reactionsCount = item.optInt("reactionsNumber");
                }
                messageModel.setReactions(reactionsCount);

                // Only a full update reads youLikedIt, and a missing key counts as not liked.
                if (fullUpdate) {
                    messageModel.setCheers(item.optBoolean("youLikedIt", false));
                }

                messageModel.setPostedAt(DateUtils.getUTCFormJSON()
                        .parse(item.optString("postedAtUtc")));

                if (imageId != -1) {
                    ImageModel imageModel = new ImageModel();
                    imageModel.setId(imageId);
                    imageModel.setUrl(item.optString("imageUrl"));
                    imageModelDAO.createOrUpdate(imageModel);
                }

                // Clearing and then re-adding lets the payload's tags replace the old set, so a
                // tag dropped on the server disappears locally.
                DiffUpdateTask.deleteTagsRelations(66, itemId, tagsRelationsDAO);
                fetchTagsRelations(66, itemId, item, tagsRelationsDAO);

                TimeLineMessageModel prevMessageModel
                        = timeLineMessagesDAO.queryForId(messageModel.getId());
                // Flagged is not read from the payload and is kept from the stored row. On a
                // partial update cheers is preserved the same way, and a message not yet stored
                // gets false for both.
                messageModel.setFlagged(prevMessageModel != null && prevMessageModel.isFlagged());
                if (!fullUpdate) {
                    messageModel.setCheers(prevMessageModel != null && prevMessageModel.isCheers());
                }

                // ORMLite's createOrUpdate works by id, so re-fetching an existing message
                // overwrites its columns.
                timeLineMessagesDAO.createOrUpdate(messageModel);
        }
    }

    /**
     * Adds one relation per tag id in the object's tags array, and an object without tags adds
     * nothing. It never deletes existing relations, so callers clear them first.
     */
    public static void fetchTagsRelations(int actionType, int id, JSONObject object,
                                          RuntimeExceptionDao<TagsRelations, Integer> tagsRelationsDAO)
            throws JSONException {
        if(object.has("tags")) {
            JSONArray tagsArray = object.getJSONArray("tags");
            int count = tagsArray.length();

            for (int i = 0; i < count; i++) {
                TagsRelations tagsRelations = new TagsRelations();
                tagsRelations.setOrder(Integer.MAX_VALUE); 
                tagsRelations.setItemId(id);
                tagsRelations.setTagId(tagsArray.getInt(i));
                tagsRelations.setActionType(actionType);
                tagsRelationsDAO.createOrUpdate(tagsRelations);	
            }
        }
    }
}
