package com.elvato.rrtrading.db;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.Where;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.fragments.EventsListFragment;
import com.elvato.rrtrading.models.mainmodels.EventModel;
import com.elvato.rrtrading.tasks.RegisterEventNotifications;
import com.elvato.rrtrading.utils.DateUtils;
import com.elvato.rrtrading.utils.LFUtils;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Open helper for the app's SQLite database. The nested query class below reaches the outer
 * helper's database and DAOs, so it needs an instance of this helper.
 */
public class SQLiteDataHelper extends OrmLiteSqliteOpenHelper {

    /* Separated class for the prepared database queries */
    public class PreparedQueries {

        private String DEVICES_TABLE;
        private String PROGRAMS_TABLE;
        private String CONTENT_PAGES_TABLE;
        private String HOME_BUTTONS_TABLE;

        /**
         * Each join keeps base rows that have no localization row, with the localization columns
         * read as NULL. Queries on these joins name most columns without a table alias, so those
         * names must not appear in both joined tables.
         */
        public PreparedQueries() {

            DEVICES_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s",
                    "Devices", "DeviceLocalization", "_id", "owner");

            PROGRAMS_TABLE = String.format("%s as S LEFT JOIN %s as SL on S.%s = SL.%s",
                    "Programs", "ProgramLocalization", "_id", "owner");

            CONTENT_PAGES_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s",
                    "ContentPages", "ContentPageLocalization", "_id", "owner");

            HOME_BUTTONS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s",
                    "LooknFeel", "LooknFeelLocalization", "_id", "owner");

        }

        public Cursor getLooknFeelButtons(String language, Set<Integer> ids, String... columns) {

            SQLiteDatabase db = getWritableDatabase();

            StringBuilder whereClause = new StringBuilder();
            whereClause.append("language").append(" = ?");
            // A null or empty id set adds no id filter at all, so every row in the language is
            // returned. The ids are written into the SQL as integers, not bound.
            if (ids != null && !ids.isEmpty()) {
                whereClause.append(" AND ")
                        .append("_id").append(" in (")
                        .append(TextUtils.join(", ", ids)).append(")");
            }

            String orderBy = String.format("%s", "sequence");

            // Rows whose localization is missing have a NULL language, and "language = ?" is never
            // true for NULL, so they drop out.
            return db.query(HOME_BUTTONS_TABLE, columns, whereClause.toString(), new String[]{language}, null, null, orderBy);
        }

        public int getLooknFeelColor(String owner, int colorType) {
            SQLiteDatabase db = getWritableDatabase();

            // -1 means no row or an unparsable value. Color.WHITE is also -1, so a stored white
            // looks the same to callers.
            int color = -1;

            String whereClause = String.format("%s = ? AND %s = ?", "owner", "type");
            Cursor cursor = db.query("LooknFeelColor", new String[]{"color"},
                    whereClause, new String[]{owner, String.valueOf(colorType)}, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    String stringColor = cursor.getString(cursor.getColumnIndex("color"));
                    // Color.parseColor throws IllegalArgumentException on text it cannot read, and
                    // the catch below turns that into -1.
                    color = Color.parseColor(stringColor);
                }
            } catch (Exception ignore) {
                // an unreadable color falls back to -1
            } finally {
                cursor.close();
            }
            return color;
        }

        public String getLooknFeelParameter(String owner, int parameterType) {
            SQLiteDatabase db = getWritableDatabase();

            // Stays empty when no row matches owner and type.
            String valueOfParameter = "";

            String whereClause = String.format("%s = ? AND %s = ?", "owner", "type");
            Cursor cursor = null;
            try {
                cursor = db.query("LooknFeelParameters", new String[]{"parameter"},
                        whereClause, new String[]{owner, String.valueOf(parameterType)}, null, null, null);
                if (cursor.moveToFirst()) {
                    valueOfParameter = cursor.getString(cursor.getColumnIndex("parameter"));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return valueOfParameter;
        }

        public int getLooknFeelImage(String owner, int imageType, LFUtils.Dpi dpi) {
            SQLiteDatabase db = getWritableDatabase();

            String imageResolutionColumnName = "";
            switch (dpi) {
                case MDPI:
                    imageResolutionColumnName = "imageMdpi";
                    break;
                case HDPI:
                    imageResolutionColumnName = "imageHdpi";
                    break;
                case XHDPI:
                    imageResolutionColumnName = "imageXHdpi";
                    break;
                case XXHDPI:
                    imageResolutionColumnName = "imageXXHdpi";
                    break;
                default:
                    break;
            }
            // Stays 0 when no row matches owner and type.
            int imageFile = 0;

            String whereClause = String.format("%s = ? AND %s = ?", "owner", "type");
            Cursor cursor = null;
            try {
                cursor = db.query("LooknFeelImage", new String[]{imageResolutionColumnName},
                        whereClause, new String[]{owner, String.valueOf(imageType)}, null, null, null);
                if (cursor.moveToFirst()) {
                    imageFile = cursor.getInt(cursor.getColumnIndex(imageResolutionColumnName));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return imageFile;
        }

        public boolean isModuleActive(String language, int actionType) {
            SQLiteDatabase db = getWritableDatabase();

            // Only a matching row whose isPublic is exactly 1 keeps the module on. Any other value
            // turns it off.
            boolean isEnable = true; // stays enabled when no row is found

            // The doubled percent survives the first format as %d, which the second format fills
            // with actionType. For example, actionType 3 gives "language = ? AND actionType = 3".
            String whereClause = String.format("%s = ? AND %s = %%d",
                    "language", "actionType");

            Cursor cursor = null;
            try {
                cursor = db.query(HOME_BUTTONS_TABLE, new String[]{"isPublic"},
                        String.format(whereClause, actionType), new String[]{language}, null, null, null);
                if (cursor.moveToFirst()) {
                    isEnable = cursor.getInt(cursor.getColumnIndex("isPublic")) == 1;
                }
            } finally {

                if (cursor != null) {
                    cursor.close();
                }
            }
            return isEnable;
        }

        public Cursor getEvents(String language, EventsListFragment.Mode mode, Set<Integer> ids, String[] columns) {

            // Compared as text against the first 16 characters of endTime. This orders by time
            // only when both sides use the same fixed-width layout with the largest unit first.
            String now = DateUtils.getNow();

            StringBuilder whereClause = new StringBuilder();

            // An event is kept when either its own title or its content page title exists in the
            // language, and either one has a start time. This part binds two language
            // placeholders.
            whereClause.append("((")
                    .append("EL").append(".").append("localizedPublicEventTitle")
                    .append(" IS NOT NULL ")
                    .append("AND ").append("EL").append(".").append("language")
                    .append(" = ?")
                    .append(")")
                    .append(" OR(")
                    .append("CL").append(".").append("localizedContentPageTitle")
                    .append(" IS NOT NULL ")
                    .append("AND ").append("CL").append(".").append("language")
                    .append(" = ?")
                    .append(")) AND (")
                    .append("E").append(".").append("startTime")
                    .append(" IS NOT NULL")
                    .append(" OR ")
                    .append("C").append(".").append("startTime")
                    .append(" IS NOT NULL")
                    .append(")");

            // FULL and PAST each add two placeholders for now, and FAVORITES adds none. The
            // argument array passed to the query must match that count.
            switch (mode) {

                // FULL keeps events whose own end is now or later, or unset, or whose content page
                // ends now or later.
                case FULL:
                    whereClause.append(" AND (")
                            .append("(")
                            .append("SUBSTR(").append("E").append(".").append("endTime").append(",1,16)")
                            .append(" >= ?")
                            .append(" OR ")
                            .append("E").append(".").append("endTime")
                            .append(" IS NULL)")
                            .append(" OR (")
                            .append("SUBSTR(").append("C").append(".").append("endTime").append(",1,16)")
                            .append(" >= ?)")
                            .append(") AND ")
                            .append("isPublic").append(" = 1");
                    break;

                // PAST keeps events where either end time is earlier than now.
                case PAST:
                    whereClause.append(" AND (")
                            .append("SUBSTR(").append("E").append(".").append("endTime").append(",1,16)")
                            .append(" < ?")
                            .append(" OR ")
                            .append("SUBSTR(").append("C").append(".").append("endTime").append(",1,16)")
                            .append(" < ?)")
                            .append(" AND ")
                            .append("isPublic").append(" = 1");
                    break;
                case FAVORITES:
                    whereClause.append(" AND (")
                            .append("isDownload").append(" = 1")
                            .append(" OR ")
                            .append("favorite").append(" = 1)");
                    break;
                default:
                    break;
            }

            if (ids != null && !ids.isEmpty()) {
                whereClause.append(" AND ")
                        .append("E").append(".").append("_id").append(" in (")
                        .append(TextUtils.join(", ", ids)).append(")");
            }

            // (CASE WHEN (E.startTime IS NULL or E.startTime = '') THEN (C.startTime) ELSE (E.startTime) END),
            // (CASE WHEN (E.endTime IS NULL or E.endTime = '') THEN (C.endTime) ELSE (E.endTime) END),
            // (CASE WHEN (EL.localizedPublicEventTitle IS NULL or EL.localizedPublicEventTitle = '') THEN (CL.localizedContentPageTitle COLLATE LOCALIZED) ELSE (EL.localizedPublicEventTitle COLLATE LOCALIZED) END)
            String sqlReadyTemplate = "(CASE WHEN (%1$s IS NULL or %1$s = '') THEN (%4$s) ELSE (%1$s) END) %7$s, " +
                    "(CASE WHEN (%2$s IS NULL or %2$s = '') THEN (%5$s) ELSE (%2$s) END) %7$s, " +
                    "(CASE WHEN (%3$s IS NULL or %3$s = '') THEN (%6$s COLLATE LOCALIZED) ELSE (%3$s COLLATE LOCALIZED) END)";
            // Sorts by start time, then end time, then title. Each key takes the event's value
            // unless it is NULL or empty, in which case the content page's value is used. PAST
            // puts DESC on both times, while the title always sorts ascending with the locale's
            // collation.
            String orderBy = String.format(sqlReadyTemplate,
                    "E.startTime",
                    "E.endTime",
                    "EL.localizedPublicEventTitle",
                    "C.startTime",
                    "C.endTime",
                    "CL.localizedContentPageTitle",
                    (mode == EventsListFragment.Mode.PAST ? "DESC" : ""));

            if (mode == EventsListFragment.Mode.FAVORITES) {
                // Downloaded favourites (isDownload 1) come before the others, and the date and
                // title keys apply within each group.
                orderBy = String.format("%s DESC, %s", "isDownload", orderBy);
            }

            SQLiteDatabase db = getWritableDatabase();

            return db.query(EVENTS_TABLE,
                    columns,
                    whereClause.toString(),
                    (mode == EventsListFragment.Mode.FAVORITES) ? new String[]{language, language} : new String[]{language, language, now, now},
                    "E._id",
                    null,
                    orderBy);
        }

        /**
         * Needs two hits: a titled content page of the event in the language, then the event
         * itself passing the same title test used by the list query. The first cursor is closed
         * before the variable is reused. The finally block still closes the second cursor when
         * true is returned.
         */
        public boolean isEventAvailable(String language, int eventId) {
            SQLiteDatabase db = getWritableDatabase();

            Cursor cursor = null;
            try {
                cursor = db.query(CONTENT_PAGES_TABLE,
                        new String[]{"_id"},
                        String.format("%s IS NOT NULL AND %s = ? AND %s = ?",
                                "localizedContentPageTitle", "language", "eventId"),
                        new String[]{language, String.valueOf(eventId)},
                        null, null, null);
                if (cursor.moveToFirst()) {
                    cursor.close();
                    cursor = db.query(EVENTS_TABLE,
                            new String[]{"E._id"},
                            String.format("((EL.%s IS NOT NULL AND EL.%s = ?) OR (CL.%s IS NOT NULL AND CL.%s = ?)) AND E.%s = ?",
                                    "localizedPublicEventTitle", "language",
                                    "localizedContentPageTitle", "language",
                                    "_id"),
                            new String[]{language, language, String.valueOf(eventId)},
                            null, null, null);
                    if (cursor.moveToFirst()) {
                        return true;
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return false;
        }

        public Cursor allProgramForDeleteEvent(int eventId, String... columns) {
            SQLiteDatabase db = getWritableDatabase();
            // The event id is written into the SQL with %d. Only rows marked isInEvent = 1 are
            // returned.
            return db.query(PROGRAMS_TABLE, columns, String.format("%s = 1 AND %s = %d", "isInEvent", "eventId", eventId), null, null, null, null);
        }

        public Cursor allSpeakersForDeleteEvent(int eventId, String... columns) {
            SQLiteDatabase db = getWritableDatabase();
            return db.query("Speakers", columns, String.format("%s = %d", "eventId", eventId), null, null, null, null);
        }

        public Cursor allParticipantsForDeleteEvent(int eventId, String... columns) {
            SQLiteDatabase db = getWritableDatabase();
            return db.query("Participants", columns, String.format("%s = %d", "eventId", eventId), null, null, null, null);
        }

        public Cursor allContentPageForDeleteEvent(int eventId, String... columns) {
            SQLiteDatabase db = getWritableDatabase();
            return db.query("ContentPages", columns, String.format("%s = %d", "eventId", eventId), null, null, null, null);
        }

        public Cursor allContentListForEvent(int eventId, String... columns) {
            SQLiteDatabase db = getWritableDatabase();
            // The id is written as quoted text, so event 12 gives eventId = '12'.
            return db.query("Contentlist", columns, String.format("%s = '%s'", "eventId", eventId), null, null, null, null);
        }

        /**
         * True when no row in the table still references the image id. The table name goes into
         * the query as given.
         */
        public boolean shouldWeRemoveImage(String table, int id) {
            boolean shouldRemove = true;
            SQLiteDatabase db = getWritableDatabase();

            Cursor cursor = db.query(table, new String[]{"image"}, String.format("%s = %d", "image", id), null, null, null, null);
            try {
                // Same as count == 0.
                shouldRemove = !(cursor.getCount() != 0);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return shouldRemove;
        }

        public boolean shouldWeRemoveMMImage(String table, int id) {
            boolean shouldRemove = true;
            SQLiteDatabase db = getWritableDatabase();

            Cursor cursor = db.query(table, new String[]{"image"}, String.format("%s = %d", "image", id), null, null, null, null);
            try {
                shouldRemove = !(cursor.getCount() != 0);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return shouldRemove;
        }

        public boolean shouldWeRemoveAlbumImage(int id) {
            boolean shouldRemove = true;
            SQLiteDatabase db = getWritableDatabase();
            String table = "Albums";

            Cursor cursor = db.query(table, new String[]{"image"}, String.format("%s = %d", "image", id), null, null, null, null);
            try {
                shouldRemove = !(cursor.getCount() != 0);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return shouldRemove;
        }

        public boolean shouldWeRemoveAlbumImageImage(int id) {
            boolean shouldRemove = true;
            SQLiteDatabase db = getWritableDatabase();
            String table = "AlbumsImages";

            Cursor cursor = db.query(table, new String[]{"image"}, String.format("%s = %d", "image", id), null, null, null, null);
            try {
                shouldRemove = !(cursor.getCount() != 0);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return shouldRemove;
        }

        public boolean shouldWeRemoveVideoAlbumImage(int id) {
            boolean shouldRemove = true;
            SQLiteDatabase db = getWritableDatabase();
            String table = "VideoAlbums";

            Cursor cursor = db.query(table, new String[]{"image"}, String.format("%s = %d", "image", id), null, null, null, null);
            try {
                shouldRemove = !(cursor.getCount() != 0);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return shouldRemove;
        }

        public boolean shouldWeRemoveVideoItemImage(int id) {
            boolean shouldRemove = true;
            SQLiteDatabase db = getWritableDatabase();
            String table = "VideoItems";

            Cursor cursor = db.query(table, new String[]{"image"}, String.format("%s = %d", "image", id), null, null, null, null);
            try {
                shouldRemove = !(cursor.getCount() != 0);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return shouldRemove;
        }

        /**
         * Each task runs asynchronously, so this method returns before any deletion finishes. The
         * flag is cleared only for events whose task reports success. Failed events stay flagged,
         * so a later call retries them. The index is copied into a final local for the anonymous
         * class.
         */
        public void deleteAllConnectionBetweenEventsAndPush(final Context context) {
            try {
                final List<EventModel> events;
                final RuntimeExceptionDao<EventModel, Integer> eventsDao = getEventsDAO();
                // in() with a single value works as an equality test.
                events = getEventsDAO().queryBuilder().where().in("isConnectionBetweenEventAndPushNotDeleted", true).query();
                for (int i = 0; i < events.size(); i++) {
                    final int eventIndex = i;
                    RegisterEventNotifications task = new RegisterEventNotifications(context, RegisterEventNotifications.Mode.DELETE, events.get(i).getCode()) {
                        @Override
                        protected void onPostExecute(Boolean isOK) {
                            if (isOK) {
                                EventModel eventModel = events.get(eventIndex);
                                eventModel.setIsConnectionBetweenEventAndPushNotDeleted(false);
                                eventsDao.createOrUpdate(eventModel);
                            }
                        }
                    };
                    task.execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns the distinct codes of downloaded events joined with ", ", in no fixed order.
         * Returns an empty string when none are downloaded and null on error.
         */
        public String getAllDownloadedEventsCodes(Context ctx) {
            try {
                Set<String> strings = new HashSet<>();
                RuntimeExceptionDao<EventModel, Integer> eventsDao = getEventsDAO();
                Where<EventModel, Integer> where = eventsDao.queryBuilder().where();
                where.in("isDownload", true);
                List<EventModel> query = where.query();
                for (int i = 0; i < query.size(); i++) {
                    strings.add(query.get(i).getCode());
                }
                String codes = TextUtils.join(", ", strings);
                return codes;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public Cursor getDevices(String language,
                                 boolean isFavorite,
                                 Set<Integer> ids,
                                 String deviceName,
                                 String order,
                                 String... columns) {

            StringBuilder whereClause = new StringBuilder();
            // A NULL language keeps devices that have no localization row. The favourite flag is
            // written as literal 1 or 0.
            whereClause.append("(").append("language").append(" is null or ").append("language").append(" = ?) AND ")
                    .append("isFavorite").append(" = ").append(isFavorite ? 1 : 0);

            if (ids != null && !ids.isEmpty()) {
                whereClause.append(" AND ")
                        .append("_id").append(" in (")
                        .append(TextUtils.join(", ", ids)).append(")");
            }

            // deviceName is bound unchanged as the LIKE pattern. Without its own % or _ wildcards
            // it only matches the whole serial number, ignoring ASCII case.
            if (!TextUtils.isEmpty(deviceName)) {
                whereClause.append(" AND (")
                        .append("serialNumber").append(" LIKE ?)");
            }

            SQLiteDatabase db = getWritableDatabase();

            return db.query(DEVICES_TABLE,
                    columns,
                    whereClause.toString(), TextUtils.isEmpty(deviceName) ? new String[]{language} : new String[]{language, deviceName},
                    null,
                    null,
                    order);
        }

        public int getFavoriteDevices() {
            // Counts favourite devices in the current language. Only _id is fetched because just
            // the row count is used.
            Cursor cursor = getDevices(Global.currentLanguage, true, null, null, null, "_id");
            try {
                return cursor.getCount();
            } finally {
                cursor.close();
            }
        }

        public boolean isDeviceAvailable(int id, boolean isFavorite) {
            boolean isAvailable = true;
            Set<Integer> ids = new HashSet<>();
            ids.add(id);
            Cursor cursor = getDevices(Global.currentLanguage,
                    isFavorite,
                    ids,
                    null,
                    null,
                    "_id");
            try {
                // Available only when the device appears in the current language with the
                // requested favourite state.
                isAvailable = !(cursor.getCount() == 0);
            } finally {
                cursor.close();
            }

            return isAvailable;
        }

        public Cursor getDevicePdf(String language, int categoryId, int deviceId, int userGroupId, String... columns) {

            StringBuilder whereClause = new StringBuilder();
            whereClause
                    .append("FED").append(".").append("device").append(" = ?")
                    .append(" AND ")
                    .append("FEUG").append(".").append("userGroup").append(" = ?")
                    .append(" AND ")
                    .append("FEL").append(".").append("language").append(" = ?")
                    .append(" AND ")
                    .append("CL").append(".").append("language").append(" = ?");

            // -1 means all categories. In that case the rows are grouped to one per category id
            // and sorted by category sequence, then localized category title.
            if (categoryId != -1) {
                whereClause
                        .append("AND ")
                        .append("FE").append(".").append("categoryId")
                        .append(" = ").append(categoryId);
            }
            String sqlReadyTemplate = "%s COLLATE LOCALIZED";
            String orderBy = categoryId != -1 ?
                    String.format(sqlReadyTemplate, "title") :
                    String.format("C.%s, CL.%s COLLATE LOCALIZED", "sequence", "localizedCategoryTitle");

            SQLiteDatabase db = getWritableDatabase();

            return db.query(DEVICES_PDFS_TABLE,
                    columns,
                    whereClause.toString(), new String[]{String.valueOf(deviceId), String.valueOf(userGroupId), language, language},
                    categoryId == -1 ? "FE.categoryId" : null,
                    null,
                    orderBy);
        }

        public Cursor allPdfsForDevice(int deviceId, String... columns) {
            // Despite the LEFT JOIN, the condition on FD.device drops files that have no device
            // link.
            String FILE_ENTITIES_TABLE = String.format("%1$s as F LEFT JOIN %2$s as FD on F.%3$s = FD.%4$s",
                    "FileEntities", "FileEntityDevice",
                    "_id", "fileEntity");
            String whereClause = String.format("FD.%1$s = %2$d", "device", deviceId);

            SQLiteDatabase db = getReadableDatabase();
            return db.query(FILE_ENTITIES_TABLE, columns, whereClause, null, null, null, null);
        }

        /**
         * Returns the ids from fileIds that are also linked to a favourite device other than
         * excludeDevice. With an empty fileIds the list is IN(), which SQLite treats as matching
         * nothing, so the result is empty.
         */
        public Set<Integer> checkFilesNotForDevice(Set<Integer> fileIds, int excludeDevice) {
            String FILE_ENTITIES_TABLE = String.format("%1$s as F LEFT JOIN %2$s as FD on F.%3$s = FD.%4$s LEFT JOIN %5$s as D on D.%6$s = FD.%7$s",
                    "FileEntities", "FileEntityDevice",
                    "_id", "fileEntity",
                    "Devices", "_id", "device");

            String[] columns = new String[]{"F._id", "F.link", "FD.device"};

            StringBuilder whereClause = new StringBuilder();
            // A NULL device never passes !=, so unlinked files are excluded here as well.
            whereClause.append("(").append("FD.").append("device").append(" != ").append(excludeDevice).append(")")
                    .append(" AND F.").append("_id").append(" IN(");

            int i = 0;
            for (Integer id : fileIds) {
                if (i > 0) {
                    whereClause.append(", ");
                }
                whereClause.append(id);
                i++;
            }

            whereClause.append(")")
                    .append(" AND D.").append("isFavorite").append(" = 1");

            SQLiteDatabase db = getReadableDatabase();

            Cursor cursor = db.query(FILE_ENTITIES_TABLE, columns, whereClause.toString(), null, null, null, null);
            try {
                // A file linked to several other devices yields several rows, and the set keeps
                // each id once.
                Set<Integer> filesId = new HashSet<>(5);
                if (cursor.moveToFirst()) {
                    do {
                        filesId.add(cursor.getInt(cursor.getColumnIndex("F._id")));
                    } while (cursor.moveToNext());
                }
                return filesId;
            } finally {
                cursor.close();
            }
        }
    }
}
