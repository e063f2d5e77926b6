package com.elvato.rrtrading.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.fragments.BucketsFragment;
import com.elvato.rrtrading.models.mainmodels.MMUserModel;
import com.elvato.rrtrading.models.mainmodels.MMUserRatingsModel;
import com.elvato.rrtrading.models.mainmodels.PollModel;
import com.elvato.rrtrading.tasks.SendVoteTask;
import com.elvato.rrtrading.utils.DateUtils;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SQLiteDataHelper extends OrmLiteSqliteOpenHelper {

    /**
     * This is an inner class, so each instance is tied to a helper and uses its
     * getWritableDatabase and DAOs.
     */
    public class PreparedQueries {

        private String PDFS_RELATIONS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s", "PdfRelations", "Pdfs", "pdfId", "_id");
        private String GEO_LOCATION_WITH_ACTIONS_TABLE = String.format("%s as GL LEFT JOIN %s as A on GL.%s = A.%s", "GeoLocations", "BeaconActions", "actionId", "_id");
        private String POLLS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s", "Polls", "PollLocalization", "_id", "owner");
        private String POLL_ANSWERS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s", "PollAnswers", "PollAnswerLocalization", "_id", "owner");
        private String TIME_LINE_MESSAGES_TABLE = String.format("%s as T LEFT JOIN %s as TLOC on T.%s = TLOC.%s LEFT JOIN %s as U on T.%s = U.%s",
                "TimeLineMessages", "TimeLineMessageLocalization", "_id", "owner", "MMUsers", "user_id", "_id");
        private String TIME_LINE_MESSAGE_LIKES_TABLE = String.format("%s as T LEFT JOIN %s as U on T.%s = U.%s",
                "TimeLineMessagesLikes", "MMUsers", "user", "_id");
        private String TIME_LINE_MESSAGE_REACTIONS_TABLE = String.format("%s as T LEFT JOIN %s as U on T.%s = U.%s",
                "TimeLineMessageReactie", "MMUsers", "user_id", "_id");

        /**
         * Returns how many rows were updated or inserted. Pairs that already exist with a chosen
         * status are skipped and not counted.
         */
        public int createOrUpdateRatingInstances(List<MMUserRatingsModel> ratingsModelList) {
            int count = 0;
            SQLiteDatabase db = getWritableDatabase();
            // One transaction covers the whole list. If any statement throws, endTransaction runs
            // without setTransactionSuccessful and every change in the batch is rolled back.
            db.beginTransaction();
            try {
                for (MMUserRatingsModel item : ratingsModelList) {
                    ContentValues values = new ContentValues();
                    values.put("rating", item.getRating());
                    // Only rows still NOT_CHOSEN get the new rating, so a like or dislike the user
                    // has already picked keeps its row as it is.
                    int mm = db.update(
                            "MMUserRatings",
                            values,
                            String.format("%1$s = ? AND %2$s = ?", "composite_id", "like_status"),
                            new String[]{String.valueOf(item.getId()), MMUserRatingsModel.LikeDislikeStatus.NOT_CHOSEN.toString()});
                    if (mm != 0) {
                        count++;
                    } else if (!checkUserRatingExist(db, item.getThisUserId(), item.getOtherUserId().getId())) {
                        // values already holds "rating" from above, so the inserted row carries
                        // the rating along with these columns.
                        values.put("composite_id", item.getId());
                        values.put("this_user", item.getThisUserId());
                        values.put("other_user", item.getOtherUserId().getId());
                        values.put("like_status", item.getLikeStatus().toString());
                        values.put("committed", item.isCommitted());
                        values.put("status_uploaded", item.wasLikeStatusUploaded() ? 1 : 0);
                        // insert returns -1 on failure, so only a positive row id adds to count.
                        count += (db.insert("MMUserRatings", null, values) <= 0 ? 0 : 1);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return count;
        }

        private boolean checkUserRatingExist(SQLiteDatabase db, int thisUser, int otherUser) {
            String whereClause = String.format("%1$s = %3$d AND %2$s = %4$d", "this_user", "other_user", thisUser, otherUser);
            Cursor query = db.query(
                    "MMUserRatings", new String[]{"rating"}, whereClause, null, null, null, null);
            try {
                return query.getCount() > 0;
            }
            finally {
                query.close();
            }
        }

        /**
         * Deletes this user's NOT_CHOSEN ratings whose other user is not in list, and keeps chosen
         * ones. For user 3 and other ids 5 and 9 the clause is "(this_user = 3) AND (other_user
         * NOT IN (5, 9)) AND (like_status = ?)".
         */
        public int removeNotNeededUserRatings(int thisUserId, List<MMUserRatingsModel> list) {
            int deletedCount = 0;
            StringBuilder sb = new StringBuilder(String.format("(%s = %d) AND (%s NOT IN (",
                    "this_user", thisUserId, "other_user"));
            boolean first = true;
            for (MMUserRatingsModel ratingsModel : list) {
                if (!first) {
                    sb.append(", ");
                } else {
                    first = false;
                }

                sb.append(ratingsModel.getOtherUserId().getId());
            }
            sb.append("))").append(" AND (").append("like_status").append(" = ?)");
            SQLiteDatabase db = getWritableDatabase();
            deletedCount = db.delete("MMUserRatings", sb.toString(), new String[]{MMUserRatingsModel.LikeDislikeStatus.NOT_CHOSEN.toString()});
            return deletedCount;
        }

        public boolean updateLikeStatusForSuggestion(int thisUserId, int otherUserId, MMUserRatingsModel.LikeDislikeStatus status) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("like_status", status.toString());
            String where = String.format("%1$s = %4$d AND %2$s = %5$d AND %3$s = 0", "this_user", "other_user", "committed", thisUserId, otherUserId);
            // Only uncommitted rows can change, and the result is true only when exactly one row
            // was updated.
            return db.update("MMUserRatings", values, where, null) == 1;
        }

        /**
         * Marks as uploaded only rows that are already committed. For user 2 and ids 4, 7 the
         * clause is "((this_user = 2) AND (committed = 1) AND (other_user IN (4, 7)))".
         */
        public int setUploadedForSuggestions(int userId, int... ids) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("status_uploaded", 1);
            StringBuilder sbId = new StringBuilder(String.format("((%1$s = %4$d) AND (%2$s = 1) AND (%3$s IN (",
                    "this_user",
                    "committed",
                    "other_user",
                    userId));
            boolean first = true;
            for (int i : ids) {
                if (!first) {
                    sbId.append(", ");
                } else {
                    first = false;
                }

                sbId.append(String.valueOf(i));
            }
            sbId.append(")))");
            return db.update("MMUserRatings", values, sbId.toString(), null);
        }

        /**
         * Commits only LIKED or DISLIKED rows, so NOT_CHOSEN suggestions stay uncommitted. This
         * filter is the same as in getNReadyForCommitSuggestions; keep both in step so the count
         * matches what a commit would update.
         */
        public int commitAllPreparedSuggestion(int userId) {
            SQLiteDatabase db = getWritableDatabase();
            StringBuilder sbId = new StringBuilder(String.format("(%1$s = %4$d) AND (%2$s = 0) AND (%3$s IN ('%5$s', '%6$s'))",
                    "this_user",
                    "committed",
                    "like_status",
                    userId,
                    MMUserRatingsModel.LikeDislikeStatus.LIKED,
                    MMUserRatingsModel.LikeDislikeStatus.DISLIKED));
            ContentValues values = new ContentValues();
            values.put("committed", 1);
            return db.update("MMUserRatings", values, sbId.toString(), null);
        }

        /**
         * Counts the rows commitAllPreparedSuggestion would mark as committed right now.
         */
        public int getNReadyForCommitSuggestions(int userId) {
            Cursor query = null;
            StringBuilder sbId = new StringBuilder(String.format("(%1$s = %4$d) AND (%2$s = 0) AND (%3$s IN ('%5$s', '%6$s'))",
                    "this_user",
                    "committed",
                    "like_status",
                    userId,
                    MMUserRatingsModel.LikeDislikeStatus.LIKED,
                    MMUserRatingsModel.LikeDislikeStatus.DISLIKED));
            SQLiteDatabase db = getReadableDatabase();
            query = db.query("MMUserRatings", new String[]{"other_user"}, sbId.toString(), null, null, null, null);
            try {
                return query.getCount();
            }
            finally {
                query.close();
            }
        }

        /**
         * Every method here that returns a Cursor leaves it open. The caller must close it.
         */
        public Cursor selectMatchedUsers(int userId, String... projection) {
            String whereClause = String.format("M.%1$s = %2$d AND (%3$s IS NOT NULL OR %4$s IS NOT NULL)",
                    "this_user", userId, "full_name", "last_name");
            String orderBy = String.format("R.%1$s DESC, %2$s", "rating", MMUserModel.ORDER_BY_CURRENT_NAME);

            SQLiteDatabase db = getReadableDatabase();
            Cursor matchedUserCursor = db.query(
                MATCHED_USERS_TABLE, projection, whereClause,
                null, null, null, orderBy);
            return matchedUserCursor;
        }

        public Set<Integer> getValidSuggestionsUserIds(int thisUser, long limit) {
            // A HashSet keeps no order, so the rating order from the query is lost in the result.
            Set<Integer> ids = new HashSet<Integer>();
            // hidden = 0 sits in the ON clause, so a hidden user joins as nulls and is then
            // dropped by the name check in the where clause.
            String table = String.format("%s as UR LEFT JOIN %s as U on UR.%s = U.%s AND U.%s = 0",
                    "MMUserRatings", "MMUsers", "other_user", "_id", "hidden");

            String orderBy = String.format("UR.%s DESC ", "rating");
            Cursor cur = getReadableDatabase().query(table,
                    new String[]{"other_user"},
                    "this_user = " + thisUser + " AND committed = 0 AND (U.full_name IS NOT NULL OR U.last_name IS NOT NULL)",
                    null, null, null, orderBy, limit == -1 ? null : String.valueOf(limit));

            try {
                if (cur.moveToFirst()) {
                    do {
                        ids.add(cur.getInt(cur.getColumnIndex("other_user")));
                    } while (cur.moveToNext());
                }
                return ids;
            }
            finally {
                cur.close();
            }
        }

        public Cursor getGeoLocations(int id, String... projections) {
            StringBuilder whereBuffer = new StringBuilder();
            // Keeps only rows with a positive radius, latitude strictly between -89 and 89 and
            // longitude strictly between -180 and 180. Locations whose action row is missing from
            // the LEFT JOIN are dropped by the A._id check.
            whereBuffer.append("radius").append(" > ").append(0)
                .append(" AND ").append("latitude").append(" > ").append(-89.0f)
                .append(" AND ").append("latitude").append(" < ").append(89.0f)
                .append(" AND ").append("longitude").append(" > ").append(-180)
                .append(" AND ").append("longitude").append(" < ").append(180)
                .append(" AND A.").append("_id").append(" IS NOT NULL");
            // -1 selects all geo locations. Any other value restricts the result to that one id.
            if (id != -1) {
                whereBuffer
                    .append(" AND GL.").append("_id").append(" in (")
                    .append(String.valueOf(id)).append(")");
            }

            SQLiteDatabase db = getWritableDatabase();
            return db.query(GEO_LOCATION_WITH_ACTIONS_TABLE, projections, whereBuffer.toString(), null, null, null, null);
        }

        public int getGeoLocationsCount() {
            // Uses the same filters as getGeoLocations with no id restriction, so the count
            // matches what a full list would show.
            Cursor query = getGeoLocations(-1, "GL._id");
            try {
                return query.getCount();
            } finally {
                query.close();
            }
        }

        /**
         * The placeholders are, in order: language, then the two dates when active, then one date
         * when f2f. The args built below must follow the same order. SUBSTR compares the first 16
         * characters as text, so stored dates and DateUtils.getNow must share one format for the
         * comparison to hold.
         */
        public Cursor getPolls(String language, int id, int limit, boolean voted, boolean sent, boolean active, boolean f2f, String... projection) {
            String date = DateUtils.getNow();
            StringBuilder where = new StringBuilder();
            where.append("title").append(" IS NOT NULL AND ")
                .append("language").append(" LIKE ? AND ")
                .append("voted").append(" = ").append(voted ? 1 : 0).append(" AND ")
                .append("not_sent").append(" = ").append(sent ? 1 : 0);
            if (active) {
                where.append(" AND SUBSTR(").append("startDate").append(",1,16) <= ?")
                    .append(" AND SUBSTR(").append("endDate").append(",1,16) >= ?");
            }
            if (f2f) {
                where.append(" AND SUBSTR(")
                    .append("startDate").append(",1,16) >= ? ");
            }
            // -1 means no restriction by id.
            if (id != -1) {
                where.append(" AND ").append("_id").append(" in (")
                    .append(String.valueOf(id)).append(")");
            }

            StringBuilder sb = new StringBuilder();
            sb.append("sequence").append(", ");
            if (f2f) {
                sb.append("startDate").append(", ");
            }
            sb.append("title").append(" COLLATE LOCALIZED");

            String[] args = null;
            if (active) {
                args = new String[]{language, date, date};
            } else if (f2f) {
                args = new String[]{language, date};
            } else {
                args = new String[]{language};
            }
            SQLiteDatabase db = getWritableDatabase();
            Cursor cur = db.query(POLLS_TABLE, projection, where.toString(), args,
                    null, null, sb.toString(), limit == -1 ? null : String.valueOf(limit));
            return cur;
        }

        public Cursor getPollAnswers(String language, int id, int pollId, boolean checked, String... projection) {
            StringBuilder where = new StringBuilder();
            where.append("title").append(" IS NOT NULL AND ")
                .append("language").append(" LIKE ?");
            if (checked) {
                where.append("AND ").append("checked").append(" = 1");
            }
            if (id != -1) {
                where.append(" AND ")
                    .append("_id").append(" in (")
                    .append(String.valueOf(id)).append(")");
            }
            if (pollId != -1) {
                where.append(" AND ")
                    .append("poll").append(" in (")
                    .append(String.valueOf(pollId)).append(")");
            }

            String orderBy = String.format("%s, %s COLLATE LOCALIZED", "sequence", "title");
            SQLiteDatabase db = getWritableDatabase();
            Cursor cur = db.query(POLL_ANSWERS_TABLE, projection, where.toString(),
                    new String[]{language}, null, null, orderBy);
            return cur;
        }

        public void sendNotSendPollsToServer(final Context context, final int userId) {
            boolean needToSend = getPollDao().queryForAll().size() != 1;
            if (needToSend) {
                // This fetches up to 24 polls with voted = 1 and not_sent = 1.
                Cursor cursor = getPolls(Global.currentLanguage, -1, 24, true, true, false, false,
                        "_id");
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            final int pollId = cursor.getInt(cursor.getColumnIndex("_id"));

                            Cursor answersCursor = getPollAnswers(Global.currentLanguage, -1, pollId, true, "_id");
                            try {
                                // Only the first checked answer of a poll is sent.
                                if (answersCursor.moveToFirst()) {
                                    int pollAnswerId = answersCursor.getInt(answersCursor.getColumnIndex("_id"));
                                    final SendVoteTask task = new SendVoteTask(context, userId, pollId, pollAnswerId) {
                                        @Override
                                        protected void onPostExecute(Boolean aBoolean) {
                                            super.onPostExecute(aBoolean);

                                            PollModel model = getPollDao().queryForId(pollId);
                                            if (aBoolean != null && aBoolean) {
                                                model.setNotSent(false);
                                            } else {
                                                model.setNotSent(true);
                                            }
                                            getPollDao().createOrUpdate(model);
                                        }
                                    };
                                    task.execute();
                                } else {
                                    // A poll with no checked answer is marked as sent, so it is
                                    // not picked up again.
                                    PollModel model = getPollDao().queryForId(pollId);
                                    model.setNotSent(false);
                                    getPollDao().createOrUpdate(model);
                                }

                            } finally {
                                // Each poll opens its own answers cursor, and it is closed before
                                // moving on to the next poll.
                                if (answersCursor != null && !answersCursor.isClosed()) {
                                    answersCursor.close();
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
        }

        public Cursor getBuckets(int id, int code, String token, boolean isPrivate, BucketsFragment.Mode mode, String... projection) {
            StringBuilder where = new StringBuilder();
            where.append("user_id").append(" LIKE ?")
                .append(" AND ")
                    .append("isCompleted").append(" = ").append(mode == BucketsFragment.Mode.COMPLETED ? 1 : 0);
            // A code of 0 adds the token filter. args then carries "0" for user_id and token,
            // otherwise only the code.
            if (code == 0) {
                where.append(" AND ")
                    .append("userToken").append(" LIKE ?");
            }
            if (isPrivate) {
                where.append(" AND ")
                    .append("isPrivate").append(" = 0");
            }
            if (id != -1) {
                where
                    .append(" AND ").append("_id").append(" in (")
                    .append(String.valueOf(id)).append(")");
            }
            // Completed buckets are ordered by achievedDate, newest first, and all others by
            // status, descending. Ties are broken by localized title.
            String orderBy = String.format("%s DESC, %s COLLATE LOCALIZED", mode == BucketsFragment.Mode.COMPLETED ? "achievedDate" : "status", "title");
            String[] args = code != 0 ? new String[]{String.valueOf(code)} : new String[]{String.valueOf(code), token};
            Cursor cur = getWritableDatabase().query("Buckets",
                    projection, where.toString(), args, null, null, orderBy);
            return cur;
        }

        public Cursor getTimeLineMessages(int id, boolean likesOnly, boolean nameOnly, Set<Integer> ids, String filter, String... projection) {
            StringBuilder where = new StringBuilder();
            where
                .append("(").append("full_name").append(" IS NOT NULL OR ")
                    .append("last_name").append(" IS NOT NULL)");
            if (!TextUtils.isEmpty(filter)) {
                where.append(" AND (").append("message").append(" LIKE ?)");
            }
            // filter is passed as the LIKE pattern unchanged, so any wildcards must already be in
            // it. With no filter there are no placeholders and args is empty.
            String[] args = TextUtils.isEmpty(filter) ? new String[]{} : new String[]{filter};

            // A null or empty ids set means no restriction by message id.
            if (ids != null && !ids.isEmpty()) {
                where.append(" AND T.").append("_id").append(" in (")
                    .append(TextUtils.join(", ", ids))
                    .append(")");
            }
            if (likesOnly) {
                where.append(" AND ").append("cheers")
                    .append(" = 1 ");
            }
            // With nameOnly, id is matched against user_id, the message author.
            if (nameOnly) {
                where.append(" AND ").append("user_id")
                    .append(" = ").append(id);
            }
            String orderBy = String.format("%s DESC, %s", "postedAt", MMUserModel.ORDER_BY_CURRENT_NAME);
            Cursor cur =
                getWritableDatabase().query(TIME_LINE_MESSAGES_TABLE, projection, where.toString(),
                    args, null, null, orderBy);
            return cur;
        }

        public Cursor getTimeLineMessageLikes(int id, String... projection) {
            String orderBy = String.format("%s", MMUserModel.ORDER_BY_CURRENT_NAME);
            Cursor cur = getWritableDatabase().query(TIME_LINE_MESSAGE_LIKES_TABLE, projection,
                    "(full_name IS NOT NULL OR last_name IS NOT NULL) AND message = " + id, null, null, null, orderBy);
            return cur;
        }

        public Cursor getTimeLineMessageReacties(int id, String... projection) {
            String orderBy = String.format("%s DESC, %s", "postedAt", MMUserModel.ORDER_BY_CURRENT_NAME);
            Cursor cur = getWritableDatabase().query(TIME_LINE_MESSAGE_REACTIONS_TABLE, projection,
                    "(full_name IS NOT NULL OR last_name IS NOT NULL) AND parent_message_id = " +  id, null, null, null, orderBy);
            return cur;
        }

        public Cursor getPdfs(int id, int actionId, String... projection) {
            String orderBy = String.format("%s COLLATE LOCALIZED", "title");
            Cursor cur = getWritableDatabase().query(PDFS_RELATIONS_TABLE, projection,
                "title" + " IS NOT NULL AND "
                    + "itemId" + " = " + id
                    + " AND " + "actionType" + " = " + actionId, null, null, null, orderBy);
            return cur;
        }

        public HashSet<Integer> getNearBy(int actionNearById) {
            HashSet<Integer> hs = new HashSet<Integer>();
            String where = String.format("%s = 1 AND %s = %d", "isVisible", "actionType", actionNearById);
            // Despite its name, db is the query cursor. It is closed in the finally block below.
            Cursor db = getWritableDatabase().
                    query("NearBy", new String[]{"itemId"}, where, null, null, null, null);
            try {
                if (db.moveToFirst()) {
                    do {
                        hs.add(db.getInt(db.getColumnIndex("itemId")));
                    } while (db.moveToNext());
                }
            } finally {
                if (!db.isClosed()) {
                    db.close();
                }
            }
            return hs;
        }

        public Cursor getActionNearBy(int id, String... projection) {
            String where = String.format("%s = %d", "actionId", id);
            Cursor cur = getWritableDatabase().
                query("ActionNearBy", projection, where, null, null, null, null);
            return cur;
        }

    }
}
