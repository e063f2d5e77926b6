package com.elvato.rrtrading.tasks;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.localization.DeviceErrorLocalization;
import com.elvato.rrtrading.models.localization.DeviceErrorSolutionLocalization;
import com.elvato.rrtrading.models.localization.DeviceLocalization;
import com.elvato.rrtrading.models.localization.FileEntityLocalization;
import com.elvato.rrtrading.models.localization.PollLocalization;
import com.elvato.rrtrading.models.localization.SectionLocalization;
import com.elvato.rrtrading.models.localization.UserGroupLocalization;
import com.elvato.rrtrading.models.mainmodels.DeviceErrorModel;
import com.elvato.rrtrading.models.mainmodels.DeviceModel;
import com.elvato.rrtrading.models.mainmodels.FileEntityModel;
import com.elvato.rrtrading.models.mainmodels.PollModel;
import com.elvato.rrtrading.models.mainmodels.SectionModel;
import com.elvato.rrtrading.models.mainmodels.UserGroupModel;
import com.elvato.rrtrading.models.relations.DeviceErrorSolution;
import com.elvato.rrtrading.models.relations.FileEntityDevice;
import com.elvato.rrtrading.models.relations.FileEntityUserGroup;
import com.elvato.rrtrading.models.relations.TagsRelations;
import com.elvato.rrtrading.utils.DateUtils;
import com.elvato.rrtrading.utils.FilesUtils;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies a server diff to the local database. Each fetch method expects an object holding
 * "updated", an array of objects whose "fields" hold one item, and "deleted", an array of plain
 * int ids. getJSONArray and getJSONObject throw JSONException when a key is missing, and the
 * exception stops the method at that item.
 */
public class DiffUpdateTask extends BaseAsyncTask<DiffUpdateTask.UpdateResult> {
    private SQLiteDataHelper dbHelper;

    /**
     * Outcome of the task. It holds a success flag and an event id, which default to false and 0
     * and can be changed after construction.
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

    private void fetchDevices(JSONObject jObject) throws JSONException {
        JSONArray jsonArrayUpdated = jObject.getJSONArray("updated");
        JSONArray jsonArrayDeleted = jObject.getJSONArray("deleted");

        RuntimeExceptionDao<DeviceModel, Integer> deviceDAO = dbHelper.getDeviceDao();
        RuntimeExceptionDao<FileEntityDevice, Integer> filedeviceDAO = dbHelper.getFileEntityDeviceDao();

        // Deletions run before updates in every fetch method, so an id listed in both arrays ends
        // up stored with the updated values.
        for (int i = 0; i < jsonArrayDeleted.length(); i++) {
            int id = jsonArrayDeleted.getInt(i);
            deviceDAO.deleteById(id);

            removeLocalization(DeviceLocalization.class, id);

            List<FileEntityDevice> itemsToRemove = filedeviceDAO.queryForEq("device", id);
            filedeviceDAO.delete(itemsToRemove);
        }

        for (int i = 0; i < jsonArrayUpdated.length(); i++) {
            JSONObject jObjectUpdated = jsonArrayUpdated.getJSONObject(i);
            JSONObject deviceJSON = jObjectUpdated.getJSONObject("fields");

            DeviceModel deviceModel = new DeviceModel();
            // A missing id becomes 0 through optInt. A missing "logo-id" becomes -1.
            deviceModel.setId(deviceJSON.optInt("id"));
            deviceModel.setName(deviceJSON.optString("name"));
            deviceModel.setSerialNumber(deviceJSON.optString("serialNumber"));
            deviceModel.setImage(deviceJSON.optInt("logo-id", -1));

            // Localizations and device-file links are dropped and then rebuilt from the payload,
            // so an item without "localization" or "pdfs" ends up with none. fetchFileEntities
            // writes the same link table from the file side, and each side only clears rows
            // carrying its own id.
            removeLocalization(DeviceLocalization.class, deviceModel.getId());

            List<FileEntityDevice> itemsToRemove = filedeviceDAO.queryForEq("device", deviceModel.getId());
            filedeviceDAO.delete(itemsToRemove);

            // Each id in "pdfs" becomes one link from a file entity to this device.
            if (deviceJSON.has("pdfs")) {
                JSONArray pdfsJSON = deviceJSON.optJSONArray("pdfs");
                for (int k = 0; k < pdfsJSON.length(); k++) {
                    FileEntityDevice entityDevice = new FileEntityDevice();
                    entityDevice.setFileEntity(pdfsJSON.getInt(k));
                    entityDevice.setDevice(deviceModel.getId());
                    filedeviceDAO.createOrUpdate(entityDevice);
                }
            }

            if (deviceJSON.has("localization")) {
                HashMap<String, DeviceLocalization> deviceLocalizations = new HashMap<>();
                JSONArray localizationJSON = deviceJSON.getJSONArray("localization");
                for (int k = 0; k < localizationJSON.length(); k++) {
                    JSONObject jobj = localizationJSON.getJSONObject(k);
                    String locale = jobj.optString("locale");
                    // Locales outside Global.availableLanguages are skipped. Entries are merged
                    // into one object per locale, with one field per entry. A field repeated for
                    // the same locale keeps the last value, and unknown field names are ignored.
                    if (!Global.availableLanguages.contains(locale))
                        continue;
                    DeviceLocalization localization = deviceLocalizations.get(locale);
                    if (localization == null) {
                        localization = new DeviceLocalization();
                        localization.setOwnerId(deviceModel.getId());
                        localization.setLanguage(locale);
                        deviceLocalizations.put(locale, localization);
                    }

                    String value = jobj.optString("value");
                    String field = jobj.optString("field");

                    if (field.equals("description"))
                        localization.setDescription(value);
                    else if (field.equals("extraInfo"))
                        localization.setExtraInfo(value);
                }
                // This receives one object per accepted locale. The collection is empty when every
                // entry was skipped, and the old rows are already gone in that case.
                saveLocaLization(DeviceLocalization.class, deviceLocalizations.values(), deviceModel.getId());
            }


            // The payload carries no favorite flag, so it is copied from the stored row. Without
            // this, createOrUpdate would replace the user's choice with false. A device seen for
            // the first time starts as not favorite.
            DeviceModel deviceSource = deviceDAO.queryForId(deviceModel.getId());
            deviceModel.setFavorite(deviceSource != null && deviceSource.isFavorite());

            deviceDAO.createOrUpdate(deviceModel);
        }
    }

    private void fetchDeviceErrors(JSONObject jObject) throws JSONException, SQLException {
        JSONArray jsonArrayUpdated = jObject.getJSONArray("updated");
        JSONArray jsonArrayDeleted = jObject.getJSONArray("deleted");

        RuntimeExceptionDao<DeviceErrorModel, Integer> deviceErrorDao = dbHelper.getDeviceErrorDao();
        RuntimeExceptionDao<DeviceErrorSolution, Integer> deviceErrorSolutionDao = dbHelper.getDeviceErrorSolutionDao();

        // Removing a deleted error also clears its localizations and its solution rows.
        for (int i = 0; i < jsonArrayDeleted.length(); i++) {
            int id = jsonArrayDeleted.getInt(i);
            deviceErrorDao.deleteById(id);

            removeLocalization(DeviceErrorLocalization.class, id);
            List<DeviceErrorSolution> itemsToRemove = deviceErrorSolutionDao.queryForEq("deviceError", id);
            deviceErrorSolutionDao.delete(itemsToRemove);
        }

        for (int i = 0; i < jsonArrayUpdated.length(); i++) {
            JSONObject jObjectUpdated = jsonArrayUpdated.getJSONObject(i);
            JSONObject deviceErrroJSON = jObjectUpdated.getJSONObject("fields");

            DeviceErrorModel deviceErrorModel = new DeviceErrorModel();
            deviceErrorModel.setId(deviceErrroJSON.optInt("id"));
            // A missing deviceId becomes 0.
            deviceErrorModel.setDevice(deviceErrroJSON.optInt("deviceId"));


            // Old localizations and every solution row for this error are cleared first, so the
            // "solutions" array fully defines the error's solutions. An error without that key
            // ends up with none.
            removeLocalization(DeviceErrorLocalization.class, deviceErrorModel.getId());

            List<DeviceErrorSolution> itemsToRemove = deviceErrorSolutionDao.queryForEq("deviceError", deviceErrorModel.getId());
            deviceErrorSolutionDao.delete(itemsToRemove);

            if (deviceErrroJSON.has("localization")) {
                HashMap<String, DeviceErrorLocalization> deviceErrorLocalization = new HashMap<>();
                JSONArray localizationJSON = deviceErrroJSON.getJSONArray("localization");
                for (int k = 0; k < localizationJSON.length(); k++) {
                    JSONObject jobj = localizationJSON.getJSONObject(k);
                    String locale = jobj.optString("locale");
                    if (!Global.availableLanguages.contains(locale))
                        continue;
                    DeviceErrorLocalization localization = deviceErrorLocalization.get(locale);
                    if (localization == null) {
                        localization = new DeviceErrorLocalization();
                        localization.setOwnerId(deviceErrorModel.getId());
                        localization.setLanguage(locale);
                        deviceErrorLocalization.put(locale, localization);
                    }

                    String value = jobj.optString("value");
                    String field = jobj.optString("field");

                    switch (field) {
                        case "title":
                            localization.setTitle(value);
                            break;
                        case "description":
                            localization.setDescription(value);
                            break;
                    }
                }
                saveLocaLization(DeviceErrorLocalization.class, deviceErrorLocalization.values(), deviceErrorModel.getId());
            }

            if (deviceErrroJSON.has("solutions")) {
                JSONArray solutionsJSON = deviceErrroJSON.optJSONArray("solutions");
                for (int k = 0; k < solutionsJSON.length(); k++) {
                    JSONObject obj = solutionsJSON.getJSONObject(k);
                    DeviceErrorSolution deviceErrorSolution = new DeviceErrorSolution();
                    deviceErrorSolution.setUserGroup(obj.optInt("userGroupId"));
                    deviceErrorSolution.setDeviceError(deviceErrorModel.getId());

                    // All solutions for this error were deleted above, so this lookup can only
                    // match a row inserted earlier in this same loop. A userGroupId repeated in
                    // the array therefore replaces the earlier solution and drops that solution's
                    // localizations.
                    DeviceErrorSolution query = deviceErrorSolutionDao.queryBuilder().where().eq("deviceError", deviceErrorSolution.getDeviceError()).and().eq("userGroup", deviceErrorSolution.getUserGroup()).queryForFirst();
                    if (query != null) {
                        deviceErrorSolutionDao.deleteById(query.getGeneratedId());
                        removeLocalization(DeviceErrorSolutionLocalization.class, query.getGeneratedId());
                    }

                    Class<DeviceErrorSolutionLocalization> clazz = DeviceErrorSolutionLocalization.class;
                    // Solution localizations are owned by the generated id, not the error id. Any
                    // localization rows already stored under that id are cleared, so only this
                    // payload's entries remain.
                    DeviceErrorSolution generatedError = deviceErrorSolutionDao.createIfNotExists(deviceErrorSolution);
                    removeLocalization(clazz, generatedError.getGeneratedId());

                    if (obj.has("localization")) {
                        HashMap<String, DeviceErrorSolutionLocalization> deviceErrorSolutionLocalizations = new HashMap<>();
                        JSONArray localizationJSON = obj.getJSONArray("localization");

                        for (int k2 = 0; k2 < localizationJSON.length(); k2++) {
                            JSONObject jobj = localizationJSON.getJSONObject(k2);

                            String locale = jobj.optString("locale");
                            if (!Global.availableLanguages.contains(locale))
                                continue;

                            DeviceErrorSolutionLocalization localization = deviceErrorSolutionLocalizations.get(locale);
                            if (localization == null) {
                                localization = new DeviceErrorSolutionLocalization();
                                localization.setOwnerId(generatedError.getGeneratedId());
                                localization.setLanguage(locale);
                                deviceErrorSolutionLocalizations.put(locale, localization);
                            }

                            String value = jobj.optString("value");
                            String field = jobj.optString("field");

                            switch (field) {
                                case "description":
                                    localization.setDescription(value);
                                    break;
                            }
                        }

                        saveLocaLization(DeviceErrorSolutionLocalization.class, deviceErrorSolutionLocalizations.values(), generatedError.getGeneratedId());
                    }
                }
            }

            // The error row is written after its solutions and localizations. An exception thrown
            // while handling those leaves this row unwritten.
            deviceErrorDao.createOrUpdate(deviceErrorModel);
        }
    }

    private void fetchUserGroups(JSONObject jObject) throws JSONException {
        JSONArray jsonArrayUpdated = jObject.getJSONArray("updated");
        JSONArray jsonArrayDeleted = jObject.getJSONArray("deleted");

        RuntimeExceptionDao<UserGroupModel, Integer> userGroupDao = dbHelper.getUserGroupDao();

        // Group deletion removes the row and its localizations only. File links that point to the
        // group are left in place.
        for (int i = 0; i < jsonArrayDeleted.length(); i++) {
            int id = jsonArrayDeleted.getInt(i);
            userGroupDao.deleteById(id);

            removeLocalization(UserGroupLocalization.class, id);
        }

        for (int i = 0; i < jsonArrayUpdated.length(); i++) {
            JSONObject jObjectUpdated = jsonArrayUpdated.getJSONObject(i);
            JSONObject deviceJSON = jObjectUpdated.getJSONObject("fields");

            UserGroupModel userGroupModel = new UserGroupModel();
            userGroupModel.setId(deviceJSON.optInt("id"));
            userGroupModel.setOrder(deviceJSON.optInt("order"));
            // As with devices, a missing "logo-id" becomes -1.
            userGroupModel.setImage(deviceJSON.optInt("logo-id", -1));

            // Localizations are rebuilt from the payload, so a group sent without "localization"
            // ends up with none.
            removeLocalization(UserGroupLocalization.class, userGroupModel.getId());

            if (deviceJSON.has("localization")) {
                HashMap<String, UserGroupLocalization> userGroupLocalization = new HashMap<>();
                JSONArray localizationJSON = deviceJSON.getJSONArray("localization");
                for (int k = 0; k < localizationJSON.length(); k++) {
                    JSONObject jobj = localizationJSON.getJSONObject(k);
                    String locale = jobj.optString("locale");
                    if (!Global.availableLanguages.contains(locale))
                        continue;
                    UserGroupLocalization localization = userGroupLocalization.get(locale);
                    if (localization == null) {
                        localization = new UserGroupLocalization();
                        localization.setOwnerId(userGroupModel.getId());
                        localization.setLanguage(locale);
                        userGroupLocalization.put(locale, localization);
                    }

                    String value = jobj.optString("value");
                    String field = jobj.optString("field");

                    switch (field) {
                        case "title":
                            localization.setTitle(value);
                            break;
                    }
                }
                saveLocaLization(UserGroupLocalization.class, userGroupLocalization.values(), userGroupModel.getId());
            }

            userGroupDao.createOrUpdate(userGroupModel);
        }
    }

    private void fetchFileEntities(JSONObject jObject) throws JSONException {
        JSONArray jsonArrayUpdated = jObject.getJSONArray("updated");
        JSONArray jsonArrayDeleted = jObject.getJSONArray("deleted");

        RuntimeExceptionDao<FileEntityModel, Integer> fileEntityDao = dbHelper.getFileEntityDao();
        RuntimeExceptionDao<TagsRelations, Integer> tagsRelationsDAO = dbHelper.getTagsRelationsDAO();
        RuntimeExceptionDao<FileEntityUserGroup, Integer> fileEntityUserGroupDao = dbHelper.getFileEntityUserGroupDao();
        RuntimeExceptionDao<FileEntityDevice, Integer> filedeviceDAO = dbHelper.getFileEntityDeviceDao();

        for (int i = 0; i < jsonArrayDeleted.length(); i++) {
            int id = jsonArrayDeleted.getInt(i);
            fileEntityDao.deleteById(id);

            removeLocalization(FileEntityLocalization.class, id);
            // 47 is the tag relation owner type used for file entities
            deleteTagsRelations(47, id, tagsRelationsDAO);

            List<FileEntityUserGroup> itemsToRemove = fileEntityUserGroupDao.queryForEq("fileEntity", id);
            fileEntityUserGroupDao.delete(itemsToRemove);

            List<FileEntityDevice> filedeviceDAOToRemove = filedeviceDAO.queryForEq("fileEntity", id);
            filedeviceDAO.delete(filedeviceDAOToRemove);

            // Deleting a file entity also removes its downloaded PDF, together with its tag,
            // user-group and device links. Deleting a device in fetchDevices removes only its link
            // rows.
            FilesUtils.deletePdfFile(getContext(), id);
        }

        for (int i = 0; i < jsonArrayUpdated.length(); i++) {
            JSONObject jObjectUpdated = jsonArrayUpdated.getJSONObject(i);
            JSONObject fileEntityJSON = jObjectUpdated.getJSONObject("fields");

            FileEntityModel fileEntityModel = new FileEntityModel();
            fileEntityModel.setId(fileEntityJSON.optInt("id"));
            fileEntityModel.setLink(fileEntityJSON.optString("link"));
            fileEntityModel.setCategory(fileEntityJSON.optInt("categoryId"));

            removeLocalization(FileEntityLocalization.class, fileEntityModel.getId());
            // Tag relations are cleared here and recreated by fetchTagsRelations from the same
            // JSON, using the same owner type as on delete.
            deleteTagsRelations(47, fileEntityModel.getId(), tagsRelationsDAO);

            // User-group and device links are rebuilt from "userGroups" and "devices". A missing
            // key leaves the file with no links of that kind.
            List<FileEntityUserGroup> queryForEq = fileEntityUserGroupDao.queryForEq("fileEntity", fileEntityModel.getId());
            fileEntityUserGroupDao.delete(queryForEq);

            List<FileEntityDevice> filedeviceDAOToRemove = filedeviceDAO.queryForEq("fileEntity", fileEntityModel.getId());
            filedeviceDAO.delete(filedeviceDAOToRemove);

            // Tags, links and localizations are all written before the row itself. The row lookup
            // below must still see the previous row, so it comes last.
            fetchTagsRelations(47, fileEntityModel.getId(), fileEntityJSON, tagsRelationsDAO);

            if (fileEntityJSON.has("userGroups")) {
                JSONArray userGoupsJSON = fileEntityJSON.optJSONArray("userGroups");
                for (int k = 0; k < userGoupsJSON.length(); k++) {
                    FileEntityUserGroup fileEntityUserGroup = new FileEntityUserGroup();
                    fileEntityUserGroup.setUserGroup(userGoupsJSON.getInt(k));
                    fileEntityUserGroup.setFileEntity(fileEntityModel.getId());
                    fileEntityUserGroupDao.createOrUpdate(fileEntityUserGroup);
                }
            }

            if (fileEntityJSON.has("devices")) {
                JSONArray devicesJSON = fileEntityJSON.optJSONArray("devices");
                for (int k = 0; k < devicesJSON.length(); k++) {
                    FileEntityDevice fileEntityDevice = new FileEntityDevice();
                    fileEntityDevice.setDevice(devicesJSON.getInt(k));
                    fileEntityDevice.setFileEntity(fileEntityModel.getId());
                    filedeviceDAO.createOrUpdate(fileEntityDevice);
                }
            }

            if (fileEntityJSON.has("localization")) {
                HashMap<String, FileEntityLocalization> fileEntityLocalizations = new HashMap<>();
                JSONArray localizationJSON = fileEntityJSON.getJSONArray("localization");
                for (int k = 0; k < localizationJSON.length(); k++) {
                    JSONObject jobj = localizationJSON.getJSONObject(k);
                    String locale = jobj.optString("locale");
                    if (!Global.availableLanguages.contains(locale))
                        continue;
                    FileEntityLocalization localization = fileEntityLocalizations.get(locale);
                    if (localization == null) {
                        localization = new FileEntityLocalization();
                        localization.setOwnerId(fileEntityModel.getId());
                        localization.setLanguage(locale);
                        fileEntityLocalizations.put(locale, localization);
                    }

                    String value = jobj.optString("value");
                    String field = jobj.optString("field");

                    // Only "title" is read for file entities, and other fields are ignored.
                    if (field.equals("title"))
                        localization.setTitle(value);
                }
                saveLocaLization(FileEntityLocalization.class, fileEntityLocalizations.values(), fileEntityModel.getId());
            }

            // The stored row has to be read before createOrUpdate below overwrites it, because the
            // comparison needs the old link. Only a file that is already present is flagged,
            // meaning its row exists and its PDF is on disk. A flag that is already set stays
            // true. Otherwise the flag turns true when the link changed, ignoring case. With no
            // stored row or no PDF, the flag keeps whatever a new FileEntityModel holds.
            FileEntityModel fileEntityModelLocal = fileEntityDao.queryForId(fileEntityModel.getId());
            if (fileEntityModelLocal != null && FilesUtils.isPdfFileExists(getContext(), fileEntityModel.getId())) {
                if (fileEntityModelLocal.isNeedUpdate())
                    fileEntityModel.setIsNeedUpdate(true);
                else
                    fileEntityModel.setIsNeedUpdate(!fileEntityModelLocal.getLink().equalsIgnoreCase(fileEntityModel.getLink()));
            }

            fileEntityDao.createOrUpdate(fileEntityModel);
        }
    }

    private void fetchSections(JSONObject jObject) throws JSONException {
        JSONArray jsonArrayUpdated = jObject.getJSONArray("updated");
        JSONArray jsonArrayDeleted = jObject.getJSONArray("deleted");

        RuntimeExceptionDao<SectionModel, Integer> sectionsDAO = dbHelper.getSectionsDAO();

        for (int i = 0; i < jsonArrayDeleted.length(); i++) {
            int id = jsonArrayDeleted.getInt(i);
            sectionsDAO.deleteById(id);

            removeLocalization(SectionLocalization.class, id);
        }

        for (int i = 0; i < jsonArrayUpdated.length(); i++) {
            JSONObject jObjectUpdated = jsonArrayUpdated.getJSONObject(i);
            JSONObject sectionJSON = jObjectUpdated.getJSONObject("fields");

            SectionModel sectionModel = new SectionModel();
            sectionModel.setId(sectionJSON.optInt("id"));
            sectionModel.setCategory(sectionJSON.optInt("category"));
            // A missing order becomes Integer.MAX_VALUE rather than 0, which is larger than any
            // explicit order.
            sectionModel.setOrder(sectionJSON.optInt("order", Integer.MAX_VALUE));

            removeLocalization(SectionLocalization.class, sectionModel.getId());

            if (sectionJSON.has("localization")) {
                HashMap<String, SectionLocalization> sectionLocalizations = new HashMap<>();
                JSONArray localizationJSON = sectionJSON.getJSONArray("localization");
                for (int k = 0; k < localizationJSON.length(); k++) {
                    JSONObject jobj = localizationJSON.getJSONObject(k);
                    String locale = jobj.optString("locale");
                    if (!Global.availableLanguages.contains(locale))
                        continue;
                    SectionLocalization localization = sectionLocalizations.get(locale);
                    if (localization == null) {
                        localization = new SectionLocalization();
                        localization.setOwnerId(sectionModel.getId());
                        localization.setLanguage(locale);
                        sectionLocalizations.put(locale, localization);
                    }

                    String value = jobj.optString("value");
                    String field = jobj.optString("field");

                    if ("title".equals(field))
                        localization.setTitle(value);
                    else if ("description".equals(field))
                        localization.setDescription(value);
                }
                saveLocaLization(SectionLocalization.class, sectionLocalizations.values(), sectionModel.getId());
            }

            sectionsDAO.createOrUpdate(sectionModel);
        }
    }

    private void fetchPolls(JSONObject jObject) throws JSONException, ParseException {
        JSONArray jsonArrayUpdated = jObject.getJSONArray("updated");
        JSONArray jsonArrayDeleted = jObject.getJSONArray("deleted");

        RuntimeExceptionDao<PollModel, Integer> pollDAO = dbHelper.getPollDao();

        for (int i = 0; i < jsonArrayDeleted.length(); i++) {
            int id = jsonArrayDeleted.getInt(i);
            pollDAO.deleteById(id);

            removeLocalization(PollLocalization.class, id);
        }

        for (int i = 0; i < jsonArrayUpdated.length(); i++) {
            JSONObject jObjectUpdated = jsonArrayUpdated.getJSONObject(i);
            JSONObject pollJSON = jObjectUpdated.getJSONObject("fields");

            PollModel pollModel = new PollModel();
            pollModel.setId(pollJSON.optInt("id"));
            // A date string this format cannot parse throws ParseException out of fetchPolls.
            // Earlier polls in the array have already been passed to createOrUpdate by then.
            pollModel.setStartDate(DateUtils.getUTCFormJSON().parse(pollJSON.optString("startUtc")));
            pollModel.setEndDate(DateUtils.getUTCFormJSON().parse(pollJSON.optString("endUtc")));
            pollModel.setOrder(pollJSON.optInt("order"));

            removeLocalization(PollLocalization.class, pollModel.getId());

            if (pollJSON.has("localization")) {
                HashMap<String, PollLocalization> pollLocalizations = new HashMap<>();
                JSONArray localizationJSON = pollJSON.getJSONArray("localization");
                for (int k = 0; k < localizationJSON.length(); k++) {
                    JSONObject jobj = localizationJSON.getJSONObject(k);
                    String locale = jobj.optString("locale");
                    if (!Global.availableLanguages.contains(locale))
                        continue;
                    PollLocalization localization = pollLocalizations.get(locale);
                    if (localization == null) {
                        localization = new PollLocalization();
                        localization.setOwnerId(pollModel.getId());
                        localization.setLanguage(locale);
                        pollLocalizations.put(locale, localization);
                    }

                    String value = jobj.optString("value");
                    String field = jobj.optString("field");

                    // Poll localizations map four payload fields. "thankYouTitle" and
                    // "thankYouDescription" are stored through setThanksTitle and
                    // setThanksDescription.
                    if ("title".equals(field))
                        localization.setTitle(value);
                    else if ("description".equals(field))
                        localization.setDescription(value);
                    else if ("thankYouTitle".equals(field))
                        localization.setThanksTitle(value);
                    else if ("thankYouDescription".equals(field))
                        localization.setThanksDescription(value);
                }
                saveLocaLization(PollLocalization.class, pollLocalizations.values(), pollModel.getId());
            }

            pollDAO.createOrUpdate(pollModel);
        }
    }

}
