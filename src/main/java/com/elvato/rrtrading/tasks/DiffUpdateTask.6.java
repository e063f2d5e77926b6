package com.elvato.rrtrading.tasks;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.localization.AuctionLocalization;
import com.elvato.rrtrading.models.localization.NoveltiesLocalization;
import com.elvato.rrtrading.models.localization.ParticipantLocalization;
import com.elvato.rrtrading.models.localization.RangeLocalization;
import com.elvato.rrtrading.models.localization.SpeakerLocalization;
import com.elvato.rrtrading.models.mainmodels.AuctionModel;
import com.elvato.rrtrading.models.mainmodels.NoveltiesModel;
import com.elvato.rrtrading.models.mainmodels.ParticipantModel;
import com.elvato.rrtrading.models.mainmodels.RangeModel;
import com.elvato.rrtrading.models.mainmodels.SpeakerModel;
import com.elvato.rrtrading.models.relations.NoveltiesExhibitors;
import com.elvato.rrtrading.models.relations.NoveltiesLocations;
import com.elvato.rrtrading.models.relations.NoveltiesPrograms;
import com.elvato.rrtrading.models.relations.NoveltiesSpeakers;
import com.elvato.rrtrading.models.relations.TagsRelations;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies a server diff to the local database. For each entity type the payload holds "deleted", a
 * list of ids, and "updated", a list of elements whose "fields" object describes one record.
 */
public class DiffUpdateTask extends BaseAsyncTask<DiffUpdateTask.UpdateResult> {

    /**
     * Outcome returned by the task: whether the update succeeded and which event it concerned. The
     * fields default to false and 0, but the constructor always sets both.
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
     * Every fetch method takes its DAOs from this helper, so it must be set before any of them
     * runs.
     */
    private SQLiteDataHelper dbHelper;

    private void fetchSpeakers(JSONObject speakerObjects) throws JSONException {
        // Both "updated" and "deleted" must be present. getJSONArray throws JSONException
        // otherwise, before any delete runs.
        JSONArray elements = speakerObjects.getJSONArray("updated");
        JSONArray deletes = speakerObjects.getJSONArray("deleted");
        RuntimeExceptionDao<SpeakerModel, Integer> dao = dbHelper.getSpeakersDAO();
        RuntimeExceptionDao<TagsRelations, Integer> tagsDao = dbHelper.getTagsRelationsDAO();
        // Deletes run before updates. An id listed in both "deleted" and "updated" therefore ends
        // up stored again with the new data.
        for (int i = 0; i < deletes.length(); i++) {
            int id = deletes.getInt(i);
            dao.deleteById(id);
            // 4 is the tag relation type of speakers
            deleteTagsRelations(4, id, tagsDao);
            removeLocalization(SpeakerLocalization.class, id);
        }
        for (int i = 0; i < elements.length(); i++) {
            JSONObject root = elements.getJSONObject(i);
            // An element without a "fields" object throws. This stops the method, and later
            // elements in the batch are not processed.
            JSONObject json = root.getJSONObject("fields");
            SpeakerModel model = new SpeakerModel();
            model.setPosition(json.optString("position"));
            // optInt gives 0 when "id" is absent, so such an element is stored and looked up under
            // id 0.
            model.setId(json.optInt("id"));
            model.setInsertion(json.optString("insertion", ""));
            model.setPhoneNumber(json.optString("phone"));
            model.setAddress(json.optString("address"));
            model.setEmail(json.optString("email"));
            model.setCompanyName(json.optString("company"));
            model.setWebsite(json.optString("web-site"));
            model.setTwitterUrl(json.optString("twitterUrl"));
            model.setLinkedinUrl(json.optString("linkedinUrl"));
            model.setImage(json.optInt("logo-id", -1));
            model.setNameTitle(json.optString("title"));


            // optBoolean and optInt give false and 0 when "hasAccount" or "accountId" is absent.
            model.setIsInEvent(json.optBoolean("hasAccount"));
            model.setEventId(json.optInt("accountId", 0));

            {
                // Localizations and tag relations are dropped before being rebuilt, so an update
                // replaces them rather than merging. If "localization" is absent, the speaker is
                // left with no localization at all.
                removeLocalization(SpeakerLocalization.class, model.getId());
                deleteTagsRelations(4, model.getId(), tagsDao);
                // This runs after deleteTagsRelations, so only the tags named in this payload
                // remain.
                fetchTagsRelations(4, model.getId(), json, tagsDao);
                if (json.has("localization")) {
                    HashMap<String, SpeakerLocalization> map = new HashMap<>();
                    JSONArray localizationsArray = json.getJSONArray("localization");
                    for (int j = 0; j < localizationsArray.length(); j++) {
                        JSONObject locItem = localizationsArray.getJSONObject(j);
                        String locale = locItem.optString("locale");
                        // Locales outside Global.availableLanguages are skipped. If none match, an
                        // empty collection is passed to saveLocaLization.
                        if (Global.availableLanguages.contains(locale)) {
                            // Each item carries one field, so items that share a locale are merged
                            // into one localization. For example, three "en" items with firstname,
                            // lastname and brief-description give a single row with all three set.
                            // A repeated field for the same locale keeps the last value.
                            SpeakerLocalization loc = map.get(locale);
                            if (loc == null) {
                                loc = new SpeakerLocalization();
                                loc.setOwnerId(model.getId());
                                loc.setLanguage(locale);
                                map.put(locale, loc);
                            }
                            String value = locItem.optString("value");
                            String field = locItem.optString("field");
                            // Unknown field names are ignored. An absent "field" is also ignored,
                            // because optString turns it into "".
                            if (field.equals("firstname")) {
                                loc.setFirstName(value);
                            } else if (field.equals("lastname")) {
                                loc.setLastName(value);
                            } else if (field.equals("brief-description")) {
                                loc.setBriefDescription(value);
                            } else if (field.equals("full-description")) {
                                loc.setFullDescription(value);
                            }
                        }
                    }
                    saveLocaLization(SpeakerLocalization.class, map.values(), model.getId());
                }
            }


            // check for favorite
            SpeakerModel fromDB = dao.queryForId(model.getId());
            // The payload has no favorite flag, so it is copied from the stored row before
            // createOrUpdate replaces that row. A speaker seen for the first time starts as not
            // favorite.
            model.setFavorite(fromDB != null && fromDB.isFavorite());

            dao.createOrUpdate(model);
        }
    }


    private void fetchParticipants(JSONObject participantObjects) throws JSONException {
        JSONArray elements = participantObjects.getJSONArray("updated");
        JSONArray deletes = participantObjects.getJSONArray("deleted");
        RuntimeExceptionDao<ParticipantModel, Integer> dao = dbHelper.getParticipantsDAO();
        for (int i = 0; i < deletes.length(); i++) {
            int id = deletes.getInt(i);
            dao.deleteById(id);
            removeLocalization(ParticipantLocalization.class, id);
        }
        for (int i = 0; i < elements.length(); i++) {
            JSONObject root = elements.getJSONObject(i);
            JSONObject json = root.getJSONObject("fields");
            ParticipantModel model = new ParticipantModel();
            model.setNameTitle(json.optString("title"));
            model.setPosition(json.optString("position"));
            model.setId(json.optInt("id"));
            model.setInsertion(json.optString("insertion", ""));
            model.setPhoneNumber(json.optString("phone"));
            model.setAddress(json.optString("address"));
            model.setEmail(json.optString("email"));
            model.setCompanyName(json.optString("company"));
            model.setWebsite(json.optString("web-site"));
            model.setImage(json.optInt("logo-id", -1));
            model.setTwitterUrl(json.optString("twitterUrl"));
            model.setLinkedinUrl(json.optString("linkedinUrl"));
            model.setFacebook(json.optString("facebookUrl"));

            model.setIsInEvent(json.optBoolean("hasAccount"));
            model.setEventId(json.optInt("accountId", 0));

            {
                // Participants have no tag relations here; only their localizations are replaced.
                // When "localization" is absent, the participant keeps none.
                removeLocalization(ParticipantLocalization.class, model.getId());
                if (json.has("localization")) {
                    HashMap<String, ParticipantLocalization> map = new HashMap<>();
                    JSONArray localizationsArray = json.getJSONArray("localization");
                    for (int j = 0; j < localizationsArray.length(); j++) {
                        JSONObject locItem = localizationsArray.getJSONObject(j);
                        String locale = locItem.optString("locale");
                        if (Global.availableLanguages.contains(locale)) {
                            ParticipantLocalization loc = map.get(locale);
                            if (loc == null) {
                                loc = new ParticipantLocalization();
                                loc.setOwnerId(model.getId());
                                loc.setLanguage(locale);
                                map.put(locale, loc);
                            }
                            String value = locItem.optString("value");
                            String field = locItem.optString("field");
                            if (field.equals("firstname")) {
                                loc.setFirstName(value);
                            } else if (field.equals("lastname")) {
                                loc.setLastName(value);
                            } else if (field.equals("brief-description")) {
                                loc.setBriefDescription(value);
                            } else if (field.equals("full-description")) {
                                loc.setFullDescription(value);
                            }
                        }
                    }
                    saveLocaLization(ParticipantLocalization.class, map.values(), model.getId());
                }
            }

            // check for favorite
            ParticipantModel fromDB = dao.queryForId(model.getId());
            // The favorite flag is carried over from the stored row, as for speakers, because the
            // payload does not include it.
            model.setFavorite(fromDB != null && fromDB.isFavorite());

            dao.createOrUpdate(model);
        }

    }

    public void fetchAuctions(JSONObject auctionObjects) throws Exception {
        JSONArray elements = auctionObjects.getJSONArray("updated");
        JSONArray deletes = auctionObjects.getJSONArray("deleted");
        RuntimeExceptionDao<AuctionModel, Integer> dao = dbHelper.getAuctionDAO();
        for (int i = 0; i < deletes.length(); i++) {
            int id = deletes.getInt(i);
            dao.deleteById(id);
            removeLocalization(AuctionLocalization.class, id);
        }
        for (int i = 0; i < elements.length(); i++) {
            JSONObject root = elements.getJSONObject(i);
            AuctionModel model = new AuctionModel();
            JSONObject json = root.getJSONObject("fields");
            // getInt throws when "id" is missing. This ends the method, and later auctions in the
            // batch are not processed.
            model.setId(json.getInt("id"));
            model.setImage(json.optInt("logo-id"));
            model.setExhibitor(json.optInt("exhibitorId"));
            model.setFacility(json.optInt("facilityId"));
            // parse localization
            {
                // Same replace rule as speakers: old localizations go first, and an auction
                // without "localization" ends up with none.
                removeLocalization(AuctionLocalization.class, model.getId());
                if (json.has("localization")) {
                    HashMap<String, AuctionLocalization> map = new HashMap<>();
                    JSONArray localizationsArray = json.getJSONArray("localization");
                    for (int j = 0; j < localizationsArray.length(); j++) {
                        JSONObject locItem = localizationsArray.getJSONObject(j);
                        String locale = locItem.optString("locale");
                        if (Global.availableLanguages.contains(locale)) {
                            AuctionLocalization loc = map.get(locale);
                            if (loc == null) {
                                loc = new AuctionLocalization();
                                loc.setOwnerId(model.getId());
                                loc.setLanguage(locale);
                                map.put(locale, loc);
                            }
                            String value = locItem.optString("value");
                            String field = locItem.optString("field");
                            if (field.equals("title")) {
                                loc.setTitle(value);
                            } else if (field.equals("description")) {
                                loc.setDescription(value);
                            }
                        }
                    }
                    saveLocaLization(AuctionLocalization.class, map.values(), model.getId());
                }
            }
            // Every column comes from the payload. Nothing is carried over from the stored
            // auction, unlike speakers, participants and novelties.
            dao.createOrUpdate(model);
        }
    }

    public void fetchNovelties(JSONObject noveltiesObjects) throws Exception {
        JSONArray elements = noveltiesObjects.getJSONArray("updated");
        JSONArray deletes = noveltiesObjects.getJSONArray("deleted");
        RuntimeExceptionDao<NoveltiesModel, Integer> dao = dbHelper.getNoveltiesDAO();
        RuntimeExceptionDao locationsDAO = dbHelper.getNoveltiesLocationsDAO();
        RuntimeExceptionDao speakersDAO = dbHelper.getNoveltiesSpeakersDAO();
        RuntimeExceptionDao exhibitorsDAO = dbHelper.getNoveltiesExhibitorsDAO();
        RuntimeExceptionDao programsDAO = dbHelper.getNoveltiesProgramsDAO();
        RuntimeExceptionDao<TagsRelations, Integer> tagsDao = dbHelper.getTagsRelationsDAO();
        for (int i = 0; i < deletes.length(); i++) {
            int id = deletes.getInt(i);
            dao.deleteById(id);
            removeLocalization(NoveltiesLocalization.class, id);
            // Relation rows reference the novelty through the "novelty" column. They are removed
            // together with the novelty so that none point at a deleted id.
            locationsDAO.delete(locationsDAO.queryForEq("novelty", Integer.valueOf(id)));
            speakersDAO.delete(speakersDAO.queryForEq("novelty", Integer.valueOf(id)));
            exhibitorsDAO.delete(exhibitorsDAO.queryForEq("novelty", Integer.valueOf(id)));
            programsDAO.delete(programsDAO.queryForEq("novelty", Integer.valueOf(id)));
            // 13 is the tag relation type of novelties
            deleteTagsRelations(13, id, tagsDao);
        }
        for (int i = 0; i < elements.length(); i++) {
            JSONObject root = elements.getJSONObject(i);
            JSONObject json = root.getJSONObject("fields");
            NoveltiesModel model = new NoveltiesModel();
            model.setId(json.getInt("id"));
            model.setImage(json.optInt("logo-id"));
            model.setLink(json.optString("linkToJuryReport"));
            model.setRange(json.optInt("ratingId", -1));
            model.setOrder(json.optInt("order"));
            model.setYoutube(json.optString("youtubeUrlLink"));

            // replace localization and relations
            {
                removeLocalization(NoveltiesLocalization.class, model.getId());
                // All four relation tables and the tags are cleared first, so an entry dropped
                // from the payload disappears. Each list below rebuilds its table from scratch,
                // and an absent list leaves that table empty for this novelty.
                locationsDAO.delete(locationsDAO.queryForEq("novelty", Integer.valueOf(model.getId())));
                speakersDAO.delete(speakersDAO.queryForEq("novelty", Integer.valueOf(model.getId())));
                exhibitorsDAO.delete(exhibitorsDAO.queryForEq("novelty", Integer.valueOf(model.getId())));
                programsDAO.delete(programsDAO.queryForEq("novelty", Integer.valueOf(model.getId())));
                deleteTagsRelations(13, model.getId(), tagsDao);

                if (json.has("locations")) {
                    JSONArray locationsArray = json.getJSONArray("locations");
                    for (int j = 0; j < locationsArray.length(); j++) {
                        NoveltiesLocations location = new NoveltiesLocations();
                        location.setNovelty(model.getId());
                        // Locations are bare ids. A non-numeric entry makes getInt throw and
                        // aborts the rest of the batch.
                        location.setLocation(locationsArray.getInt(j));
                        locationsDAO.createOrUpdate(location);
                    }
                }
                if (json.has("localization")) {
                    HashMap<String, NoveltiesLocalization> map = new HashMap<>();
                    JSONArray localizationsArray = json.getJSONArray("localization");
                    for (int j = 0; j < localizationsArray.length(); j++) {
                        JSONObject locItem = localizationsArray.getJSONObject(j);
                        String locale = locItem.optString("locale");
                        if (Global.availableLanguages.contains(locale)) {
                            NoveltiesLocalization loc = map.get(locale);
                            if (loc == null) {
                                loc = new NoveltiesLocalization();
                                loc.setOwnerId(model.getId());
                                loc.setLanguage(locale);
                                map.put(locale, loc);
                            }
                            String value = locItem.optString("value");
                            String field = locItem.optString("field");
                            if (field.equals("title")) {
                                loc.setTitle(value);
                            } else if (field.equals("briefDescription")) {
                                loc.setBriefDescription(value);
                            } else if (field.equals("fullDescription")) {
                                loc.setFullDescription(value);
                            }
                        }
                    }
                    saveLocaLization(NoveltiesLocalization.class, map.values(), model.getId());
                }

                if (json.has("speakers")) {
                    JSONArray array = json.optJSONArray("speakers");
                    for (int j = 0; j < array.length(); j++) {
                        NoveltiesSpeakers speaker = new NoveltiesSpeakers();
                        JSONObject speakerJson = array.getJSONObject(j);
                        speaker.setNovelty(model.getId());
                        speaker.setSpeaker(speakerJson.optInt("id"));
                        // The "order" value becomes the sequence number. It is 0 when absent, so
                        // unordered entries all share 0.
                        speaker.setSequenceNumber(speakerJson.optInt("order"));
                        speakersDAO.createOrUpdate(speaker);
                    }
                }

                if (json.has("exhibitors")) {
                    JSONArray array = json.optJSONArray("exhibitors");
                    for (int j = 0; j < array.length(); j++) {
                        NoveltiesExhibitors exhibitor = new NoveltiesExhibitors();
                        JSONObject exhibitorJson = array.getJSONObject(j);
                        exhibitor.setNovelty(model.getId());
                        exhibitor.setExhibitor(exhibitorJson.optInt("id"));
                        exhibitor.setSequenceNumber(exhibitorJson.optInt("order"));
                        exhibitorsDAO.createOrUpdate(exhibitor);
                    }
                }

                if (json.has("schedules")) {
                    JSONArray array = json.optJSONArray("schedules");
                    for (int j = 0; j < array.length(); j++) {
                        NoveltiesPrograms program = new NoveltiesPrograms();
                        JSONObject scheduleJson = array.getJSONObject(j);
                        program.setNovelty(model.getId());
                        program.setProgram(scheduleJson.optInt("id"));
                        program.setSequenceNumber(scheduleJson.optInt("order"));
                        programsDAO.createOrUpdate(program);
                    }
                }
                fetchTagsRelations(13, model.getId(), json, tagsDao);
            }
            // Favorite and visited exist only on the device. Both are read from the stored row
            // before createOrUpdate overwrites it, and both are false for a novelty not yet
            // stored.
            NoveltiesModel fromDB = dao.queryForId(model.getId());
            model.setFavorite(fromDB != null && fromDB.isFavorite());
            model.setVisited(fromDB != null && fromDB.isVisited());
            dao.createOrUpdate(model);
        }

    }

    public void fetchRanges(JSONObject rangeObjects) throws Exception {
        JSONArray elements = rangeObjects.getJSONArray("updated");
        JSONArray deletes = rangeObjects.getJSONArray("deleted");
        RuntimeExceptionDao<RangeModel, Integer> dao = dbHelper.getRangesDAO();
        for (int i = 0; i < deletes.length(); i++) {
            int id = deletes.getInt(i);
            dao.deleteById(id);
            removeLocalization(RangeLocalization.class, id);
        }
        for (int i = 0; i < elements.length(); i++) {
            JSONObject root = elements.getJSONObject(i);
            JSONObject json = root.getJSONObject("fields");
            RangeModel model = new RangeModel();
            model.setId(json.getInt("id"));
            model.setImage(json.optInt("logo-id"));
            model.setValue(json.optInt("value"));
            // parse localization
            {
                // Old localizations are removed even when the payload carries none, so the range
                // can end up without an alias.
                removeLocalization(RangeLocalization.class, model.getId());
                if (json.has("localization")) {
                    HashMap<String, RangeLocalization> map = new HashMap<>();
                    JSONArray localizationsArray = json.getJSONArray("localization");
                    for (int j = 0; j < localizationsArray.length(); j++) {
                        JSONObject locItem = localizationsArray.getJSONObject(j);
                        String locale = locItem.optString("locale");
                        if (Global.availableLanguages.contains(locale)) {
                            RangeLocalization loc = map.get(locale);
                            if (loc == null) {
                                loc = new RangeLocalization();
                                loc.setOwnerId(model.getId());
                                loc.setLanguage(locale);
                                map.put(locale, loc);
                            }
                            String value = locItem.optString("value");
                            String field = locItem.optString("field");
                            // Only "alias" is localized for ranges. Any other field in an item is
                            // ignored.
                            if (field.equals("alias")) {
                                loc.setAlias(value);
                            }
                        }
                    }
                    saveLocaLization(RangeLocalization.class, map.values(), model.getId());
                }
            }

            // As with auctions, the stored range is fully replaced by what the payload holds.
            dao.createOrUpdate(model);
        }
    }

}
