/*
 * Removes an event's local content from SQLite in the background. Programs, speakers,
 * participants, content pages and content-list items found by per-event prepared queries are
 * deleted by id, together with their localization rows. Programs also lose their PDF relations
 * with actionType 1, their speaker and user link rows, and the matching PDF files on disk. Image
 * ids read from the deleted rows collect in imagesIds, and afterwards deleteUnusedImages deletes
 * each one that no checked table still references, sparing the event's own image. The helper taken
 * at the start is released in the finally block.
 */
package com.elvato.rrtrading.tasks;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.BaseLocalization;
import com.elvato.rrtrading.models.localization.ContentListLocalization;
import com.elvato.rrtrading.models.localization.ContentPageLocalization;
import com.elvato.rrtrading.models.localization.ParticipantLocalization;
import com.elvato.rrtrading.models.localization.ProgramLocalization;
import com.elvato.rrtrading.models.localization.SpeakerLocalization;
import com.elvato.rrtrading.models.mainmodels.ContentListModel;
import com.elvato.rrtrading.models.mainmodels.ContentPageModel;
import com.elvato.rrtrading.models.mainmodels.EventModel;
import com.elvato.rrtrading.models.mainmodels.ParticipantModel;
import com.elvato.rrtrading.models.mainmodels.ProgramModel;
import com.elvato.rrtrading.models.mainmodels.SpeakerModel;
import com.elvato.rrtrading.models.relations.PdfRelations;
import com.elvato.rrtrading.utils.FilesUtils;
import com.elvato.rrtrading.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends AsyncTask with a Void result, so a caller receives no success or failure signal from
 * this task.
 */
public class DeleteEventTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    /**
     * Each name is passed to getPreparedQueries().shouldWeRemoveImage; an image survives if any
     * listed table still refers to it, so adding a table here protects images referenced there.
     */
    private final String[] CLASSES_TO_REVIEW = {
            "ContentPages",
            "categories",
            "Contentlist",
            "PublicEvents",
            "Facilities",
            "Horecas",
            "News",
            "Participants",
            "Programs",
            "Speakers",
            "Sponsors",
            "TouristInfo",
            "MapIcons",
            "Exhibitors",
            "Auctions",
            "Novelties",
            "Ranges",
            "Devices",
            "UserGroups",
            "MMUsers",
            "PollAnswers",
            "labels",
            "TimeLineMessages"
    };

    /**
     * Same role as the list above, but these names are checked through shouldWeRemoveMMImage.
     */
    private final String[] MM_CLASSES_TO_REVIEW = {
            "MMChatModel",
            "messages_mb"
    };

    private int eventId;
    /**
     * Stays -1 when the event row is not found, in which case only an image id equal to -1 would
     * be spared.
     */
    private int eventImageId = -1;
    /**
     * Filled by the row loops in doInBackground and read by deleteUnusedImages; an id repeated
     * across rows is checked once per occurrence.
     */
    private List<Integer> imagesIds = new ArrayList<>();

    public DeleteEventTask(Context context, int eventId) {
        this.context = context;
        this.eventId = eventId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        SQLiteDataHelper helper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);
        try {
            RuntimeExceptionDao<ProgramModel, Integer> programsDAO = helper.getProgramsDAO();
            RuntimeExceptionDao<SpeakerModel, Integer> speakersDAO = helper.getSpeakersDAO();
            RuntimeExceptionDao<ParticipantModel, Integer> participantsDAO = helper.getParticipantsDAO();
            RuntimeExceptionDao<ContentPageModel, Integer> contentPagesDAO = helper.getContentPagesDAO();
            RuntimeExceptionDao<ContentListModel, Integer> contentListDAO = helper.getContentListDao();

            RuntimeExceptionDao pdfRelationsDAO = helper.getPdfRelationsDao();
            List<PdfRelations> relationsToDelete = new ArrayList<>();

            RuntimeExceptionDao programsSpeakers = helper.getProgramsSpeakersDAO();
            RuntimeExceptionDao programsUsers = helper.getProgramsUsersDAO();


            // Both columns are looked up by name in each cursor; the content-page loop reads only
            // _id.
            final String[] columns = new String[]{"_id", "image"};

            // Exceptions in the program loop are caught and printed, so the other deletions still
            // run; the later loops have no catch, and an exception there leaves doInBackground
            // after the helper is released.
            Cursor cursor = helper.getPreparedQueries().allProgramForDeleteEvent(eventId, columns);
            try {
                if (cursor.moveToFirst()) {
                    do {
                        int id = cursor.getInt(cursor.getColumnIndex(columns[0]));
                        imagesIds.add(cursor.getInt(cursor.getColumnIndex(columns[1])));
                        // delete the program with its pdf relations, speaker/user links and localizations
                        programsDAO.deleteById(id);

                        // in() with a single id acts as equality; only relations with actionType 1
                        // are selected for this program.
                        List<PdfRelations> relations = pdfRelationsDAO.queryBuilder().where().
                                in("itemId", id).and().eq("actionType", 1).query();
                        // The relations are kept after their rows are deleted so the loop after
                        // the cursor can remove their PDF files.
                        relationsToDelete.addAll(relations);
                        pdfRelationsDAO.delete(relations);

                        programsSpeakers.delete(programsSpeakers.queryForEq("program", id));
                        programsUsers.delete(programsUsers.queryForEq("program", id));
                        removeLocalization(ProgramLocalization.class, id, helper);
                    } while (cursor.moveToNext());

                    // File deletion runs only when the program cursor returned at least one row;
                    // the boolean from File.delete is ignored.
                    for (PdfRelations relation : relationsToDelete) {
                        File pdfFile = FilesUtils.getPdfFile(context, relation.getPdfId());
                        if (pdfFile.exists()) {
                            pdfFile.delete();
                        }
                    }
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
            } finally {
                cursor.close();
            }

            cursor = helper.getPreparedQueries().allSpeakersForDeleteEvent(eventId, columns);
            try {
                if (cursor.moveToFirst()) {
                    do {
                        int id = cursor.getInt(cursor.getColumnIndex(columns[0]));
                        imagesIds.add(cursor.getInt(cursor.getColumnIndex(columns[1])));
                        speakersDAO.deleteById(id);
                        removeLocalization(SpeakerLocalization.class, id, helper);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }

            cursor = helper.getPreparedQueries().allParticipantsForDeleteEvent(eventId, columns);
            try {
                if (cursor.moveToFirst()) {
                    do {
                        int id = cursor.getInt(cursor.getColumnIndex(columns[0]));
                        imagesIds.add(cursor.getInt(cursor.getColumnIndex(columns[1])));
                        participantsDAO.deleteById(id);
                        removeLocalization(ParticipantLocalization.class, id, helper);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }

            // Content pages add no image ids, so their images are never candidates for deletion
            // here.
            cursor = helper.getPreparedQueries().allContentPageForDeleteEvent(eventId, columns);
            try {
                if (cursor.moveToFirst()) {
                    do {
                        int id = cursor.getInt(cursor.getColumnIndex(columns[0]));
                        contentPagesDAO.deleteById(id);
                        removeLocalization(ContentPageLocalization.class, id, helper);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }

            cursor = helper.getPreparedQueries().allContentListForEvent(eventId, columns);
            try {
                if (cursor.moveToFirst()) {
                    do {
                        int id = cursor.getInt(cursor.getColumnIndex(columns[0]));
                        imagesIds.add(cursor.getInt(cursor.getColumnIndex(columns[1])));
                        contentListDAO.deleteById(id);
                        removeLocalization(ContentListLocalization.class, id, helper);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }

            // The event row itself is not deleted; it is read only to protect its image from the
            // cleanup.
            EventModel event = helper.getEventsDAO().queryForId(eventId);
            if (event != null) {
                this.eventImageId = event.getImageId();
            }
            // Must run after every loop: imagesIds is complete only then, and the deleted rows no
            // longer count as references during the checks.
            deleteUnusedImages(helper);
        } finally {
            if (helper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
        return null;
    }


    /**
     * This methods will scan {@link #imagesIds} and delete each image that is currently unused
     *
     * @param helper current instance of DB helper
     */
    private void deleteUnusedImages(SQLiteDataHelper helper) {
        // Each candidate passes through album, album-image, video-album and video-item checks,
        // then the general and MM table lists; && stops at the first check that says the image is
        // still in use.
        for (int i = 0; i < imagesIds.size(); i++) {
            int imageId = imagesIds.get(i);

            // do not remove eventImage
            if (imageId == eventImageId) {
                continue;
            }

            boolean removeImage = helper.getPreparedQueries().shouldWeRemoveAlbumImage(imageId)
                    && helper.getPreparedQueries().shouldWeRemoveAlbumImageImage(imageId)
                    && helper.getPreparedQueries().shouldWeRemoveVideoAlbumImage(imageId)
                    && helper.getPreparedQueries().shouldWeRemoveVideoItemImage(imageId)
                    && shouldWeRemoveImage(imageId, helper)
                    && shouldWeRemoveMMImage(imageId, helper);
            if (removeImage) {
                ImageUtils.deleteImage(imageId);
            }
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns false at the first table whose query says the image is still needed; true only when
     * every listed table agrees.
     */
    private boolean shouldWeRemoveImage(int id, SQLiteDataHelper sqLiteDataHelper) {
        for (String table : CLASSES_TO_REVIEW) {
            if (!sqLiteDataHelper.getPreparedQueries().shouldWeRemoveImage(table, id)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same early-exit logic as shouldWeRemoveImage, applied to MM_CLASSES_TO_REVIEW through
     * shouldWeRemoveMMImage.
     */
    private boolean shouldWeRemoveMMImage(int id, SQLiteDataHelper sqLiteDataHelper) {
        for (String table : MM_CLASSES_TO_REVIEW) {
            if (!sqLiteDataHelper.getPreparedQueries().shouldWeRemoveMMImage(table, id)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Deletes every localization row of the given class whose owner column equals modelId; the DAO
     * is fetched from the helper on each call.
     */
    private <T extends BaseLocalization> void removeLocalization(Class<T> clazz, int modelId, SQLiteDataHelper helper) {
        RuntimeExceptionDao<T, Integer> dao = helper.getRuntimeExceptionDao(clazz);
        dao.delete(dao.queryForEq("owner", modelId));
    }
}
