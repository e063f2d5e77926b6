package com.elvato.rrtrading.tasks;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.localization.CategoryLocalization;
import com.elvato.rrtrading.models.localization.FacilityLocalization;
import com.elvato.rrtrading.models.localization.HorecasLocalization;
import com.elvato.rrtrading.models.localization.TouristicInfoLocalization;
import com.elvato.rrtrading.models.mainmodels.ActionModel;
import com.elvato.rrtrading.models.mainmodels.CategoryModel;
import com.elvato.rrtrading.models.mainmodels.FacilityModel;
import com.elvato.rrtrading.models.mainmodels.GeoLocationModel;
import com.elvato.rrtrading.models.mainmodels.HorecasModel;
import com.elvato.rrtrading.models.mainmodels.MapIconModel;
import com.elvato.rrtrading.models.mainmodels.TouristInfoModel;
import com.elvato.rrtrading.models.relations.ActionNearBy;
import com.elvato.rrtrading.models.relations.ItemRelations;
import com.elvato.rrtrading.models.relations.ProgramsTourists;
import com.elvato.rrtrading.models.relations.TagsRelations;
import java.sql.SQLException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Applies server diffs (updated and deleted records) for tourist info, categories, map icons,
// geo locations, actions, facilities and horecas, with their tags, item relations and localizations.
public class DiffUpdateTask extends BaseAsyncTask<DiffUpdateTask.UpdateResult> {

    

    /**
     * Result handed back by the task: whether the update succeeded, and the event id it belongs
     * to. The field defaults are false and 0.
     */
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

    /**
     * Supplies every DAO used below. It must be non-null before any fetch method runs.
     */
    private SQLiteDataHelper dbHelper;

    /**
     * Applies one diff for either tourist-info variant. The flag picks the module id, and it is
     * also stored on each saved model. The "updated" and "deleted" arrays are both required, and
     * getJSONArray throws JSONException if either is absent.
     */
    private void fetchTouristInfo(JSONObject response, boolean isTouristInfoA) throws JSONException {
        // The module id keys this item's tag and item-relation rows. The delete and update paths
        // must use the same value, or old relations of the other path are left behind.
        int moduleId;
        if (isTouristInfoA) {
            moduleId = 15;
        }
        else {
            moduleId = 35;
        }
        final JSONArray updated = response.getJSONArray("updated");
        final JSONArray deleted = response.getJSONArray("deleted");

        RuntimeExceptionDao<TouristInfoModel, Integer> touristInfoDAO = dbHelper.getTouristDAO();
        final RuntimeExceptionDao programsTouristsDao = dbHelper.getProgramsTouristsDAO();
        RuntimeExceptionDao<TagsRelations, Integer> tagsRelationsDAO = dbHelper.getTagsRelationsDAO();
        RuntimeExceptionDao<ItemRelations, Integer> itemRelationsDAO = dbHelper.getItemRelationsDAO();

        // Deletions run before updates. An id listed in both arrays ends up present, because the
        // update loop writes it again.
        for (int i = 0; i < deleted.length(); i++) {
            final int id = deleted.getInt(i);
            touristInfoDAO.deleteById(id);
            removeLocalization(TouristicInfoLocalization.class, id);
            // The schedule rows for the item are removed too. Otherwise they would point at a
            // tourist info that no longer exists.
            programsTouristsDao.delete(programsTouristsDao.queryForEq("tourist", id));
            // delete the tags
            deleteTagsRelations(moduleId, id, tagsRelationsDAO);
            // delete the item relations
            deleteItemRelations(moduleId, moduleId, id, itemRelationsDAO);
        }

        TouristInfoModel touristInfoModel;
        for (int i = 0; i < updated.length(); i++) {
            // Each updated entry carries its data under "fields". A missing "id" gives 0 through
            // optInt, so that item is stored under id 0.
            final JSONObject objItem = updated.getJSONObject(i).getJSONObject("fields");
            final int id = objItem.optInt("id");

            touristInfoModel = new TouristInfoModel();

            touristInfoModel.setId(id);
            touristInfoModel.setOrder(objItem.optInt("order"));
            // A missing logo id is stored as -1, not as the optInt default of 0.
            touristInfoModel.setImage(objItem.optInt("logo-id", -1));
            touristInfoModel.setMapIcon(objItem.optInt("mapIconId"));
            touristInfoModel.setWebSite(objItem.optString("website"));
            touristInfoModel.setEMail(objItem.optString("email"));
            touristInfoModel.setPhone(objItem.optString("phone"));
            touristInfoModel.setAddress(objItem.optString("address"));
            // Coordinates are narrowed from double to float, so some precision is lost. Missing
            // values become 0.
            touristInfoModel.setLatitude((float) objItem.optDouble("latitude", 0));
            touristInfoModel.setLongitude((float) objItem.optDouble("longitude", 0));
            touristInfoModel.setYoutube(objItem.optString("youtubeUrlLink"));
            touristInfoModel.setPdfUrl(objItem.optString("pdfUrl"));
            touristInfoModel.setCategory(objItem.optInt("categoryId"));
            touristInfoModel.setAltitude(objItem.optInt("altitude", 0));
            // Defaults: shown in the info list, hidden from the POI list, unless the server says
            // otherwise.
            touristInfoModel.setDisplayInInfoList(objItem.optBoolean("displayInInfoList", true));
            touristInfoModel.setDisplayInPoiList(objItem.optBoolean("displayInPoiList", false));
            touristInfoModel.setStatus(objItem.optInt("crowdStatus", 0));
            touristInfoModel.setIsTouristInfoA(isTouristInfoA);

            // delete the tags
            deleteTagsRelations(moduleId, id, tagsRelationsDAO);
            // delete the item relations
            deleteItemRelations(moduleId, moduleId, id, itemRelationsDAO);

            // remove the localization
            removeLocalization(TouristicInfoLocalization.class, touristInfoModel.getId());
            // remove programs to this tourist info model
            programsTouristsDao.delete(programsTouristsDao.queryForEq("tourist", touristInfoModel.getId()));

            // Now add the tags
            fetchTagsRelations(moduleId, touristInfoModel.getId(), objItem, tagsRelationsDAO);
            // add the item relations
            fetchItemRelations("touristicInfosA", moduleId, moduleId, id, objItem, itemRelationsDAO);

            // Schedules are rebuilt only when the key is present. The rows were already deleted
            // above, so an item without "schedules" ends up with none.
            if (objItem.has("schedules")) {
                final JSONArray schedules = objItem.optJSONArray("schedules");
                for (int j = 0; j < schedules.length(); ++j) {
                    ProgramsTourists pt = new ProgramsTourists();
                    final JSONObject scheduleObject = schedules.getJSONObject(j);
                    pt.setProgram(scheduleObject.optInt("id"));
                    pt.setPerson(touristInfoModel.getId());
                    // The schedule's "order" becomes the sequence number. A missing value gives 0.
                    pt.setSequenceNumber(scheduleObject.optInt("order"));
                    programsTouristsDao.createOrUpdate(pt);
                }
            }

            // save localization
            if (objItem.has("localization")) {
                // Several entries can target the same locale, one per field. The map merges them
                // into a single localization per language before saving. Locales missing from
                // Global.availableLanguages are dropped, and field names other than the three
                // handled ones are ignored.
                HashMap<String, TouristicInfoLocalization> localizationHashMap = new HashMap<>();
                // get the localization
                final JSONArray localizations = objItem.getJSONArray("localization");
                for (int j = 0; j < localizations.length(); j++) {
                    final JSONObject locItem = localizations.getJSONObject(j);
                    String language = locItem.optString("locale");
                    // check the language is supported
                    if (Global.availableLanguages.contains(language)) {
                        TouristicInfoLocalization localization = localizationHashMap.get(language);
                        if (localization == null) {
                            localization = new TouristicInfoLocalization();
                            localization.setOwnerId(touristInfoModel.getId());
                            localization.setLanguage(language);
                            localizationHashMap.put(language, localization);
                        }
                        // title, briefDescription, fullDescription
                        String value = locItem.optString("value");
                        String field = locItem.optString("field");
                        if (field.equals("title")) {
                            localization.setTitle(value);
                        }
                        else if (field.equals("briefDescription")) {
                            localization.setBriefDescription(value);
                        }
                        else if (field.equals("fullDescription")) {
                            localization.setFullDescription(value);
                        }
                    }
                }

                // now save localization
                saveLocaLization(TouristicInfoLocalization.class, localizationHashMap.values(), touristInfoModel.getId());
            }

            // The favorite flag never comes from the server, so it is read from the stored row
            // before createOrUpdate replaces that row. Without this lookup every update would
            // reset favorites to false. A new id has no stored row and starts as not favorite.
            TouristInfoModel existInfo = touristInfoDAO.queryForId(touristInfoModel.getId());
            touristInfoModel.setFavorite(existInfo != null && existInfo.isFavorite());
            // The parent row is written last, after its tags, relations, schedules and
            // localization. If a JSONException is thrown partway, the rows already deleted or
            // written for the current item stay as they are.
            touristInfoDAO.createOrUpdate(touristInfoModel);

        }
    }

    /**
     * Applies a category diff. Only the title is localized, and categories carry no tags or item
     * relations.
     */
    private void fetchCategories(JSONObject response) throws JSONException {

        final JSONArray updated = response.getJSONArray("updated");
        final JSONArray deleted = response.getJSONArray("deleted");

        final RuntimeExceptionDao<CategoryModel, Integer> categoryDAO = dbHelper.getCategoriesDAO();
        for (int i = 0; i < deleted.length(); i++) {
            final int id = deleted.getInt(i);
            categoryDAO.deleteById(id);
            // remove the localization data
            removeLocalization(CategoryLocalization.class, id);
        }

        CategoryModel categoryModel;
        JSONObject objItem1;
        for (int i = 0; i < updated.length(); i++) {
            objItem1 = updated.getJSONObject(i).getJSONObject("fields");

            // create new category model and fill up all the fields
            categoryModel = new CategoryModel();

            categoryModel.setId(objItem1.optInt("id"));
            categoryModel.setOrder(objItem1.optInt("order"));
            categoryModel.setImage(objItem1.optInt("logo-id", -1));

            // first delete the localization data
            removeLocalization(CategoryLocalization.class, categoryModel.getId());

            // save localization
            if (objItem1.has("localization")) {
                HashMap<String, CategoryLocalization> localizationHashMap = new HashMap<>();
                // get the localization
                final JSONArray localizations = objItem1.getJSONArray("localization");
                for (int j = 0; j < localizations.length(); j++) {
                    final JSONObject locItem = localizations.getJSONObject(j);
                    String language = locItem.optString("locale");
                    // check the language is supported
                    if (Global.availableLanguages.contains(language)) {
                        CategoryLocalization localization = localizationHashMap.get(language);
                        if (localization == null) {
                            localization = new CategoryLocalization();
                            localization.setOwnerId(categoryModel.getId());
                            localization.setLanguage(language);
                            localizationHashMap.put(language, localization);
                        }
                        // only the title is localized
                        String value = locItem.optString("value");
                        String field = locItem.optString("field");
                        if (field.equals("title")) {
                            localization.setTitle(value);
                        }
                    }
                }

                // now save localization
                saveLocaLization(CategoryLocalization.class, localizationHashMap.values(), categoryModel.getId());
            }
            categoryDAO.createOrUpdate(categoryModel);
        }
    }

    /**
     * Applies a map icon diff. Only the id and image are stored.
     */
    private void fetchMapIcons(JSONObject response) throws JSONException {

        final JSONArray updated = response.getJSONArray("updated");
        final JSONArray deleted = response.getJSONArray("deleted");

        RuntimeExceptionDao<MapIconModel, Integer> mapIconDAO = dbHelper.getMapIconsDAO();

        for (int i = 0; i < deleted.length(); i++) {
            final int id = deleted.getInt(i);
            mapIconDAO.deleteById(id);
        }

        MapIconModel mapIconModel;
        JSONObject objItem1;
        for (int i = 0; i < updated.length(); i++) {
            objItem1 = updated.getJSONObject(i).getJSONObject("fields");

            // create new map icon model and fill up all the fields
            mapIconModel = new MapIconModel();

            mapIconModel.setId(objItem1.optInt("id"));
            // Unlike the other models here, a missing logo-id yields 0 rather than -1.
            mapIconModel.setImage(objItem1.optInt("logo-id"));

            mapIconDAO.createOrUpdate(mapIconModel);
        }
    }

    /**
     * Applies a geo location diff. A missing radius or action_id is stored as 0.
     */
    private void fetchGeoLocations(JSONObject response) throws JSONException {
        final JSONArray updated = response.getJSONArray("updated");
        final JSONArray deleted = response.getJSONArray("deleted");

        final RuntimeExceptionDao<GeoLocationModel, Integer> geoLocationDAO = dbHelper.getGeoLocationsDAO();

        for (int i = 0; i < deleted.length(); i++) {
            final int id = deleted.getInt(i);
            geoLocationDAO.deleteById(id);
        }

        GeoLocationModel geoLocationModel;
        JSONObject objItem1;
        for (int i = 0; i < updated.length(); i++) {
            objItem1 = updated.getJSONObject(i).getJSONObject("fields");

            // create new geo location model and fill up all the fields
            geoLocationModel = new GeoLocationModel();
            geoLocationModel.setId(objItem1.optInt("id"));
            geoLocationModel.setLongitude((float) objItem1.optDouble("longitude", 0));
            geoLocationModel.setLatitude((float) objItem1.optDouble("latitude", 0));
            geoLocationModel.setRadius(objItem1.optInt("radius", 0));
            geoLocationModel.setActionId(objItem1.optInt("action_id", 0));

            geoLocationDAO.createOrUpdate(geoLocationModel);
        }
    }

    /**
     * Applies an action diff. The delete builders used here can throw SQLException, so this method
     * declares it in addition to JSONException.
     */
    private void fetchActions(JSONObject response) throws JSONException, SQLException {

        final JSONArray updated = response.getJSONArray("updated");
        final JSONArray deleted = response.getJSONArray("deleted");

        final RuntimeExceptionDao<ActionModel, Integer> actionDAO = dbHelper.getActionsDAO();
        final RuntimeExceptionDao<ActionNearBy, Integer> actionNearByDAO = dbHelper.getActionNearByDAO();

        for (int i = 0; i < deleted.length(); i++) {
            final int id = deleted.getInt(i);
            actionDAO.deleteById(id);
            // delete all near by elements
            DeleteBuilder<ActionNearBy, Integer> actionNearByDeleteBuilder = actionNearByDAO.deleteBuilder();
            // in() with a single value matches exactly that action id. All nearby rows of a
            // deleted action go with it.
            actionNearByDeleteBuilder.where().in("actionId", id);
            actionNearByDeleteBuilder.delete();
        }

        ActionModel actionModel;
        JSONObject objItem1;
        for (int i = 0; i < updated.length(); i++) {
            objItem1 = updated.getJSONObject(i).getJSONObject("fields");

            // create new action model and fill up all the fields
            actionModel = new ActionModel();

            final int actionid = objItem1.optInt("id");
            actionModel.setId(actionid);
            actionModel.setActionMessage(objItem1.optString("actionMessage", ""));
            actionModel.setActionTitle(objItem1.optString("actionTitle", ""));
            // A missing actionUrl stays null, not the empty string used for the message and title.
            actionModel.setLink(objItem1.optString("actionUrl", null));
            actionModel.setContentPageId(objItem1.optInt("contentPageId", -1));
            actionModel.setRepeatable(objItem1.optBoolean("isRepeatable"));
            actionModel.setRepeatInterval(objItem1.optInt("repeatInterval"));
            actionModel.setNeedSaveNotificationToDb(objItem1.optBoolean("displayInList"));
            actionModel.setModuleActionType(objItem1.optInt("moduleActionType", 0));
            actionModel.setModuleItemId(objItem1.optString("moduleItemId"));
            // A missing actionType is passed on as -1 to the enum lookup.
            actionModel.setActionType(ActionModel.ActionType.getActionTypeByIntValue(objItem1.optInt("actionType", -1)));

            // delete all actions near by
            DeleteBuilder<ActionNearBy, Integer> actionNearByDeleteBuilder = actionNearByDAO.deleteBuilder();
            // Nearby rows are cleared on every update. An action without "modules" therefore ends
            // up with no nearby items.
            actionNearByDeleteBuilder.where().in("actionId", actionid);
            actionNearByDeleteBuilder.delete();

            if (objItem1.has("modules")) {
                final JSONArray modules = objItem1.getJSONArray("modules");
                for (int j = 0; j < modules.length(); ++j) {
                    final JSONObject item = modules.getJSONObject(j);
                    // Each module's actionType is copied onto every nearby row built from its
                    // "items". When "modules" is present, every module must have an "items" array,
                    // or getJSONArray throws.
                    final int actionType = item.optInt("actionType");
                    final JSONArray nearbyItems = item.getJSONArray("items");
                    for (int n = 0; n < nearbyItems.length(); ++n) {
                        ActionNearBy res = new ActionNearBy();
                        res.setActionType(actionType);
                        res.setActionId(actionid);
                        res.setItemId(nearbyItems.getInt(n));
                        actionNearByDAO.createOrUpdate(res);
                    }
                }
            }

            actionDAO.createOrUpdate(actionModel);
        }
    }

    /**
     * Applies a facility diff. Tags use module id 29 in both the delete and update paths.
     */
    private void fetchFacility(JSONObject response) throws JSONException {

        final JSONArray updated = response.getJSONArray("updated");
        final JSONArray deleted = response.getJSONArray("deleted");

        final RuntimeExceptionDao<FacilityModel, Integer> facilityDAO = dbHelper.getFacilitiesDao();
        RuntimeExceptionDao<TagsRelations, Integer> tagsRelationsDAO = dbHelper.getTagsRelationsDAO();

        for (int i = 0; i < deleted.length(); i++) {
            final int id = deleted.getInt(i);
            facilityDAO.deleteById(id);
            removeLocalization(FacilityLocalization.class, id);
            deleteTagsRelations(29, id, tagsRelationsDAO);
        }

        FacilityModel facilityModel;
        JSONObject objItem1;
        for (int i = 0; i < updated.length(); i++) {
            objItem1 = updated.getJSONObject(i).getJSONObject("fields");

            facilityModel = new FacilityModel();

            final int id = objItem1.optInt("id");
            facilityModel.setId(id);
            facilityModel.setImage(objItem1.optInt("logo-id", -1));
            facilityModel.setCategory(objItem1.optInt("categoryId"));
            facilityModel.setLocation(objItem1.optInt("locationId"));
            facilityModel.setOrder(objItem1.optInt("order"));
            facilityModel.setUrl(objItem1.optString("url"));

            // Tags and localization are cleared and rebuilt, so the update replaces them. A
            // facility without "localization" keeps no localized text.
            deleteTagsRelations(29, id, tagsRelationsDAO);
            removeLocalization(FacilityLocalization.class, facilityModel.getId());
            fetchTagsRelations(29, facilityModel.getId(), objItem1, tagsRelationsDAO);

            // save localization
            if (objItem1.has("localization")) {
                HashMap<String, FacilityLocalization> localizationHashMap = new HashMap<>();
                // get the localization
                final JSONArray localizations = objItem1.getJSONArray("localization");
                for (int j = 0; j < localizations.length(); j++) {
                    final JSONObject locItem = localizations.getJSONObject(j);
                    String language = locItem.optString("locale");
                    // check the language is supported
                    if (Global.availableLanguages.contains(language)) {
                        FacilityLocalization localization = localizationHashMap.get(language);
                        if (localization == null) {
                            localization = new FacilityLocalization();
                            localization.setOwnerId(facilityModel.getId());
                            localization.setLanguage(language);
                            localizationHashMap.put(language, localization);
                        }
                        // title, briefDescription, fullDescription
                        String value = locItem.optString("value");
                        String field = locItem.optString("field");
                        if ("title".equals(field)) {
                            localization.setTitle(value);
                        }
                        else if ("briefDescription".equals(field)) {
                            localization.setBriefDescription(value);
                        }
                        else if ("fullDescription".equals(field)) {
                            localization.setFullDescription(value);
                        }
                    }
                }

                // now save localization
                saveLocaLization(FacilityLocalization.class, localizationHashMap.values(), facilityModel.getId());
            }

            facilityDAO.createOrUpdate(facilityModel);
        }
    }

    /**
     * Applies a horeca diff. Tags use module id 30 in both the delete and update paths.
     */
    private void fetchHorecas(JSONObject response) throws JSONException {

        final JSONArray updated = response.getJSONArray("updated");
        final JSONArray deleted = response.getJSONArray("deleted");

        final RuntimeExceptionDao<HorecasModel, Integer> horecasDAO = dbHelper.getHorecasDao();
        RuntimeExceptionDao<TagsRelations, Integer> tagsRelationsDAO = dbHelper.getTagsRelationsDAO();

        for (int i = 0; i < deleted.length(); i++) {
            final int id = deleted.getInt(i);
            horecasDAO.deleteById(id);
            removeLocalization(HorecasLocalization.class, id);
            deleteTagsRelations(30, id, tagsRelationsDAO);
        }

        HorecasModel horecasModel;
        JSONObject objItem1;
        for (int i = 0; i < updated.length(); i++) {
            objItem1 = updated.getJSONObject(i).getJSONObject("fields");

            final int id = objItem1.optInt("id");
            horecasModel = new HorecasModel();

            horecasModel.setId(id);
            horecasModel.setImage(objItem1.optInt("logo-id", -1));
            horecasModel.setCategory(objItem1.optInt("categoryId"));
            horecasModel.setLocation(objItem1.optInt("locationId"));
            horecasModel.setOrder(objItem1.optInt("order"));
            horecasModel.setUrl(objItem1.optString("url"));

            // Tags and localization are cleared and rebuilt, so the update replaces them. A horeca
            // without "localization" keeps no localized text.
            deleteTagsRelations(30, id, tagsRelationsDAO);
            removeLocalization(HorecasLocalization.class, horecasModel.getId());
            fetchTagsRelations(30, horecasModel.getId(), objItem1, tagsRelationsDAO);

            // save localization
            if (objItem1.has("localization")) {
                HashMap<String, HorecasLocalization> localizationHashMap = new HashMap<>();
                // get the localization
                final JSONArray localizations = objItem1.getJSONArray("localization");
                for (int j = 0; j < localizations.length(); j++) {
                    final JSONObject locItem = localizations.getJSONObject(j);
                    String language = locItem.optString("locale");
                    // check the language is supported
                    if (Global.availableLanguages.contains(language)) {
                        HorecasLocalization localization = localizationHashMap.get(language);
                        if (localization == null) {
                            localization = new HorecasLocalization();
                            localization.setOwnerId(horecasModel.getId());
                            localization.setLanguage(language);
                            localizationHashMap.put(language, localization);
                        }
                        // title, briefDescription, fullDescription
                        String value = locItem.optString("value");
                        String field = locItem.optString("field");
                        if ("title".equals(field)) {
                            localization.setTitle(value);
                        }
                        else if ("briefDescription".equals(field)) {
                            localization.setBriefDescription(value);
                        }
                        else if ("fullDescription".equals(field)) {
                            localization.setFullDescription(value);
                        }
                    }
                }

                // now save localization
                saveLocaLization(HorecasLocalization.class, localizationHashMap.values(), horecasModel.getId());
            }

            horecasDAO.createOrUpdate(horecasModel);
        }
    }


}
