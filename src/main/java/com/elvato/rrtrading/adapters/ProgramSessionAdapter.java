/*
 * Lists program days as expandable groups, each day formatted for the current language, with the
 * programs that run that day and their start and end times under it. Construction passes no group
 * cursor, so one must be set later. For each group, getChildrenCursor queries the children with
 * the first ten characters of the group's date string. A date that fails to parse is printed, and
 * the row then shows the raw day string or an empty time.
 */
package com.elvato.rrtrading.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Program days as groups (column 0 of the group cursor holds the day as an SQL date string), and
 * under each day the programs with sessions that run on it. A child's id is the program id.
 */
public class ProgramSessionAdapter extends CursorTreeAdapter {

    /**
     * The projection of the children query; its _id column supplies the child ids.
     */
    private static final String[] CHILD_COLUMNS = {"_id", "localizedProgramsTitle", "startTime", "endTime"};

    private LayoutInflater inflater;

    public ProgramSessionAdapter(Context context) {
        // With no group cursor the list shows no groups until a cursor is set.
        super(null, context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected Cursor getChildrenCursor(Cursor groupCursor) {
        // The inflater's context is used because the adapter keeps no context of its own; the
        // helper is released in finally.
        SQLiteDataHelper helper = OpenHelperManager.getHelper(inflater.getContext(), SQLiteDataHelper.class);
        try {
            // substring(0, 10) keeps the first ten characters, the date part of an SQL date-time
            // string.
            return helper.getPreparedQueries().programsForDay(Global.currentLanguage, 0, false,
                    groupCursor.getString(0).substring(0, 10), false, true, null, CHILD_COLUMNS);
        } finally {
            if (helper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
    }

    /**
     * The group cursor has no _id column; the position is the group's id.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
        return inflater.inflate(R.layout.program_sessions_group_row, parent, false);
    }

    @Override
    protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
        TextView title = (TextView) view.findViewById(R.id.title);
        String day = cursor.getString(0);
        try {
            // A new formatter is made per bind in the current language's locale; if parsing fails,
            // the title keeps the unformatted string.
            day = new SimpleDateFormat(DateUtils.TOURIST_PROGRAMS, new Locale(Global.currentLanguage))
                    .format(DateUtils.parseSqlDate(day));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        title.setText(day);
        // The arrow is turned 90 degrees while the group is expanded and back to 0 when it is
        // collapsed.
        view.findViewById(R.id.arrow).setRotation(isExpanded ? 90 : 0);
    }

    @Override
    protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
        return inflater.inflate(R.layout.program_sessions_child_row, parent, false);
    }

    @Override
    protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
        ((TextView) view.findViewById(R.id.title)).setText(cursor.getString(cursor.getColumnIndex("localizedProgramsTitle")));
        // Stays empty when either time fails to parse, so the subtitle is then blank.
        String time = "";
        try {
            // The shared PROGRAMS_TO_TIME formatter is locked because SimpleDateFormat is not
            // thread-safe; both times are formatted under the one lock.
            synchronized (DateUtils.PROGRAMS_TO_TIME) {
                time = DateUtils.PROGRAMS_TO_TIME.format(DateUtils.parseSqlDate(cursor.getString(cursor.getColumnIndex("startTime"))))
                        + " - " + DateUtils.PROGRAMS_TO_TIME.format(DateUtils.parseSqlDate(cursor.getString(cursor.getColumnIndex("endTime"))));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        ((TextView) view.findViewById(R.id.sub_title)).setText(time);
    }
}
