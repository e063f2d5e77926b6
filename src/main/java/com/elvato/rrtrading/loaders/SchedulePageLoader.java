/*
 * Loads one day of schedule programs in the background and lays them out in columns, one per
 * location. loadInBackground groups the day's program rows by location id and fetches a title for
 * each location. It adds an untitled column for programs whose location is 0 or has no title, then
 * stamps each ProgramModel with its column index. The Result pairs those programs with the title
 * list, whose indices are the column numbers. The other overrides cache the last Result in mData,
 * hand it back on each start, and reload when it is missing or the content changed.
 */
package com.elvato.rrtrading.loaders;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.fragments.ScheduleDaysFragment;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.LocationModel;
import com.elvato.rrtrading.models.mainmodels.ProgramModel;
import com.elvato.rrtrading.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SchedulePageLoader extends AsyncTaskLoader<SchedulePageLoader.Result> {

    private final Date mCurrentDate;
    /**
     * Compared with ScheduleDaysFragment.FAVORITES and FILTERS to choose the filter arguments
     * passed to programsForDay.
     */
    private int mode;
    /**
     * Last delivered result. It is null before the first load, after reset and after a failed
     * load, and each of these makes onStartLoading load again.
     */
    private Result mData;
    /**
     * Tag-matched program ids, passed to the query only in FILTERS mode.
     */
    private HashSet<Integer> programWithTagsIds;
    private int eventId;
    private boolean isInEvent;


    public SchedulePageLoader(Context context, Date mCurrentDate, int mode, HashSet<Integer> programWithTagsIds, int eventId, boolean isInEvent) {
        super(context);
        this.mCurrentDate = mCurrentDate;
        this.mode = mode;
        this.programWithTagsIds = programWithTagsIds;
        this.eventId = eventId;
        this.isInEvent = isInEvent;
    }

    @Override
    public Result loadInBackground() {
        SQLiteDataHelper helper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);
        try {
            // The config row with id 0 decides whether programs are grouped by timeLineLocationId
            // or by locationId, and the same choice picks the title query below. A missing row
            // ends in the catch and a null result.
            ConfigModel config = helper.getConfigDAO().queryForId(0);
            boolean timelineForScheduleLocation = config.isScheduleTimelineLocationEnabled();

            // The first 10 characters of the formatted SQL date are used as the day for the query.
            String dateFormatted = DateUtils.formatSqlDate(mCurrentDate).substring(0, 10);

            Map<Integer, Set<ProgramModel>> locations = new HashMap<>();

            // The fourth filter value is false unless the mode is FAVORITES or FILTERS, where it
            // is null. The trailing names are the columns read from the cursor below.
            Cursor cursor = helper.getPreparedQueries().programsForDay(Global.currentLanguage, eventId, isInEvent, dateFormatted,
                    mode == ScheduleDaysFragment.FAVORITES,
                    (mode != ScheduleDaysFragment.FAVORITES && mode != ScheduleDaysFragment.FILTERS) ? false : null,
                    mode == ScheduleDaysFragment.FILTERS ? programWithTagsIds : null,
                    "_id", "locationId", "timeLineLocationId");
            try {
                if (cursor.moveToFirst()) {
                    do {
                        int id = cursor.getInt(cursor.getColumnIndex("_id"));
                        // Location 0 is kept as a key like any other, and later becomes the
                        // untitled column.
                        int locId = timelineForScheduleLocation ? cursor.getInt(cursor.getColumnIndex("timeLineLocationId")) : cursor.getInt(cursor.getColumnIndex("locationId"));
                        if (!locations.containsKey(locId)) {
                            locations.put(locId, new HashSet<ProgramModel>());
                        }
                        // Each program is loaded by id, one DAO query per row.
                        ProgramModel program = helper.getProgramsDAO().queryForId(id);
                        locations.get(locId).add(program);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }

            StringBuilder sb = new StringBuilder();
            // A non-empty builder means at least one location id other than 0 was found.
            for (int locationId : locations.keySet()) {
                if (locationId == 0) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(locationId);
            }

            List<LocationModel> titles = new ArrayList<>();
            if (sb.length() > 0) {
                titles = new ArrayList<>();

                Cursor locCursor = timelineForScheduleLocation ? helper.getPreparedQueries()
                        .timeLineLocationsByIds(Global.currentLanguage, locations.keySet(),
                                "localizedTimeLineLocationTitle", "_id") :
                        helper.getPreparedQueries()
                                .locationsByIds(Global.currentLanguage, locations.keySet(),
                                        "localizedLocationTitle", "_id", "fictive");
                try {
                    if (locCursor.moveToFirst()) {
                        int idColIndex = locCursor.getColumnIndex("_id");
                        int titleColIndex = locCursor.getColumnIndex(timelineForScheduleLocation ? "localizedTimeLineLocationTitle" : "localizedLocationTitle");
                        do {
                            LocationModel loc = new LocationModel();
                            loc.setId(locCursor.getInt(idColIndex));
                            loc.setUtilityTitle(locCursor.getString(titleColIndex));
                            // Timeline locations are always marked fictive; plain locations take
                            // the fictive column, where 1 means true.
                            loc.setFictive(timelineForScheduleLocation ? true : locCursor.getInt(locCursor.getColumnIndex("fictive")) == 1);
                            titles.add(loc);
                        } while(locCursor.moveToNext());
                    }
                } finally {
                    locCursor.close();
                }
            }
            // An untitled column with id 0 is added when some program has location 0 or fewer
            // titles came back than there are location keys. Example: keys {0, 5, 7} with a title
            // only for 5 give titles [5, empty], and the condition holds.
            if (locations.containsKey(0) || titles.size() < locations.size()) {
                LocationModel emptyTitle = new LocationModel();
                emptyTitle.setId(0);
                emptyTitle.setUtilityTitle("");
                emptyTitle.setFictive(true);
                titles.add(emptyTitle);
            }

            // Maps each location id to its column, which is its index in titles; with the example
            // above, 5 maps to 0 and 0 maps to 1.
            Map<Integer, Integer> map = new HashMap<>();
            for (int i = 0; i < titles.size(); i++) {
                map.put(titles.get(i).getId(), i);
            }

            List<ProgramModel> programs = new ArrayList<>();
            for (int locationId : locations.keySet()) {
                for (ProgramModel program : locations.get(locationId)) {
                    // Locations with no title fall into the id 0 column, so in the example a
                    // program at location 7 gets column 1.
                    if (map.containsKey(locationId)) {
                        program.setColumn(map.get(locationId));
                    } else {
                        program.setColumn(map.get(0));
                    }
                    programs.add(program);
                }
            }

            Result data = new Result();
            data.setSchedules(programs);
            data.setTitles(titles);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(helper != null) {
                // Releases the helper taken by getHelper at the top, whether the load succeeded or
                // not.
                OpenHelperManager.releaseHelper();
            }
        }

        return null;
    }

    /**
     * Called when there is new data to deliver to the client.  The
     * super class will take care of delivering it; the implementation
     * here just adds a little more logic.
     */
    @Override
    public void deliverResult(Result listOfProgramModelsByLocationId) {
        if (isReset()) {
            // A result came in after the loader was reset.  We
            // don't need the result.
            return;
        }
        // Cached even when not started, so onStartLoading can hand it over later without a reload.
        // A null result is cached too, which triggers a fresh load on the next start.
        mData = listOfProgramModelsByLocationId;

        if (isStarted()) {
            // If the Loader is currently started, we can immediately
            // deliver its results.
            super.deliverResult(listOfProgramModelsByLocationId);
        }
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override protected void onStartLoading() {
        if (mData != null) {
            // If we currently have a result available, deliver it
            // immediately.
            deliverResult(mData);
        }

        if (takeContentChanged() || mData == null) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        super.onStopLoading();
        cancelLoad();
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        if (mData != null) {
            mData = null;
        }
    }

    /**
     * Programs for the page with their column already set, plus the column titles whose list
     * indices match those columns.
     */
    public static class Result {
        private List<ProgramModel> schedules;
        private List<LocationModel> titles;

        public List<ProgramModel> getSchedules() {
            return schedules;
        }

        public void setSchedules(List<ProgramModel> schedules) {
            this.schedules = schedules;
        }

        public List<LocationModel> getTitles() {
            return titles;
        }

        public void setTitles(List<LocationModel> titles) {
            this.titles = titles;
        }
    }
}
