package com.elvato.rrtrading.db;
import android.database.Cursor;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.elvato.rrtrading.models.mainmodels.MMUserModel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// The PreparedQueries inner class builds and runs the lookup queries for exhibitors, speakers, sponsors,
// facilities, users, push notifications and program sessions. Members used here but declared elsewhere
// in the class:
//   private String EXHIBITOR_WITH_LOCATIONS
//   private String SPONSOR_WITH_LOCATIONS
//   private String EXHIBITORS_WITH_LOCATIONS
public class SQLiteDataHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Every method builds its selection for one join below. A placeholder added to a selection
     * needs a matching argument at the same position.
     */
    public class PreparedQueries {
        private String EXHIBITORS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s"
                , "Exhibitors", "ExhibitorLocalization", "_id", "owner");
        /**
         * The tables are joined without aliases, so conditions on this table must use full table
         * names.
         */
        private String INDOORS_FLOORS_FOR_BUILDING_TABLE = String.format("%1$s LEFT JOIN %2$s on %1$s.%3$s = %2$s.%4$s " +
                        "LEFT JOIN %5$s on %2$s.%6$s = %5$s.%7$s"
                , "Buildings", "Floors", "_id", "building", "FloorLocalization", "_id", "owner");
        private String SPONSORS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s"
                , "Sponsors", "SponsorLocalization", "_id", "owner");
        /**
         * The INNER JOIN on the link table keeps only exhibitors linked to some speaker. The
         * localization join stays LEFT.
         */
        private String EXHIBITORS_IN_SPEAKER_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s " +
                        "INNER JOIN %s as S on L.%s = S.%s"
                , "Exhibitors", "ExhibitorLocalization", "_id", "owner", "ExhibitorsSpeakers", "_id", "exhibitor");
        private String SPEAKERS_IN_EXHIBITOR_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s " +
                        "INNER JOIN %s as S on L.%s = S.%s"
                , "Speakers", "SpeakerLocalization", "_id", "owner", "ExhibitorsSpeakers", "_id", "speaker");
        private String EXHIBITORS_IN_USER_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s " +
                        "INNER JOIN %s as U on L.%s = U.%s"
                , "Exhibitors", "ExhibitorLocalization", "_id", "owner", "ExhibitorsUsers", "_id", "exhibitor");
        /**
         * Users have no localization join, so this table is filtered without a language.
         */
        private String USERS_IN_EXHIBITOR_TABLE = String.format("%s as L INNER JOIN %s as U on L.%s = U.%s"
                , "MMUsers", "ExhibitorsUsers", "_id", "user");
        private String EXHIBITORS_IN_FACILITY_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s " +
                        "INNER JOIN %s as F on L.%s = F.%s"
                , "Exhibitors", "ExhibitorLocalization", "_id", "owner", "ExhibitorsFacilities", "_id", "exhibitor");
        private String FACILITIES_IN_EXHIBITOR_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s " +
                        "INNER JOIN %s as F on L.%s = F.%s"
                , "Facilities", "FacilityLocalization", "_id", "owner", "ExhibitorsFacilities", "_id", "facility");
        private String SPEAKERS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s"
                , "Speakers", "SpeakerLocalization", "_id", "owner");
        private String NOTIFICATIONS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s"
                , "PushNotification", "PushNotificationsLocalization", "_id", "owner");
        /**
         * Sessions are joined to programs through S.session = P._id, and program titles come from
         * ProgramLocalization.
         */
        private String SESSIONS_TABLE = String.format("%s as S LEFT JOIN %s as P on S.%s = P.%s " +
                        "LEFT JOIN %s as PLOC on P.%s = PLOC.%s"
                , "ProgramSession", "Programs", "session", "_id", "ProgramLocalization", "_id", "owner");

        public Cursor getProgramSessions(String language, int program, String... projection) {
            // Private sessions appear only when they are marked favorite.
            String selection = new StringBuilder().append("language").append(" = ? AND ")
                                                  .append("localizedProgramsTitle").append(" IS NOT NULL AND ")
                                                  .append("program")
                                                  .append(" = ? AND (").append("private")
                                                  .append(" = 0 OR ").append("favorite").append(" = 1)").toString();
            // Sessions sort by start time, and those starting together sort by title in the device
            // locale's collation.
            String sequence = String.format("%s, %s COLLATE LOCALIZED", "startTime"
                    , "localizedProgramsTitle");
            return getWritableDatabase().query(SESSIONS_TABLE, projection, selection, new String[] { language
                    , String.valueOf(program) }, null, null, sequence);
        }

        public String getLocationNameForSchedules(String language, int sessionId) {
            String SQL_TABLE = String.format("%s AS S LEFT JOIN %s AS L on S.%s = L.%s " +
                            "LEFT JOIN %s as F on F.%s = L.%s" +
                            " LEFT JOIN %s as LLOC on L.%s = LLOC.%s " +
                            "LEFT JOIN %s as FLOC on F.%s = FLOC.%s",
                    "Programs", "Locations"
                    , "locationId", "_id"
                    , "Floors", "_id", "floor",
                    "LocationLocalization", "_id"
                    , "owner",
                    "FloorLocalization", "_id"
                    , "owner");
            // These conditions sit in WHERE, so a session whose location or floor has no
            // localization in this language, or whose floor has overview set, yields no row. The
            // method then returns null.
            String SQL_SELECTION = new StringBuilder()
                    .append("LLOC.").append("language").append(" = ? AND ")
                    .append("FLOC.").append("language").append(" = ? AND ")
                    .append("S.").append("_id").append(" = ? AND ")
                    .append("F.").append("overview").append(" = ").append(0).toString();

            Cursor cursor = getReadableDatabase().query(SQL_TABLE
                    , new String[] { "localizedLocationTitle" }
                    , SQL_SELECTION, new String[] { language, language, String.valueOf(sessionId) }, null, null, null);
            try {
                // The cursor is closed in finally on both the null return and the value return.
                if(!cursor.moveToFirst()) return null;
                return cursor.getString(cursor.getColumnIndex("localizedLocationTitle"));
            } finally {
                cursor.close();
            }
        }

        /**
         * The language placeholder is always in the selection, so exactly one argument is bound
         * whatever the other options are. A notification with a non-null title passes regardless
         * of language.
         */
        public Cursor getPushNotifications(String language, Set<Integer> selectId, int eventId, String... projection) {

            StringBuilder SQL_SELECTION = new StringBuilder();
            SQL_SELECTION.append("(");
            SQL_SELECTION.append("title");
            SQL_SELECTION.append(" IS NOT NULL OR(");
            SQL_SELECTION.append("localizedTitle");
            SQL_SELECTION.append(" IS NOT NULL AND ");
            SQL_SELECTION.append("language");
            SQL_SELECTION.append(" = ?))");

            // An eventId of 0 disables the event restriction. Otherwise, notifications for that
            // event and those with eventId 0 both pass.
            if (eventId != 0) {
                SQL_SELECTION.append(" AND (");
                SQL_SELECTION.append("eventId");
                SQL_SELECTION.append(" = ");
                SQL_SELECTION.append(eventId);
                SQL_SELECTION.append(" OR ");
                SQL_SELECTION.append("eventId");
                SQL_SELECTION.append(" = 0)");
            }
            if (selectId != null && !selectId.isEmpty()) {
                SQL_SELECTION.append(" AND ");
                SQL_SELECTION.append("_id");
                SQL_SELECTION.append(" in (");
                SQL_SELECTION.append(TextUtils.join(", ", selectId));
                SQL_SELECTION.append(")");
            }
            // Newest notifications come first.
            return getWritableDatabase().query(NOTIFICATIONS_TABLE, projection, SQL_SELECTION.toString()
                    , new String[] { language }, null, null, "push_timestamp DESC");
        }

        public Cursor getExhibitors(String language, int eventId, boolean anyEventOrInEventOnly,
                                               boolean favoritesOnly, Set<Integer> exhibitors,
                                               String filter, boolean includeLocations, String... projection) {
            // With locations joined, language and title exist in several tables, so the
            // exhibitor's own columns are qualified with ELOC.
            String prefix = includeLocations ? "ELOC." : "";

            StringBuilder SQL_SELECTION = new StringBuilder();
            SQL_SELECTION.append(prefix);
            SQL_SELECTION.append("title");
            SQL_SELECTION.append(" IS NOT NULL AND ");
            SQL_SELECTION.append(prefix);
            SQL_SELECTION.append("language");
            SQL_SELECTION.append(" = ? AND ");
            SQL_SELECTION.append("isInEvent");
            SQL_SELECTION.append(" = ");
            // False does not mean "any exhibitor": it keeps only rows whose isInEvent is 0. True
            // keeps rows with isInEvent 1 and, below, also restricts them to eventId.
            SQL_SELECTION.append(anyEventOrInEventOnly ?  1 : 0);

            if (anyEventOrInEventOnly) {
                SQL_SELECTION.append(" AND ");
                SQL_SELECTION.append("eventId");
                SQL_SELECTION.append(" = ");
                SQL_SELECTION.append(eventId);
            }

            // "= ? OR IS NULL" keeps exhibitors whose floor or location join found no row, because
            // a LEFT JOIN leaves those columns NULL.
            if (includeLocations) {
                SQL_SELECTION.append(" AND (FLOC.");
                SQL_SELECTION.append("language");
                SQL_SELECTION.append(" = ? OR FLOC.");
                SQL_SELECTION.append("language");
                SQL_SELECTION.append(" IS NULL) AND (LLOC.");
                SQL_SELECTION.append("language");
                SQL_SELECTION.append(" = ? OR LLOC.");
                SQL_SELECTION.append("language");
                SQL_SELECTION.append(" IS NULL)");
            }

            if (favoritesOnly) {
                SQL_SELECTION.append(" AND ");
                SQL_SELECTION.append("favorite");
                SQL_SELECTION.append(" = 1");
            }

            // The ids are joined into the SQL text, not bound. A null or empty set adds no id
            // restriction at all.
            if (exhibitors != null && !exhibitors.isEmpty()) {
                SQL_SELECTION.append(" AND ");
                // With locations joined, _id is ambiguous across the joined tables and must be
                // qualified with E.
                SQL_SELECTION.append(includeLocations ? "E." : "");
                SQL_SELECTION.append("_id");
                SQL_SELECTION.append(" in (");
                SQL_SELECTION.append(TextUtils.join(", ", exhibitors));
                SQL_SELECTION.append(")");
            }

            // The filter is bound unchanged, so any % wildcards must come from the caller. Without
            // them LIKE matches only the whole value, ignoring ASCII case.
            if (!TextUtils.isEmpty(filter)) {
                SQL_SELECTION.append(" AND (");
                SQL_SELECTION.append("title");
                SQL_SELECTION.append(" like ? OR ");
                SQL_SELECTION.append("localizedExhibitorBriefDescription");
                SQL_SELECTION.append(" like ? OR ");
                SQL_SELECTION.append("localizedExhibitorFullDescription");
                SQL_SELECTION.append(" like ?)");
            }

            // The argument count and order must match the placeholders in the selection text. The
            // language placeholders come first: one without locations, three with them (the
            // prefixed language, FLOC and LLOC). The three filter placeholders follow only when a
            // filter is given. That gives 1, 3, 4 or 6 arguments.
            String[] args = includeLocations
                    ? (TextUtils.isEmpty(filter) ? new String[] { language, language, language }
                    : new String[] { language, language, language, filter, filter, filter })
                    : (TextUtils.isEmpty(filter) ? new String[] { language }
                    : new String[] { language, filter, filter, filter });

            // "sequence IS NULL" sorts false (0) before true (1), so rows without a sequence go
            // after every row that has one. The same holds for the floor and location null checks
            // after it.
            StringBuilder SQL_SEQUENCE = new StringBuilder();
            if (includeLocations) {
                SQL_SEQUENCE.append("sequence");
                SQL_SEQUENCE.append(" IS NULL, ");
                SQL_SEQUENCE.append("sequence");
                SQL_SEQUENCE.append(", ");
                SQL_SEQUENCE.append("localizedFloorTitle");
                SQL_SEQUENCE.append(" IS NULL, ");
                SQL_SEQUENCE.append("localizedLocationTitle");
                SQL_SEQUENCE.append(" IS NULL, ");
                // Titles containing a letter sort as text, and the rest are cast to integers, so
                // "2" sorts before "10" instead of after it. In SQLite's ordering integers come
                // before text, so all-digit titles precede titles with letters.
                SQL_SEQUENCE.append("CASE WHEN (");
                SQL_SEQUENCE.append("localizedLocationTitle");
                SQL_SEQUENCE.append(" GLOB ");
                SQL_SEQUENCE.append("'*[A-Za-z]*'");
                SQL_SEQUENCE.append(") THEN ");
                SQL_SEQUENCE.append("localizedLocationTitle");
                SQL_SEQUENCE.append(" ELSE CAST(");
                SQL_SEQUENCE.append("localizedLocationTitle");
                SQL_SEQUENCE.append(
                        " AS int) END, ");
                SQL_SEQUENCE.append("title");
                SQL_SEQUENCE.append(" COLLATE LOCALIZED");

            } else {
                SQL_SEQUENCE.append("title");
                SQL_SEQUENCE.append(" COLLATE LOCALIZED");
            }

            return getWritableDatabase().query(includeLocations ? EXHIBITORS_WITH_LOCATIONS : EXHIBITORS_TABLE
                    , projection, SQL_SELECTION.toString(), args, null, null, SQL_SEQUENCE.toString());
        }

        public Cursor getLocationsForExhibitor(String language, int exhibitor, int limit,
                                                          boolean groupByFloor, String... projection) {
            // Plain equality on FLOC and LLOC language, with no IS NULL alternative, drops
            // locations that lack a floor or location localization in this language.
            String SQL_SELECTION = String.format("ELOC.%s IS NOT NULL AND ELOC.%s = ? AND FLOC.%s = ? AND LLOC.%s = ? AND E.%s in (%d)"
                    , "title"
                    , "language"
                    , "language"
                    , "language"
                    , "_id"
                    , exhibitor);

            StringBuilder SQL_SEQUENCE = new StringBuilder();
            // When grouping by floor, order_column and the floor title come before the
            // per-location order, so locations on one floor stay together.
            if (groupByFloor) {
                SQL_SEQUENCE.append("order_column");
                SQL_SEQUENCE.append(", ");
                SQL_SEQUENCE.append("localizedFloorTitle");
            }
            // The separator is added only when the floor keys above were written, so the ORDER BY
            // never starts with a comma.
            SQL_SEQUENCE.append(groupByFloor ? ", " : "");
            SQL_SEQUENCE.append("sequence");
            SQL_SEQUENCE.append(", ");
            SQL_SEQUENCE.append(
                    "CASE WHEN (");
            SQL_SEQUENCE.append("localizedLocationTitle");
            SQL_SEQUENCE.append(" GLOB ");
            SQL_SEQUENCE.append(
                    "'*[A-Za-z]*') THEN ");
            SQL_SEQUENCE.append("localizedLocationTitle");
            SQL_SEQUENCE.append(" ELSE CAST(");
            SQL_SEQUENCE.append("localizedLocationTitle");
            SQL_SEQUENCE.append(" AS int) END, ");
            SQL_SEQUENCE.append("title");
            SQL_SEQUENCE.append(" COLLATE LOCALIZED");

            // A limit of -1 means no LIMIT clause. The exhibitor id is formatted into the text, so
            // only the three language placeholders are bound.
            return getWritableDatabase().query(EXHIBITOR_WITH_LOCATIONS, projection, SQL_SELECTION, new String[] { language, language, language }, null, null, SQL_SEQUENCE.toString(), limit == -1 ? null : String.valueOf(limit));
        }

        /**
         * The LEFT JOIN plus "EL.location IS NULL" keeps exhibitors with no ExhibitorLocations
         * row, and also those whose only rows have a null location. The result is an empty set
         * when there are none.
         */
        public Set<Integer> getExhibitorsWithoutLocations() {
            String SQL_TABLE = String.format("%s as E LEFT JOIN %s as EL on E.%s=EL.%s"
                    , "Exhibitors"
                    , "ExhibitorLocations"
                    , "_id"
                    , "exhibitor");

            String SQL_SELECTION = String.format("EL.%s IS NULL"
                    , "location");
            Cursor cursor = getReadableDatabase().query(SQL_TABLE
                    , new String[]{"_id"}, SQL_SELECTION, null, null, null, null);
            try {
                Set<Integer> entityIds = new HashSet<>();
                if(cursor.moveToFirst()) {
                    do {
                        int entityId = cursor.getInt(cursor.getColumnIndex("_id"));
                        entityIds.add(entityId);
                    } while(cursor.moveToNext());
                }
                return entityIds;
            } finally {
                cursor.close();
            }
        }

        /**
         * selectionArgs must not be null. An empty set produces "in ()", which SQLite accepts and
         * which matches no rows. The S.speaker column is prepended to the caller's projection so
         * the speaker id is always in the cursor.
         */
        public Cursor speakersInExhibitor(String language, Set<Integer> selectionArgs, String... projection) {
            String SQL_SELECTION = String.format("%s IS NOT NULL AND %s IS NOT NULL AND %s in (%s) AND %s = ?"
                    , "localizedSpeakerFirstName"
                    , "localizedSpeakerFullName"
                    , "exhibitor"
                    , TextUtils.join(", ", selectionArgs)
                    , "language");

            List<String> containedString = new ArrayList<>();
            containedString.add(String.format("S.%s", "speaker"));
            containedString.addAll(Arrays.asList(projection));

            String[] str = containedString.toArray(new String[containedString.size()]);

            String SQL_SEQUENCE = String.format("%s COLLATE LOCALIZED, %s COLLATE LOCALIZED"
                    , "localizedSpeakerFirstName"
                    , "localizedSpeakerFullName");

            return getWritableDatabase().query(SPEAKERS_IN_EXHIBITOR_TABLE, str, SQL_SELECTION, new String[] { language}, null, null, SQL_SEQUENCE);
        }

        /**
         * The speaker id is placed in the text as a one-element IN list, and only the language is
         * bound.
         */
        public Cursor exhibitorsInSpeaker(String language, int speaker, String... projection) {
            String SQL_SELECTION = String.format("%s IS NOT NULL AND %s = ? AND %s in (%s)"
                    , "title"
                    , "language"
                    , "speaker"
                    ,String.valueOf(speaker));
            String SQL_SEQUENCE = String.format("%s COLLATE LOCALIZED"
                    , "title");

            return getWritableDatabase().query(EXHIBITORS_IN_SPEAKER_TABLE, projection, SQL_SELECTION, new String[]{ language}, null, null, SQL_SEQUENCE);
        }

        /**
         * This query takes no bound arguments, so the selection must keep no "?". selectionArgs
         * must not be null, and an empty set matches no rows.
         */
        public Cursor usersInExhibitor(Set<Integer> selectionArgs, String... projection) {
            String link = TextUtils.join(", ", selectionArgs);
            List<String> containedString = new ArrayList<>();

            containedString.add(String.format("U.%s", "user"));
            containedString.addAll(Arrays.asList(projection));

            String[] str = containedString.toArray(new String[containedString.size()]);
            // A user is listed if at least one of full_name and last_name is present.
            String SQL_SELECTION = "(full_name IS NOT NULL OR last_name IS NOT NULL) AND exhibitor in("
                    + link + ")";
            String SQL_SEQUENCE = String.format("%s", MMUserModel.ORDER_BY_CURRENT_NAME);
            return getWritableDatabase().query(USERS_IN_EXHIBITOR_TABLE, str, SQL_SELECTION, null, null, null, SQL_SEQUENCE);
        }

        /**
         * Same shape as exhibitorsInSpeaker, but linked through ExhibitorsUsers.
         */
        public Cursor exhibitorsInUser(String language, int user, String... projection) {
            String SQL_SELECTION = String.format("%s IS NOT NULL AND %s = ? AND %s in (%s)"
                    , "title"
                    , "language"
                    , "user"
                    ,String.valueOf(user));

            String SQL_SEQUENCE = String.format("%s COLLATE LOCALIZED"
                    , "title");

            return getWritableDatabase().query(EXHIBITORS_IN_USER_TABLE, projection, SQL_SELECTION, new String[]{language}, null, null, SQL_SEQUENCE);
        }


        /**
         * selectionArgs follows the same rule as in speakersInExhibitor. F.facility is always the
         * first column of the cursor.
         */
        public Cursor facilitiesInExhibitor(String language, Set<Integer> selectionArgs, String... projection) {
            String SQL_SELECTION = String.format("%s IS NOT NULL AND %s in (%s) AND %s = ?"
                    , "localizedFacilityTitle"
                    , "exhibitor"
                    , TextUtils.join(", ", selectionArgs)
                    , "language");

            List<String> containedString = new ArrayList<>();
            containedString.add(String.format("F.%s", "facility"));
            containedString.addAll(Arrays.asList(projection));

            String[] str = containedString.toArray(new String[containedString.size()]);

            // The sequence column is the primary order, and the localized title only breaks ties.
            String SQL_SEQUENCE = String.format("%s, %s COLLATE LOCALIZED"
                    , "sequence"
                    , "localizedFacilityTitle");

            return getWritableDatabase().query(FACILITIES_IN_EXHIBITOR_TABLE, str, SQL_SELECTION, new String[] { language }, null, null, SQL_SEQUENCE);
        }

        /**
         * Same shape as exhibitorsInSpeaker, but linked through ExhibitorsFacilities.
         */
        public Cursor exhibitorsInFacility(String language, int facility, String... projection) {
            String SQL_SELECTION = String.format("%s IS NOT NULL AND %s = ? AND %s in (%s)"
                    , "title"
                    , "language"
                    , "facility"
                    ,String.valueOf(facility));
            String SQL_SEQUENCE = String.format("%s COLLATE LOCALIZED"
                    , "title");

            return getWritableDatabase().query(EXHIBITORS_IN_FACILITY_TABLE, projection, SQL_SELECTION, new String[] { language}, null, null, SQL_SEQUENCE);
        }

        /**
         * The id is formatted into the SQL text. The joined tables have no aliases, so columns are
         * qualified with full table names.
         */
        public Cursor getNamesForIndoorsFloors(String language, long id, String... projection) {
            // The language is bound as an argument rather than pasted into the SQL.
            String SQL_SELECTION = String.format("(%s.%s = %d) AND (%s.%s IS NOT NULL) AND (%s.%s = ?)"
                    , "Buildings", "indoors_building_id", id
                    , "FloorLocalization", "localizedFloorTitle"
                    , "FloorLocalization", "language");

            // String.valueOf on a null language binds the text "null", not SQL NULL, so a null
            // language matches no floors.
            return getReadableDatabase().query(INDOORS_FLOORS_FOR_BUILDING_TABLE, projection, SQL_SELECTION, new String[] { String.valueOf(language) }, null, null, null);
        }

        /**
         * hasLocation only has an effect when fromList is true. Sponsors are always limited to
         * inList = 1.
         */
        public Cursor getSponsors(String language, Set<Integer> selectionArgs, String filter, boolean fromList, boolean hasLocation,
                                           String... projection) {
            String prefix = fromList ? "SLOC." : "";

            StringBuilder SQL_SELECTION = new StringBuilder();
            SQL_SELECTION.append(prefix);
            SQL_SELECTION.append("localizedSponsorTitle");
            SQL_SELECTION.append(" IS NOT NULL AND ");
            SQL_SELECTION.append(prefix);
            SQL_SELECTION.append("language");
            SQL_SELECTION.append(" = ? AND ");
            SQL_SELECTION.append("inList");
            SQL_SELECTION.append(" = ");
            SQL_SELECTION.append(1);

            if (fromList) {
                SQL_SELECTION.append(" AND (FLOC.");
                SQL_SELECTION.append("language");
                SQL_SELECTION.append(" = ? OR FLOC.");
                SQL_SELECTION.append("language");
                SQL_SELECTION.append(" IS NULL) AND (LLOC.");
                SQL_SELECTION.append("language");
                SQL_SELECTION.append(" = ? OR LLOC.");
                SQL_SELECTION.append("language");
                SQL_SELECTION.append(" IS NULL)");

                if (hasLocation) {
                    SQL_SELECTION.append(" AND (SL.");
                    SQL_SELECTION.append("location");
                    SQL_SELECTION.append(" IS NOT NULL)");
                }
            }

            if (selectionArgs != null && !selectionArgs.isEmpty()) {
                SQL_SELECTION.append(" AND ");
                SQL_SELECTION.append(fromList ? "S." : "");
                SQL_SELECTION.append("_id");
                SQL_SELECTION.append(" in (");
                SQL_SELECTION.append(TextUtils.join(", ", selectionArgs));
                SQL_SELECTION.append(")");
            }

            if (!TextUtils.isEmpty(filter)) {
                SQL_SELECTION.append(" AND (");
                SQL_SELECTION.append("localizedSponsorTitle");
                SQL_SELECTION.append(" like ? OR ");
                SQL_SELECTION.append("localizedSponsorBriefDescription");
                SQL_SELECTION.append(" like ? OR ");
                SQL_SELECTION.append("localizedSponsorFullDescription");
                SQL_SELECTION.append(" like ?)");
            }

            // Same rule as for exhibitors: 1 or 3 language arguments, followed by 3 filter
            // arguments when a filter is given.
            String[] args = fromList
                    ? (TextUtils.isEmpty(filter) ? new String[] { language, language, language }
                    : new String[] { language, language, language, filter, filter, filter })
                    : (TextUtils.isEmpty(filter) ? new String[] { language }
                    : new String[] { language, filter, filter, filter });

            String SQL_SEQUENCE = fromList
                    ? String.format("%3$s IS NULL, %3$s, %4$s IS NULL, %1$s IS NULL," +
                                    "CASE WHEN (%1$s GLOB '*[A-Za-z]*') THEN %1$s ELSE CAST(%1$s AS int) END, " +
                                    "%2$s COLLATE LOCALIZED"
                            , "localizedLocationTitle"
                            , "localizedSponsorTitle"
                            , "sequence"
                            , "localizedFloorTitle")
                    : String.format("%s COLLATE LOCALIZED"
                    , "localizedSponsorTitle");

            // With locations joined, a sponsor can match several location rows. Grouping by S._id
            // returns each sponsor once.
            return getWritableDatabase().query(fromList ? SPONSOR_WITH_LOCATIONS : SPONSORS_TABLE
                    , projection, SQL_SELECTION.toString(), args, fromList ? "S._id" : null, null, SQL_SEQUENCE);
        }

        /**
         * Returns true when at least one listed sponsor has a non-null location in this language.
         * The cursor is always closed.
         */
        public boolean haveSponsorsWithLocation(String language) {
            Cursor cursor = getSponsors(language, null, null, true, true, "S._id");
            try {
                return cursor.moveToFirst();
            } finally {
                cursor.close();
            }
        }

        public Cursor getLocationsForSponsor(String language, int sponsor, int limit,
                                                        boolean groupByFloor, String... projection) {
            String SQL_SELECTION = String.format("SLOC.%s IS NOT NULL AND SLOC.%s = ? AND FLOC.%s = ? AND LLOC.%s = ? AND S.%s in (%d)"
                    , "localizedSponsorTitle"
                    , "language"
                    , "language"
                    , "language"
                    , "_id"
                    , sponsor);
            StringBuilder SQL_SEQUENCE = new StringBuilder();
            if (groupByFloor) {
                SQL_SEQUENCE.append("order_column");
                SQL_SEQUENCE.append(", ");
                SQL_SEQUENCE.append("localizedFloorTitle");
            }
            SQL_SEQUENCE.append(groupByFloor ? ", " : "");
            SQL_SEQUENCE.append("sequence");
            SQL_SEQUENCE.append(", ");
            SQL_SEQUENCE.append("CASE WHEN (");
            SQL_SEQUENCE.append("localizedLocationTitle");
            SQL_SEQUENCE.append(" GLOB ");
            SQL_SEQUENCE.append("'*[A-Za-z]*') THEN ");
            SQL_SEQUENCE.append("localizedLocationTitle");
            SQL_SEQUENCE.append(" ELSE CAST(");
            SQL_SEQUENCE.append("localizedLocationTitle");
            SQL_SEQUENCE.append(" AS int) END, ");
            SQL_SEQUENCE.append("localizedSponsorTitle");
            SQL_SEQUENCE.append(" COLLATE LOCALIZED");

            // A limit of -1 means no LIMIT clause. Only the three language placeholders are bound,
            // and the sponsor id is part of the text.
            return getWritableDatabase().query(SPONSOR_WITH_LOCATIONS, projection, SQL_SELECTION, new String[] { language, language, language }, null, null, SQL_SEQUENCE.toString(), limit == -1 ? null : String.valueOf(limit));
        }

        /**
         * The ORDER BY comes from the caller, and a null sequence leaves the rows unordered. As
         * with exhibitors, anyOrInEvent false keeps only rows with isInEvent 0.
         */
        public Cursor getSpeakers(String language, int eventId, boolean anyOrInEvent, boolean favorite,
                                             Set<Integer> selectionArgs, String filter,
                                             String sequence, String... projection) {
            StringBuilder SQL_SELECTION = new StringBuilder();
            SQL_SELECTION.append("localizedSpeakerFirstName");
            SQL_SELECTION.append(" IS NOT NULL AND ");
            SQL_SELECTION.append("localizedSpeakerFullName");
            SQL_SELECTION.append(" IS NOT NULL AND ");
            SQL_SELECTION.append("language");
            SQL_SELECTION.append(" = ? AND ");
            SQL_SELECTION.append("isInEvent");
            SQL_SELECTION.append(" = ");
            SQL_SELECTION.append(anyOrInEvent ? 1 : 0);

            if (anyOrInEvent) {
                SQL_SELECTION.append(" AND ");
                SQL_SELECTION.append("eventId");
                SQL_SELECTION.append(" = ");
                SQL_SELECTION.append(eventId);
            }

            if (favorite) {
                SQL_SELECTION.append(" AND ");
                SQL_SELECTION.append("favorite");
                SQL_SELECTION.append(" = 1");
            }

            if (selectionArgs != null && !selectionArgs.isEmpty()) {
                SQL_SELECTION.append(" AND ");
                SQL_SELECTION.append("_id");
                SQL_SELECTION.append(" in (");
                SQL_SELECTION.append(TextUtils.join(", ", selectionArgs));
                SQL_SELECTION.append(")");
            }

            if (!TextUtils.isEmpty(filter)) {
                SQL_SELECTION.append(" AND (");
                SQL_SELECTION.append("localizedSpeakerFirstName");
                SQL_SELECTION.append(" LIKE ? OR ");
                SQL_SELECTION.append("localizedSpeakerBriefDescription");
                SQL_SELECTION.append(" LIKE ? OR ");
                SQL_SELECTION.append("localizedSpeakerFullDescription");
                SQL_SELECTION.append(" LIKE ? OR ");
                SQL_SELECTION.append("insertion");
                SQL_SELECTION.append(" LIKE ? OR ");
                SQL_SELECTION.append("company");
                SQL_SELECTION.append(" LIKE ? OR ");
                SQL_SELECTION.append("nameTitle");
                SQL_SELECTION.append(" LIKE ? OR ");
                SQL_SELECTION.append("localizedSpeakerFullName");
                SQL_SELECTION.append(" LIKE ?)");
            }

            // The filter clause has seven LIKE placeholders, so the filter is repeated seven times
            // after the language.
            String[] args = TextUtils.isEmpty(filter) ? new String[] { language }
                    : new String[] { language, filter, filter, filter, filter, filter, filter, filter };

            return getWritableDatabase().query(SPEAKERS_TABLE, projection, SQL_SELECTION.toString(), args, null, null, sequence);
        }
    }

}
