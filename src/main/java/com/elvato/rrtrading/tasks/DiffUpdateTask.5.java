package com.elvato.rrtrading.tasks;

import android.content.Context;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.localization.ExhibitorLocalization;
import com.elvato.rrtrading.models.localization.NewsLocalization;
import com.elvato.rrtrading.models.localization.ProgramLocalization;
import com.elvato.rrtrading.models.mainmodels.ExhibitorModel;
import com.elvato.rrtrading.models.mainmodels.InvitationModel;
import com.elvato.rrtrading.models.mainmodels.NewsModel;
import com.elvato.rrtrading.models.mainmodels.ProgramModel;
import com.elvato.rrtrading.models.mainmodels.SubmoduleModel;
import com.elvato.rrtrading.models.relations.ExhibitorLocations;
import com.elvato.rrtrading.models.relations.ExhibitorsFacilities;
import com.elvato.rrtrading.models.relations.ExhibitorsSpeakers;
import com.elvato.rrtrading.models.relations.ExhibitorsUsers;
import com.elvato.rrtrading.models.relations.PdfRelations;
import com.elvato.rrtrading.models.relations.ProgramSession;
import com.elvato.rrtrading.models.relations.ProgramsExhibitors;
import com.elvato.rrtrading.models.relations.ProgramsSpeakers;
import com.elvato.rrtrading.models.relations.ProgramsTourists;
import com.elvato.rrtrading.models.relations.ProgramsUsers;
import com.elvato.rrtrading.models.relations.TagsRelations;
import com.elvato.rrtrading.utils.DateUtils;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies one server diff to the local database. Each section holds "deleted" ids to remove and
 * "updated" entries that replace the stored row and all its relation rows.
 */
public class DiffUpdateTask extends BaseAsyncTask<DiffUpdateTask.UpdateResult> {

    /**
     * Outcome of an update run: whether it succeeded and which event it was for.
     */
    public static class UpdateResult {
        private boolean isSuccess = false;
        private int eventId = 0;

        public UpdateResult(boolean success, int id) {
            isSuccess = success;
            eventId = id;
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

        public void setEventId(int mEventId) {
            eventId = mEventId;
        }
    }

    /**
     * Used by the instance fetch methods; fetchPrograms takes its helper as a parameter instead.
     */
    private SQLiteDataHelper dbHelper;

    private void fetchExhibitors(JSONObject object) throws JSONException {
        // Both arrays are required; a diff missing either throws JSONException before anything is
        // written.
        JSONArray updated = object.getJSONArray("updated");
        JSONArray deleted = object.getJSONArray("deleted");

        RuntimeExceptionDao<ExhibitorModel, Integer> exhibitorsTable = dbHelper.getExhibitorsDAO();
        RuntimeExceptionDao<TagsRelations, Integer> tagsRelationsTable = dbHelper.getTagsRelationsDAO();
        RuntimeExceptionDao<ExhibitorLocations, ?> exhibitorsLocations = dbHelper.getExhibitorsLocationsDAO();
        RuntimeExceptionDao<ExhibitorsSpeakers, ?> exhibitorsSpeakers = dbHelper.getExhibitorsSpeakersDAO();
        RuntimeExceptionDao<ExhibitorsUsers, ?> exhibitorsUsers = dbHelper.getExhibitorsUsersDAO();
        RuntimeExceptionDao<ExhibitorsFacilities, ?> exhibitorsFacilities = dbHelper.getExhibitorsFacilitiesDAO();

        // owner type 2 marks exhibitors in the relation tables
        for (int i = 0; i < deleted.length(); i++) {
            // Deletions are applied before updates, so an id listed in both is recreated by the
            // update loop.
            int deletedId = deleted.getInt(i);
            exhibitorsTable.deleteById(deletedId);
            removeLocalization(ExhibitorLocalization.class, deletedId);
            deleteTagsRelations(2, deletedId, tagsRelationsTable);
            exhibitorsLocations.delete(exhibitorsLocations.queryForEq("exhibitor", deletedId));
            exhibitorsSpeakers.delete(exhibitorsSpeakers.queryForEq("exhibitor", deletedId));
            exhibitorsFacilities.delete(exhibitorsFacilities.queryForEq("exhibitor", deletedId));
            exhibitorsUsers.delete(exhibitorsUsers.queryForEq("exhibitor", deletedId));
        }

        for (int i = 0; i < updated.length(); i++) {
            // Each entry must wrap its data in "fields"; a missing object throws JSONException and
            // stops processing the remaining entries.
            JSONObject exhibitor = updated.getJSONObject(i).getJSONObject("fields");

            ExhibitorModel exhibitorModel = new ExhibitorModel();
            // A missing id reads as 0 and is written under id 0.
            int id = exhibitor.optInt("id");
            exhibitorModel.setId(id);
            exhibitorModel.setAddress(exhibitor.optString("post-address"));
            exhibitorModel.setPhone(exhibitor.optString("phone"));
            exhibitorModel.setCellPhone(exhibitor.optString("cell_phone"));
            exhibitorModel.setEmail(exhibitor.optString("email"));
            exhibitorModel.setWebsite(exhibitor.optString("web-site"));
            exhibitorModel.setWebsite2(exhibitor.optString("web-site2"));
            exhibitorModel.setWebsite3(exhibitor.optString("web-site3"));
            // -1 marks an exhibitor without a logo; the other text fields default to empty
            // strings.
            exhibitorModel.setImage(exhibitor.optInt("logo-id", -1));
            exhibitorModel.setFacebook(exhibitor.optString("facebook_url"));
            exhibitorModel.setTwitter(exhibitor.optString("twitter_url"));
            exhibitorModel.setLinkedInUrl(exhibitor.optString("linkedinUrl"));
            exhibitorModel.setYoutube(exhibitor.optString("youtubeUrlLink"));
            exhibitorModel.setBrochureLink(exhibitor.optString("broshureUrl"));
            exhibitorModel.setFaxNumber(exhibitor.optString("fax"));
            exhibitorModel.setContactPerson(exhibitor.optString("contact_person"));
            // Coordinates are narrowed to float and default to 0 when absent.
            exhibitorModel.setLatitude((float) exhibitor.optDouble("latitude", 0));
            exhibitorModel.setLongitude((float) exhibitor.optDouble("longitude", 0));
            exhibitorModel.setIsInEvent(exhibitor.optBoolean("hasAccount"));
            // accountId defaults to 0 when absent.
            exhibitorModel.setEventId(exhibitor.optInt("accountId", 0));

            // Every link row and localization for this exhibitor is removed before it is rebuilt
            // from the payload. A link dropped on the server therefore disappears locally, and an
            // absent key such as "locations" leaves that relation empty rather than unchanged.
            removeLocalization(ExhibitorLocalization.class, id);
            deleteTagsRelations(2, id, tagsRelationsTable);
            exhibitorsSpeakers.delete(exhibitorsSpeakers.queryForEq("exhibitor", id));
            exhibitorsFacilities.delete(exhibitorsFacilities.queryForEq("exhibitor", id));
            exhibitorsUsers.delete(exhibitorsUsers.queryForEq("exhibitor", id));
            exhibitorsLocations.delete(exhibitorsLocations.queryForEq("exhibitor", id));

            fetchTagsRelations(2, exhibitorModel.getId(), exhibitor, tagsRelationsTable);

            if (exhibitor.has("locations")) {
                JSONArray locations = exhibitor.getJSONArray("locations");
                for (int j = 0; j < locations.length(); j++) {
                    ExhibitorLocations model = new ExhibitorLocations();
                    model.setCompany(id);
                    model.setLocation(locations.getInt(j));
                    exhibitorsLocations.createOrUpdate(model);
                }
            }

            if (exhibitor.has("localization")) {
                // The payload has one entry per (locale, field) pair. Entries are merged into a
                // single localization per locale; a repeated field keeps the last value, and
                // unknown field names are ignored.
                HashMap<String, ExhibitorLocalization> localizations = new HashMap<>();
                JSONArray localization = exhibitor.getJSONArray("localization");
                for (int j = 0; j < localization.length(); j++) {
                    JSONObject locale = localization.getJSONObject(j);
                    String mLocale = locale.optString("locale");
                    // Locales outside Global.availableLanguages are dropped, so no row is stored
                    // for them.
                    if (!Global.availableLanguages.contains(mLocale)) {
                        continue;
                    }

                    ExhibitorLocalization exhibitorLocalization = localizations.get(mLocale);
                    if (exhibitorLocalization == null) {
                        exhibitorLocalization = new ExhibitorLocalization();
                        exhibitorLocalization.setOwnerId(id);
                        exhibitorLocalization.setLanguage(mLocale);
                        localizations.put(mLocale, exhibitorLocalization);
                    }

                    String value = locale.optString("value");
                    String field = locale.optString("field");
                    if (field.equals("title")) {
                        exhibitorLocalization.setTitle(value);
                    } else if (field.equals("brief-description")) {
                        exhibitorLocalization.setBriefDescription(value);
                    } else if (field.equals("full-description")) {
                        exhibitorLocalization.setFullDescription(value);
                    }
                }
                // Runs only when "localization" is present. The old rows were removed above
                // regardless, so an exhibitor without the key ends up with no localization.
                saveLocaLization(ExhibitorLocalization.class, localizations.values(), id);
            }

            if (exhibitor.has("speakers")) {
                JSONArray array = exhibitor.getJSONArray("speakers");
                for (int j = 0; j < array.length(); j++) {
                    ExhibitorsSpeakers model = new ExhibitorsSpeakers();
                    model.setExhibitor(id);
                    model.setSpeaker(array.getInt(j));
                    exhibitorsSpeakers.createOrUpdate(model);
                }
            }

            if (exhibitor.has("facilities")) {
                JSONArray array = exhibitor.getJSONArray("facilities");
                for (int j = 0; j < array.length(); j++) {
                    ExhibitorsFacilities model = new ExhibitorsFacilities();
                    model.setExhibitor(id);
                    model.setFacility(array.getInt(j));
                    exhibitorsFacilities.createOrUpdate(model);
                }
            }

            if (exhibitor.has("users")) {
                JSONArray array = exhibitor.getJSONArray("users");
                for (int j = 0; j < array.length(); j++) {
                    ExhibitorsUsers model = new ExhibitorsUsers();
                    model.setExhibitor(id);
                    model.setUser(array.getInt(j));
                    exhibitorsUsers.createOrUpdate(model);
                }
            }

            // Favorite is local state that the payload never carries. It is copied from the stored
            // row before createOrUpdate overwrites it; a new exhibitor starts as not favorite.
            ExhibitorModel oldModel = exhibitorsTable.queryForId(id);
            exhibitorModel.setFavorite(oldModel != null && oldModel.isFavorite());

            // Inserts a new row or replaces every column of the stored row with the same id.
            exhibitorsTable.createOrUpdate(exhibitorModel);
        }
    }

    /**
     * Mirrors fetchExhibitors for news. Removed PDF file ids are collected across both loops into
     * deletedFilesIds.
     */
    private void fetchNews(JSONObject object) throws JSONException, ParseException {
        JSONArray updated = object.getJSONArray("updated");
        JSONArray deleted = object.getJSONArray("deleted");

        RuntimeExceptionDao<TagsRelations, Integer> tagsTableRelations = dbHelper.getTagsRelationsDAO();
        RuntimeExceptionDao<NewsModel, Integer> newsTable = dbHelper.getNewsDAO();
        RuntimeExceptionDao<SubmoduleModel, Integer> submodulesTable = dbHelper.getSubModuleDAO();
        RuntimeExceptionDao<PdfRelations, Integer> pdfTable = dbHelper.getPdfRelationsDao();
        List<Integer> deletedFilesIds = new ArrayList<>();

        // owner type 5 marks news in the relation tables
        for (int i = 0; i < deleted.length(); i++) {
            int deletedId = deleted.getInt(i);
            newsTable.deleteById(deletedId);
            deleteTagsRelations(5, deletedId, tagsTableRelations);
            removeLocalization(NewsLocalization.class, deletedId);
            deletedFilesIds.addAll(deletePdfRelations(5, deletedId, pdfTable));
        }

        for (int i = 0; i < updated.length(); i++) {
            JSONObject news = updated.getJSONObject(i).getJSONObject("fields");

            int id = news.optInt("id");

            NewsModel newsModel = new NewsModel();
            newsModel.setId(id);
            newsModel.setImage(news.optInt("logo-id", -1));
            newsModel.setTwitterLink(news.optString("link_for_twitter"));
            newsModel.setYoutube(news.optString("youtubeUrlLink"));
            // The date is required: a value the NEWS_FROM format can't read throws ParseException
            // and stops the remaining entries. It is stored as epoch milliseconds.
            newsModel.setDate(DateUtils.NEWS_FROM.parse(news.optString("date")).getTime());


            // The PDF relations are removed before fetchPdfRelations runs, so it receives this
            // program's just-removed file ids together with those gathered from earlier entries in
            // this diff.
            deletedFilesIds.addAll(deletePdfRelations(5, id, pdfTable));
            fetchPdfRelations(getContext(), dbHelper, 5, id, news, pdfTable, deletedFilesIds);
            deleteTagsRelations(5, id, tagsTableRelations);
            removeLocalization(NewsLocalization.class, id);

            if (news.has("submodule")) {
                JSONObject submoduleJson = news.getJSONObject("submodule");

                SubmoduleModel model = new SubmoduleModel();
                // Unlike the optInt reads elsewhere, a submodule without "id" throws JSONException
                // and stops the whole update.
                model.setId(submoduleJson.getInt("id"));
                model.setActionType(submoduleJson.optInt("actionType", 0));

                newsModel.setSubmodule(model.getId());
                // An existing submodule with this id is left unchanged, including its actionType;
                // only ids not yet stored are inserted.
                submodulesTable.createIfNotExists(model);
            }

            fetchTagsRelations(5, id, news, tagsTableRelations);

            if (news.has("localization")) {
                HashMap<String, NewsLocalization> localizations = new HashMap<>();
                JSONArray localization = news.getJSONArray("localization");
                for (int j = 0; j < localization.length(); j++) {
                    JSONObject locale = localization.getJSONObject(j);
                    String mLocale = locale.optString("locale");
                    if (!Global.availableLanguages.contains(mLocale)) {
                        continue;
                    }

                    NewsLocalization newsLocalization = localizations.get(mLocale);
                    if (newsLocalization == null) {
                        newsLocalization = new NewsLocalization();
                        newsLocalization.setOwnerId(id);
                        newsLocalization.setLanguage(mLocale);
                        localizations.put(mLocale, newsLocalization);
                    }

                    String value = locale.optString("value");
                    String field = locale.optString("field");
                    if (field.equals("title")) {
                        newsLocalization.setTitle(value);
                    } else if (field.equals("brief-description")) {
                        newsLocalization.setBriefDescription(value);
                    } else if (field.equals("full-description")) {
                        newsLocalization.setFullDescription(value);
                    }
                }
                // News without a "localization" key keeps no localization, since the rows were
                // removed above.
                saveLocaLization(NewsLocalization.class, localizations.values(), id);
            }

            NewsModel oldModel = newsTable.queryForId(id);
            newsModel.setFavorite(oldModel != null && oldModel.isFavorite());

            // Inserts or fully replaces the stored news row; favorite was carried over above.
            newsTable.createOrUpdate(newsModel);
        }
    }

    /**
     * Static so it can run without a task instance, with the caller's context and helper. That is
     * why it uses the static localization helpers. isMeeting marks every program in this diff as a
     * meeting.
     */
    public static void fetchPrograms(JSONObject object, Context context, SQLiteDataHelper dbHelper, boolean isMeeting) throws JSONException, ParseException {
        JSONArray updated = object.getJSONArray("updated");
        JSONArray deleted = object.getJSONArray("deleted");

        RuntimeExceptionDao<ProgramModel, Integer> programsTable = dbHelper.getProgramsDAO();
        RuntimeExceptionDao<TagsRelations, Integer> tagsTableRelations = dbHelper.getTagsRelationsDAO();
        RuntimeExceptionDao<ProgramsSpeakers, ?> programsSpeakers = dbHelper.getProgramsSpeakersDAO();
        RuntimeExceptionDao<ProgramsExhibitors, ?> programsExhibitors = dbHelper.getProgramsExhibitorsDAO();
        RuntimeExceptionDao<ProgramsUsers, ?> programsUsers = dbHelper.getProgramsUsersDAO();
        RuntimeExceptionDao<ProgramSession, ?> programsSessions = dbHelper.getProgramSessionsDAO();
        RuntimeExceptionDao<PdfRelations, Integer> pdfTable = dbHelper.getPdfRelationsDao();
        RuntimeExceptionDao<ProgramsTourists, ?> programsTourists = dbHelper.getProgramsTouristsDAO();
        List<Integer> removedPdfIds = new ArrayList<>();

        // owner type 1 marks programs in the relation tables
        for (int i = 0; i < deleted.length(); i++) {
            int deletedId = deleted.getInt(i);
            programsTable.deleteById(deletedId);
            deleteTagsRelations(1, deletedId, tagsTableRelations);
            programsSpeakers.delete(programsSpeakers.queryForEq("program", deletedId));
            programsExhibitors.delete(programsExhibitors.queryForEq("program", deletedId));
            programsTourists.delete(programsTourists.queryForEq("program", deletedId));
            programsUsers.delete(programsUsers.queryForEq("program", deletedId));
            removedPdfIds.addAll(deletePdfRelations(1, deletedId, pdfTable));
            staticRemoveLocalization(dbHelper, ProgramLocalization.class, deletedId);
        }

        // Each program is rebuilt from scratch, and its old relation, localization and PDF rows
        // are removed first.
        for (int i = 0; i < updated.length(); i++) {
            JSONObject program = updated.getJSONObject(i).getJSONObject("fields");

            ProgramModel model = new ProgramModel();
            model.setId(program.optInt("id"));
            model.setOrganization(program.optString("organization"));
            model.setLocation(program.optInt("location-id"));
            model.setTimeLineLocation(program.optInt("timelineId"));
            model.setImage(program.optInt("logo-id", -1));
            model.setParticipants(program.optString("participants"));
            model.setSessionsEnabled(program.optBoolean("sessionsEnabled"));
            model.setGeneral(program.optBoolean("general"));
            // Meetings are always private, whatever "isPrivate" says.
            model.setPrivate(isMeeting || program.optBoolean("isPrivate"));
            model.setIsUsedForMeetings(isMeeting);
            model.setRatingEnabled(program.optBoolean("ratingEnabled"));
            model.setTheme(program.optInt("topic-id", -1));
            // Start and end times are required in the same way; an unreadable value throws
            // ParseException.
            model.setStartTime(DateUtils.PROGRAMS.parse(program.optString("start-time")));
            model.setEndTime(DateUtils.PROGRAMS.parse(program.optString("end-time")));
            model.setIsInEvent(program.optBoolean("hasAccount"));
            model.setEventId(program.optInt("accountId", 0));
            model.setVirtualUser(program.optInt("virtualUserId", 0));
            // Only 0, 1 and 2 are mapped; any other state leaves the model's own default in place.
            switch (program.optInt("state", 0)) {
                case 0:
                    model.setState(InvitationModel.State.UNKNOWN);
                    break;
                case 1:
                    model.setState(InvitationModel.State.ACCEPTED);
                    break;
                case 2:
                    model.setState(InvitationModel.State.DECLINED);
                    break;
            }

            // Same clear-then-rebuild rule as for exhibitors. Sessions are also cleared here, so
            // an absent "sessions" key leaves the program with none.
            deleteTagsRelations(1, model.getId(), tagsTableRelations);
            programsSpeakers.delete(programsSpeakers.queryForEq("program", model.getId()));
            programsExhibitors.delete(programsExhibitors.queryForEq("program", model.getId()));
            programsTourists.delete(programsTourists.queryForEq("program", model.getId()));
            programsUsers.delete(programsUsers.queryForEq("program", model.getId()));
            programsSessions.delete(programsSessions.queryForEq("program", model.getId()));
            staticRemoveLocalization(dbHelper, ProgramLocalization.class, model.getId());
            removedPdfIds.addAll(deletePdfRelations(1, model.getId(), pdfTable));
            // removedPdfIds holds every PDF id unlinked so far in this call, both from deletions
            // and from earlier updates. It is passed in with the new relations.
            fetchPdfRelations(context, dbHelper, 1, model.getId(), program, pdfTable, removedPdfIds);

            fetchTagsRelations(1, model.getId(), program, tagsTableRelations);

            if (program.has("speakers")) {
                // Speakers, exhibitors, tourists and users arrive as objects with an id and an
                // "order" value, kept as the sequence number. Sessions are plain ids.
                JSONArray speakers = program.optJSONArray("speakers");
                for (int j = 0; j < speakers.length(); j++) {
                    ProgramsSpeakers speaker = new ProgramsSpeakers();

                    JSONObject mSpeaker = speakers.getJSONObject(j);
                    speaker.setProgram(model.getId());
                    speaker.setPerson(mSpeaker.optInt("id"));
                    speaker.setSequenceNumber(mSpeaker.optInt("order"));
                    programsSpeakers.createOrUpdate(speaker);
                }
            }

            if (program.has("exhibitors")) {
                JSONArray exhibitors = program.optJSONArray("exhibitors");
                for (int j = 0; j < exhibitors.length(); j++) {
                    ProgramsExhibitors exhibitor = new ProgramsExhibitors();

                    JSONObject mExhibitor = exhibitors.getJSONObject(j);
                    exhibitor.setProgram(model.getId());
                    exhibitor.setExhibitor(mExhibitor.optInt("id"));
                    exhibitor.setSequenceNumber(mExhibitor.optInt("order"));
                    programsExhibitors.createOrUpdate(exhibitor);
                }
            }

            if (program.has("touristicInfosA")) {
                JSONArray tourists = program.optJSONArray("touristicInfosA");
                for (int j = 0; j < tourists.length(); j++) {
                    ProgramsTourists tourist = new ProgramsTourists();

                    JSONObject mTourist = tourists.getJSONObject(j);
                    tourist.setProgram(model.getId());
                    tourist.setPerson(mTourist.optInt("id"));
                    tourist.setSequenceNumber(mTourist.optInt("order"));
                    programsTourists.createOrUpdate(tourist);
                }
            }

            if (program.has("users")) {
                JSONArray users = program.optJSONArray("users");
                for (int j = 0; j < users.length(); j++) {
                    ProgramsUsers programsUser = new ProgramsUsers();

                    JSONObject mUser = users.getJSONObject(j);
                    programsUser.setProgram(model.getId());
                    programsUser.setUser(mUser.optInt("id"));
                    programsUser.setSequenceNumber(mUser.optInt("order"));
                    programsUsers.createOrUpdate(programsUser);
                }
            }

            if (program.has("sessions")) {
                JSONArray sessions = program.optJSONArray("sessions");
                for (int j = 0; j < sessions.length(); j++) {
                    ProgramSession programSession = new ProgramSession();
                    programSession.setProgram(model.getId());
                    programSession.setSession(sessions.getInt(j));
                    programsSessions.createOrUpdate(programSession);
                }
            }

            if (program.has("localization")) {
                HashMap<String, ProgramLocalization> localizations = new HashMap<>();
                JSONArray localization = program.getJSONArray("localization");
                for (int j = 0; j < localization.length(); j++) {
                    JSONObject locale = localization.getJSONObject(j);
                    String mLocale = locale.optString("locale");
                    if (!Global.availableLanguages.contains(mLocale)) {
                        continue;
                    }

                    ProgramLocalization programLocalization = localizations.get(mLocale);
                    if (programLocalization == null) {
                        programLocalization = new ProgramLocalization();
                        programLocalization.setOwnerId(model.getId());
                        programLocalization.setLanguage(mLocale);
                        localizations.put(mLocale, programLocalization);
                    }

                    String value = locale.optString("value");
                    String field = locale.optString("field");
                    if (field.equals("title")) {
                        programLocalization.setTitle(value);
                    } else if (field.equals("brief-description")) {
                        programLocalization.setBriefDescription(value);
                    } else if (field.equals("full-description")) {
                        programLocalization.setFullDescription(value);
                    }
                }
                // Runs only when "localization" is present; otherwise the program keeps none,
                // since its rows were removed above.
                staticSaveLocaLization(dbHelper, ProgramLocalization.class, localizations.values(), model.getId());
            }

            // Favorite and rating live only on the device and are carried over from the stored
            // row. For a program already stored, meeting and general programs are always
            // favorites. A rating of 0 or less is treated as unrated and not copied.
            ProgramModel oldModel = programsTable.queryForId(model.getId());
            if (oldModel != null) {
                model.setFavorite(isMeeting || model.isGeneral() || oldModel.isFavorite());
                if (oldModel.getRating() > 0) {
                    model.setRating(oldModel.getRating());
                }
            }
            // Meetings are favorites even on first insert, when no stored row exists to carry
            // state from.
            if (isMeeting) {
                model.setFavorite(true);
            }
            // Inserts or fully replaces the stored program row with the merged local state.
            programsTable.createOrUpdate(model);
        }
    }

}
