package com.elvato.rrtrading.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.elvato.rrtrading.fragments.NetworkingListFragment;
import com.elvato.rrtrading.models.mainmodels.InvitationModel;
import com.elvato.rrtrading.models.mainmodels.MMUserModel;
import com.elvato.rrtrading.utils.DateUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class SQLiteDataHelper extends OrmLiteSqliteOpenHelper {

    public class PreparedQueries {
        private String NETWORKING_USERS = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s LEFT JOIN %s as UR on L.%s = UR.%s",
                "MMUsers", "MMUserLocalization", "_id", "owner", "MMUserRatings", "_id", "other_user");
        /**
         * Same join as TUTORIAL_ITEMS_TABLE. The two queries differ only in their selection.
         */
        private final String HAMBURGER_ITEMS_TABLE = String.format("%1$s LEFT JOIN %2$s ON %1$s.%3$s = %2$s.%4$s LEFT JOIN %5$s ON %2$s.%6$s = %5$s.%7$s",
                "Submodule", "Contentlist", "_id", "submoduleId", "ContentListLocalization", "_id", "owner");
        private final String TUTORIAL_ITEMS_TABLE = String.format("%1$s LEFT JOIN %2$s ON %1$s.%3$s = %2$s.%4$s LEFT JOIN %5$s ON %2$s.%6$s = %5$s.%7$s",
                "Submodule", "Contentlist", "_id", "submoduleId", "ContentListLocalization", "_id", "owner");

        public Cursor getNetworkingUsers(int myUserId, boolean onlyFavorites, boolean showWithoutFilters, Set<Integer> userIds,
                String searchText, String orderBy, String company, String position, String expertise, String sector,
                boolean showHidden, boolean showNothing, String... columns) {
            // Starts true only for an empty search text. Any company, position, sector, expertise,
            // favorites or userIds filter clears it below.
            boolean noFilters = TextUtils.isEmpty(searchText);
            List<String> args = new ArrayList<>();
            StringBuilder selection = new StringBuilder();
            selection.append("(full_name IS NOT NULL OR last_name IS NOT NULL)");
            // The ratings join can add one row per rating. This keeps rows whose rating belongs to
            // myUserId or that joined no rating row.
            selection.append(" AND (UR.this_user = " + myUserId + " OR UR.this_user IS NULL)");
            if (!showHidden) {
                selection.append(" AND hidden = 0");
            }
            if (!TextUtils.isEmpty(searchText)) {
                selection.append(" AND (full_name LIKE ? OR first_name LIKE ? OR last_name LIKE ? OR company LIKE ?"
                        + " OR sector LIKE ? OR expertise LIKE ? OR name_insertion LIKE ? OR address LIKE ? OR position LIKE ?)");
                // Nine copies, one per LIKE ? above, in the same order. Adding or removing a
                // column here means changing this count too.
                for (int index = 0; index < 9; index++) {
                    args.add(searchText);
                }
            }
            if (!TextUtils.isEmpty(company)) {
                selection.append(" AND company = ? COLLATE LOCALIZED");
                args.add(company);
                noFilters = false;
            }
            if (!TextUtils.isEmpty(position)) {
                selection.append(" AND position = ? COLLATE LOCALIZED");
                args.add(position);
                noFilters = false;
            }
            // Matches the value alone or as one item of a "+"-separated list
            if (!TextUtils.isEmpty(sector)) {
                selection.append(" AND (sector LIKE ? COLLATE LOCALIZED OR sector LIKE ? COLLATE LOCALIZED"
                        + " OR sector LIKE ? COLLATE LOCALIZED OR sector LIKE ? COLLATE LOCALIZED)");
                // The four patterns, in order: middle item, last item, first item, whole value.
                // For sector "Rail" they match "Port + Rail + Energy", "Port + Rail", "Rail +
                // Port" and "Rail".
                args.add("%+ " + sector + " +%");
                args.add("%+ " + sector);
                args.add(sector + " +%");
                args.add(sector);
                noFilters = false;
            }
            if (!TextUtils.isEmpty(expertise)) {
                selection.append(" AND (expertiseShort LIKE ? COLLATE LOCALIZED OR expertiseShort LIKE ? COLLATE LOCALIZED"
                        + " OR expertiseShort LIKE ? COLLATE LOCALIZED OR expertiseShort LIKE ? COLLATE LOCALIZED)");
                args.add("%+ " + expertise + " +%");
                args.add("%+ " + expertise);
                args.add(expertise + " +%");
                args.add(expertise);
                noFilters = false;
            }
            if (onlyFavorites) {
                selection.append(" AND favorite = 1");
                noFilters = false;
            }
            // An explicit id set leaves the current user in the result. Only the favorites list
            // without ids excludes them.
            if (userIds != null && !userIds.isEmpty()) {
                selection.append(" AND _id in (" + TextUtils.join(", ", userIds) + ")");
                noFilters = false;
            } else if (onlyFavorites) {
                selection.append(" AND _id != ").append(myUserId);
            }
            // && binds tighter than ||, so showNothing alone always empties the result, while an
            // unfiltered query empties it only when showWithoutFilters is false. "1 = 0" keeps the
            // statement valid and returns a cursor with the requested columns and no rows.
            if (!showWithoutFilters && noFilters || showNothing) {
                selection.append(" AND 1 = 0");
            }
            return getWritableDatabase().query(NETWORKING_USERS, columns, selection.toString(),
                    args.toArray(new String[args.size()]), null, null, orderBy);
        }

        /**
         * Always hides hidden users, whatever the list query was given. Without an id set it
         * excludes the current user.
         */
        public Cursor getNetworkingUsersFiltersData(int myUserId, Set<Integer> userIds, String... columns) {
            StringBuilder selection = new StringBuilder();
            selection.append("(full_name IS NOT NULL OR last_name IS NOT NULL) AND hidden = 0");
            if (userIds != null && !userIds.isEmpty()) {
                selection.append(" AND _id in (" + TextUtils.join(", ", userIds) + ")");
            } else {
                selection.append(" AND _id != ").append(myUserId);
            }
            return getWritableDatabase().query("MMUsers", columns, selection.toString(), null, null, null, null);
        }

        public Cursor getNetworkingPublicMessages(String tableName, NetworkingListFragment.NetworkingListType type, int myUserId,
                Set<Integer> messageIds, String searchText, boolean searchMode, String... columns) {
            String table = String.format("%s as M", tableName);
            StringBuilder selection = new StringBuilder();
            // Only top-level messages are listed. Rows with a parent are counted into
            // reactionsCount instead.
            selection.append("parent_msg_id = -1");
            switch (type) {
                case FAVORITE:
                    selection.append(" AND favorite = 1");
                    break;
                case MY:
                    selection.append(" AND author_id = ").append(myUserId);
                    break;
                default:
                    break;
            }
            if (messageIds != null && !messageIds.isEmpty()) {
                selection.append(" AND _id in (" + TextUtils.join(", ", messageIds) + ")");
            }

            List<String> fields = new ArrayList<>();
            // Correlated count of the rows in the same table whose parent_msg_id is this message's
            // _id. It is always the first requested column, ahead of the caller's columns.
            fields.add(String.format("(SELECT COUNT(%s) FROM %s WHERE %s = M.%s) as %s", "_id", tableName, "parent_msg_id", "_id",
                    "reactionsCount"));
            fields.addAll(Arrays.asList(columns));

            String orderBy = String.format("%s DESC", "created");
            String[] selectionArgs = null;
            // In searchMode the text clause is added only when searchText is non-empty, so an
            // empty search shows the unfiltered list. Outside searchMode the SEARCH type always
            // adds it.
            if ((searchMode || type == NetworkingListFragment.NetworkingListType.SEARCH) && (!searchMode || !TextUtils.isEmpty(searchText))) {
                selection.append(" AND text LIKE ?");
                selectionArgs = new String[]{searchText};
            }
            return getWritableDatabase().query(table, fields.toArray(new String[fields.size()]), selection.toString(), selectionArgs,
                    null, null, orderBy);
        }

        /**
         * The language is bound three times, once per ? above. An auction needs a title in that
         * language and an event or facility title in it as well.
         */
        public Cursor getAuctions(String language, Set<Integer> auctionIds, Set<Integer> eventIds, Set<Integer> facilityIds, String... columns) {
            StringBuilder selection = new StringBuilder();
            selection.append("ALOC.localizedAuctionTitle IS NOT NULL AND ALOC.language = ?");
            selection.append(" AND ((ELOC.title IS NOT NULL AND ELOC.language = ?)");
            selection.append(" OR (FLOC.localizedFacilityTitle IS NOT NULL AND FLOC.language = ?))");
            if (auctionIds != null && !auctionIds.isEmpty()) {
                selection.append(" AND A._id in (" + TextUtils.join(", ", auctionIds) + ")");
            }
            if (eventIds != null && !eventIds.isEmpty()) {
                selection.append(" AND E._id in (" + TextUtils.join(", ", eventIds) + ")");
            }
            if (facilityIds != null && !facilityIds.isEmpty()) {
                selection.append(" AND F._id in (" + TextUtils.join(", ", facilityIds) + ")");
            }
            String orderBy = String.format("%s COLLATE LOCALIZED", "localizedAuctionTitle");
            return getWritableDatabase().query(AUCTIONS_TABLE, columns, selection.toString(), new String[]{language, language, language},
                    null, null, orderBy);
        }

        public Cursor getDeviceErrors(String language, int deviceId, Set<Integer> errorSearchCriteria, int userGroup, String... fields) {
            StringBuilder selectionBuilder = new StringBuilder();
            selectionBuilder.append("(DL.language IS NULL OR DL.language = ?)");
            selectionBuilder.append(" AND (DEL.language IS NULL OR DEL.language = ?)");
            selectionBuilder.append(" AND (DESL.language IS NULL OR DESL.language = ?)");
            selectionBuilder.append(" AND (DEL.description IS NOT NULL OR DESL.solution_description IS NOT NULL)");
            selectionBuilder.append(" AND (userGroup = ? OR userGroup IS NULL)");

            // Titles with letters sort as text, purely numeric titles sort as numbers
            StringBuilder groupBy = new StringBuilder();
            // Built as a sort key and passed as ORDER BY, not GROUP BY. A title with a letter
            // stays text, and any other title is cast to int. SQLite sorts integers before text,
            // so "10", "9" and "A2" come out as 9, 10, A2. Ties fall back to the localized title.
            groupBy.append("CASE WHEN (")
                    .append("title")
                    .append(" GLOB '*[A-Za-z]*') THEN ")
                    .append("title")
                    .append(" ELSE CAST(")
                    .append("title")
                    .append(" AS int) END, ")
                    .append("title")
                    .append(" COLLATE LOCALIZED");

            // -1 means errors of all devices.
            if (deviceId != -1) {
                selectionBuilder.append(" AND DE.deviceId = ").append(deviceId);
            }
            if (errorSearchCriteria != null && !errorSearchCriteria.isEmpty()) {
                selectionBuilder.append(" AND DE._id in (" + TextUtils.join(", ", errorSearchCriteria) + ")");
            }

            // Bind order must follow the placeholders: the DL, DEL and DESL languages, then
            // userGroup as a string.
            return getWritableDatabase().query(DEVICES_ERRORS_TABLE, fields, selectionBuilder.toString(), new String[]{language, language, language,
                    String.valueOf(userGroup)}, null, null, groupBy.toString());
        }

        public Cursor getDeviceErrorInfo(String language, int deviceId, int errorId, int userGroup) {
            StringBuilder selection = new StringBuilder();

            selection.append(String.format("(DL.%s IS NULL OR DL.%s = ?)", "language", "language"));
            // Unlike the list query, the error's own localization must exist in this language, or
            // no row is returned.
            selection.append(String.format(" AND DEL.%s = ?", "language"));
            selection.append(String.format(" AND (DESL.%s = ? OR DESL.%s IS NULL)", "language", "language"));
            selection.append(String.format(" AND %s = ?", "deviceId"));
            selection.append(String.format(" AND DE.%s = ?", "_id"));

            selection.append(String.format(" AND (%s = ? OR %s IS NULL)", "userGroup", "userGroup"));

            List<String> fields = new ArrayList<String>();
            fields.add("DE._id");
            fields.add("DEL.title");
            fields.add("DEL.description");
            fields.add("DESL.solution_description");

            // Six arguments in placeholder order: three languages, deviceId, errorId, userGroup.
            return getWritableDatabase().query(DEVICES_ERRORS_TABLE, fields.toArray(new String[fields.size()]), selection.toString(), new String[]{language,
                    language, language, String.valueOf(deviceId), String.valueOf(errorId), String.valueOf(userGroup)}, null, null, null);
        }

        public Cursor hamburgerMenuContentListItems(String language, int parentId, String... columns) {
            String orderBy = String.format("%1$s.%2$s, %3$s.%4$s COLLATE LOCALIZED", "Contentlist", "_order",
                    "ContentListLocalization", "localized_title");
            // parentId is concatenated, and language is bound.
            return getReadableDatabase().query(HAMBURGER_ITEMS_TABLE, columns,
                    "(Submodule.actionType = 51) AND language = ? AND language IS NOT NULL AND parentId = " + parentId,
                    new String[]{language}, null, null, orderBy);
        }

        public Cursor tutorialContentListItems(String language, String... columns) {
            StringBuilder selection = new StringBuilder()
                    .append("(Submodule.actionType = ").append(67).append(")")
                    .append(" AND language = ? AND language IS NOT NULL ");
            String orderBy = String.format("%1$s.%2$s, %3$s.%4$s COLLATE LOCALIZED", "Contentlist", "_order",
                    "ContentListLocalization", "localized_title");
            return getReadableDatabase().query(TUTORIAL_ITEMS_TABLE, columns, selection.toString(), new String[]{language}, null, null, orderBy);
        }

        public Cursor getFloorsForMeetings(String language, String... columns) {
            // Both the location and the floor need a title in the language. Only real,
            // meeting-enabled locations qualify.
            StringBuilder selection = new StringBuilder(String.format("%s IS NOT NULL AND %s IS NOT NULL", "localizedLocationTitle", "localizedFloorTitle"));
            selection.append(String.format(" AND LL.%s = ? AND FL.%s = ?", "language", "language"));
            selection.append(String.format(" AND L.%s = 0 AND L.%s = 1", "fictive", "usedForMeetings"));

            String orderBy = String.format("%1$s, %2$s COLLATE LOCALIZED", "order_column", "localizedFloorTitle");
            return getWritableDatabase().query(FLOOR_LOCATIONS_TABLE, columns, selection.toString(), new String[]{
                    language, language
            }, "F._id", null, orderBy);
        }

        public Cursor getLocationsForMeetings(String language, int floorId, String... columns) {
            StringBuilder selection = new StringBuilder()
                    .append("localizedLocationTitle IS NOT NULL AND localizedFloorTitle IS NOT NULL")
                    .append(" AND LL.language = ?")
                    .append(" AND FL.language = ?")
                    .append(" AND L.fictive = 0")
                    .append(" AND L.usedForMeetings = 1");
            // -1 means locations on all floors.
            if (floorId != -1) {
                selection.append(" AND F.").append("_id").append(" = ").append(floorId);
            }

            // Within each sequence, titles with letters sort as localized text. Other titles are
            // cast to int, so "2" sorts before "10".
            String orderBy = String.format("%1$s, CASE WHEN (%2$s GLOB '*[A-Za-z]*') THEN %2$s  COLLATE LOCALIZED ELSE CAST(%2$s AS int) END", "sequence",
                    "localizedLocationTitle");
            return getWritableDatabase().query(FLOOR_LOCATIONS_TABLE, columns, selection.toString(), new String[]{
                    language, language
            }, null, null, orderBy);
        }

        /**
         * True when at least one location qualifies on any floor. The cursor is closed even if
         * moveToFirst throws.
         */
        public boolean haveLocationsForMeetings(String language) {
            Cursor cursor = getLocationsForMeetings(language, -1);
            try {
                return cursor.moveToFirst();
            } finally {
                cursor.close();
            }
        }

        public Cursor getOneFloorWithLocationForMeetings(String language, int meetingId, String... columns) {
            String selection = String.format("L.%s = %d AND LL.%s = ? AND FL.%s = ?", "_id", meetingId, "language", "language");

            return getWritableDatabase().query(FLOOR_LOCATIONS_TABLE, columns, selection, new String[]{
                    language, language
            }, null, null, null);
        }

        public Cursor getInvitations(String language, int invitationId, int myUserId, String... columns) {
            String tableList = String.format("%s as I LEFT JOIN %s as M on I.%s = M.%s LEFT JOIN %s as U on I.%s = U.%s LEFT JOIN %s as R on U.%s = R.%s "
                            + "LEFT JOIN %s as L on M.%s = L.%s LEFT JOIN %s as LL on L.%s = LL.%s LEFT JOIN %s as FL on L.%s = FL.%s",
                    "Invitations", "Meetings", "meetingId", "_id", "MMUsers", "authorId", "_id",
                    "MMUserRatings", "_id", "other_user", "Locations", "locationId", "_id", "LocationLocalization",
                    "_id", "owner", "FloorLocalization", "floor", "owner");

            // Only invitations whose state text equals InvitationModel.State.UNKNOWN are listed.
            // The language checks accept NULL so that a meeting without a localized location is
            // still returned.
            StringBuilder selection = new StringBuilder()
                    .append("M.title IS NOT NULL")
                    .append(" AND state = '" + InvitationModel.State.UNKNOWN + "'")
                    .append(" AND (U.full_name IS NOT NULL OR U.last_name IS NOT NULL) ")
                    .append("AND (R.this_user = " + myUserId + " OR R.this_user IS NULL)")
                    .append(" AND (FL.language = ? OR FL.language IS NULL)")
                    .append(" AND (LL.language = ? OR LL.language IS NULL)");
            // -1 returns all matching invitations; any other value restricts the list to that one.
            if (invitationId != -1) {
                selection.append(" AND I._id = ").append(invitationId);
            }

            String orderBy = String.format("%s, %s, %s", "startTime", "endTime",
                    MMUserModel.ORDER_BY_CURRENT_NAME);

            return getWritableDatabase().query(tableList, columns, selection.toString(),
                    new String[]{language,
                            language}, null, null, orderBy);
        }

        /**
         * Returns null when the user has no rows. Otherwise it returns one line per row, "<date> |
         * <start time> - <end time>", and the date is taken from the start only.
         */
        public String getNotAvailableMeetingTimeForUser(int userId) {
            String selection = String.format("%s = %d", "userId", userId);
            String orderBy = String.format("%s, %s", "startTime", "endTime");

            Cursor cursor = getWritableDatabase().query("MeetingNotAvailable", new String[]{"startTime", "endTime"},
                    selection, null, null, null, orderBy);
            try {
                if (!cursor.moveToFirst()) {
                    return null;
                }

                StringBuilder result = new StringBuilder();
                do {
                    String start = cursor.getString(cursor.getColumnIndex("startTime"));
                    String end = cursor.getString(cursor.getColumnIndex("endTime"));

                    try {
                        Date date1 = DateUtils.parseSqlDate(start);
                        Date date2 = DateUtils.parseSqlDate(end);

                        result.append(String.format("%s | %s - %s", DateUtils.PROGRAMS_TO_DATE.format(date1), DateUtils.PROGRAMS_TO_TIME.format(date1),
                                DateUtils.PROGRAMS_TO_TIME.format(date2)));
                        // Separators depend on the cursor position, so if the last row fails to
                        // parse the text ends with a trailing newline.
                        if (!cursor.isLast()) {
                            result.append("\n");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                while (cursor.moveToNext());

                return result.toString();
            } finally {
                cursor.close();
            }
        }

        /**
         * Returns 0 when there is no rating from thisUser for otherUser. If several rows exist,
         * the first one returned wins.
         */
        public int getScoreForOneUser(int otherUser, int thisUser) {
            String selection = String.format("%s = %d AND %s = %d", "this_user", thisUser, "other_user", otherUser);

            Cursor cursor = getWritableDatabase().query("MMUserRatings", new String[]{
                    "rating"
            }, selection, null, null, null, null);
            try {
                if (!cursor.moveToFirst()) {
                    return 0;
                }
                return cursor.getInt(cursor.getColumnIndex("rating"));
            } finally {
                cursor.close();
            }
        }
    }
}
