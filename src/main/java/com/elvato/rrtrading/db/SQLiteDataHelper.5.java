package com.elvato.rrtrading.db;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import java.util.Set;

public class SQLiteDataHelper extends OrmLiteSqliteOpenHelper {

    // Builds SQL join strings for many tables and runs filtered queries for programs, floors and locations.
    public class PreparedQueries {
        /**
         * The pattern shared by most joins below: L is the base table, and LEFT JOIN R keeps base
         * rows that have no localization. The INNER JOIN to the link table keeps only base rows
         * with at least one link. This one expands to "Novelties as L LEFT JOIN
         * NoveltiesLocalization as R on L._id = R.owner INNER JOIN NoveltiesSpeakers as S on L._id
         * = S.novelty". A base row repeats once per localization times once per link row.
         */
        private String NOVELTIES_IN_SPEAKER_TABLE =
                String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s INNER JOIN %s as S on L.%s = S.%s",
                        "Novelties", "NoveltiesLocalization",
                        "_id", "owner",
                        "NoveltiesSpeakers", "_id", "novelty"
                );

        private String SPEAKERS_IN_NOVELTY_TABLE =
                String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s INNER JOIN %s as S on L.%s = S.%s",
                        "Speakers", "SpeakerLocalization",
                        "_id", "owner",
                        "NoveltiesSpeakers", "_id", "speaker"
                );

        private String NOVELTIES_IN_EXHIBITOR_TABLE =
                String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s INNER JOIN %s as E on L.%s = E.%s",
                        "Novelties", "NoveltiesLocalization",
                        "_id", "owner",
                        "NoveltiesExhibitors", "_id", "novelty"
                );

        private String EXHIBITORS_IN_NOVELTY_TABLE =
                String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s INNER JOIN %s as E on L.%s = E.%s",
                        "Exhibitors", "ExhibitorLocalization",
                        "_id", "owner",
                        "NoveltiesExhibitors", "_id", "exhibitor"
                );

        private String NOVELTIES_IN_PROGRAM_TABLE =
                String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s INNER JOIN %s as P on L.%s = P.%s",
                        "Novelties", "NoveltiesLocalization",
                        "_id", "owner",
                        "NoveltiesProgram", "_id", "novelty"
                );

        private String PROGRAM_IN_NOVELTIES_TABLE =
                String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s INNER JOIN %s as P on L.%s = P.%s",
                        "Programs", "ProgramLocalization",
                        "_id", "owner",
                        "NoveltiesProgram", "_id", "program"
                );

        private String PARTICIPANTS_TABLE =
                String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s", "Participants",
                        "ParticipantLocalization", "_id", "owner");

        private String DEVICES_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s", "Devices",
                "DeviceLocalization", "_id", "owner");

        /**
         * Every join is LEFT, so file entities show up even with no device, user group or
         * category. FEUG is reached through FED, so user-group rows attach only where a device
         * link exists.
         */
        private String DEVICES_PDFS_TABLE = String.format("%s as FE LEFT JOIN %s as FEL on FE.%s = FEL.%s " +
                        "LEFT JOIN %s as FED on FE.%s = FED.%s " +
                        "LEFT JOIN %s as FEUG on FED.%s = FEUG.%s " +
                        "LEFT JOIN %s AS C on FE.%s = C.%s " +
                        "LEFT JOIN %s AS CL on C.%s = CL.%s",
                "FileEntities", "FileEntityLocalization", "_id", "owner",
                "FileEntityDevice", "_id", "fileEntity",
                "FileEntityUserGroup", "fileEntity", "fileEntity",
                "categories", "categoryId", "_id",
                "CategoryLocalization", "_id", "owner"
        );

        private String PDFS_RELATIONS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s",
                "PdfRelations", "Pdfs", "pdfId", "_id");

        /**
         * This is a chain of LEFT JOINs, so each device repeats once per error, error
         * localization, solution and solution localization. The last join keys on DES.generatedId,
         * not DES._id.
         */
        private String DEVICES_ERRORS_TABLE = String.format("%s as D " +
                        "LEFT JOIN %s as DL on D.%s = DL.%s " +
                        "LEFT JOIN %s as DE on D.%s = DE.%s " +
                        "LEFT JOIN %s as DEL on DE.%s = DEL.%s " +
                        "LEFT JOIN %s as DES on DE.%s = DES.%s " +
                        "LEFT JOIN %s as DESL on DES.%s = DESL.%s",

                "Devices", "DeviceLocalization", "_id", "owner",
                "DeviceErrors", "_id", "deviceId",
                "DeviceErrorLocalization", "_id", "owner",
                "DeviceErrorSolution", "_id", "deviceError",
                "DeviceErrorSolutionLocalization", "generatedId", "owner"
        );

        private String PROGRAMS_TABLE = String.format("%s as S LEFT JOIN %s as SL on S.%s = SL.%s",
                "Programs", "ProgramLocalization", "_id", "owner");

        private String SESSIONS_TABLE = String.format("%s as S LEFT JOIN %s as P on S.%s = P.%s LEFT JOIN %s as PLOC on P.%s = PLOC.%s",
                "ProgramSession", "Programs", "session", "_id", "ProgramLocalization", "_id", "owner");

        /**
         * Floors are joined through L.floor. A location with no floor or no exhibitor link is
         * still returned.
         */
        private String EXHIBITORS_LOCATIONS_TABLE = String.format("%s as L LEFT JOIN %s as LL on L.%s = LL.%s " +
                        "LEFT JOIN %s as E on L.%s = E.%s " +
                        "left join %s as F on F.%s = L.%s " +
                        "left join %s as FL on FL.%s = F.%s",
                "Locations", "LocationLocalization", "_id", "owner",
                "ExhibitorLocations", "_id", "location",
                "Floors", "_id", "floor",
                "FloorLocalization", "owner", "_id");

        /**
         * The INNER JOIN keeps only categories used by at least one tourist item. A category used
         * by n items appears n times, multiplied further by its localization rows.
         */
        private String CATEGORIES_EXIST_IN_TOURISTS = String.format("%s as C INNER JOIN %s as T on C.%s = T.%s " +
                        "LEFT JOIN %s as CL on C.%s = CL.%s " +
                        "LEFT JOIN %s as TL on T.%s = TL.%s",

                "categories", "TouristInfo", "_id", "category",
                "CategoryLocalization", "_id", "owner",
                "TouristicInfoLocalization", "_id", "owner"
        );

        private String CATEGORIES_EXIST_IN_FACILITIES = String.format("%s as C INNER JOIN %s as F on C.%s = F.%s " +
                        "LEFT JOIN %s as CL on C.%s = CL.%s " +
                        "LEFT JOIN %s as FL on F.%s = FL.%s",

                "categories", "Facilities", "_id", "category",
                "CategoryLocalization", "_id", "owner",
                "FacilityLocalization", "_id", "owner"
        );

        private String CATEGORIES_EXIST_IN_HORECAS = String.format("%s as C INNER JOIN %s as H on C.%s = H.%s " +
                        "LEFT JOIN %s as CL on C.%s = CL.%s " +
                        "LEFT JOIN %s as HL on H.%s = HL.%s",

                "categories", "facilities", "_id", "category",
                "CategoryLocalization", "_id", "owner",
                "HorecasLocalization", "_id", "owner"
        );

        private String CATEGORIES_EXIST_IN_FAQ = String.format("%s as C INNER JOIN %s as F on C.%s = F.%s " +
                        "LEFT JOIN %s as CL on C.%s = CL.%s " +
                        "LEFT JOIN %s as FL on F.%s = FL.%s",

                "categories", "sections", "_id", "category",
                "CategoryLocalization", "_id", "owner",
                "SectionLocalization", "_id", "owner"
        );

        private String TOURIST_TABLE = String.format("%s as T LEFT JOIN %s as TL on T.%s = TL.%s",
                "TouristInfo", "TouristicInfoLocalization", "_id", "owner");

        private String FACILITIES_TABLE = String.format("%s as F LEFT JOIN %s as FL on F.%s = FL.%s",
                "Facilities", "FacilityLocalization", "_id", "owner");

        private String HORECAS_TABLE = String.format("%s as H LEFT JOIN %s as HL on H.%s = HL.%s",
                "facilities", "HorecasLocalization", "_id", "owner");

        private String FAQ_TABLE = String.format("%s as F LEFT JOIN %s as FL on F.%s = FL.%s",
                "sections", "SectionLocalization", "_id", "owner");

        private String SPEAKERS_IN_PROGRAM_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s " +
                        "INNER JOIN %s as P on L.%s = P.%s",

                "Speakers", "SpeakerLocalization", "_id", "owner",
                "ProgramSpeakers", "_id", "sponsor");


        private String PROGRAM_IN_SPEAKERS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s " +
                        "INNER JOIN %s as P on L.%s = P.%s",

                "Programs", "ProgramLocalization", "_id", "owner",
                "ProgramSpeakers", "_id", "program");

        private String EXHIBITORS_IN_PROGRAM_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s " +
                        "INNER JOIN %s as P on L.%s = P.%s",

                "Exhibitors", "ExhibitorLocalization", "_id", "owner",
                "ProgramsExhibitors", "_id", "exhibitor");

        private String PROGRAM_IN_EXHIBITORS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s " +
                        "INNER JOIN %s as P on L.%s = P.%s",

                "Programs", "ProgramLocalization", "_id", "owner",
                "ProgramsExhibitors", "_id", "program");

        private String TOURISTS_IN_PROGRAM_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s " +
                        "INNER JOIN %s as P on L.%s = P.%s",

                "TouristInfo", "TouristicInfoLocalization", "_id", "owner",
                "ProgramsTourists", "_id", "tourist");

        /**
         * This matches tourist items on the right side of ItemRelations. The next constant matches
         * the left side.
         */
        private String TOURISTS_IN_TOURIST_RIGHT_TABLE = String.format("%s as T LEFT JOIN %s as TL on T.%s = TL.%s " +
                        "INNER JOIN %s as R on T.%s = R.%s",

                "TouristInfo", "TouristicInfoLocalization", "_id", "owner",
                "ItemRelations", "_id", "right_item_id");


        private String TOURISTS_IN_TOURIST_LEFT_TABLE = String.format("%s as T LEFT JOIN %s as TL on T.%s = TL.%s " +
                        "INNER JOIN %s as R on T.%s = R.%s",

                "TouristInfo", "TouristicInfoLocalization", "_id", "owner",
                "ItemRelations", "_id", "left_item_id");


        /**
         * Both category joins are INNER. A tourist item whose category has no localization rows is
         * dropped.
         */
        private String TOURISTS_WITH_CATEGORIES_TABLE = String.format("%s as T LEFT JOIN %s as TL on T.%s = TL.%s " +
                        "INNER JOIN %s as C on T.%s = C.%s " +
                        "INNER JOIN %s as CL on C.%s = CL.%s",

                "TouristInfo", "TouristicInfoLocalization", "_id", "owner",
                "categories", "category", "_id",
                "CategoryLocalization", "_id", "owner");

        /**
         * The extra INNER JOIN to TouristInfo drops program links whose tourist row is missing.
         */
        private String PROGRAM_IN_TOURISTS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s " +
                        "INNER JOIN %s as P on L.%s = P.%s " +
                        "INNER JOIN %s as T on T.%s = P.%s",

                "Programs", "ProgramLocalization", "_id", "owner",
                "ProgramsTourists", "_id", "program",
                "TouristInfo", "_id", "tourist");

        private String USERS_IN_PROGRAM_TABLE = String.format("%s as L INNER JOIN %s as P on L.%s = P.%s",
                "MMUsers", "ProgramUsers", "_id", "user");

        /**
         * The base table has no alias, so it is named by position (%1$s) in both ON clauses. This
         * gives "News LEFT JOIN NewsLocalization as NL ON News._id = NL.owner LEFT JOIN Submodule
         * as SM ON SM._id = News.submoduleId".
         */
        private String SUB_MODULES_NEWS_TABLE = String.format("%1$s LEFT JOIN %2$s as NL ON %1$s.%3$s = NL.%4$s " +
                        "LEFT JOIN %5$s as SM ON SM.%6$s = %1$s.%7$s",

                "News", "NewsLocalization", "_id", "owner",
                "Submodule", "_id", "submoduleId"
        );

        private String FLOOR_LOCATIONS_TABLE = String.format("%s as L LEFT JOIN %s as LL on L.%s = LL.%s " +
                        "LEFT JOIN %s as F on L.%s = F.%s " +
                        "LEFT JOIN %s as FL on F.%s = FL.%s",

                "Locations", "LocationLocalization", "_id", "owner",
                "Floors", "floor", "_id",
                "FloorLocalization", "_id", "owner"
        );

        private String BUILDINGS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s",
                "Buildings", "BuildingLocalization", "_id", "owner");

        private String FLOORS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s",
                "Floors", "FloorLocalization", "_id", "owner");

        private String VIDEO_ALBUMS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s",
                "VideoAlbums", "VideoAlbumsLocalization", "_id", "owner");

        private String VIDEO_ITEMS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s",
                "VideoItems", "VideoItemsLocalization", "_id", "owner");

        private String CONTENT_PAGES_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s",
                "ContentPages", "ContentPageLocalization", "_id", "owner");

        /**
         * The LEFT JOIN keeps geo locations that have no matching action.
         */
        private String GEO_LOCATION_WITH_ACTIONS_TABLE = String.format("%s as GL LEFT JOIN %s as A" +
                        " on GL.%s = A.%s",

                "GeoLocations", "BeaconActions", "actionId", "_id");

        private String SUB_MODULES_CONTENT_LIST_TABLE = String.format("%1$s LEFT JOIN %2$s as NL ON %1$s.%3$s = NL.%4$s " +
                        "LEFT JOIN %5$s as SM ON SM.%6$s = %1$s.%7$s",

                "Contentlist", "ContentListLocalization", "_id", "owner",
                "Submodule", "_id", "submoduleId"
        );

        private String ALL_TAGS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s",
                "Tags", "TagsLocalization", "_id", "owner");

        private String HOME_BUTTONS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s",
                "LooknFeel", "LooknFeelLocalization", "_id", "owner");

        /**
         * Each event repeats once per content page and page localization. An event with none
         * appears once, with null page columns.
         */
        private String EVENTS_TABLE = String.format("%s as E LEFT JOIN %s as EL on E.%s = EL.%s " +
                        "LEFT JOIN %s as C on E.%s = C.%s " +
                        "LEFT JOIN %s as CL on C.%s = CL.%s",

                "PublicEvents", "EventLocalization", "_id", "owner",
                "ContentPages", "_id", "eventId",
                "ContentPageLocalization", "_id", "owner");

        private String POLLS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s",
                "Polls", "PollLocalization", "_id", "owner");

        private String POLL_ANSWERS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s",
                "PollAnswers", "PollAnswerLocalization", "_id", "owner");

        /**
         * Positional arguments let "other_user" serve both as the user join key and as a rating
         * key. The text expands to "MMUserMatches as M LEFT JOIN MMUsers as U on M.other_user =
         * U._id LEFT JOIN MMUserRatings as R on (M.this_user = R.this_user AND M.other_user =
         * R.other_user)". A rating therefore attaches only when both users match.
         */
        private String MATCHED_USERS_TABLE = String.format("%1$s as M " +
                        "LEFT JOIN %2$s as U on M.%3$s = U.%4$s " +
                        "LEFT JOIN %5$s as R on (M.%7$s = R.%6$s AND M.%3$s = R.%8$s)",

                "MMUserMatches", "MMUsers", "other_user", "_id", "MMUserRatings",
                "this_user", "this_user", "other_user"
        );

        private String TIME_LINE_MESSAGES_TABLE = String.format("%s as T LEFT JOIN %s as TLOC on T.%s = TLOC.%s " +
                        "LEFT JOIN %s as U on T.%s = U.%s",
                "TimeLineMessages", "TimeLineMessageLocalization", "_id", "owner",
                "MMUsers", "user_id", "_id");

        private String TIME_LINE_MESSAGE_LIKES_TABLE = String.format("%s as T LEFT JOIN %s as U on T.%s = U.%s",
                "TimeLineMessagesLikes", "MMUsers", "user", "_id");

        private String TIME_LINE_MESSAGE_REACTIONS_TABLE = String.format("%s as T LEFT JOIN %s as U on T.%s = U.%s",
                "TimeLineMessageReactie", "MMUsers", "user_id", "_id");

        /**
         * Named by position like the submodule joins above. Localizations attach to Contentlist,
         * not to Submodule.
         */
        private final String HAMBURGER_ITEMS_TABLE =
                String.format("%1$s LEFT JOIN %2$s ON %1$s.%3$s = %2$s.%4$s " +
                                "LEFT JOIN %5$s ON %2$s.%6$s = %5$s.%7$s",
                        "Submodule",
                        "Contentlist",
                        "_id",
                        "submoduleId",
                        "ContentListLocalization",
                        "_id",
                        "owner"
                );

        private final String TUTORIAL_ITEMS_TABLE =
                String.format("%1$s LEFT JOIN %2$s ON %1$s.%3$s = %2$s.%4$s " +
                                "LEFT JOIN %5$s ON %2$s.%6$s = %5$s.%7$s",
                        "Submodule",
                        "Contentlist",
                        "_id",
                        "submoduleId",
                        "ContentListLocalization",
                        "_id",
                        "owner"
                );

        /**
         * Returns -1 when no Locations row has this id. The finally block closes the cursor even
         * on the early return.
         */
        public int getFloorIdByLocation(int locationId) {
            String query = String.format("%s = ?", "_id");
            Cursor cursor = getWritableDatabase().query("Locations", new String[]{"floor"}, query, new String[]{String.valueOf(locationId)}, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getInt(cursor.getColumnIndex("floor"));
                }
            } finally {
                cursor.close();
            }
            return -1;
        }

        /**
         * If the location is unknown, -1 is bound as the owner. The result is then false unless a
         * FloorLocalization row has owner -1.
         */
        public boolean isFloorLocalizedByLocationId(int locationId, String language) {
            String query = String.format("%s = ? AND %s = ?", "owner", "language");
            Cursor cursor = getWritableDatabase().query("FloorLocalization", new String[]{"localizedFloorTitle"}, query, new String[]{String.valueOf(getFloorIdByLocation(locationId)), language}, null, null, null);
            try {
                return cursor.moveToFirst();
            } finally {
                cursor.close();
            }
        }

        /**
         * Returns a cursor over programs that overlap the given day, compared as text. day is
         * expected as the first 10 characters of the stored times, and the times are expected to
         * carry a time part from character 12 on. A program that ends exactly at the midnight that
         * opens day is left out of that day, even though its end date equals day.
         */
        public Cursor programsForDay(String language, int currentEventID, boolean isMainEvent, String day, boolean isParticipant, Boolean sessionsEnabled, Set<Integer> hiddenPrograms, String... columns) {
            SQLiteDatabase db = getWritableDatabase();
            StringBuilder where = new StringBuilder();
            where.append("localizedProgramsTitle")
                    .append(" IS NOT NULL AND ")
                    .append("language")
                    .append(" = ? and SUBSTR(")
                    .append("startTime")
                    .append(", 1, 10) <= ? and SUBSTR(")
                    .append("endTime")
                    .append(", 1, 10) >= ? and SUBSTR(")
                    .append("endTime")
                    .append(", 1, 19) != ?");

            // Participants see programs that are marked favorite or general. Everyone else sees
            // only non-private programs.
            if (isParticipant) {
                where.append(" AND (")
                        .append("favorite")
                        .append(" = 1 OR ")
                        .append("general")
                        .append(" = 1)");
            } else {
                where.append(" AND ")
                        .append("private")
                        .append(" = 0 ");
            }
            // The event id is an int and is written straight into the SQL. The event filter is
            // applied only when isMainEvent is set.
            if (isMainEvent) {
                where.append(" AND ")
                        .append("eventId")
                        .append(" = ")
                        .append(currentEventID);
            }

            // sessionsEnabled works as three states: null adds no filter, while true or false
            // keeps only rows whose flag is 1 or 0.
            if (sessionsEnabled != null) {
                where.append(" AND ")
                        .append("sessionsEnabled")
                        .append(" = ")
                        .append(sessionsEnabled ? "1" : "0");
            }

            // The Integer values are joined into a literal list, so no quoting is needed. A null
            // or empty set adds no clause, and the result is then not narrowed by id.
            if (hiddenPrograms != null && !hiddenPrograms.isEmpty()) {
                where.append(" AND ")
                        .append("_id")
                        .append(" in (")
                        .append(TextUtils.join(", ", hiddenPrograms))
                        .append(")");
            }


            // Sorts by startTime as text, then by title using Android's locale-aware LOCALIZED
            // collation, so programs at the same time appear in alphabetical order for the device
            // locale.
            String orderBy = String.format("%s, %s COLLATE LOCALIZED", "startTime", "localizedProgramsTitle");
            // The bound values must follow the placeholders in order: language, the day for the
            // start check, the day for the end check, then day plus " 00:00:00" for the midnight
            // check.
            return db.query(PROGRAMS_TABLE, columns, where.toString(), new String[]{language, day, day, day + " 00:00:00"}, null, null, orderBy);
        }

        /**
         * Same filters as programsForDay but without a date window. It binds only language, so the
         * caller gets every matching program and derives the days from the time columns.
         */
        public Cursor programDays(String language, int currentEventID, boolean isMainEvent, boolean isParticipant, Boolean sessionsEnabled, Set<Integer> hiddenPrograms, boolean excludeFullDayPrograms, String... columns) {
            SQLiteDatabase db = getWritableDatabase();
            StringBuilder where = new StringBuilder();
            where.append("localizedProgramsTitle")
                    .append(" IS NOT NULL AND ")
                    .append("language")
                    .append(" = ?");
            if (isParticipant) {
                where.append(" AND (")
                        .append("favorite")
                        .append(" = 1 OR ")
                        .append("general")
                        .append(" = 1)");
            } else {
                where.append(" AND ")
                        .append("private")
                        .append(" = 0");
            }
            if (isMainEvent) {
                where.append(" AND ")
                        .append("eventId")
                        .append(" = ")
                        .append(currentEventID);
            }

            if (sessionsEnabled != null) {
                where.append(" and ")
                        .append("sessionsEnabled")
                        .append(" = ")
                        .append(sessionsEnabled ? "1" : "0");
            }

            // Characters 12 to 19 of endTime are the time part. A program ending at exactly
            // 00:00:00 is dropped when excludeFullDayPrograms is set.
            if (excludeFullDayPrograms) {
                where.append(" AND SUBSTR(")
                        .append("endTime")
                        .append(", 12, 8) != '00:00:00'");
            }

            if (hiddenPrograms != null && !hiddenPrograms.isEmpty()) {
                where.append(" AND ")
                        .append("_id")
                        .append(" in (")
                        .append(TextUtils.join(", ", hiddenPrograms))
                        .append(")");
            }

            String orderBy = String.format("%s, %s COLLATE LOCALIZED", "startTime", "localizedProgramsTitle");
            return db.query(PROGRAMS_TABLE, columns, where.toString(), new String[]{language}, null, null, orderBy);
        }

        /**
         * searchedString is bound unchanged to both LIKE placeholders, so the caller supplies any
         * % wildcards. Without them only whole-value matches are found. Unlike the other two
         * queries, private programs are always excluded here, and titles are not required to be
         * non-null.
         */
        public Cursor searchPrograms(String language, int currentEventID, boolean mainEvent, String searchedString, String... columns) {
            SQLiteDatabase db = getWritableDatabase();
            StringBuilder where = new StringBuilder();
            where.append("language")
                    .append(" = ?")
                    .append(" AND (")
                    .append("localizedProgramsFullDescription")
                    .append(" LIKE ?")
                    .append(" OR ")
                    .append(" ")
                    .append("localizedProgramsTitle")
                    .append(" LIKE ?)")
                    .append(" AND ")
                    .append("private")
                    .append(" = 0");

            if (mainEvent) {
                where.append(" AND ")
                        .append("eventId")
                        .append(" = ")
                        .append(currentEventID);
            }
            String orderBy = String.format("%s, %s COLLATE LOCALIZED", "startTime", "localizedProgramsTitle");
            return db.query(PROGRAMS_TABLE, columns, where.toString(), new String[]{language, searchedString, searchedString}, null, null, orderBy);
        }
    }
}
