/*
 * Defines the SQLite schema for orders, invoices and tracking numbers and hands out one shared
 * open-helper. Android calls onCreate the first time doubler.db is opened and onUpgrade when the
 * stored version is lower than DATABASE_VERSION. The upgrade drops all three tables and recreates
 * them, so cached orders and invoices are lost until they are inserted again.
 */
package com.syrovex.doubler.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DoubleRDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "doubler.db";
    /**
     * Raising this number makes the next open run onUpgrade, which wipes every table.
     */
    private static final int DATABASE_VERSION = 7;

    private static DoubleRDbHelper sDoubleRDbHelper;

    /**
     * Positional indexes tie each placeholder to one argument; the table name is passed last, as
     * index 17, so adding a column means renumbering it.
     */
    private static final String ORDERS_TABLE_CREATE =
            String.format("CREATE TABLE %17$s (%1$s INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "%2$s TEXT, %3$s TEXT, %4$s INTEGER, %5$s TEXT, %6$s REAL, %7$s INTEGER, %8$s INTEGER, " +
                            "%9$s TEXT, %10$s TEXT, %11$s INTEGER, %12$s TEXT, %13$s TEXT, %14$s TEXT, %15$s TEXT, %16$s TEXT, %17$s TEXT)",
                    "_id",
                    "delivery_speed",
                    "description",
                    "is_monitored",
                    "part_number",
                    "price",
                    "quantity",
                    "status_id",
                    "status_text",
                    "notes",
                    "in_warehouse",
                    "statusEn",
                    "statusNl",
                    "statusDe",
                    "statusFr",
                    "statusEs",
                    "orders");

    /**
     * UNIQUE on invoice_number with ON CONFLICT REPLACE turns a repeated insert of the same number
     * into a replacement instead of an error.
     */
    private static final String INVOICES_TABLE_CREATE =
            String.format("CREATE TABLE %7$s (%1$s INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "%2$s INTEGER, %3$s TEXT, %4$s TEXT, %5$s REAL, %6$s TEXT, " +
                            "UNIQUE(%3$s) ON CONFLICT REPLACE)",
                    "_id",
                    "invoice_id",
                    "invoice_number",
                    "date",
                    "total",
                    "pdf_link",
                    "invoices");

    /**
     * Rows refer to invoices through invoice_id without a foreign key, so clearInvoices deletes
     * them separately.
     */
    private static final String TRACKING_TABLE_CREATE =
            String.format("CREATE TABLE %5$s (%1$s INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "%2$s INTEGER, %3$s TEXT, %4$s TEXT)",
                    "_id",
                    "invoice_id",
                    "number",
                    "link",
                    "tracking_numbers");

    /**
     * Creates the helper lazily; synchronized so that concurrent first calls do not build two.
     */
    public static synchronized DoubleRDbHelper getInstance(Context context) {
        if (sDoubleRDbHelper == null) {
            sDoubleRDbHelper = new DoubleRDbHelper(context);
        }
        return sDoubleRDbHelper;
    }

    public DoubleRDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ORDERS_TABLE_CREATE);
        db.execSQL(INVOICES_TABLE_CREATE);
        db.execSQL(TRACKING_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Dropping and recreating run in one transaction, so a failure partway leaves the old
            // tables in place.
            db.beginTransaction();
            db.execSQL("DROP TABLE IF EXISTS " + "orders");
            db.execSQL("DROP TABLE IF EXISTS " + "invoices");
            db.execSQL("DROP TABLE IF EXISTS " + "tracking_numbers");
            onCreate(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
