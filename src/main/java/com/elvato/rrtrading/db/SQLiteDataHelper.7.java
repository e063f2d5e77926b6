package com.elvato.rrtrading.db;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.elvato.rrtrading.models.mainmodels.MMUserModel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The helper supplies getWritableDatabase() to the query methods below. Each method returns an
 * open cursor and never closes it, so the caller owns the cursor and must close it.
 */
public class SQLiteDataHelper extends OrmLiteSqliteOpenHelper {

    /**
     * This is an inner class, so it needs an enclosing SQLiteDataHelper instance. All of its
     * queries go through that helper's database.
     */
    public class PreparedQueries {

        private String LOCATIONS_TABLE;
        private String TIME_LINE_LOCATIONS_TABLE;
        private String PARTICIPANTS_TABLE;
        private String SPEAKERS_IN_PROGRAM_TABLE;
        private String PROGRAM_IN_SPEAKERS_TABLE;
        private String EXHIBITORS_IN_PROGRAM_TABLE;
        private String PROGRAM_IN_EXHIBITORS_TABLE;
        private String TOURISTS_IN_PROGRAM_TABLE;
        private String TOURISTS_IN_TOURIST_RIGHT_TABLE;
        private String TOURISTS_IN_TOURIST_LEFT_TABLE;
        private String USERS_IN_PROGRAM_TABLE;
        private String SUB_MODULES_NEWS_TABLE;
        private String BUILDINGS_TABLE;
        private String VIDEO_ALBUMS_TABLE;
        private String VIDEO_ITEMS_TABLE;


        public PreparedQueries () {

            // In every join below, L is the main table and R is its localization table, matched on
            // L._id = R.owner. The LEFT JOIN alone keeps rows that have no localization. The
            // queries remove those rows with IS NOT NULL and language filters.
            LOCATIONS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s",
                    "Locations", "LocationLocalization", BaseColumns._ID, "owner");
            TIME_LINE_LOCATIONS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s",
                    "TimeLineLocations", "TimeLineLocationLocalization", BaseColumns._ID, "owner");
            PARTICIPANTS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s",
                    "Participants", "ParticipantLocalization", BaseColumns._ID, "owner");
            // The INNER JOIN on the link table P keeps only items linked to a program. It yields
            // one row per link, so an item linked to two of the requested programs comes back
            // twice.
            SPEAKERS_IN_PROGRAM_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s INNER JOIN %s as P on L.%s = P.%s",
                    "Speakers", "SpeakerLocalization", BaseColumns._ID, "owner",
                    "ProgramSpeakers", BaseColumns._ID, "sponsor");
            PROGRAM_IN_SPEAKERS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s INNER JOIN %s as P on L.%s = P.%s",
                    "Programs", "ProgramLocalization", BaseColumns._ID, "owner",
                    "ProgramSpeakers", BaseColumns._ID, "program");
            EXHIBITORS_IN_PROGRAM_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s INNER JOIN %s as P on L.%s = P.%s",
                    "Exhibitors", "ExhibitorLocalization", BaseColumns._ID, "owner",
                    "ProgramsExhibitors", BaseColumns._ID, "exhibitor");
            PROGRAM_IN_EXHIBITORS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s INNER JOIN %s as P on L.%s = P.%s",
                    "Programs", "ProgramLocalization", BaseColumns._ID, "owner",
                    "ProgramsExhibitors", BaseColumns._ID, "program");
            TOURISTS_IN_PROGRAM_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s INNER JOIN %s as P on L.%s = P.%s",
                    "TouristInfo", "TouristicInfoLocalization", BaseColumns._ID, "owner",
                    "ProgramsTourists", BaseColumns._ID, "tourist");
            // Here R is ItemRelations, not a localization table. This variant joins on
            // right_item_id, so each row is the tourist on the right side of a relation. The LEFT
            // variant below does the same for the left side.
            TOURISTS_IN_TOURIST_RIGHT_TABLE = String.format("%s as T LEFT JOIN %s as TL on T.%s = TL.%s INNER JOIN %s as R on T.%s = R.%s",
                    "TouristInfo", "TouristicInfoLocalization", BaseColumns._ID, "owner",
                    "ItemRelations", BaseColumns._ID, "right_item_id");
            TOURISTS_IN_TOURIST_LEFT_TABLE = String.format("%s as T LEFT JOIN %s as TL on T.%s = TL.%s INNER JOIN %s as R on T.%s = R.%s",
                    "TouristInfo", "TouristicInfoLocalization", BaseColumns._ID, "owner",
                    "ItemRelations", BaseColumns._ID, "left_item_id");
            USERS_IN_PROGRAM_TABLE = String.format("%s as L INNER JOIN %s as P on L.%s = P.%s",
                    "MMUsers", "ProgramUsers", BaseColumns._ID, "user");
            // News is left unaliased, so its columns must be qualified as "News.". The format
            // expands to "News LEFT JOIN NewsLocalization as NL ON News._id = NL.owner LEFT JOIN
            // Submodule as SM ON SM._id = News.submoduleId".
            SUB_MODULES_NEWS_TABLE = String.format("%1$s LEFT JOIN %2$s as NL ON %1$s.%3$s = NL.%4$s LEFT JOIN %5$s as SM ON SM.%6$s = %1$s.%7$s",
                    "News", "NewsLocalization", BaseColumns._ID, "owner",
                    "Submodule", BaseColumns._ID, "submoduleId");
            BUILDINGS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s",
                    "Buildings", "BuildingLocalization", BaseColumns._ID, "owner");
            VIDEO_ALBUMS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s",
                    "VideoAlbums", "VideoAlbumsLocalization", BaseColumns._ID, "owner");
            VIDEO_ITEMS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s",
                    "VideoItems", "VideoItemsLocalization", BaseColumns._ID, "owner");

        }

        /**
         * Returns every album, with no language filter. Rows are ordered by sequence, then by
         * title using Android's LOCALIZED collation, which follows the device locale.
         */
        public Cursor getAlbums(final String... projection) {
            Cursor cursor = null;

            SQLiteDatabase db = getWritableDatabase();

            final String sortOrder = String.format("%s, %s COLLATE LOCALIZED", "sequence", "title");
            cursor = db.query("Albums", projection, null, null, null, null, sortOrder);

            return cursor;
        }

        public Cursor getVideoAlbums(final String language, final String... projection) {
            Cursor cursor = null;

            SQLiteDatabase db = getWritableDatabase();

            final String whereStatement = String.format("%s = ?", "language");
            final String whereArguments[] = { language };

            final String sortOrder = String.format("%s, %s COLLATE LOCALIZED", "sequence", "title");
            cursor = db.query(VIDEO_ALBUMS_TABLE, projection, whereStatement, whereArguments, null, null, sortOrder);

            return cursor;
        }

        /**
         * albumId is bound as a string argument. The placeholder order is album first, then
         * language.
         */
        public Cursor getVideoItems(final String language, final int albumId, final String... projection) {
            Cursor cursor = null;

            SQLiteDatabase db = getWritableDatabase();

            final String whereStatement = String.format("%s = ? AND %s = ?", "album", "language");
            final String whereArguments[] = { String.valueOf(albumId), language };

            final String sortOrder = String.format("%s, %s COLLATE LOCALIZED", "sequence", "title");
            cursor = db.query(VIDEO_ITEMS_TABLE, projection, whereStatement, whereArguments, null, null, sortOrder);

            return cursor;
        }

        /**
         * A null or empty ids set means no id filter here, while most methods below always add "in
         * (...)". eventId is applied only when participantsInEvent is true. orderBy is passed
         * through raw, and null leaves the row order unspecified.
         */
        public Cursor getParticipants(final String language, int eventId, boolean participantsInEvent, boolean favoritesOnly, Set<Integer> ids,
                                      String searchText, String orderBy, final String... projection) {

            Cursor cursor;

            SQLiteDatabase db = getWritableDatabase();

            StringBuilder whereStatementBuilder = new StringBuilder();
            whereStatementBuilder.append("localizedParticipantFirstName").append(" IS NOT NULL AND ")
                    .append("localizedParticipantFullName").append(" IS NOT NULL AND ")
                    .append("language").append(" = ? AND ");

            whereStatementBuilder.append("isInEvent").append(" = ").append(participantsInEvent ? 1 : 0);
            if (participantsInEvent)
                whereStatementBuilder.append(" AND ").append("eventId").append(" = ").append(eventId);

            if (favoritesOnly)
                whereStatementBuilder.append(" AND ").append("favorite").append(" = 1");

            if (ids != null && !ids.isEmpty())
                whereStatementBuilder.append(" AND ").append(BaseColumns._ID).append(" in (").append(TextUtils.join(", ", ids)).append(")");

            if (!TextUtils.isEmpty(searchText))
                whereStatementBuilder.append(" AND (")
                        .append("localizedParticipantFirstName").append(" LIKE ? OR ")
                        .append("localizedParticipantBriefDescription").append(" LIKE ? OR ")
                        .append("localizedParticipantFullDescription").append(" LIKE ? OR ")
                        .append("insertion").append(" LIKE ? OR ")
                        .append("company").append(" LIKE ? OR ")
                        .append("position").append(" LIKE ? OR ")
                        .append("address").append(" LIKE ? OR ")
                        .append("nameTitle").append(" LIKE ? OR ")
                        .append("localizedParticipantFullName").append(" LIKE ?)");

            final String whereStatement = whereStatementBuilder.toString();
            // The arguments must match the placeholders in order: language first, then one
            // searchText for each of the nine LIKE clauses, ten in all. searchText is bound
            // unchanged, so any % wildcards must already be part of it.
            final String whereArguments[] = TextUtils.isEmpty(searchText) ? new String[] {language} : new String[] {language, searchText, searchText, searchText,
                    searchText, searchText, searchText, searchText, searchText, searchText};

            cursor = db.query(PARTICIPANTS_TABLE, projection, whereStatement, whereArguments, null, null, orderBy);


            return cursor;
        }

        /**
         * When newsWithoutAction is true, news with a NULL actionType is also kept. For actionType
         * 3 the filter reads "AND ((actionType = 3) OR (actionType IS NULL))". actionType is
         * inlined into the SQL, not bound.
         */
        public Cursor getNews(int actionType, boolean favoritesOnly, boolean newsWithoutAction,
                              final String language, Set<Integer> ids, String searchText, final String... projection) {

            Cursor cursor;

            SQLiteDatabase db = getWritableDatabase();

            StringBuilder whereStatementBuilder = new StringBuilder();
            whereStatementBuilder.append("(").append("localizedNewsTitle").append(" is NOT NULL) AND ").append("language").append(" = ?");

            if (favoritesOnly)
                whereStatementBuilder.append(" AND ").append("favorite").append(" = 1");

            if (ids != null && !ids.isEmpty())
                whereStatementBuilder.append(" AND ").append("News").append(".")
                        .append(BaseColumns._ID).append(" in (").append(TextUtils.join(", ", ids)).append(")");

            if (!TextUtils.isEmpty(searchText))
                whereStatementBuilder.append(" AND (").append("localizedNewsTitle")
                        .append(" LIKE ? OR ").append("localizedNewsFullDescription")
                        .append(" LIKE ? OR ").append("localizedNewsBriefDescription").append(" LIKE ?)");

            if (newsWithoutAction)
                whereStatementBuilder.append(" AND ((").append("actionType").append(" = ").append(actionType)
                        .append(") OR (").append("actionType").append(" IS NULL))");
            else
                whereStatementBuilder.append(" AND (").append("actionType").append(" = ").append(actionType).append(")");

            // the joined tables all have an _id column, so it is qualified with the news table
            for(int i = 0; i < projection.length; i++)
                if (BaseColumns._ID.equals(projection[i]))
                    projection[i] = new StringBuilder(10 * projection.length).append("News").append(".").append(projection[i]).toString();

            final String whereStatement = whereStatementBuilder.toString();
            // The placeholder order is language, then the three LIKE clauses on title, full
            // description and brief description.
            final String whereArguments[] = TextUtils.isEmpty(searchText) ? new String[] {language} : new String[] {language, searchText, searchText, searchText};

            final String sortOrder = String.format("%s DESC, %s COLLATE LOCALIZED", "date_column", "localizedNewsTitle");
            cursor = db.query(SUB_MODULES_NEWS_TABLE, projection, whereStatement, whereArguments, null, null, sortOrder);

            return cursor;
        }

        /**
         * ids is not null-checked here. For {4, 7} the filter becomes "_id in (4, 7)", and the
         * iteration order of the collection has no effect on the result.
         */
        public Cursor locationsByIds(final String language, final Collection<? extends Integer> ids, final String... projection) {

            Cursor cursor;

            SQLiteDatabase db = getWritableDatabase();

            final String whereStatement = new StringBuilder().append("localizedLocationTitle").append(" IS NOT NULL AND ").append(BaseColumns._ID)
                            .append(" in (").append(TextUtils.join(", ", ids)).append(") AND ")
                            .append("language").append(" = ?").toString();
            final String whereArguments[] = new String[] {language};

            final String sortOrder = String.format("%s, %s COLLATE LOCALIZED", "sequence", "localizedLocationTitle");
            cursor = db.query(LOCATIONS_TABLE, projection, whereStatement, whereArguments, null, null, sortOrder);

            return cursor;
        }

        public Cursor timeLineLocationsByIds(final String language, final Collection<? extends Integer> ids, final String... projection) {

            Cursor cursor;
            SQLiteDatabase db = getWritableDatabase();
            final String whereStatement = new StringBuilder().append("localizedTimeLineLocationTitle").append(" IS NOT NULL AND ").append(BaseColumns._ID)
                    .append(" in (").append(TextUtils.join(", ", ids)).append(") AND ")
                    .append("language").append(" = ?").toString();
            final String whereArguments[] = new String[] {language};

            final String sortOrder = String.format("%s, %s COLLATE LOCALIZED", "sequence", "localizedTimeLineLocationTitle");
            cursor = db.query(TIME_LINE_LOCATIONS_TABLE, projection, whereStatement, whereArguments, null, null, sortOrder);
            return cursor;
        }

        /**
         * Both the location and the floor localization must exist in the requested language.
         * Fictive locations (L.fictive = 0) are excluded.
         */
        public Cursor floorsWithLocationsByIds(final String language, final Collection<? extends Integer> ids, final String... projection) {
            Cursor cursor;
            SQLiteDatabase db = getWritableDatabase();

            final String whereStatement = String.format("%s IS NOT NULL AND %s IS NOT NULL AND %s in (%s) AND LL.%s = ? AND FL.%s = ? AND L.%s = 0",
                    "localizedLocationTitle", "localizedFloorTitle", "L." +BaseColumns._ID, TextUtils.join(", ", ids), "language", "language", "fictive");

            // titles made of digits only are sorted by their numeric value
            final String sortOrder = String.format("%3$s, %1$s, %4$s, CASE WHEN (%2$s GLOB '*[A-Za-z]*') THEN %2$s ELSE CAST(%2$s AS int) END",
                    "localizedFloorTitle", "localizedLocationTitle", "order_column", "sequence");
            // Two copies of language are needed, one for LL.language and one for FL.language.
            final String whereArguments[] = new String[] {language, language};
            cursor = db.query(FLOOR_LOCATIONS_TABLE, projection, whereStatement, whereArguments, null, null, sortOrder);

            return cursor;
        }

        public Cursor locationsOfExhibitor(final String language, final String exhibitorId, final String... projection) {
            Cursor cursor;
            SQLiteDatabase db = getWritableDatabase();

            final String whereStatement = String.format("%s IS NOT NULL AND LL.%s = ? AND E.%s = ? AND %s is NOT NULL AND FL.%s = ?",
                    "localizedLocationTitle", "language", "exhibitor",
                    "localizedFloorTitle", "language");
            // The argument order follows the placeholders: LL.language, E.exhibitor, FL.language.
            final String whereArguments[] = new String[] {language, exhibitorId, language};

            final String sortOrder = new StringBuilder().append("localizedLocationTitle").append(" COLLATE LOCALIZED").toString();
            cursor = db.query(EXHIBITORS_LOCATIONS_TABLE, addItemToArray(projection, String.format("L.%s as %s", BaseColumns._ID, BaseColumns._ID)), whereStatement, whereArguments, null, null, sortOrder);

            return cursor;
        }
        /**
         * "P.sponsor" is put ahead of the caller's projection. Cursor column 0 is therefore the
         * linked speaker id, and the caller's columns start at index 1. Rows are sorted by the
         * link order_column first, so the program's own speaker order wins over the names.
         */
        public Cursor speakersInProgramByIds(final String language, final Set<Integer> ids, final String... projection) {

            Cursor cursor;

            SQLiteDatabase db = getWritableDatabase();

            final String whereStatement = String.format("%s IS NOT NULL AND %s IS NOT NULL AND %s in (%s) AND %s = ?",
                            "localizedSpeakerFirstName", "localizedSpeakerFullName", "program",
                            TextUtils.join(", ", ids), "language");

            List<String> temp = new ArrayList<>();
            temp.add("P." + "sponsor");
            temp.addAll(Arrays.asList(projection));

            final String whereArguments[] = new String[] {language};
            final String sortOrder = String.format("P.%s, %s COLLATE LOCALIZED, %s COLLATE LOCALIZED",
                    "order_column", "localizedSpeakerFirstName", "localizedSpeakerFullName");
            cursor = db.query(SPEAKERS_IN_PROGRAM_TABLE, temp.toArray(new String[temp.size()]), whereStatement, whereArguments, null, null, sortOrder);

            return cursor;
        }

        /**
         * The single id is inlined as "sponsor in (id)". Programs with private != 0 are never
         * returned.
         */
        public Cursor programsInSpeakerById(final String language, final int speakerId, final String... projection) {
            Cursor cursor;
            SQLiteDatabase db = getWritableDatabase();

            final String whereStatement = String.format("%s IS NOT NULL AND %s = ? AND %s in (%s) and %s = 0",
                    "localizedProgramsTitle", "language",
                    "sponsor", String.valueOf(speakerId), "private");

            final String whereArguments[] = new String[] {language};

            final String sortOrder = String.format("%s, %s COLLATE LOCALIZED", "startTime", "localizedProgramsTitle");
            cursor = db.query(PROGRAM_IN_SPEAKERS_TABLE, projection, whereStatement, whereArguments, null, null, sortOrder);

            return cursor;
        }

        /**
         * As with speakers, "P.exhibitor" becomes column 0, ahead of the caller's projection.
         */
        public Cursor exhibitorsInProgramByIds(String language, Set<Integer> ids, final String... projection) {
            Cursor cursor;
            SQLiteDatabase db = getWritableDatabase();

            final String whereStatement = String.format("%s IS NOT NULL AND %s in (%s) AND %s = ?",
                            "title", "program",
                            TextUtils.join(", ", ids), "language");

            List<String> temp = new ArrayList<>();
            temp.add("P." + "exhibitor");
            temp.addAll(Arrays.asList(projection));

            final String whereArguments[] = new String[] {language};
            final String sortOrder = String.format("P.%s, %s COLLATE LOCALIZED", "order_column", "title");
            cursor = db.query(EXHIBITORS_IN_PROGRAM_TABLE, temp.toArray(new String[temp.size()]), whereStatement, whereArguments, null, null, sortOrder);

            return cursor;
        }
        public Cursor programsInExhibitorsById(String language, int exhibitorId, final String... projection) {
            Cursor cursor;
            SQLiteDatabase db = getWritableDatabase();

            final String whereStatement = String.format("%s IS NOT NULL AND %s = ? AND %s in (%s) and %s = 0",
                    "localizedProgramsTitle", "language",
                    "exhibitor", String.valueOf(exhibitorId), "private");
            final String whereArguments[] = new String[] {language};

            final String sortOrder = String.format("%s, %s COLLATE LOCALIZED", "startTime", "localizedProgramsTitle");
            cursor = db.query(PROGRAM_IN_EXHIBITORS_TABLE, projection, whereStatement, whereArguments, null, null, sortOrder);

            return cursor;
        }

        /**
         * As with speakers, "P.tourist" becomes column 0. Only tourists of the requested kind
         * (isTouristInfoA) are returned.
         */
        public Cursor touristsInProgram(final String language, final Set<Integer> ids, final boolean isTouristInfoA, final String... projection) {
            Cursor cursor;
            SQLiteDatabase db = getWritableDatabase();

            final String whereStatement = String.format("%s IS NOT NULL AND %s in (%s) AND %s = ? AND %s = %d",
                            "localizedTitle", "program", TextUtils.join(", ", ids),
                            "language", "isTouristInfoA", isTouristInfoA ? 1 : 0);
            final String whereArguments[] = new String[] {language};

            List<String> temp = new ArrayList<>();
            temp.add("P." + "tourist");
            temp.addAll(Arrays.asList(projection));

            final String sortOrder = String.format("P.%s, %s COLLATE LOCALIZED", "order_column", "localizedTitle");
            cursor = db.query(TOURISTS_IN_PROGRAM_TABLE, temp.toArray(new String[temp.size()]), whereStatement, whereArguments, null, null, sortOrder);

            return cursor;
        }

        /**
         * The ids of both relation directions are merged. The HashSet keeps one entry for a
         * tourist that is related in both directions. The merged set is then loaded with
         * categories, and its order is set by the category sort.
         */
        public Cursor touristsInTourist(String language, int touristId, boolean isTouristInfoA, String[] projection) {
            Cursor cursor;
            Set<Integer> ids = new HashSet<>();
            ids.addAll(touristsInTouristIds(language, touristId, isTouristInfoA, true));
            ids.addAll(touristsInTouristIds(language, touristId, isTouristInfoA, false));


            cursor = touristsWithCategories(language, ids, isTouristInfoA, projection);

            return cursor;
        }

        /**
         * With isRightItem true, the RIGHT join is queried and left_item_id = id is required. The
         * result is the tourists on the right of relations whose left side is id; false gives the
         * mirror case. Both sides of the relation must carry the same action type. The returned
         * set is empty when no row matches.
         */
        public Set<Integer> touristsInTouristIds(String language, int id, boolean isTouristInfoA,
                                                 boolean isRightItem, final String... projection) {

            Cursor cursor;
            Set<Integer> ids = new HashSet<>();
            // relation action type differs between the two kinds of touristic info
            int actionType = isTouristInfoA ? 15 : 35;

            SQLiteDatabase db = getWritableDatabase();
            final String whereStatement = String.format("%s IS NOT NULL AND %s = %s AND TL.%s = ? AND %s = %d AND %s = %d AND %s = %d",
                            "localizedTitle", isRightItem ? "left_item_id" : "right_item_id", id,
                            "language", "isTouristInfoA", isTouristInfoA ? 1 : 0,
                            "left_action_type", actionType, "right_action_type", actionType);

            final String whereArguments[] = new String[] {language};

            // The cursor must contain an _id column, because it is read from every row.
            cursor = db.query(isRightItem ? TOURISTS_IN_TOURIST_RIGHT_TABLE : TOURISTS_IN_TOURIST_LEFT_TABLE, projection, whereStatement, whereArguments, null, null, null);

            try {
                if (cursor.moveToFirst()) {
                    do {
                        int itemId = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                        // The tourist itself is left out, so a relation back to id adds nothing.
                        if (id != itemId) {
                            ids.add(itemId);
                        }
                    } while (cursor.moveToNext());
                }

            } finally {
                // The cursor is closed even if reading throws, since only the ids leave this
                // method.
                cursor.close();
            }
            return ids;
        }

        /**
         * A row requires a localized title and a localized category title, both in the given
         * language. The two language arguments are for TL.language and CL.language.
         */
        public Cursor touristsWithCategories(String language, Set<Integer> ids, boolean isTouristInfoA, final String... projection) {
            Cursor cursor;
            SQLiteDatabase db = getWritableDatabase();
            final String whereStatement = "localizedTitle IS NOT NULL AND localizedCategoryTitle IS NOT NULL AND TL.language = ? AND CL.language = ? AND isTouristInfoA = " +
                                           (isTouristInfoA ? 1 : 0) + " AND T._id in (" + TextUtils.join(", ", ids) + ")";

            final String whereArguments[] = new String[] {language, language};

            // Categories are ordered by sequence, then by localized title. Tourists within a
            // category are ordered the same way.
            final String sortOrder = String.format("C.%s, CL.%s COLLATE LOCALIZED, T.%s, TL.%s COLLATE LOCALIZED",
                                                    "sequence", "localizedCategoryTitle", "sequence", "localizedTitle");

            cursor = db.query(TOURISTS_WITH_CATEGORIES_TABLE, projection, whereStatement, whereArguments, null, null, sortOrder);

            return cursor;
        }

        /**
         * The single id is inlined as "tourist in (id)". Private programs are excluded, and only
         * programs of the requested tourist kind are returned.
         */
        public Cursor programsInTourists(String language, int id, boolean isTouristInfoA, final String... projection) {
            Cursor cursor;
            SQLiteDatabase db = getWritableDatabase();

            final String whereStatement = String.format("%s IS NOT NULL AND %s = ? AND %s in (%s) and %s = 0 AND %s = %d",
                                                "localizedProgramsTitle", "language",
                                                "tourist", String.valueOf(id), "private",
                                                "isTouristInfoA", isTouristInfoA ? 1 : 0);

            final String whereArguments[] = new String[] {language};

            final String sortOrder = String.format("%s, %s COLLATE LOCALIZED", "startTime", "localizedProgramsTitle");
            cursor = db.query(PROGRAM_IN_TOURISTS_TABLE, projection, whereStatement, whereArguments, null, null, sortOrder);

            return cursor;
        }

        /**
         * There is no language filter and no placeholder, so null is passed as the arguments. A
         * user is kept if either last_name or full_name is present. "P.user" becomes column 0.
         */
        public Cursor usersInProgramByIds(Set<Integer> ids, final String... projection) {

            Cursor cursor;

            SQLiteDatabase db = getWritableDatabase();

            final String whereStatement = String.format("(%s IS NOT NULL OR %s IS NOT NULL) AND %s in (%s)",
                    "last_name", "full_name", "program", TextUtils.join(", ", ids));

            List<String> temp = new ArrayList<>();
            temp.add("P." + "user");
            temp.addAll(Arrays.asList(projection));

            // Users are sorted by the program's link order first, and by name only within equal
            // order_column values.
            final String sortOrder = String.format("P.%s, %s", "order_column", MMUserModel.ORDER_BY_CURRENT_NAME);
            cursor = db.query(USERS_IN_PROGRAM_TABLE, temp.toArray(new String[temp.size()]), whereStatement, null, null, null, sortOrder);

            return cursor;
        }

        public Cursor allBuildings(final String language, final String... projection) {

            Cursor cursor;

            SQLiteDatabase db = getWritableDatabase();

            final String whereStatement = String.format("%s IS NOT NULL AND %s = ?",
                                                        "localizedBuildingTitle", "language");

            final String whereArguments[] = new String[] {language};

            final String sortOrder = String.format("%s, %s COLLATE LOCALIZED", "order_column", "localizedBuildingTitle");
            cursor = db.query(BUILDINGS_TABLE, projection, whereStatement, whereArguments, null, null, sortOrder);

            return cursor;
        }

        /**
         * Returns true if at least one building has a title in the given language. Only _id is
         * fetched, and the cursor is closed before returning.
         */
        public boolean countOfBuildings(String language) {
            boolean existBuildings = false;
            Cursor cursor = allBuildings(language, BaseColumns._ID);
            try {
                if (cursor.moveToFirst()) {
                    existBuildings = true;
                }
            } finally {
                cursor.close();
            }
            return existBuildings;
        }
    }
}
