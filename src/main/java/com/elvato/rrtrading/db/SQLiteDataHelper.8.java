package com.elvato.rrtrading.db;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Open helper that also builds the app's read queries; every query below goes through
 * getWritableDatabase() on this helper.
 */
public class SQLiteDataHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Inner, non-static class so its methods can call the enclosing helper's
     * getWritableDatabase(). The join strings alias the base table and its localization table and
     * join on owner = _id. LEFT JOIN keeps rows with no localization, but each selection then
     * requires a localized column to be non-null and language = ?, which leaves only rows
     * localized in the requested language.
     */
    public class PreparedQueries {
        // novelties
        private String NOVELTY_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s",
                "Novelties", "NoveltiesLocalization", "_id", "owner");

        /**
         * INNER JOIN on the link table keeps only novelties linked to at least one speaker, and
         * yields one row per link.
         */
        private String NOVELTIES_IN_SPEAKER_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s INNER JOIN %s as S on L.%s = S.%s",
                "Novelties", "NoveltiesLocalization",
                "_id", "owner",
                "NoveltiesSpeakers",
                "_id", "novelty");

        /**
         * Same join seen from the speaker side; S.speaker, the speaker id, is the column
         * speakersInNovelty puts first.
         */
        private String SPEAKERS_IN_NOVELTY_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s INNER JOIN %s as S on L.%s = S.%s",
                "Speakers", "SpeakerLocalization",
                "_id", "owner",
                "NoveltiesSpeakers",
                "_id", "speaker");

        private String NOVELTIES_IN_EXHIBITOR_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s INNER JOIN %s as E on L.%s = E.%s",
                "Novelties", "NoveltiesLocalization",
                "_id", "owner",
                "NoveltiesExhibitors",
                "_id", "novelty");

        private String EXHIBITORS_IN_NOVELTY_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s INNER JOIN %s as E on L.%s = E.%s",
                "Exhibitors", "ExhibitorLocalization",
                "_id", "owner",
                "NoveltiesExhibitors",
                "_id", "exhibitor");

        private String NOVELTIES_IN_PROGRAM_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s INNER JOIN %s as P on L.%s = P.%s",
                "Novelties", "NoveltiesLocalization",
                "_id", "owner",
                "NoveltiesProgram",
                "_id", "novelty");

        private String PROGRAM_IN_NOVELTIES_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s INNER JOIN %s as P on L.%s = P.%s",
                "Programs", "ProgramLocalization",
                "_id", "owner",
                "NoveltiesProgram",
                "_id", "program");

        /**
         * Aliased T/TL rather than L/R because the tourist queries refer to TL.language and T._id
         * directly.
         */
        private String TOURIST_TABLE = String.format("%s as T LEFT JOIN %s as TL on T.%s = TL.%s",
                "TouristInfo", "TouristicInfoLocalization",
                "_id", "owner");

        /**
         * F/FL aliases are referenced as FL.language and F._id in the facility category query.
         */
        private String FACILITIES_TABLE = String.format("%s as F LEFT JOIN %s as FL on F.%s = FL.%s",
                "Facilities", "FacilityLocalization",
                "_id", "owner");

        private String FLOORS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s",
                "Floors", "FloorLocalization", "_id", "owner");

        /**
         * A buildingId of -1 means all buildings; any other value is inlined, e.g. 3 gives "AND
         * building in (3)". Rows sort by order_column, then by title with Android's LOCALIZED
         * collator for the current locale.
         */
        public Cursor getFloors(String language, int buildingId, String... projection) {
            StringBuilder selectionBuilder = new StringBuilder()
                    .append("localizedFloorTitle").append(" IS NOT NULL AND ")
                    .append("language").append(" = ?");

            if (buildingId != -1) {
                selectionBuilder
                        .append(" AND ")
                        .append("building")
                        .append(" in (")
                        .append(String.valueOf(buildingId))
                        .append(")");
            }

            String orderBy = String.format("%s, %s COLLATE LOCALIZED", "order_column", "localizedFloorTitle");
            SQLiteDatabase db = getWritableDatabase();
            return db.query(FLOORS_TABLE, projection, selectionBuilder.toString(),
                    new String[]{language}, null, null, orderBy);
        }

        /**
         * visited is tri-state: null applies no filter, and true/false add visited = 1 / 0. Null
         * or empty ids add no id filter. searchText is bound unchanged, so LIKE matches a
         * substring only if the caller includes % wildcards.
         */
        public Cursor getNovelties(String language, boolean favoritesOnly, Boolean visited, Set<Integer> ids, String searchText, String orderBy, String... projection) {
            StringBuilder selectionBuilder = new StringBuilder()
                    .append("title").append(" IS NOT NULL AND ")
                    .append("language").append(" = ?");

            if (favoritesOnly) {
                selectionBuilder
                        .append(" AND ")
                        .append("favorite").append(" = 1");
            }

            if (visited != null) {
                selectionBuilder
                        .append(" AND ")
                        .append("visited").append(" = ")
                        .append((visited) ? 1 : 0);
            }

            if (!TextUtils.isEmpty(searchText)) {
                selectionBuilder.append(" AND (")
                        .append("title").append(" like ? OR ")
                        .append("briefDescription").append(" like ? OR ")
                        .append("fullDescription").append(" like ?")
                        .append(")");
            }

            // Ids are inlined as literals, e.g. {4, 7} gives "_id in (4, 7)"; their order follows
            // the set's iteration order.
            if (ids != null && !ids.isEmpty()) {
                selectionBuilder.append(" AND ").append("_id").append(" in (")
                        .append(TextUtils.join(", ", ids))
                        .append(")");
            }

            SQLiteDatabase db = getWritableDatabase();
            // Arguments must line up with the placeholders in order: language first, then
            // searchText once per LIKE. The three search copies are passed only when the search
            // clause was appended.
            return db.query(NOVELTY_TABLE, projection, selectionBuilder.toString(),
                    (TextUtils.isEmpty(searchText)) ? new String[]{language} :
                            new String[]{language, searchText, searchText, searchText},
                    null, null, orderBy);
        }

        /**
         * The same language is bound three times, once for each localized alias in the selection.
         * noveltyId is inlined via %d, and a limit of -1 passes null, which means no LIMIT clause.
         */
        public Cursor getLocationsForNovelty(String language, int noveltyId,
                                             int limit, boolean withFloors, String... projection) {
            final String LOCATION_FOR_NOVELTY = String.format("NLOC.%s IS NOT NULL AND NLOC.%s = ? AND FLOC.%s = ? AND LLOC.%s = ? AND N.%s in (%d)",
                    "title",
                    "language",
                    "language",
                    "language",
                    "_id", noveltyId);

            StringBuilder orderBy = new StringBuilder();
            // With withFloors, rows sort by floor order and floor title before sequence. In the
            // CASE, titles with any ASCII letter stay text and others become integers, so "2"
            // sorts before "10". SQLite orders integers before text, so numeric titles come ahead
            // of lettered ones within the same sequence.
            if (withFloors) orderBy
                    .append("order_column").append(", ")
                    .append("localizedFloorTitle");
            // numeric location titles are sorted by their numeric value
            orderBy.append(withFloors ? ", " : "")
                    .append("sequence").append(", CASE WHEN (")
                    .append("localizedLocationTitle")
                    .append(" GLOB '*[A-Za-z]*') THEN ")
                    .append("localizedLocationTitle").append(" ELSE CAST(")
                    .append("localizedLocationTitle")
                    .append(" AS int) END, ")
                    .append("title").append(" COLLATE LOCALIZED");

            SQLiteDatabase db = getWritableDatabase();
            return db.query(NOVELTY_WITH_LOCATIONS, projection, LOCATION_FOR_NOVELTY,
                    new String[]{language, language, language},
                    null, null, orderBy.toString(), (limit == -1) ? null : String.valueOf(limit));
        }

        /**
         * noveltyIds is inlined and must not be null, because TextUtils.join iterates it.
         * S.speaker is prepended, so column 0 is always the speaker id and the caller's columns
         * follow. Rows sort by link order_column, then first name, then full name.
         */
        public Cursor speakersInNovelty(String language, Set<Integer> noveltyIds, String... param) {
            String selection = String.format("%s IS NOT NULL AND %s IS NOT NULL AND %s in (%s) AND %s = ?",
                    "localizedSpeakerFirstName",
                    "localizedSpeakerFullName",
                    "novelty", TextUtils.join(", ", noveltyIds),
                    "language");

            List<String> newParam = new ArrayList<>();
            newParam.add("S.speaker");
            newParam.addAll(Arrays.asList(param));
            String[] projection = new String[newParam.size()];
            projection = newParam.toArray(projection);

            String orderBy = String.format("S.%s, %s COLLATE LOCALIZED, %s COLLATE LOCALIZED",
                    "order_column", "localizedSpeakerFirstName", "localizedSpeakerFullName");
            SQLiteDatabase db = getWritableDatabase();
            return db.query(SPEAKERS_IN_NOVELTY_TABLE, projection, selection,
                    new String[]{language}, null, null, orderBy);
        }

        /**
         * LOWER() folds case before the UNICODE collator compares, so titles differing only in
         * case sort together.
         */
        public Cursor noveltiesInSpeaker(String language, int speakerId, String... projection) {
            String selection = String.format("%s IS NOT NULL AND %s = ? AND %s in (%s)",
                    "title",
                    "language",
                    "speaker", String.valueOf(speakerId));

            String orderBy = String.format("LOWER(%s) COLLATE UNICODE", "title");

            SQLiteDatabase db = getWritableDatabase();
            return db.query(NOVELTIES_IN_SPEAKER_TABLE, projection, selection,
                    new String[]{language}, null, null, orderBy);
        }

        /**
         * Same shape as speakersInNovelty: noveltyIds must not be null, E.exhibitor is column 0,
         * and rows sort by link order_column and then title.
         */
        public Cursor exhibitorsInNovelty(String language, Set<Integer> noveltyIds, String... param) {
            final String EXHIBITORS_IN_NOVELTY = String.format("%s IS NOT NULL AND %s in (%s) AND %s = ?",
                    "title",
                    "novelty",
                    TextUtils.join(", ", noveltyIds),
                    "language");

            List<String> newParam = new ArrayList<>();
            newParam.add("E.exhibitor");
            newParam.addAll(Arrays.asList(param));
            String[] projection = new String[newParam.size()];
            projection = newParam.toArray(projection);

            String orderBy = String.format("E.%s, %s COLLATE LOCALIZED", "order_column", "title");
            SQLiteDatabase db = getWritableDatabase();
            return db.query(EXHIBITORS_IN_NOVELTY_TABLE, projection, EXHIBITORS_IN_NOVELTY,
                    new String[]{language}, null, null, orderBy);
        }

        public Cursor noveltiesInExhibitors(String language, int exhibitorId, String... projection) {
            final String NOVELTIES_IN_EXHIBITOR = String.format("%s IS NOT NULL AND %s = ? AND %s in (%s)",
                    "title",
                    "language",
                    "exhibitor", String.valueOf(exhibitorId));

            String orderBy = String.format("LOWER(%s) COLLATE UNICODE", "title");
            SQLiteDatabase db = getWritableDatabase();
            return db.query(NOVELTIES_IN_EXHIBITOR_TABLE, projection, NOVELTIES_IN_EXHIBITOR,
                    new String[]{language}, null, null, orderBy);
        }

        /**
         * private = 0 keeps only non-private programs. P.program is column 0, and rows sort by
         * link order, then start time, then title.
         */
        public Cursor programsInNovelty(String language, Set<Integer> noveltyIds, String... param) {
            String PROGRAMS_IN_NOVELTY = String.format("%s IS NOT NULL AND %s in (%s) AND %s = ? AND %s = 0",
                    "localizedProgramsTitle",
                    "novelty", TextUtils.join(", ", noveltyIds),
                    "language",
                    "private");

            List<String> newParam = new ArrayList<>();
            newParam.add("P.program");
            newParam.addAll(Arrays.asList(param));
            String[] projection = new String[newParam.size()];
            projection = newParam.toArray(projection);

            String orderBy = String.format("P.%s, %s, %s COLLATE LOCALIZED", "order_column", "startTime", "localizedProgramsTitle");
            SQLiteDatabase db = getWritableDatabase();
            return db.query(PROGRAM_IN_NOVELTIES_TABLE, projection, PROGRAMS_IN_NOVELTY,
                    new String[]{language}, null, null, orderBy);
        }

        public Cursor noveltiesInProgram(String language, int programId, String... projection) {
            final String NOVELTIES_IN_PROGRAM = String.format("%s IS NOT NULL AND %s = ? AND %s in (%s)",
                    "title",
                    "language",
                    "program", String.valueOf(programId));

            String orderBy = String.format("LOWER(%s) COLLATE UNICODE", "title");
            SQLiteDatabase db = getWritableDatabase();
            return db.query(NOVELTIES_IN_PROGRAM_TABLE, projection, NOVELTIES_IN_PROGRAM,
                    new String[]{language}, null, null, orderBy);
        }

        /**
         * Returns the smallest n_sequence among unvisited novelties localized in this language.
         * The name is passed both as ORDER BY, ascending, and as the only projected column. The
         * method returns 0 when no row matches, and the cursor is closed on every path.
         */
        public int getAvailableNoveltyOrder(String language) {
            final String N_SEQUENCE = "n_sequence";

            Cursor cursor = null;
            try {
                cursor = getNovelties(language, false, false, null, null, N_SEQUENCE, N_SEQUENCE);
                if (!cursor.moveToFirst()) {
                    return 0;
                } else {
                    return cursor.getInt(cursor.getColumnIndex(N_SEQUENCE));
                }
            } finally {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            }
        }

        /**
         * Two language placeholders, one for the category localization (CL) and one for the
         * tourist localization (TL). isEmpty appends "1 = 0", so the query still runs and returns
         * a cursor with the full column set but no rows. GROUP BY C._id gives one row per
         * category. C._id and category_logo are prepended, so projection must not be null.
         */
        public Cursor categoriesInTourists(String language, String[] projection, Set<Integer> categories,
                                           boolean favoritesOnly, boolean isItinerary, Set<Integer> ids,
                                           String searchText, boolean isEmpty) {
            SQLiteDatabase db = getWritableDatabase();

            StringBuilder selectionBuilder = new StringBuilder()
                    .append("CL.").append("language").append(" = ? AND ")
                    .append("TL.").append("language").append(" = ? AND ")
                    .append("displayInInfoList").append(" = 1")
                    .append(" AND ").append("isTouristInfoA").append(" = ")
                    .append((isItinerary) ? 1 : 0);

            // A constant-false condition, so callers get an empty result with the same columns.
            if (isEmpty) {
                selectionBuilder.append(" AND 1 = 0");
            }

            if (categories != null && !categories.isEmpty()) {
                selectionBuilder.append(" AND C.")
                        .append("_id")
                        .append(" in (")
                        .append(TextUtils.join(", ", categories))
                        .append(")");
            }

            if (favoritesOnly) {
                selectionBuilder.append(" AND ")
                        .append("favorite").append(" = 1");
            }

            if (!TextUtils.isEmpty(searchText)) {
                selectionBuilder
                        .append(" AND (")
                        .append("localizedFullDescription").append(" LIKE ? OR ")
                        .append("localizedTitle").append(" LIKE ? OR ")
                        .append("address").append(" LIKE ?")
                        .append(")");
            }

            if (ids != null && !ids.isEmpty()) {
                selectionBuilder.append(" AND T.")
                        .append("_id")
                        .append(" in (")
                        .append(TextUtils.join(", ", ids))
                        .append(")");
            }

            ArrayList<String> newProjectionList = new ArrayList<>();
            newProjectionList.add("C._id");
            newProjectionList.add("C.image as category_logo");
            newProjectionList.addAll(Arrays.asList(projection));

            projection = new String[newProjectionList.size()];
            projection = newProjectionList.toArray(projection);

            String orderBy = String.format("C.%s, %s COLLATE LOCALIZED", "sequence", "localizedCategoryTitle");
            // Arguments: language twice, then searchText three times only when the search clause
            // is present.
            return db.query(CATEGORIES_EXIST_IN_TOURISTS, projection, selectionBuilder.toString(),
                    (TextUtils.isEmpty(searchText)) ? new String[]{language, language} :
                            new String[]{language, language, searchText, searchText, searchText},
                    "C._id", null, orderBy);
        }

        /**
         * ids and itemIds both restrict _id; when both are given, only their intersection passes.
         * The projection is fixed, so callers always get _id, favorite, item_logo, item_title and
         * status. categoryId is bound as a string argument.
         */
        public Cursor touristsByCategory(String language, int categoryId,
                                         Set<Integer> ids, boolean favoritesOnly,
                                         boolean isItinerary,
                                         Set<Integer> itemIds,
                                         String searchText) {
            final SQLiteDatabase db = getWritableDatabase();

            StringBuilder selectionBuilder = new StringBuilder()
                    .append("language").append(" = ? AND ")
                    .append("category").append(" = ? AND ")
                    .append("displayInInfoList").append(" = 1")
                    .append(" AND ").append("isTouristInfoA").append(" = ")
                    .append((isItinerary) ? 1 : 0);

            if (ids != null && !ids.isEmpty()) {
                selectionBuilder.append(" AND ").append("_id").append(" in (")
                        .append(TextUtils.join(", ", ids))
                        .append(")");
            }

            if (favoritesOnly) {
                selectionBuilder.append(" AND ").append("favorite").append(" = 1");
            }

            if (!TextUtils.isEmpty(searchText)) {
                selectionBuilder
                        .append(" AND (")
                        .append("localizedFullDescription").append(" LIKE ? OR ")
                        .append("localizedTitle").append(" LIKE ? OR ")
                        .append("address").append(" LIKE ?")
                        .append(")");
            }

            if (itemIds != null && !itemIds.isEmpty()) {
                selectionBuilder.append(" AND ").append("_id").append(" in (")
                        .append(TextUtils.join(", ", itemIds))
                        .append(")");
            }

            ArrayList<String> newProjectionList = new ArrayList<>();
            newProjectionList.add("_id");
            newProjectionList.add("favorite");
            newProjectionList.add("T.image as item_logo");
            newProjectionList.add("localizedTitle as item_title");
            newProjectionList.add("status");

            String[] projection = new String[newProjectionList.size()];
            projection = newProjectionList.toArray(projection);

            String orderBy = String.format("%s, %s COLLATE LOCALIZED", "sequence", "localizedTitle");

            return db.query(TOURIST_TABLE, projection, selectionBuilder.toString(),
                    (TextUtils.isEmpty(searchText)) ? new String[]{language, String.valueOf(categoryId)} : new String[]{language, String.valueOf(categoryId), searchText, searchText, searchText},
                    null, null, orderBy);
        }

        /**
         * Same pattern as categoriesInTourists, but the search clause has two LIKEs, so searchText
         * is bound twice. isEmpty again forces zero rows while keeping the columns.
         */
        public Cursor categoriesInFacilities(String language, Set<Integer> categories, Set<Integer> ids,
                                             String searchText, boolean isEmpty, String[] projection) {
            StringBuilder selectionBuilder = new StringBuilder()
                    .append("CL.").append("language").append(" = ? AND ")
                    .append("FL.").append("language").append(" = ?");

            if (isEmpty) {
                selectionBuilder.append(" AND 1 = 0");
            }

            if (!TextUtils.isEmpty(searchText)) {
                selectionBuilder
                        .append(" AND (")
                        .append("localizedFacilityFullDescr").append(" LIKE ? OR ")
                        .append("localizedFacilityTitle").append(" LIKE ?")
                        .append(")");
            }

            if (categories != null && !categories.isEmpty()) {
                selectionBuilder
                        .append(" AND C.")
                        .append("_id")
                        .append(" in (")
                        .append(TextUtils.join(", ", categories))
                        .append(")");
            }

            if (ids != null && !ids.isEmpty()) {
                selectionBuilder
                        .append(" AND F.")
                        .append("_id")
                        .append(" in (")
                        .append(TextUtils.join(", ", ids))
                        .append(")");
            }

            ArrayList<String> newProjectionList = new ArrayList<>();
            newProjectionList.add("C._id");
            newProjectionList.add("C.image as category_logo");
            newProjectionList.addAll(Arrays.asList(projection));

            projection = new String[newProjectionList.size()];
            projection = newProjectionList.toArray(projection);

            SQLiteDatabase db = getWritableDatabase();
            String orderBy = String.format("C.%s, %s COLLATE LOCALIZED", "sequence", "localizedCategoryTitle");
            return db.query(CATEGORIES_EXIST_IN_FACILITIES, projection, selectionBuilder.toString(),
                    (TextUtils.isEmpty(searchText)) ? new String[]{language, language} : new String[]{language, language, searchText, searchText},
                    "C._id", null, orderBy);
        }

        /**
         * Fixed projection aliased to item_logo and item_title, the same names touristsByCategory
         * produces. categoryId is bound as a string.
         */
        public Cursor facilitiesByCategory(String language, int categoryId, Set<Integer> ids, String searchText) {
            StringBuilder selectionBuilder = new StringBuilder()
                    .append("language").append(" = ? AND ")
                    .append("category").append(" = ?");

            if (!TextUtils.isEmpty(searchText)) {
                selectionBuilder
                        .append(" AND (")
                        .append("localizedFacilityFullDescr").append(" LIKE ? OR ")
                        .append("localizedFacilityTitle").append(" LIKE ?")
                        .append(")");
            }

            if (ids != null && !ids.isEmpty()) {
                selectionBuilder.append(" AND ").append("_id").append(" in (")
                        .append(TextUtils.join(", ", ids))
                        .append(")");
            }

            ArrayList<String> newProjectionList = new ArrayList<>();
            newProjectionList.add("_id");
            newProjectionList.add("F.image as item_logo");
            newProjectionList.add("localizedFacilityTitle as item_title");

            String[] projection = new String[newProjectionList.size()];
            projection = newProjectionList.toArray(projection);

            SQLiteDatabase db = getWritableDatabase();

            String orderBy = String.format("%s, %s COLLATE LOCALIZED", "sequence", "localizedFacilityTitle");
            return db.query(FACILITIES_TABLE, projection, selectionBuilder.toString(),
                    (TextUtils.isEmpty(searchText)) ? new String[]{language, String.valueOf(categoryId)} : new String[]{language, String.valueOf(categoryId), searchText, searchText},
                    null, null, orderBy);
        }

        /**
         * itemType 15 or 35 reads the tourist table and 29 reads the facilities table. The method
         * scans every item localized in the language and fetches its tags one item at a time.
         * Items with no tags are never included.
         */
        public HashSet<Integer> getItemsWithConditionalTags(int itemType, String language,
                                                            Set<Integer> allOfTags,
                                                            Set<Integer> anyOfTags) {
            String selection;
            String keyField = null;
            String language_field = null;
            String table = null;

            switch (itemType) {
                case 15:
                case 35:
                    language_field = "language";
                    keyField = "_id";
                    table = TOURIST_TABLE;
                    break;
                case 29:
                    language_field = "language";
                    keyField = "_id";
                    table = FACILITIES_TABLE;
                    break;
            }

            // The selection is always just language = ?, with no other filter.
            selection = new StringBuilder()
                    .append(language_field).append(" = ?").toString();

            HashSet<Integer> items = new HashSet<>();

            Cursor c = null;
            try {
                c = getWritableDatabase().query(table, new String[]{keyField}, selection, new String[]{language}, null, null, null);

                if (c.moveToFirst()) {
                    do {
                        int itemId = c.getInt(c.getColumnIndex(keyField));
                        HashSet<Integer> tags = getPreparedQueries().getTagsIdsForItem(language, itemId, itemType, true);
                        if (tags != null && !tags.isEmpty()) {
                            boolean include = false;
                            boolean allResult = false;
                            boolean anyResult = false;

                            // allResult turns true as soon as any one tag from allOfTags is on the
                            // item.
                            if (allOfTags != null) {
                                for (int tagId : allOfTags) {
                                    if (tags.contains(tagId)) {
                                        allResult = true;
                                        break;
                                    }
                                }
                            }

                            if (anyOfTags != null) {
                                for (int tagId : anyOfTags) {
                                    if (tags.contains(tagId)) {
                                        anyResult = true;
                                        break;
                                    }
                                }
                            }

                            // When both sets are non-empty, the item needs a match from each set;
                            // otherwise a match from either set is enough. When both sets are null
                            // or empty, nothing matches and the result is empty.
                            if (anyOfTags != null && !anyOfTags.isEmpty() &&
                                    allOfTags != null && !allOfTags.isEmpty()) {
                                if (allResult && (anyResult || anyOfTags.isEmpty())) {
                                    include = true;
                                }
                            } else {
                                if (allResult || anyResult) {
                                    include = true;
                                }
                            }

                            if (include) {
                                items.add(itemId);
                            }
                        }
                    } while (c.moveToNext());
                }
            } finally {
                if (c != null && !c.isClosed())
                    c.close();
            }

            return items;
        }
    }
}
