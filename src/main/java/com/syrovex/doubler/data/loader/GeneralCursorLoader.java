/*
 * Loads a Cursor from one SQLite table on a background thread. The support CursorLoader runs
 * loadInBackground off the main thread and manages the result, while the override here queries the
 * given database directly instead of going through a content provider.
 */
package com.syrovex.doubler.data.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.CursorLoader;

public class GeneralCursorLoader extends CursorLoader {

    private SQLiteDatabase mDatabase;
    private String mTableName;
    private String[] mProjection;
    private String mSelection;
    private String[] mArgs;
    private String mOrderBy;


    /**
     * This constructor leaves selection, args and order null, so the query returns every row of
     * the table in default order.
     */
    public GeneralCursorLoader(Context context,
                               SQLiteDatabase database,
                               String tableName,
                               String[] projection) {
        super(context);

        this.mDatabase = database;
        this.mTableName = tableName;
        this.mProjection = projection;
    }


    /**
     * The args array is copied, so later changes to the caller's array do not alter the query;
     * args must not be null, because its length is read.
     */
    public GeneralCursorLoader(Context context,
                               SQLiteDatabase database,
                               String tableName,
                               String[] projection,
                               String selection,
                               String[] args,
                               String orderBy) {
        this(context, database, tableName, projection);

        this.mSelection = selection;
        this.mOrderBy = orderBy;

        this.mArgs = new String[args.length];
        System.arraycopy(args, 0, this.mArgs, 0, args.length);
    }


    @Override
    public Cursor loadInBackground() {
        // No group-by or having clause is applied, and the database must still be open when the
        // loader runs.
        return mDatabase.query(mTableName, mProjection, mSelection, mArgs, null, null, mOrderBy);
    }
}
