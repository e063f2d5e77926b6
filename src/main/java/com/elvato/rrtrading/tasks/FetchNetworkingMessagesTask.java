/*
 * Syncs message data from two feeds into local tables: a public feed that is always fetched and a
 * private feed that is fetched only when the user id is not -1. Each response carries titled
 * sections, and each section has "updated" and "deleted" lists; the title selects the handler and
 * the table. The server's last-version for each feed is stored in preferences and sent on the next
 * call, so only changes since then are requested. doInBackground opens and releases the database
 * helper around fetchMessagesSync, which is public and static, so code that already holds a helper
 * can run the sync directly.
 */
package com.elvato.rrtrading.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.ImageModel;
import com.elvato.rrtrading.models.mainmodels.MMChatModel;
import com.elvato.rrtrading.models.mainmodels.MMOtherModel;
import com.elvato.rrtrading.models.mainmodels.MMmodel;
import com.elvato.rrtrading.models.relations.TagsRelations;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.network.NetworkRequest;
import com.elvato.rrtrading.network.NetworkResponse;
import com.elvato.rrtrading.utils.ImageUtils;
import com.elvato.rrtrading.utils.NetworkingUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchNetworkingMessagesTask extends BaseAsyncTask<Boolean> {
    public FetchNetworkingMessagesTask(Context c, boolean showProgress) {
        super(c, showProgress);
    }

    @Override
    protected Boolean doInBackground(Void... p) {
        SQLiteDataHelper databaseHelper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);
        try {
            // The helper is released in finally even when the sync returns early.
            return fetchMessagesSync(getContext(), databaseHelper);
        }
        finally {
            if (databaseHelper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
    }

    /**
     * Returns true only when the public response has sections and, if the private feed was
     * fetched, it has sections too; any exception is caught and gives false.
     */
    @SuppressWarnings("unchecked")
    public static boolean fetchMessagesSync(Context context, SQLiteDataHelper databaseHelper) {
        try {
            boolean isMessageDownloaded = true;

            ConfigModel configModel = databaseHelper.getConfigDAO().queryForId(0);

            SharedPreferences sPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            // Both versions default to "0" before the first successful sync.
            String mmClientVersion = sPrefs.getString("mm_client_version", "0");
            String mmPrivateVersion = sPrefs.getString("mm_private_version", "0");

            // A return of -1 skips the private feed below.
            int thisUserId = NetworkingUtils.ensureSelfUserExist(databaseHelper);

            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Accept", "json");
            headers.put("EO-Event-Code", "843");
            {
                // The stored client version replaces {version}, so the server sends only changes
                // after it.
                String url = configModel.getMbMessagesListUrl().replace("{version}", mmClientVersion);
                NetworkRequest request = new NetworkRequest(url, null, NetworkRequest.Method.GET, headers);
                NetworkResponse response = Network.doRequest(request);
                String strResponse = response.readResponse();

                JSONObject respObj = new JSONObject(strResponse);
                JSONArray jsonSections = respObj.getJSONArray("sections");
                // An empty sections array makes the method return false, though the version below
                // is still saved.
                isMessageDownloaded = jsonSections.length() != 0;

                for (int i = 0; i < jsonSections.length(); i++) {
                    JSONObject sectionObject = jsonSections.getJSONObject(i);
                    // optString gives "" for a missing title, so sections without a title, or with
                    // an unknown title, are ignored without error.
                    if (sectionObject.optString("title").equalsIgnoreCase("mm_messages")) {
                        fetchMMMessage(sectionObject,
                                databaseHelper.getMessageMbDAO(),
                                databaseHelper.getTagsRelationsDAO());
                    }
                    if (sectionObject.optString("title").equalsIgnoreCase("twitter_messages")) {
                        fetchTwitterMessage(sectionObject, databaseHelper.getMessageOtherDAO());
                    }
                    if (sectionObject.optString("title").equalsIgnoreCase("logos")) {
                        fetchLogos(sectionObject, databaseHelper.getImageDAO());
                    }
                }
                // Saved only after every section was applied; if a handler throws, the old version
                // stays and the same changes are requested again. A missing last-version stores
                // "0".
                sPrefs.edit().putString("mm_client_version", String.valueOf(respObj.optInt("last-version", 0))).commit();
            }
            if (thisUserId != -1) {
                // Base URL, user id and private version joined by '/', e.g. base ".../private", id
                // 42, version "7" gives ".../private/42/7".
                String url = String.format("%s/%d/%s",
                        configModel.getMbPrivateMessagesListUrl(),
                        thisUserId,
                        mmPrivateVersion);
                NetworkRequest request = new NetworkRequest(url, null, NetworkRequest.Method.GET, headers);
                NetworkResponse response = Network.doRequest(request);
                String strResponse = response.readResponse();

                JSONObject respObj = new JSONObject(strResponse);
                JSONArray jsonSections = respObj.getJSONArray("sections");
                // Both feeds must return sections for the overall result to stay true.
                isMessageDownloaded = isMessageDownloaded && jsonSections.length() != 0;

                for (int i = 0; i < jsonSections.length(); i++) {
                    JSONObject sectionObject = jsonSections.getJSONObject(i);
                    if (sectionObject.optString("title").equalsIgnoreCase("mm_private_messages")) {
                        fetchMMChatMessage(sectionObject, databaseHelper.getMessageChatDAO());
                    }
                    if (sectionObject.optString("title").equalsIgnoreCase("logos")) {
                        fetchLogos(sectionObject, databaseHelper.getImageDAO());
                    }
                }

                // Same rule as the client version: written only after all private sections were
                // handled.
                sPrefs.edit().putString("mm_private_version", String.valueOf(respObj.optInt("last-version", 0))).commit();

            }
            return isMessageDownloaded;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * For each "updated" entry, loads or creates the message by id, overwrites its fields,
     * replaces its tag relations and saves it; then each "deleted" id is removed together with its
     * relations. JSONException comes from the strict reads of the tags array.
     */
    private static void fetchMMMessage(JSONObject section,
                                       RuntimeExceptionDao<MMmodel, Integer> mmDao,
                                       RuntimeExceptionDao<TagsRelations, Integer> tagRelDao) throws JSONException {
        JSONArray mmUpdate = section.optJSONArray("updated");
        JSONArray mmDelete = section.optJSONArray("deleted");

        if (mmUpdate != null && mmUpdate.length() > 0) {
            for (int i = 0; i < mmUpdate.length(); i++) {
                JSONObject messageMM = mmUpdate.optJSONObject(i).optJSONObject("fields");
                int idMM = messageMM.optInt("id");
                // Reusing the stored row keeps any columns that are not set below.
                MMmodel message = mmDao.queryForId(idMM);

                if (message == null) {
                    message = new MMmodel();
                }
                message.setId(idMM);
                message.setText(messageMM.optString("text"));
                message.setMessageType(messageMM.optInt("type"));
                message.setCreated(messageMM.optLong("created-at"));
                message.setModified(messageMM.optLong("modifid-at"));
                message.setAuthorId(messageMM.optInt("author-id"));
                message.setForeignauthor(messageMM.optString("foreign-author"));
                message.setAuthorname(messageMM.optString("author-name"));
                message.setImage(messageMM.optInt("logo-id"));
                // Absent parentMessageId becomes -1.
                message.setParentMessageId(messageMM.optInt("parentMessageId", -1));
                //For tags
                DiffUpdateTask.deleteTagsRelations(12, message.getId(), tagRelDao);
                if (messageMM.has("tags")) {
                    JSONArray tagsMM = messageMM.getJSONArray("tags");
                    for (int t = 0; t < tagsMM.length(); t++) {
                        JSONObject tagObject = tagsMM.getJSONObject(t);
                        TagsRelations tagRelMM = new TagsRelations();
                        tagRelMM.setTagId(tagObject.optInt("id"));
                        tagRelMM.setItemId(message.getId());
                        // A tag without an order gets Integer.MAX_VALUE.
                        tagRelMM.setOrder(tagObject.optInt("order", Integer.MAX_VALUE));
                        tagRelMM.setActionType(12);
                        tagRelDao.createOrUpdate(tagRelMM);
                    }
                }
                mmDao.createOrUpdate(message);
            }
        }
        // Deletes run after updates, so an id listed in both ends up removed.
        if (mmDelete != null && mmDelete.length() > 0) {
            for (int j = 0; j < mmDelete.length(); j++) {
                int idDeleteMM = mmDelete.optInt(j);
                // Unknown ids are skipped; for known ones the row and its type-12 tag relations
                // are removed.
                if (mmDao.idExists(idDeleteMM)) {
                    mmDao.deleteById(idDeleteMM);
                    DiffUpdateTask.deleteTagsRelations(12, idDeleteMM, tagRelDao);
                }
            }
        }
    }

    /**
     * Same update-then-delete pattern as fetchMMMessage, without tags but with recipient id and
     * name.
     */
    private static void fetchMMChatMessage(JSONObject section, RuntimeExceptionDao<MMChatModel, Integer> mmChatDao) {
        JSONArray mmChatUpdate = section.optJSONArray("updated");
        JSONArray mmChatDelete = section.optJSONArray("deleted");

        if (mmChatUpdate != null && mmChatUpdate.length() > 0) {
            for (int i = 0; i < mmChatUpdate.length(); i++) {
                JSONObject chatMMessage = mmChatUpdate.optJSONObject(i).optJSONObject("fields");
                int idMM = chatMMessage.optInt("id");
                MMChatModel message = mmChatDao.queryForId(idMM);
                if (message == null) {
                    message = new MMChatModel();
                }
                message.setId(idMM);
                message.setText(chatMMessage.optString("text"));
                message.setMessageType(chatMMessage.optInt("type"));
                message.setCreated(chatMMessage.optLong("created-at"));
                message.setForeignauthor(chatMMessage.optString("foreign-author"));
                message.setAuthorId(chatMMessage.optInt("author-id"));
                message.setAuthorname(chatMMessage.optString("author-name"));
                message.setRecipientId(chatMMessage.optInt("recipient-id"));
                message.setRecipientName(chatMMessage.optString("recipient-name"));
                message.setImage(chatMMessage.optInt("logo-id"));
                message.setParentMessageId(chatMMessage.optInt("parentMessageId", -1));
                mmChatDao.createOrUpdate(message);
            }
        }
        if (mmChatDelete != null && mmChatDelete.length() > 0) {
            for (int j = 0; j < mmChatDelete.length(); j++) {
                int idMM = mmChatDelete.optInt(j);
                if (mmChatDao.idExists(idMM)) {
                    mmChatDao.deleteById(idMM);
                }
            }
        }
    }


    /**
     * Same update-then-delete pattern for the twitter section; only id, creation time, foreign
     * author, type and text are copied.
     */
    private static void fetchTwitterMessage(JSONObject section, RuntimeExceptionDao<MMOtherModel, Integer> twitterDao) {
        JSONArray twitterUpdate = section.optJSONArray("updated");
        JSONArray twitterDelete = section.optJSONArray("deleted");

        if (twitterUpdate != null && twitterUpdate.length() > 0) {
            for (int i = 0; i < twitterUpdate.length(); i++) {
                JSONObject messageTwitter = twitterUpdate.optJSONObject(i).optJSONObject("fields");
                int idTwitter = messageTwitter.optInt("id");
                MMOtherModel message = twitterDao.queryForId(idTwitter);
                if (message == null) {
                    message = new MMOtherModel();
                }

                message.setId(idTwitter);
                message.setCreated(messageTwitter.optLong("created-at"));
                message.setForeignauthor(messageTwitter.optString("foreign-author"));
                message.setMessageType(messageTwitter.optInt("type"));
                // Html.fromHtml parses the markup and decodes entities; toString keeps only the
                // plain text.
                message.setText(Html.fromHtml(messageTwitter.optString("text")).toString());
                // These messages are always stored as top-level, with parent -1.
                message.setParentMessageId(-1);
                twitterDao.createOrUpdate(message);
            }
        }
        if (twitterDelete != null && twitterDelete.length() > 0) {
            for (int j = 0; j < twitterDelete.length(); j++) {
                int deletedId = twitterDelete.optInt(j);
                if (twitterDao.idExists(deletedId)) {
                    twitterDao.deleteById(deletedId);
                }
            }
        }
    }

    /**
     * Each updated logo's image is downloaded to the file for its id before the row is saved;
     * deleted logos lose both file and row.
     */
    private static void fetchLogos(JSONObject section, RuntimeExceptionDao<ImageModel, Integer> imageDao) {
        JSONArray logoUpdate = section.optJSONArray("updated");
        JSONArray logoDelete = section.optJSONArray("deleted");

        if (logoUpdate != null && logoUpdate.length() > 0) {
            for (int i = 0; i < logoUpdate.length(); i++) {
                // A fresh model is built, not loaded, so the saved row holds only id and url.
                ImageModel image = new ImageModel();
                JSONObject logo = logoUpdate.optJSONObject(i).optJSONObject("fields");
                image.setId(logo.optInt("id"));
                image.setUrl(logo.optString("link"));

                NetworkRequest picRequest = new NetworkRequest(image.getUrl());
                // Per-logo try: a failed download skips that logo's row and the loop goes on with
                // the next one.
                try {
                    Network.downloadImage(ImageUtils.getImageFile(image.getId()), picRequest);
                    imageDao.createOrUpdate(image);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (logoDelete != null && logoDelete.length() > 0) {
            for (int j = 0; j < logoDelete.length(); j++) {
                int idImage = logoDelete.optInt(j);
                if (imageDao.idExists(idImage)) {
                    // File removed before the row, and only for ids that exist in the table.
                    ImageUtils.deleteImage(idImage);
                    imageDao.deleteById(idImage);
                }
            }
        }
    }
}
