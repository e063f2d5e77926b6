package com.elvato.rrtrading.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.BaseLocalization;
import com.elvato.rrtrading.models.localization.LabelsModelLocalization;
import com.elvato.rrtrading.models.localization.MMUserLocalization;
import com.elvato.rrtrading.models.localization.PollAnswerLocalization;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.ImageModel;
import com.elvato.rrtrading.models.mainmodels.LabelsModel;
import com.elvato.rrtrading.models.mainmodels.MMUserModel;
import com.elvato.rrtrading.models.mainmodels.PdfModel;
import com.elvato.rrtrading.models.mainmodels.PollAnswerModel;
import com.elvato.rrtrading.models.relations.ItemRelations;
import com.elvato.rrtrading.models.relations.PdfRelations;
import com.elvato.rrtrading.models.relations.TagsRelations;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.network.NetworkRequest;
import com.elvato.rrtrading.utils.FilesUtils;
import com.elvato.rrtrading.utils.ImageUtils;
import com.elvato.rrtrading.utils.NetworkingUtils;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Applies server-side differential updates to the local database.
public class DiffUpdateTask extends BaseAsyncTask<DiffUpdateTask.UpdateResult> {

    public static enum Mode { DIFF_UPDATE, PRIVATE_EVENT, PUBLIC_EVENT }

    public static class UpdateResult {
        private boolean isSuccess = false;
        private int eventId = 0;

        public UpdateResult(boolean isSuccess, int eventId) {
            this.isSuccess = isSuccess;
            this.eventId = eventId;
        }

        public boolean isSuccess() {
            return isSuccess;
        }

        public void setSuccess(boolean success) {
            isSuccess = success;
        }

        public int getEventId() {
            return eventId;
        }

        public void setEventId(int eventId) {
            this.eventId = eventId;
        }
    }

    private SQLiteDataHelper dbHelper;
    private int eventId;

    /**
     * Empty hook; subclasses override it to react to the outcome.
     */
    protected void onComplete(boolean isSuccess) {
    }

    private void fetchPollAnswers(JSONObject object) throws JSONException {

        // Both "updated" and "deleted" are required; getJSONArray throws if either key is absent.
        // Deletions run before updates, so an id in both lists ends up present.
        JSONArray updated = object.getJSONArray("updated");
        JSONArray deleted = object.getJSONArray("deleted");

        RuntimeExceptionDao<PollAnswerModel, Integer> dao = dbHelper.getPollAnswerDao();
        for(int i = 0; i < deleted.length(); i++) {

            int id = deleted.getInt(i);
            dao.deleteById(id);
            // Old localization rows are cleared even when the update carries no "localization"
            // array, so such an answer ends up with no localized text at all.
            removeLocalization(PollAnswerLocalization.class, id);
        }

        for(int i = 0; i < updated.length(); i++) {

            JSONObject obj = updated.getJSONObject(i);
            JSONObject fields = obj.getJSONObject("fields");

            PollAnswerModel answer = new PollAnswerModel();
            answer.setId(fields.optInt("id"));
            // A missing "logo-id" becomes -1; a missing "id" or "pollId" becomes 0 through optInt.
            answer.setImage(fields.optInt("logo-id", -1));
            answer.setPoll(fields.optInt("pollId"));
            answer.setOrder(fields.optInt("order"));

            removeLocalization(PollAnswerLocalization.class, answer.getId());

            if(fields.has("localization")) {
                HashMap<String, PollAnswerLocalization> localization = new HashMap<>();

                JSONArray locs = fields.getJSONArray("localization");
                for(int j = 0; j < locs.length(); j++) {

                    JSONObject ob = locs.getJSONObject(j);
                    String locale = ob.optString("locale");
                    // Locales outside Global.availableLanguages are dropped, so their text is
                    // never stored.
                    if(!Global.availableLanguages.contains(locale))
                        continue;

                    // Several entries can target one locale (one per field); they merge into a
                    // single row per locale, so "answer" and "detailedAnswer" for "en" become one
                    // row.
                    PollAnswerLocalization loc = localization.get(locale);
                    if(loc == null) {

                        loc = new PollAnswerLocalization();
                        loc.setOwnerId(answer.getId());
                        loc.setLanguage(locale);
                        localization.put(locale, loc);
                    }

                    String value = ob.optString("value");
                    String field = ob.optString("field");
                    if("answer".equals(field))
                        loc.setTitle(value);
                    else if("detailedAnswer".equals(field))
                        loc.setDescription(value);
                }

                // Deletes the owner's rows again before inserting, so the stored set is exactly
                // the locales collected here.
                saveLocaLization(PollAnswerLocalization.class, localization.values(), answer.getId());
            }

            dao.createOrUpdate(answer);
        }
    }

    /**
     * With logo set, only "logo-id" is stored and nothing is downloaded. Otherwise the photo is
     * fetched synchronously, so this must run off the main thread.
     */
    public static void fetchNetworkingUsers(Context context, SQLiteDataHelper dbHelper, JSONObject object, boolean logo) throws JSONException {

        JSONArray updated = object.getJSONArray("updated");
        JSONArray deleted = object.getJSONArray("deleted");

        RuntimeExceptionDao<MMUserModel, Integer> dao = dbHelper.getMMUserDAO();
        RuntimeExceptionDao<TagsRelations, Integer> tagsRelationsDao = dbHelper.getTagsRelationsDAO();

        int curUser = NetworkingUtils.ensureSelfUserExist(dbHelper);

        for(int i = 0; i < deleted.length(); i++) {

            int id = deleted.getInt(i);
            dao.deleteById(id);
            staticRemoveLocalization(dbHelper, MMUserLocalization.class, id);

            // 62 is the action type of networking users
            deleteTagsRelations(62, id, tagsRelationsDao);
        }

        for(int i = 0; i < updated.length(); i++) {

            JSONObject obj = updated.getJSONObject(i);
            JSONObject fields = obj.getJSONObject("fields");

            // The existing row is loaded so that columns this method never sets keep their stored
            // values. Every optString field below is still overwritten, with "" when the key is
            // missing.
            MMUserModel user = dao.queryForId(fields.optInt("id"));
            if(user == null)
                user = new MMUserModel();

            int id = fields.optInt("id");
            user.setId(id);
            user.setFullName(fields.optString("name"));
            user.setFirstName(fields.optString("first-name"));
            user.setLastName(fields.optString("last-name"));
            user.setInsertion(fields.optString("insertion"));
            user.setTitle(fields.optString("title"));
            user.setAddress(fields.optString("address"));
            user.setSector(fields.optString("sector"));
            user.setExpertise(fields.optString("expertise"));
            user.setExpertiseShort(fields.optString("expertiseShort"));
            user.setPhone(fields.optString("phone"));
            user.setWebSite(fields.optString("web-site"));
            user.setPosition(fields.optString("position"));
            user.setCompany(fields.optString("company"));

            if(logo)
                user.setImage(fields.optInt("logo-id"));
            else {

                // getInt throws when "photo-id" is missing, which aborts the whole loop and leaves
                // earlier users of this batch saved and later ones unprocessed.
                int imageId = fields.getInt("photo-id");
                user.setImage(imageId);

                String imageUrl = fields.optString("photo-url");
                ImageModel imageModel = new ImageModel();
                imageModel.setId(imageId);
                imageModel.setUrl(imageUrl);
                try {
                    NetworkRequest request = new NetworkRequest(imageUrl);
                    Network.downloadImage(ImageUtils.getImageFile(imageId), request);
                    // The image row is written only after the download succeeds. On failure the
                    // user still points at imageId but no ImageModel row is created for it.
                    dbHelper.getImageDAO().createOrUpdate(imageModel);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            user.setLocationId(fields.optInt("location-id"));
            user.setHidden(fields.optBoolean("hidden", false));
            user.setAbout(fields.optString("about"));
            user.setIndustry(fields.optString("industry"));
            user.setEmail(fields.optString("email"));
            user.setLinkedInUrl(fields.optString("linkedin-url"));
            user.setLinkedInFullName(fields.optString("linkedinFullname"));
            user.setLinkedInId(fields.optString("linkedinId"));
            user.setLocation(fields.optString("location"));
            user.setTwitterUrl(fields.optString("twitter-url"));
            user.setFacebookUrl(fields.optString("facebook-url"));
            user.setGooglePlusUrl(fields.optString("googleplusUrl"));
            user.setDescription(fields.optString("description"));
            user.setTwitterScreenName(fields.optString("twitter-screen-name"));

            // Existing tag links are dropped first because fetchTagsRelations only adds rows and
            // never removes stale ones.
            deleteTagsRelations(62, id, tagsRelationsDao);
            fetchTagsRelations(62, user.getId(), fields, tagsRelationsDao);

            dao.createOrUpdate(user);

            // Marks the local user as downloaded only after that user's row has been saved.
            if(curUser == id) {
                SharedPreferences sPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                sPrefs.edit().putBoolean("networkingCurrentUserDownloaded", true).apply();
            }
        }
    }

    private void fetchLabels(JSONObject object) throws JSONException, SQLException {

        JSONArray updated = object.getJSONArray("updated");
        JSONArray deleted = object.getJSONArray("deleted");

        RuntimeExceptionDao<LabelsModel, Integer> dao = dbHelper.getLabelsDao();
        RuntimeExceptionDao<LabelsModelLocalization, Integer> localizationDao = dbHelper.getRuntimeExceptionDao(LabelsModelLocalization.class);

        // Skips the bulk deletes when the list is empty, so no IN clause is built without values.
        if(deleted.length() > 0) {

            Integer[] ids = new Integer[deleted.length()];
            for(int i = 0; i < ids.length; i++)
                ids[i] = deleted.getInt(i);

            DeleteBuilder<LabelsModel, Integer> db = dao.deleteBuilder();
            db.where().in("_id", ids);
            db.delete();

            DeleteBuilder<LabelsModelLocalization, Integer> dbLoc = localizationDao.deleteBuilder();
            // Localizations are matched by their "owner" column, so rows of deleted labels go too.
            dbLoc.where().in("owner", ids);
            dbLoc.delete();
        }

        for(int i = 0; i < updated.length(); i++) {

            JSONObject obj = updated.getJSONObject(i);
            JSONObject fields = obj.getJSONObject("fields");

            LabelsModel label = new LabelsModel();
            label.setId(fields.optInt("id"));
            label.setImage(fields.optInt("logo-id", -1));
            // A missing "key" is stored as "", not null.
            label.setKey(fields.optString("key", ""));

            // Clears this label's localizations before rebuilding them; a label sent without
            // "localization" ends up with none.
            DeleteBuilder<LabelsModelLocalization, Integer> dbLoc = localizationDao.deleteBuilder();
            dbLoc.where().eq("owner", label.getId());
            dbLoc.delete();

            if(fields.has("localization")) {

                HashMap<String, LabelsModelLocalization> localization = new HashMap<>();

                JSONArray locs = fields.getJSONArray("localization");
                for(int j = 0; j < locs.length(); j++) {

                    JSONObject ob = locs.getJSONObject(j);
                    String locale = ob.optString("locale");
                    if(!Global.availableLanguages.contains(locale))
                        continue;

                    LabelsModelLocalization loc = localization.get(locale);
                    if(loc == null) {
                        loc = new LabelsModelLocalization();
                        loc.setOwnerId(label.getId());
                        loc.setLanguage(locale);
                        localization.put(locale, loc);
                    }

                    String value = ob.optString("value");
                    String field = ob.optString("field");

                    // Only the "text" field is kept; other localized fields are ignored.
                    if("text".equals(field))
                        loc.setText(value);
                }

                for(LabelsModelLocalization l : localization.values())
                    localizationDao.createOrUpdate(l);
            }

            dao.createOrUpdate(label);
        }
    }

    private static void fetchTagsRelations(int from, int fromId, JSONObject object, RuntimeExceptionDao<TagsRelations, Integer> tagsRelationsRuntimeExceptionDao) throws JSONException {

        // No "tags" key means no rows are added. Removing existing links is up to the caller.
        if(!object.has("tags"))
            return;

        JSONArray tags = object.getJSONArray("tags");
        for(int t = 0; t < tags.length(); t++) {

            JSONObject tobj = tags.getJSONObject(t);
            TagsRelations relations = new TagsRelations();

            // Entries without "order" get Integer.MAX_VALUE, so they sort after every ordered
            // entry.
            relations.setOrder(tobj.optInt("order", Integer.MAX_VALUE));
            relations.setItemId(fromId);
            relations.setTagId(tobj.optInt("id"));
            relations.setActionType(from);

            tagsRelationsRuntimeExceptionDao.createOrUpdate(relations);
        }
    }

    /**
     * SQL errors are printed and swallowed, so a failed delete leaves the old links in place and
     * the caller carries on.
     */
    public static void deleteTagsRelations(int from, int id, RuntimeExceptionDao<TagsRelations, Integer> tagsRelationsRuntimeExceptionDao) {
        try {
            DeleteBuilder<TagsRelations, Integer> db = tagsRelationsRuntimeExceptionDao.deleteBuilder();
            db.where().in("itemId", id).and().eq("actionType", from);
            db.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private static void fetchItemRelations(String fieldName, int actionTypeFrom, int actionTypeTo, int fromId, JSONObject object, RuntimeExceptionDao<ItemRelations, Integer> itemRelationsRuntimeExceptionDao) throws JSONException {

        if(!object.has(fieldName))
            return;

        JSONArray tags = object.getJSONArray(fieldName);
        for(int t = 0; t < tags.length(); t++) {

            JSONObject obj = tags.getJSONObject(t);
            ItemRelations relations = new ItemRelations();

            relations.setOrder(obj.optInt("order", Integer.MAX_VALUE));
            relations.setLeftItemId(fromId);
            relations.setLeftActionType(actionTypeFrom);
            relations.setRightItemId(obj.optInt("id"));
            relations.setRightActionType(actionTypeTo);

            itemRelationsRuntimeExceptionDao.createOrUpdate(relations);
        }
    }

    public static void deleteItemRelations(int actionTypeFrom, int actionTypeTo, int fromId, RuntimeExceptionDao<ItemRelations, Integer> itemRelationsRuntimeExceptionDao) {
        // When both action types match, an item can sit on either side of a link, so rows where it
        // is the left item and rows where it is the right item are both removed. Otherwise only
        // links where it is the left item are removed.
        if(actionTypeFrom == actionTypeTo) {
            try {
                DeleteBuilder<ItemRelations, Integer> db = itemRelationsRuntimeExceptionDao.deleteBuilder();
                db.where().in("left_action_type", actionTypeFrom).and().eq("right_action_type", actionTypeTo).and().eq("left_item_id", fromId);
                db.delete();

                DeleteBuilder<ItemRelations, Integer> db2 = itemRelationsRuntimeExceptionDao.deleteBuilder();
                db2.where().in("left_action_type", actionTypeFrom).and().eq("right_action_type", actionTypeTo).and().eq("right_item_id", fromId);
                db2.delete();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            try {
                DeleteBuilder<ItemRelations, Integer> db = itemRelationsRuntimeExceptionDao.deleteBuilder();
                db.where().in("left_action_type", actionTypeFrom).and().eq("right_action_type", actionTypeTo).and().eq("left_item_id", fromId);
                db.delete();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * ids holds the PDF ids previously linked to this item (from deletePdfRelations) and is
     * modified in place. Each PDF still listed is taken out of it, so only ids no longer linked
     * remain for file deletion.
     */
    private static void fetchPdfRelations(Context context, SQLiteDataHelper dbHelper, int from, int fromId, JSONObject object, RuntimeExceptionDao<PdfRelations, Integer> pdfRelationsRuntimeExceptionDao, List<Integer> ids) throws JSONException {

        if(object.has("pdfs")) {

            JSONArray pdfsArray = object.getJSONArray("pdfs");
            for (int j = 0; j < pdfsArray.length(); j++) {

                JSONObject jpdf = pdfsArray.getJSONObject(j);
                PdfModel pdf = new PdfModel();
                // getInt and getString throw when "id", "title" or "link" is missing, which skips
                // the file cleanup below.
                pdf.setId(jpdf.getInt("id"));
                pdf.setTitle(jpdf.getString("title"));
                pdf.setLink(jpdf.getString("link"));

                PdfRelations rel = new PdfRelations();
                rel.setPdfId(pdf.getId());
                rel.setItemId(fromId);
                rel.setActionType(from);

                // The PDF row is saved before the relation that refers to it.
                dbHelper.getPdfModelDao().createOrUpdate(pdf);
                pdfRelationsRuntimeExceptionDao.createOrUpdate(rel);

                // Removes by the position found with indexOf. Example: ids [5, 8] and a response
                // listing only PDF 8 leave [5], so only file 5 is deleted.
                if(ids.indexOf(pdf.getId()) != -1)
                    ids.remove(ids.indexOf(pdf.getId()));
            }
        }

        // Files of pdfs that are no longer related are removed
        for(Integer id : ids) {
            File f = FilesUtils.getPdfFile(context, id);
            if(f.exists())
                f.delete();
        }
    }

    private static List<Integer> deletePdfRelations(int from, int fromId, RuntimeExceptionDao<PdfRelations, Integer> pdfRelationsRuntimeExceptionDao) {

        List<Integer> ids = new ArrayList<>();
        try {
            // Linked ids are read before the delete so the caller can later tell which files lost
            // their link. If the query throws, the list comes back empty (or partial) and no files
            // are deleted for it.
            List<PdfRelations> res = pdfRelationsRuntimeExceptionDao.queryBuilder().where().in("itemId", fromId).and().eq("actionType", from).query();
            for(PdfRelations r : res)
                ids.add(r.getPdfId());

            DeleteBuilder<PdfRelations, Integer> db = pdfRelationsRuntimeExceptionDao.deleteBuilder();
            db.where().in("itemId", fromId).and().eq("actionType", from);
            db.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return ids;
    }

    /**
     * Replaces all localization rows of ownerId with loc; an empty collection simply leaves none.
     */
    private <T extends BaseLocalization> void saveLocaLization(Class<T> cls, Collection<T> loc, int ownerId) {

        RuntimeExceptionDao<T, Integer> dao = dbHelper.getRuntimeExceptionDao(cls);
        dao.delete(dao.queryForEq("owner", ownerId));
        for(T l : loc)
            dao.createOrUpdate(l);
    }

    private <T extends BaseLocalization> void removeLocalization(Class<T> cls, int ownerId) {

        RuntimeExceptionDao<T, Integer> dao = dbHelper.getRuntimeExceptionDao(cls);
        dao.delete(dao.queryForEq("owner", ownerId));
    }

    /**
     * Static counterpart for callers that hold only a SQLiteDataHelper; same replace-all behavior.
     */
    public static <T extends BaseLocalization> void staticSaveLocaLization(SQLiteDataHelper dbHelper, Class<T> cls, Collection<T> loc, int ownerId) {

        RuntimeExceptionDao<T, Integer> dao = dbHelper.getRuntimeExceptionDao(cls);
        dao.delete(dao.queryForEq("owner", ownerId));
        for(T l : loc)
            dao.createOrUpdate(l);
    }

    public static <T extends BaseLocalization> void staticRemoveLocalization(SQLiteDataHelper dbHelper, Class<T> cls, int ownerId) {

        RuntimeExceptionDao<T, Integer> dao = dbHelper.getRuntimeExceptionDao(cls);
        dao.delete(dao.queryForEq("owner", ownerId));
    }

    public static boolean isUpdateAvailable(ConfigModel model) throws IOException, JSONException {

        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("EO-Event-Code", String.valueOf(model.getEventCode()));
        requestParams.put("Accept", "json");

        // The current version is appended as a path segment. Example: version 12 gives "<last
        // version URL>/12".
        String verLink = String.format("%s/%d", model.getLastVerUrl(), model.getCurVersion());
        NetworkRequest request = new NetworkRequest(verLink, null, NetworkRequest.Method.GET, requestParams);

        String response = Network.doRequest(request).readResponse();

        JSONObject obj = new JSONObject(response);
        // getInt throws when the response lacks "server-data-version", which propagates as
        // JSONException.
        int serverVer = obj.getInt("server-data-version");

        // Only a strictly newer server version counts; an equal or lower one reports no update.
        return serverVer > model.getCurVersion();
    }
}
