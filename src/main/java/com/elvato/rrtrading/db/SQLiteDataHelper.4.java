package com.elvato.rrtrading.db;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.models.localization.TimeLineMessageLocalization;
import com.elvato.rrtrading.models.mainmodels.ActionModel;
import com.elvato.rrtrading.models.mainmodels.BucketModel;
import com.elvato.rrtrading.models.mainmodels.DeviceErrorModel;
import com.elvato.rrtrading.models.mainmodels.DeviceModel;
import com.elvato.rrtrading.models.mainmodels.EventModel;
import com.elvato.rrtrading.models.mainmodels.FileEntityModel;
import com.elvato.rrtrading.models.mainmodels.GeoLocationModel;
import com.elvato.rrtrading.models.mainmodels.InvitationModel;
import com.elvato.rrtrading.models.mainmodels.SectionModel;
import com.elvato.rrtrading.models.mainmodels.TagModel;
import com.elvato.rrtrading.models.mainmodels.TimeLineMessageModel;
import com.elvato.rrtrading.models.mainmodels.TimeLineMessageReactionModel;
import com.elvato.rrtrading.models.mainmodels.UserGroupModel;
import com.elvato.rrtrading.models.relations.ActionNearBy;
import com.elvato.rrtrading.models.relations.DeviceErrorSolution;
import com.elvato.rrtrading.models.relations.FileEntityDevice;
import com.elvato.rrtrading.models.relations.FileEntityUserGroup;
import com.elvato.rrtrading.models.relations.ItemRelations;
import com.elvato.rrtrading.models.relations.NearByModel;
import com.elvato.rrtrading.models.relations.SavedTags;
import com.elvato.rrtrading.models.relations.TagsRelations;
import com.elvato.rrtrading.models.relations.TimeLineMessagesLikes;

/**
 * OrmLite open helper for the app database. Each DAO is created on first request and cached. The
 * raw SQL helpers below update or count rows across whole tables.
 */
public class SQLiteDataHelper extends OrmLiteSqliteOpenHelper {

    private RuntimeExceptionDao<DeviceModel, Integer> deviceDao = null;
    private RuntimeExceptionDao<DeviceErrorModel, Integer> deviceErrorDao = null;
    private RuntimeExceptionDao<DeviceErrorSolution, Integer> deviceErrorSolutionDao = null;
    private RuntimeExceptionDao<UserGroupModel, Integer> userGroupDao = null;
    private RuntimeExceptionDao<FileEntityModel, Integer> fileEntityDao = null;
    private RuntimeExceptionDao<FileEntityUserGroup, Integer> fileEntityUserGroupDao = null;
    private RuntimeExceptionDao<FileEntityDevice, Integer> fileEntityDeviceDao = null;
    private RuntimeExceptionDao<EventModel, Integer> eventsDAO;
    private RuntimeExceptionDao<SectionModel, Integer> sectionsDAO;
    private RuntimeExceptionDao<GeoLocationModel, Integer> geoLocationsDAO;
    private RuntimeExceptionDao<BucketModel, Integer> bucketsDAO;
    private RuntimeExceptionDao<TimeLineMessageModel, Integer> timeLineMessagesDAO;
    private RuntimeExceptionDao<TagModel, Integer> tagsDAO = null;
    private RuntimeExceptionDao<TagsRelations, Integer> tagsRelationsDAO = null;
    private RuntimeExceptionDao<ItemRelations, Integer> itemRelationsDAO = null;
    private RuntimeExceptionDao<SavedTags, Integer> savedTagsDAO;
    private RuntimeExceptionDao<TimeLineMessageLocalization, Integer> timeLineMessagesLocalizationsDAO;
    private RuntimeExceptionDao<TimeLineMessagesLikes, Integer> timeLineMessagesLikesDAO;
    private RuntimeExceptionDao<TimeLineMessageReactionModel, Integer> timeLineMessagesReactionsDAO;
    private RuntimeExceptionDao<ActionModel, Integer> actionsDAO;
    private RuntimeExceptionDao<NearByModel, Integer> nearByDAO;
    private RuntimeExceptionDao<ActionNearBy, Integer> actionNearByDAO;
    private PreparedQueries preparedQueries = new PreparedQueries();

    /**
     * Returns a new array one slot longer with item placed last; the input array is left as it
     * was. For example, ["a", "b"] plus "c" gives ["a", "b", "c"], and an empty array gives a
     * one-element array. A null array throws NullPointerException when its length is read.
     */
    public static String[] addItemToArray(String[] array, String item) {
        String[] newArray = new String[array.length + 1];
        System.arraycopy(array, 0, newArray, 0, array.length);

        newArray[array.length] = item;
        return newArray;
    }

    /**
     * The first call creates the DAO and later calls return that same instance. All the DAO
     * getters below follow this pattern.
     */
    public RuntimeExceptionDao<DeviceModel, Integer> getDeviceDao() {
        if (deviceDao == null) {
            deviceDao = getRuntimeExceptionDao(DeviceModel.class);
        }
        return deviceDao;
    }

    public RuntimeExceptionDao<DeviceErrorModel, Integer> getDeviceErrorDao() {
        if (deviceErrorDao == null) {
            deviceErrorDao = getRuntimeExceptionDao(DeviceErrorModel.class);
        }
        return deviceErrorDao;
    }

    public RuntimeExceptionDao<DeviceErrorSolution, Integer> getDeviceErrorSolutionDao() {
        if (deviceErrorSolutionDao == null) {
            deviceErrorSolutionDao = getRuntimeExceptionDao(DeviceErrorSolution.class);
        }
        return deviceErrorSolutionDao;
    }

    public RuntimeExceptionDao<UserGroupModel, Integer> getUserGroupDao() {
        if (userGroupDao == null) {
            userGroupDao = getRuntimeExceptionDao(UserGroupModel.class);
        }
        return userGroupDao;
    }

    public RuntimeExceptionDao<FileEntityModel, Integer> getFileEntityDao() {
        if (fileEntityDao == null) {
            fileEntityDao = getRuntimeExceptionDao(FileEntityModel.class);
        }
        return fileEntityDao;
    }

    public RuntimeExceptionDao<FileEntityUserGroup, Integer> getFileEntityUserGroupDao() {
        if (fileEntityUserGroupDao == null) {
            fileEntityUserGroupDao = getRuntimeExceptionDao(FileEntityUserGroup.class);
        }
        return fileEntityUserGroupDao;
    }

    public RuntimeExceptionDao<FileEntityDevice, Integer> getFileEntityDeviceDao() {
        if (fileEntityDeviceDao == null) {
            fileEntityDeviceDao = getRuntimeExceptionDao(FileEntityDevice.class);
        }
        return fileEntityDeviceDao;
    }

    public RuntimeExceptionDao<EventModel, Integer> getEventsDAO() {
        if (eventsDAO == null) {
            eventsDAO = getRuntimeExceptionDao(EventModel.class);
        }
        return eventsDAO;
    }

    public RuntimeExceptionDao<SectionModel, Integer> getSectionsDAO() {
        if (sectionsDAO == null) {
            sectionsDAO = getRuntimeExceptionDao(SectionModel.class);
        }
        return sectionsDAO;
    }

    public RuntimeExceptionDao<GeoLocationModel, Integer> getGeoLocationsDAO() {
        if (geoLocationsDAO == null) {
            geoLocationsDAO = getRuntimeExceptionDao(GeoLocationModel.class);
        }
        return geoLocationsDAO;
    }

    public RuntimeExceptionDao<BucketModel, Integer> getBucketsDAO() {
        if (bucketsDAO == null) {
            bucketsDAO = getRuntimeExceptionDao(BucketModel.class);
        }
        return bucketsDAO;
    }

    public RuntimeExceptionDao<TimeLineMessageModel, Integer> getTimeLineMessagesDAO() {
        if (timeLineMessagesDAO == null) {
            timeLineMessagesDAO = getRuntimeExceptionDao(TimeLineMessageModel.class);
        }
        return timeLineMessagesDAO;
    }

    public RuntimeExceptionDao<TimeLineMessageLocalization, Integer> getTimeLineMessageLocalizationDAO() {
        if (timeLineMessagesLocalizationsDAO == null) {
            timeLineMessagesLocalizationsDAO = getRuntimeExceptionDao(TimeLineMessageLocalization.class);
        }
        return timeLineMessagesLocalizationsDAO;
    }

    public RuntimeExceptionDao<TimeLineMessagesLikes, Integer> getTimeLineMessageLikesDAO() {
        if (timeLineMessagesLikesDAO == null) {
            timeLineMessagesLikesDAO = getRuntimeExceptionDao(TimeLineMessagesLikes.class);
        }
        return timeLineMessagesLikesDAO;
    }

    public RuntimeExceptionDao<TimeLineMessageReactionModel, Integer> getTimeLineMessageReactiesDAO() {
        if (timeLineMessagesReactionsDAO == null) {
            timeLineMessagesReactionsDAO = getRuntimeExceptionDao(TimeLineMessageReactionModel.class);
        }
        return timeLineMessagesReactionsDAO;
    }

    public RuntimeExceptionDao<TagModel, Integer> getTagsDAO() {
        if (tagsDAO == null) {
            tagsDAO = getRuntimeExceptionDao(TagModel.class);
        }
        return tagsDAO;
    }

    public RuntimeExceptionDao<TagsRelations, Integer> getTagsRelationsDAO() {
        if (tagsRelationsDAO == null) {
            tagsRelationsDAO = getRuntimeExceptionDao(TagsRelations.class);
        }
        return tagsRelationsDAO;
    }

    public RuntimeExceptionDao<ActionModel, Integer> getActionsDAO() {
        if (actionsDAO == null) {
            actionsDAO = getRuntimeExceptionDao(ActionModel.class);
        }
        return actionsDAO;
    }

    public RuntimeExceptionDao<NearByModel, Integer> getNearByDAO() {
        if (nearByDAO == null) {
            nearByDAO = getRuntimeExceptionDao(NearByModel.class);
        }
        return nearByDAO;
    }

    public RuntimeExceptionDao<ActionNearBy, Integer> getActionNearByDAO() {
        if (actionNearByDAO == null) {
            actionNearByDAO = getRuntimeExceptionDao(ActionNearBy.class);
        }
        return actionNearByDAO;
    }

    public RuntimeExceptionDao<ItemRelations, Integer> getItemRelationsDAO() {
        if (itemRelationsDAO == null) {
            itemRelationsDAO = getRuntimeExceptionDao(ItemRelations.class);
        }
        return itemRelationsDAO;
    }

    public RuntimeExceptionDao<SavedTags, Integer> getSavedTagsDAO() {
        if (savedTagsDAO == null) {
            savedTagsDAO = getRuntimeExceptionDao(SavedTags.class);
        }
        return savedTagsDAO;
    }

    public PreparedQueries getPreparedQueries() {
        return preparedQueries;
    }

    public void releaseAllPolls() {
        // Three separate statements, each touching every row, so a failure partway leaves the
        // earlier resets applied. Polls lose their not_sent and voted flags, and answers lose
        // their checked flag.
        getWritableDatabase().execSQL(String.format("UPDATE %s SET %s='%d'", "Polls", "not_sent", 0));
        getWritableDatabase().execSQL(String.format("UPDATE %s SET %s='%d'", "Polls", "voted", 0));
        getWritableDatabase().execSQL(String.format("UPDATE %s SET %s='%d'", "PollAnswers", "checked", 0));
    }

    public void closeAllSections() {
        // Marks every section row closed, with no filter.
        getWritableDatabase().execSQL(String.format("UPDATE %s SET %s='%d'", "sections", "is_open", 0));
    }

    public void readAllNotifications() {
        getWritableDatabase().execSQL(String.format("UPDATE %s SET %s='%d'", "PushNotification", "is_new", 0));
    }

    /**
     * Counts unread notifications that have a base title, or a localized title in the given
     * language. The language is bound as a query argument, while eventId is an int written
     * straight into the SQL.
     */
    public int getAllNotReadNotifications(String language, int eventId) {
        String tables = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s", "PushNotification", "PushNotificationsLocalization", "_id", "owner");
        StringBuilder where = new StringBuilder();
        where.append("(")
                .append("title")
                .append(" IS NOT NULL OR(")
                .append("localizedTitle")
                .append(" IS NOT NULL AND ").append("language")
                .append(" = ?")
                .append(")) AND ")
                .append("is_new").append(" = 1");

        // An event id of 0 counts notifications of every event
        if (eventId != 0) {
            where.append(" AND (").append("eventId").append(" = ").append(eventId).append(" OR ").append("eventId").append(" = 0)");
        }

        // The result is the number of rows returned by the LEFT JOIN of notifications with their
        // localizations.
        return getWritableDatabase().query(tables, null, where.toString(), new String[]{language}, null, null, null).getCount();
    }

    public void deleteNotificationsForUser() {
        // Removes every notification flagged is_for_user, across all events.
        String where = String.format("%s = 1", "is_for_user");
        getWritableDatabase().delete("PushNotification", where, null);
    }

    public void readAllInvitations() {
        getWritableDatabase().execSQL(String.format("UPDATE %s SET %s='%d'", "Invitations", "is_new", 0));
    }

    public int getAllNotReadInvitations() {
        // The state column is compared with the text of String.valueOf(UNKNOWN), so stored values
        // must match that exact text.
        String where = String.valueOf(InvitationModel.State.UNKNOWN);
        return getWritableDatabase().query("Invitations", null, "is_new = 1 AND state = '" + where + "'", null, null, null, null).getCount();
    }

    /**
     * Counts matches belonging to myId that are still flagged new.
     */
    public int getAllNotReadMatches(int myId) {
        try {
            return getMMUserMatchesDAO().queryBuilder()
                    .where()
                    .eq("this_user", myId)
                    .and()
                    .eq("is_new", true)
                    .query()
                    .size();
        } catch (Exception e) {
            // Any exception from the lookup or the query gives 0, so a failure looks the same as
            // having no unread matches.
            return 0;
        }
    }

    /**
     * Unlike the other read-all helpers, this one only clears rows whose this_user equals myId.
     */
    public void readAllMatches(int myId) {
        getWritableDatabase().execSQL(String.format("UPDATE %s SET %s='%d' WHERE %s='%d'", "MMUserMatches", "is_new", 0,
                "this_user", myId));
    }

    /**
     * Each tag id returned by the lookup is passed to createOrDeleteSavedTag with false as its
     * last argument. Both calls get the same flag derived from type being non-zero. The language
     * comes from Global.currentLanguage, not from a parameter.
     */
    public void clearSelectedTags(int aim, int type) {
        for (int tagId : getPreparedQueries().tagsByActionType(aim, null, null, type, (type != 0), Global.currentLanguage, false, false, false, null)) {
            getPreparedQueries().createOrDeleteSavedTag(tagId, aim, type, (type != 0), false);
        }
    }

    /**
     * Empty body: moving between versions changes neither the schema nor the stored data.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource source, int oldVersion, int newVersion) {}

    /**
     * Inner class, so each instance is bound to this helper. The helper creates exactly one when
     * it is constructed.
     */
    public class PreparedQueries {
        /**
         * Each auction is joined with its localization, its exhibitor, the exhibitor localization,
         * its facility and the facility localization. Every join is LEFT, so an auction missing
         * any of these still appears, with nulls in those columns.
         */
        private String AUCTIONS_TABLE = String.format("%s as A LEFT JOIN %s as ALOC on A.%s = ALOC.%s LEFT JOIN %s as E on A.%s = E.%s LEFT JOIN %s as ELOC on E.%s = ELOC.%s LEFT JOIN %s as F on A.%s = F.%s LEFT JOIN %s as FLOC on F.%s = FLOC.%s",
                "Auctions", "AuctionLocalization", "_id", "owner", "Exhibitors", "exhibitor", "_id", "ExhibitorLocalization", "_id", "owner", "Facilities",
                "facility", "_id", "FacilityLocalization", "_id", "owner");

        private String EXHIBITORS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s", "Exhibitors", "ExhibitorLocalization", "_id", "owner");
        /**
         * Goes from exhibitor to location through the ExhibitorLocations link table, then to the
         * floor, and joins each level's localization. An exhibitor with several locations yields
         * one row per location.
         */
        private String EXHIBITOR_WITH_LOCATIONS = String.format("%s as E LEFT JOIN %s as EL on E.%s = EL.%s LEFT JOIN %s as L on L.%s = EL.%s LEFT JOIN %s as F on F.%s = L.%s LEFT JOIN %s as ELOC on E.%s = ELOC.%s LEFT JOIN %s as LLOC on L.%s = LLOC.%s LEFT JOIN %s as FLOC on F.%s = FLOC.%s", "Exhibitors", "ExhibitorLocations", "_id", "exhibitor", "Locations", "_id", "location", "Floors",
                "_id", "floor", "ExhibitorLocalization", "_id", "owner", "LocationLocalization", "_id", "owner", "FloorLocalization", "_id", "owner");
        /**
         * Ratings are joined on other_user, so each user is paired with ratings made about them,
         * and a user with several ratings yields several rows.
         */
        private String NETWORKING_USERS = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s LEFT JOIN %s as UR on L.%s = UR.%s", "MMUsers", "MMUserLocalization", "_id", "owner", "MMUserRatings", "_id", "other_user");

        /**
         * Positional specifiers let one argument fill several places. Locations are joined to
         * floors, not to buildings directly.
         */
        private String INDOORS_DATA_TABLE = String.format("%1$s as B LEFT JOIN %2$s as F on B.%3$s = F.%4$s LEFT JOIN %5$s as L on L.%6$s = F.%7$s", "Buildings", "Floors", "_id", "building",
                "Locations", "floor", "_id");

        /**
         * No aliases are used here, so columns selected from this join must be qualified with the
         * full table names.
         */
        private String INDOORS_FLOORS_FOR_BUILDING_TABLE = String.format("%1$s LEFT JOIN %2$s on %1$s.%3$s = %2$s.%4$s LEFT JOIN %5$s on %2$s.%6$s = %5$s.%7$s", "Buildings", "Floors",
                "_id", "building", "FloorLocalization", "_id", "owner");

        private String SPONSORS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s", "Sponsors", "SponsorLocalization", "_id", "owner");
        /**
         * Same shape as EXHIBITOR_WITH_LOCATIONS, with sponsors and the SponsorLocations link
         * table.
         */
        private String SPONSOR_WITH_LOCATIONS = String.format("%s as S LEFT JOIN %s as SL on S.%s = SL.%s LEFT JOIN %s as L on L.%s = SL.%s LEFT JOIN %s as F on F.%s = L.%s LEFT JOIN %s as SLOC on S.%s = SLOC.%s LEFT JOIN %s as LLOC on L.%s = LLOC.%s LEFT JOIN %s as FLOC on F.%s = FLOC.%s", "Sponsors", "SponsorLocations", "_id", "sponsor", "Locations", "_id", "location", "Floors",
                "_id", "floor", "SponsorLocalization", "_id", "owner", "LocationLocalization", "_id", "owner", "FloorLocalization", "_id", "owner");
        /**
         * Starts from locations. The INNER JOIN on ExhibitorLocations drops every location that
         * has no exhibitor linked.
         */
        private String EXHIBITORS_WITH_LOCATIONS = String.format("%s AS L LEFT JOIN %s as F on F.%s = L.%s LEFT JOIN %s as LLOC on L.%s = LLOC.%s LEFT JOIN %s as FLOC on F.%s = FLOC.%s INNER JOIN %s as EL on L.%s = EL.%s LEFT JOIN %s as E on E.%s = EL.%s LEFT JOIN %s as ELOC on E.%s = ELOC.%s",
                "Locations", "Floors", "_id", "floor", "LocationLocalization", "_id", "owner", "FloorLocalization", "_id", "owner", "ExhibitorLocations", "_id", "location", "Exhibitors", "_id", "exhibitor", "ExhibitorLocalization", "_id", "owner");

        /**
         * The INNER JOIN keeps only exhibitors that have a row in ExhibitorsSpeakers. An exhibitor
         * linked to several speakers appears once per link.
         */
        private String EXHIBITORS_IN_SPEAKER_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s INNER JOIN %s as S on L.%s = S.%s", "Exhibitors", "ExhibitorLocalization", "_id", "owner",
                "ExhibitorsSpeakers", "_id", "exhibitor");
        /**
         * The reverse of the previous join: only speakers that have a row in ExhibitorsSpeakers.
         */
        private String SPEAKERS_IN_EXHIBITOR_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s INNER JOIN %s as S on L.%s = S.%s", "Speakers", "SpeakerLocalization", "_id", "owner",
                "ExhibitorsSpeakers", "_id", "speaker");

        /**
         * Only exhibitors that have a row in ExhibitorsUsers are kept.
         */
        private String EXHIBITORS_IN_USER_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s INNER JOIN %s as U on L.%s = U.%s", "Exhibitors", "ExhibitorLocalization", "_id", "owner",
                "ExhibitorsUsers", "_id", "exhibitor");
        /**
         * Only users linked to an exhibitor are kept. This join has no localization table.
         */
        private String USERS_IN_EXHIBITOR_TABLE = String.format("%s as L INNER JOIN %s as U on L.%s = U.%s", "MMUsers", "ExhibitorsUsers", "_id", "user");

        /**
         * Only exhibitors that have a row in ExhibitorsFacilities are kept.
         */
        private String EXHIBITORS_IN_FACILITY_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s INNER JOIN %s as F on L.%s = F.%s", "Exhibitors", "ExhibitorLocalization", "_id", "owner",
                "ExhibitorsFacilities", "_id", "exhibitor");
        /**
         * Only facilities that have a row in ExhibitorsFacilities are kept.
         */
        private String FACILITIES_IN_EXHIBITOR_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s INNER JOIN %s as F on L.%s = F.%s", "Facilities", "FacilityLocalization", "_id", "owner",
                "ExhibitorsFacilities", "_id", "facility");

        private String LOCATIONS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s", "Locations", "LocationLocalization", "_id", "owner");
        private String TIME_LINE_LOCATIONS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s", "TimeLineLocations", "TimeLineLocationLocalization", "_id", "owner");

        private String SPEAKERS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s", "Speakers", "SpeakerLocalization", "_id", "owner");
        private String NOTIFICATIONS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s", "PushNotification", "PushNotificationsLocalization", "_id", "owner");

        private String NOVELTY_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s", "Novelties", "NoveltiesLocalization", "_id", "owner");
        /**
         * Same shape as the other with-locations joins, for novelties and the NoveltiesLocations
         * link table.
         */
        private String NOVELTY_WITH_LOCATIONS = String.format("%s as N LEFT JOIN %s as NL on N.%s = NL.%s LEFT JOIN %s as L on L.%s = NL.%s LEFT JOIN %s as F on F.%s = L.%s LEFT JOIN %s as NLOC on N.%s = NLOC.%s LEFT JOIN %s as LLOC on L.%s = LLOC.%s LEFT JOIN %s as FLOC on F.%s = FLOC.%s",
                "Novelties", "NoveltiesLocations", "_id", "novelty", "Locations", "_id", "location", "Floors", "_id", "floor",
                "NoveltiesLocalization", "_id", "owner", "LocationLocalization", "_id", "owner", "FloorLocalization", "_id", "owner");

    }
}
