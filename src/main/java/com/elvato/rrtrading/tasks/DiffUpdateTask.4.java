package com.elvato.rrtrading.tasks;
import android.text.TextUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.localization.BuildingLocalization;
import com.elvato.rrtrading.models.localization.FloorLocalization;
import com.elvato.rrtrading.models.localization.LocationLocalization;
import com.elvato.rrtrading.models.localization.SponsorLocalization;
import com.elvato.rrtrading.models.localization.TagsLocalization;
import com.elvato.rrtrading.models.localization.TimeLineLocationLocalization;
import com.elvato.rrtrading.models.mainmodels.BuildingModel;
import com.elvato.rrtrading.models.mainmodels.FloorModel;
import com.elvato.rrtrading.models.mainmodels.LocationMapShape;
import com.elvato.rrtrading.models.mainmodels.LocationModel;
import com.elvato.rrtrading.models.mainmodels.SponsorModel;
import com.elvato.rrtrading.models.mainmodels.TagModel;
import com.elvato.rrtrading.models.mainmodels.TimeLineLocationModel;
import com.elvato.rrtrading.models.relations.SponsorLocations;
import com.elvato.rrtrading.models.relations.TagsRelations;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.network.NetworkRequest;
import com.elvato.rrtrading.utils.FloorMapParser;
import com.elvato.rrtrading.utils.ImageUtils;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies server diffs to the local database. Each fetch method takes an object whose "updated"
 * and "deleted" arrays are both required: getJSONArray throws JSONException if either is missing,
 * and that ends the method.
 */
public class DiffUpdateTask extends BaseAsyncTask<DiffUpdateTask.UpdateResult> {

    private SQLiteDataHelper dbHelper;

    /**
     * Result handed back by the task: whether the update succeeded and which event it was for.
     */
    public static class UpdateResult {
        private boolean isSuccess = false;
        private int eventId = 0;

        public UpdateResult(boolean isSuccess, int eventId) {
            super();
            this.isSuccess = isSuccess;
            this.eventId = eventId;
        }

        public boolean isSuccess() {
            return isSuccess;
        }

        public void setSuccess(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }

        public int getEventId() {
            return eventId;
        }

        public void setEventId(int eventId) {
            this.eventId = eventId;
        }
    }

    /**
     * Replaces floors and their map shapes. Deletions run before updates, so an id listed in both
     * arrays ends up re-created.
     */
    private void fetchFloors(JSONObject jsonObject) throws JSONException {
        JSONArray usersToUpdate = jsonObject.getJSONArray("updated");
        JSONArray usersToDelete = jsonObject.getJSONArray("deleted");

        RuntimeExceptionDao<FloorModel, Integer> floorsDao = dbHelper.getFloorsDAO();
        RuntimeExceptionDao<LocationMapShape, Integer> locationsMapDao = dbHelper.getLocationMapShapeDAO();

        for (int i = 0; i < usersToDelete.length(); i++) {
            int id = usersToDelete.getInt(i);
            floorsDao.deleteById(id);
            removeLocalization(FloorLocalization.class, id);
            // Map shapes hang off the floor id and are not removed by deleteById, so they are
            // cleared here by hand.
            locationsMapDao.delete(locationsMapDao.queryForEq("floor", id));
        }

        for (int i = 0; i < usersToUpdate.length(); i++) {
            FloorModel floorModel = new FloorModel();
            JSONObject fields = usersToUpdate.getJSONObject(i).getJSONObject("fields");

            // A missing "id" becomes 0, and the row is stored under that id.
            floorModel.setId(fields.optInt("id"));
            floorModel.setBuilding(fields.optInt("building"));
            // A missing order becomes Integer.MAX_VALUE, the largest int, rather than 0.
            floorModel.setOrder(fields.optInt("order", Integer.MAX_VALUE));
            floorModel.setCode(fields.optString("code"));
            floorModel.setMap(fields.optString("map"));
            floorModel.setOverview(fields.optBoolean("isOverview", false));
            floorModel.setMapScale((float)fields.optDouble("mapScale", 1));
            // Integer.MIN_VALUE stands for "no level given", since 0 could be a real level.
            floorModel.setIndoorsFloorLevel(fields.optInt("indoorsFloorLevel", Integer.MIN_VALUE));

            // Old shapes and localizations are cleared before anything is downloaded. If the map
            // request below fails, the floor is still saved, but with no shapes.
            locationsMapDao.delete(locationsMapDao.queryForEq("floor", floorModel.getId()));
            removeLocalization(FloorLocalization.class, floorModel.getId());
            if (!TextUtils.isEmpty(floorModel.getMap())) {
                // Any failure while fetching or parsing the map is only printed. The floor and its
                // localizations are still written after this block.
                try {
                    String mapXml = Network.doRequest(new NetworkRequest(floorModel.getMap())).readResponse();
                    FloorMapParser mapParser = new FloorMapParser(mapXml);
                    
                    String imageLink = mapParser.getImageLink();
                    // The image download is skipped when the map names no image. Any image file
                    // from an earlier update is not touched here.
                    if (!TextUtils.isEmpty(imageLink)) {
                        Network.downloadImage(ImageUtils.getImageFileForFloor(floorModel.getId()), new NetworkRequest(imageLink));
                    }
                    for (LocationMapShape model : mapParser.getShapes(floorModel.getId())) {
                        locationsMapDao.createOrUpdate(model);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            // Old localizations were removed above. A floor without a "localization" key is
            // therefore left with none.
            if (fields.has("localization")) {
                // Keyed by locale, so several field entries for one locale merge into a single
                // record. For example, a "title" entry and a "subtitle" entry for "en" give one
                // FloorLocalization, and only its title is set.
                HashMap<String, FloorLocalization> floorsLocalizationHash = new HashMap<String, FloorLocalization>();

                JSONArray localizations = fields.getJSONArray("localization");
                for (int j = 0; j < localizations.length(); j++) {
                    JSONObject localizationJson = localizations.getJSONObject(j);
                    String localeName = localizationJson.optString("locale");

                    // Locales outside Global.availableLanguages are dropped. A record is created
                    // for a locale before its field is checked, so a locale with only unknown
                    // fields still gets an empty record.
                    if (Global.availableLanguages.contains(localeName)) {
                        FloorLocalization localizationModel = floorsLocalizationHash.get(localeName);

                        if (localizationModel == null) {
                            localizationModel = new FloorLocalization();
                            localizationModel.setOwnerId(floorModel.getId());
                            localizationModel.setLanguage(localeName);
                            floorsLocalizationHash.put(localeName, localizationModel);
                        }

                        String localeValue = localizationJson.optString("value");

                        if (localizationJson.optString("field").equals("title")) {
                            localizationModel.setTitle(localeValue);
                        }
                    }
                }

                saveLocaLization(FloorLocalization.class, floorsLocalizationHash.values(), floorModel.getId());
            }
            // The floor row is written last. A JSONException earlier in this item leaves the old
            // floor row in place even though its shapes and localizations were already cleared.
            floorsDao.createOrUpdate(floorModel);
        }
    }

    /**
     * Replaces sponsors together with their tag relations, localizations and location links. Each
     * of these is keyed by sponsor id and cleared both on delete and before each update.
     */
    private void fetchSponsors(JSONObject jsonObject) throws JSONException {
        JSONArray usersToUpdate = jsonObject.getJSONArray("updated");
        JSONArray usersToDelete = jsonObject.getJSONArray("deleted");

        RuntimeExceptionDao<TagsRelations, Integer> tagsRelationsDao = dbHelper.getTagsRelationsDAO();
        RuntimeExceptionDao<SponsorModel, Integer> sponsorDao = dbHelper.getSponsorsDAO();
        RuntimeExceptionDao<SponsorLocations, Integer> sponsorLocationsDao = dbHelper.getSponsorLocationsDAO();

        for (int i = 0; i < usersToDelete.length(); i++) {
            int id = usersToDelete.getInt(i);
            sponsorDao.deleteById(id);
            removeLocalization(SponsorLocalization.class, id);
            // The same 6 is passed here, at the update delete and at fetchTagsRelations, so
            // relations written for a sponsor are the ones later removed.
            deleteTagsRelations(6, id, tagsRelationsDao);
            sponsorLocationsDao.delete(sponsorLocationsDao.queryForEq("sponsor", id));
        }

        for (int i = 0; i < usersToUpdate.length(); i++) {
            JSONObject fields = usersToUpdate.getJSONObject(i).getJSONObject("fields");

            SponsorModel sponsorModel = new SponsorModel();

            sponsorModel.setId(fields.optInt("id"));
            sponsorModel.setPostAddress(fields.optString("post-address"));
            // optBoolean and optInt default to false and 0, so missing flags hide the sponsor and
            // a missing order sorts as 0.
            sponsorModel.setShowOnHome(fields.optBoolean("is-on-homescreen"));
            sponsorModel.setPhone(fields.optString("phone"));
            sponsorModel.setEmail(fields.optString("email"));
            sponsorModel.setSqNumber(fields.optInt("homescreen-order"));
            sponsorModel.setWebsite(fields.optString("web-site"));
            sponsorModel.setWebsite2(fields.optString("web-site2"));
            sponsorModel.setWebsite3(fields.optString("web-site3"));
            sponsorModel.setBillingAddress(fields.optString("billing-address"));
            sponsorModel.setImage(fields.optInt("logo-id"));
            sponsorModel.setIsOnList(fields.optBoolean("is-on-list"));
            sponsorModel.setLinkedToDetails(fields.optBoolean("isLinkToDetails"));
            sponsorModel.setCellPhone(fields.optString("cellPhone"));
            sponsorModel.setFacebook(fields.optString("facebookUrl"));
            sponsorModel.setTwitter(fields.optString("twitterUrl"));
            sponsorModel.setLinkedInUrl(fields.optString("linkedinUrl"));
            sponsorModel.setYoutube(fields.optString("youtubeUrlLink"));
            sponsorModel.setBrochureLink(fields.optString("broshureUrl"));
            sponsorModel.setContactPerson(fields.optString("contactPerson"));
            
            // Relations, localizations and location links are wiped first and rebuilt from this
            // payload. Entries the server dropped do not linger.
            deleteTagsRelations(6, sponsorModel.getId(), tagsRelationsDao);
            removeLocalization(SponsorLocalization.class, sponsorModel.getId());

            sponsorLocationsDao.delete(sponsorLocationsDao.queryForEq("sponsor", sponsorModel.getId()));

            if (fields.has("localization")) {
                HashMap<String, SponsorLocalization> sponsorsLocalizationHash = new HashMap<String, SponsorLocalization>();

                JSONArray localizations = fields.getJSONArray("localization");
                for (int j = 0; j < localizations.length(); j++) {
                    JSONObject localizationJson = localizations.getJSONObject(j);
                    String localeName = localizationJson.optString("locale");

                    if (Global.availableLanguages.contains(localeName)) {
                        SponsorLocalization localizationModel = sponsorsLocalizationHash.get(localeName);

                        if (localizationModel == null) {
                            localizationModel = new SponsorLocalization();
                            localizationModel.setOwnerId(sponsorModel.getId());
                            localizationModel.setLanguage(localeName);
                            sponsorsLocalizationHash.put(localeName, localizationModel);
                        }

                        String localeValue = localizationJson.optString("value");
                        String localeField = localizationJson.optString("field");

                        // Only these three fields are mapped. Any other "field" value is ignored
                        // without error.
                        if (localeField.equals("title")) {
                            localizationModel.setTitle(localeValue);
                        } else if (localeField.equals("brief-description")) {
                            localizationModel.setBriefDescription(localeValue);
                        } else if (localeField.equals("full-description")) {
                            localizationModel.setFullDescription(localeValue);
                        }
                    }
                }
                saveLocaLization(SponsorLocalization.class, sponsorsLocalizationHash.values(), sponsorModel.getId());
            }
            // This runs even when the sponsor has no localization, so tags are always rebuilt from
            // "fields".
            fetchTagsRelations(6, sponsorModel.getId(), fields, tagsRelationsDao);
            if (fields.has("locations")) {
                // Each entry must be an integer location id. getInt throws JSONException on
                // anything else, which aborts the remaining sponsors.
                JSONArray locations = fields.getJSONArray("locations");
                for (int j = 0; j < locations.length(); j++) {
                    SponsorLocations sponsorLoc = new SponsorLocations();
                    sponsorLoc.setSponsor(sponsorModel.getId());
                    sponsorLoc.setLocation(locations.getInt(j));
                    sponsorLocationsDao.createOrUpdate(sponsorLoc);
                }
            }

            // The sponsor row is written after its relations. An exception above leaves the
            // relations rebuilt only partly and the old sponsor row in place.
            sponsorDao.createOrUpdate(sponsorModel);
        }
    }

    /**
     * Replaces buildings and their localizations. The floors of a deleted building are not removed
     * here.
     */
    private void fetchBuildings(JSONObject jsonObject) throws JSONException {
        JSONArray usersToUpdate = jsonObject.getJSONArray("updated");
        JSONArray usersToDelete = jsonObject.getJSONArray("deleted");

        RuntimeExceptionDao<BuildingModel, Integer> buildingsDao = dbHelper.getBuildingsDAO();

        for (int i = 0; i < usersToDelete.length(); i++) {
            int id = usersToDelete.getInt(i);
            buildingsDao.deleteById(id);
            removeLocalization(BuildingLocalization.class, id);
        }

        for (int i = 0; i < usersToUpdate.length(); i++) {
            BuildingModel building = new BuildingModel();
            JSONObject fields = usersToUpdate.getJSONObject(i).getJSONObject("fields");

            building.setId(fields.optInt("id"));
            building.setLongitude(fields.optInt("longitude"));
            building.setLatitude(fields.optInt("latitude"));
            building.setOrder(fields.optInt("order"));
            // -1 and an empty string mark a building with no indoors mapping.
            building.setIndoorsBuildingId(fields.optInt("indoorsBuildingId", -1));
            building.setIndoorsBuildingMapLink(fields.optString("indoorsMapUrl", ""));
            // Cleared before parsing, so a building sent without "localization" ends up with no
            // titles.
            removeLocalization(BuildingLocalization.class, building.getId());

            if (fields.has("floors")) {

            }

            if (fields.has("localization")) {
                HashMap<String, BuildingLocalization> buildingLocalizationHash = new HashMap<String, BuildingLocalization>();

                JSONArray localizations = fields.getJSONArray("localization");
                for (int j = 0; j < localizations.length(); j++) {
                    JSONObject localizationJson = localizations.getJSONObject(j);
                    String localeName = localizationJson.optString("locale");

                    if (Global.availableLanguages.contains(localeName)) {
                        BuildingLocalization localizationModel = buildingLocalizationHash.get(localeName);

                        if (localizationModel == null) {
                            localizationModel = new BuildingLocalization();
                            localizationModel.setOwnerId(building.getId());
                            localizationModel.setLanguage(localeName);
                            buildingLocalizationHash.put(localeName, localizationModel);
                        }

                        String localeValue = localizationJson.optString("value");
                        String localeField = localizationJson.optString("field");

                        if (localeField.equals("title")) {
                            localizationModel.setTitle(localeValue);
                        }
                    }
                }
                saveLocaLization(BuildingLocalization.class,buildingLocalizationHash.values(), building.getId());
            }

            buildingsDao.createOrUpdate(building);
        }
    }

    /**
     * Replaces locations and their localizations. Sponsor links pointing at a deleted location are
     * not touched here.
     */
    private void fetchLocations(JSONObject jsonObject) throws JSONException {
        JSONArray usersToUpdate = jsonObject.getJSONArray("updated");
        JSONArray usersToDelete = jsonObject.getJSONArray("deleted");

        RuntimeExceptionDao<LocationModel, Integer> locationDao = dbHelper.getLocationModelDAO();

        for (int i = 0; i < usersToDelete.length(); i++) {
            int id = usersToDelete.getInt(i);
            locationDao.deleteById(id);
            removeLocalization(LocationLocalization.class, id);
        }

        for (int i = 0; i < usersToUpdate.length(); i++) {
            LocationModel location = new LocationModel();
            JSONObject fields = usersToUpdate.getJSONObject(i).getJSONObject("fields");

            location.setFloor(fields.optInt("floor"));
            location.setId(fields.optInt("id"));
            location.setCode(fields.optString("code"));
            // A missing order becomes Integer.MAX_VALUE, the same default used for floors.
            location.setOrder(fields.optInt("order", Integer.MAX_VALUE));
            location.setFictive(fields.optBoolean("fictive", false));
            location.setUsedForMeetings(fields.optBoolean("usedForMeetings", false));
            // -1 marks a location without indoors coordinates.
            location.setIndoorsX(fields.optInt("indoorsX", -1));
            location.setIndoorsY(fields.optInt("indoorsY", -1));
            removeLocalization(LocationLocalization.class, location.getId());

            if (fields.has("localization")) {
                HashMap<String, LocationLocalization> locationLocalizationHash = new HashMap<String, LocationLocalization>();

                JSONArray localizations = fields.getJSONArray("localization");
                for (int j = 0; j < localizations.length(); j++) {
                    JSONObject localizationJson = localizations.getJSONObject(j);
                    String localeName = localizationJson.optString("locale");

                    if (Global.availableLanguages.contains(localeName)) {
                        LocationLocalization localizationModel = locationLocalizationHash.get(localeName);

                        if (localizationModel == null) {
                            localizationModel = new LocationLocalization();
                            localizationModel.setOwnerId(location.getId());
                            localizationModel.setLanguage(localeName);
                            locationLocalizationHash.put(localeName, localizationModel);
                        }

                        String localeValue = localizationJson.optString("value");
                        // getString throws JSONException when "field" is missing, which aborts the
                        // whole method. fetchFloors and fetchSponsors use optString and skip such
                        // entries instead.
                        String localeField = localizationJson.getString("field");

                        if (localeField.equals("title")) {
                            localizationModel.setTitle(localeValue);
                        }
                    }
                }
                saveLocaLization(LocationLocalization.class, locationLocalizationHash.values(), location.getId());
            }
            
            locationDao.createOrUpdate(location);
        }
    }

    /**
     * Replaces timeline locations and their localizations. Only id, order and title are stored.
     */
    private void fetchTimeLineLocations(JSONObject jsonObject) throws JSONException {
        JSONArray usersToUpdate = jsonObject.getJSONArray("updated");
        JSONArray usersToDelete = jsonObject.getJSONArray("deleted");

        RuntimeExceptionDao<TimeLineLocationModel, Integer> timeLineLocationsDao = dbHelper.getTimeLineLocationsDAO();

        for (int i = 0; i < usersToDelete.length(); i++) {
            int id = usersToDelete.getInt(i);
            timeLineLocationsDao.deleteById(id);
            removeLocalization(TimeLineLocationLocalization.class, id);
        }

        for (int i = 0; i < usersToUpdate.length(); i++) {
            TimeLineLocationModel timeLineLocationModel = new TimeLineLocationModel();
            JSONObject fields = usersToUpdate.getJSONObject(i).getJSONObject("fields");

            timeLineLocationModel.setId(fields.optInt("id"));
            // A missing order becomes Integer.MAX_VALUE.
            timeLineLocationModel.setOrder(fields.optInt("order", Integer.MAX_VALUE));
            removeLocalization(TimeLineLocationLocalization.class, timeLineLocationModel.getId());

            if (fields.has("localization")) {
                HashMap<String, TimeLineLocationLocalization> timeLineLocationLocalizationHash = new HashMap<String, TimeLineLocationLocalization>();

                JSONArray localizations = fields.getJSONArray("localization");
                for (int j = 0; j < localizations.length(); j++) {
                    JSONObject localizationJson = localizations.getJSONObject(j);
                    String localeName = localizationJson.optString("locale");

                    if (Global.availableLanguages.contains(localeName)) {
                        TimeLineLocationLocalization localizationModel = timeLineLocationLocalizationHash.get(localeName);

                        if (localizationModel == null) {
                            localizationModel = new TimeLineLocationLocalization();
                            localizationModel.setOwnerId(timeLineLocationModel.getId());
                            localizationModel.setLanguage(localeName);
                            timeLineLocationLocalizationHash.put(localeName, localizationModel);
                        }

                        String localeValue = localizationJson.optString("value");
                        // A missing "field" throws JSONException here and stops processing the
                        // remaining items.
                        String localeField = localizationJson.getString("field");

                        if (localeField.equals("title")) {
                            localizationModel.setTitle(localeValue);
                        }
                    }
                }
                saveLocaLization(TimeLineLocationLocalization.class, timeLineLocationLocalizationHash.values(), timeLineLocationModel.getId());
            }

            timeLineLocationsDao.createOrUpdate(timeLineLocationModel);
        }
    }

    /**
     * Replaces tags and their localizations. Relations to a deleted tag are not removed by this
     * method.
     */
    private void fetchTags(JSONObject jsonObject) throws JSONException {
        JSONArray usersToUpdate = jsonObject.getJSONArray("updated");
        JSONArray usersToDelete = jsonObject.getJSONArray("deleted");

        RuntimeExceptionDao<TagModel, Integer> tagsDao = dbHelper.getTagsDAO();

        for (int i = 0; i < usersToDelete.length(); i++) {
            int id = usersToDelete.getInt(i);
            tagsDao.deleteById(id);
            removeLocalization(TagsLocalization.class, id);
        }

        for (int i = 0; i < usersToUpdate.length(); i++) {
            TagModel tagModel = new TagModel();
            JSONObject fields = usersToUpdate.getJSONObject(i).getJSONObject("fields");

            tagModel.setId(fields.optInt("id"));
            // The server's "order" is stored as the sequence number. It becomes Integer.MAX_VALUE
            // when absent.
            tagModel.setSequenceNumber(fields.optInt("order", Integer.MAX_VALUE));
            // Defaults to false when the server omits "andCondition".
            tagModel.setAndConditional(fields.optBoolean("andCondition", false));
            removeLocalization(TagsLocalization.class, tagModel.getId());

            if (fields.has("localization")) {
                HashMap<String, TagsLocalization> tagsLocalizationHash = new HashMap<String, TagsLocalization>();

                JSONArray localizations = fields.getJSONArray("localization");
                for (int j = 0; j < localizations.length(); j++) {
                    JSONObject localizationJson = localizations.getJSONObject(j);
                    String localeName = localizationJson.optString("locale");

                    if (Global.availableLanguages.contains(localeName)) {
                        TagsLocalization localizationModel = tagsLocalizationHash.get(localeName);

                        if (localizationModel == null) {
                            localizationModel = new TagsLocalization();
                            localizationModel.setOwnerId(tagModel.getId());
                            localizationModel.setLanguage(localeName);
                            tagsLocalizationHash.put(localeName, localizationModel);
                        }

                        String localeValue = localizationJson.optString("value");
                        // getString throws JSONException when "field" is missing, ending this
                        // method before later tags are saved.
                        String localeField = localizationJson.getString("field");

                        if (localeField.equals("title")) {
                            localizationModel.setTitle(localeValue);
                        }
                    }
                }
                saveLocaLization(TagsLocalization.class, tagsLocalizationHash.values(), tagModel.getId());
            }

            tagsDao.createOrUpdate(tagModel);
        }
    }


}
