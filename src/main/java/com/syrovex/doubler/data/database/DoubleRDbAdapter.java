/*
 * Keeps a local SQLite copy of orders, invoices and invoice tracking numbers, and reads it back as
 * Cursors that the caller must close. Each adapter takes the shared database handle from
 * DoubleRDbManager when it is built and must hand it back through closeDb(), because the manager
 * counts its users. Bulk inserts run in one transaction per array. Invoice dates are rewritten
 * from the server pattern to the database pattern on the way in. Order status text is stored once
 * per supported language, so the status filter can match the device language.
 */
package com.syrovex.doubler.data.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.syrovex.doubler.rest.model.Invoices;
import com.syrovex.doubler.rest.model.Orders;
import com.syrovex.doubler.rest.model.StatusTextLocalization;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DoubleRDbAdapter {

    /**
     * Pattern of invoice dates as they arrive; insertInvoice parses with it and rewrites the value
     * to DB_DATE_PATTERN.
     */
    public final static String SERVER_DATE_PATTERN = "dd-MM-yyyy";
    /**
     * Year comes first so stored date strings compare and sort in date order as plain text, which
     * the BETWEEN and ORDER BY in getInvoicesByPeriod rely on.
     */
    public final static String DB_DATE_PATTERN = "yyyy-MM-dd";

    // Variable to hold the database instance
    private SQLiteDatabase mDoubleRDb;

    /**
     * Throws IllegalStateException, through DoubleRDbManager.getInstance(), if initSingleton has
     * not run yet.
     */
    public DoubleRDbAdapter() {
        // Open the database; it is released again through closeDb()
        mDoubleRDb = DoubleRDbManager.getInstance().openDatabase();
    }

    /**
     * Gives back this adapter's share of the handle; the manager closes the database only when its
     * count reaches zero, so call this once per adapter and do not use the adapter afterwards.
     */
    public synchronized void closeDb() {
        DoubleRDbManager.getInstance().closeDatabase();
    }

    /**
     * setTransactionSuccessful is reached only if every insertOrder call returns normally, so an
     * exception rolls back the whole batch in endTransaction. A null or empty array commits an
     * empty transaction.
     */
    public void insertOrders(Orders.Order[] orders) {
        try {
            mDoubleRDb.beginTransaction();
            if (orders != null && orders.length > 0) {
                for (Orders.Order order : orders) {
                    insertOrder(order);
                }
            }
            mDoubleRDb.setTransactionSuccessful();
        } finally {
            mDoubleRDb.endTransaction();
        }
    }

    /**
     * Boolean flags are stored as 1 or 0 because SQLite has no boolean type.
     */
    private void insertOrder(Orders.Order order) {
        ContentValues cv = new ContentValues();
        cv.put("delivery_speed", order.deliverySpeed);
        cv.put("description", order.description);
        cv.put("is_monitored", order.isMonitored ? 1 : 0);
        cv.put("part_number", order.partNumber);
        cv.put("price", order.price);
        cv.put("quantity", order.quantity);
        cv.put("status_id", order.statusId);
        cv.put("status_text", order.statusText);
        cv.put("in_warehouse", order.isWarehouse ? 1 : 0);
        cv.put("notes", order.remark);
        // Each known language code fills its own status column and other codes are ignored; a
        // language missing from the array leaves its column unset, so it is stored as null. For
        // example, only en and de entries give values in statusEn and statusDe and null in the
        // other three.
        if (order.statusTextLocalizations != null && order.statusTextLocalizations.length > 0) {
            for (StatusTextLocalization localization : order.statusTextLocalizations) {
                switch (localization.lang) {
                    case "en": {
                        cv.put("statusEn",
                                localization.value);
                        break;
                    }
                    case "nl": {
                        cv.put("statusNl",
                                localization.value);
                        break;
                    }
                    case "de": {
                        cv.put("statusDe",
                                localization.value);
                        break;
                    }
                    case "fr": {
                        cv.put("statusFr",
                                localization.value);
                        break;
                    }
                    case "es": {
                        cv.put("statusEs",
                                localization.value);
                        break;
                    }
                    default:
                        break;
                }
            }
        } else {
            // Without localizations the plain status text goes into all five language columns, so
            // getOrdersByStatus still matches whatever the device language is.
            cv.put("statusEn",
                    order.statusText);
            cv.put("statusNl",
                    order.statusText);
            cv.put("statusFr",
                    order.statusText);
            cv.put("statusDe",
                    order.statusText);
            cv.put("statusEs",
                    order.statusText);
        }
        final long rowId = mDoubleRDb.insert("orders", null, cv);
        System.out.print(rowId);
    }

    /**
     * Same all-or-nothing transaction as insertOrders; each invoice's tracking numbers are written
     * inside it too.
     */
    public void insertInvoices(Invoices.Invoice[] invoices) {
        try {
            mDoubleRDb.beginTransaction();
            if (invoices != null && invoices.length > 0) {
                for (Invoices.Invoice invoice : invoices) {
                    insertInvoice(invoice);
                }
            }
            mDoubleRDb.setTransactionSuccessful();
        } finally {
            mDoubleRDb.endTransaction();
        }
    }

    /**
     * A date that does not parse skips the whole invoice, tracking numbers included. The
     * conversion overwrites invoice.date on the passed object, so the caller sees the database
     * pattern afterwards.
     */
    private void insertInvoice(Invoices.Invoice invoice) {
        final SimpleDateFormat serverDateFormat = new SimpleDateFormat(SERVER_DATE_PATTERN);
        try {
            final Date date = serverDateFormat.parse(invoice.date);
            final SimpleDateFormat dbDateFormat = new SimpleDateFormat(DB_DATE_PATTERN);
            invoice.date = dbDateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("invoice_id", invoice.invoiceId);
        cv.put("invoice_number", invoice.invoiceNumber);
        cv.put("date", invoice.date);
        cv.put("total", invoice.totalPrice);
        cv.put("pdf_link", invoice.pdfLink);

        // invoices is unique on invoice_number with ON CONFLICT REPLACE, so an invoice number
        // already stored replaces the old row, which gets a new _id.
        mDoubleRDb.insert("invoices", null, cv);

        // Tracking rows are linked by the server invoice_id, not the local _id; null entries are
        // skipped.
        final Invoices.TrackingNumbers[] trackingNumbers = invoice.trackingNumbers;
        if (trackingNumbers == null || trackingNumbers.length == 0) {
            return;
        }
        for (int i = 0; i < trackingNumbers.length; i++) {
            final Invoices.TrackingNumbers trackingNumber = trackingNumbers[i];
            if (trackingNumber == null) {
                continue;
            }
            cv = new ContentValues();
            cv.put("invoice_id", invoice.invoiceId);
            cv.put("number", trackingNumber.number);
            cv.put("link", trackingNumber.url);
            mDoubleRDb.insert("tracking_numbers", null, cv);
        }
    }

    /**
     * Matches the row by local _id. The date is written as given, without insertInvoice's
     * conversion, so it must already follow DB_DATE_PATTERN for getInvoicesByPeriod to find it.
     */
    public void updateInvoice(Invoices.Invoice invoice, int id) {
        ContentValues args = new ContentValues();
        args.put("invoice_number", invoice.invoiceNumber);
        args.put("date", invoice.date);
        args.put("total", invoice.totalPrice);
        args.put("pdf_link", invoice.pdfLink);
        mDoubleRDb.update("invoices", args,
                "_id" + "=?", new String[]{String.valueOf(id)});
    }

    /**
     * Updates every order row with this part number, since the orders table does not make
     * part_number unique.
     */
    public void updateOrderMonitoredStatus(String partNumber, boolean isMonitored) {
        ContentValues cv = new ContentValues();
        cv.put("is_monitored", isMonitored ? 1 : 0);
        mDoubleRDb.update("orders", cv,
                "part_number" + "=?", new String[]{partNumber});
    }

    public Cursor getOrdersByStatus(String statusCode) {
        Cursor cursor = null;
        final String[] columns = new String[]{
                "_id",
                "description",
                "is_monitored",
                "part_number",
                "price",
                "quantity",
                "status_id",
                "status_text",
                "in_warehouse",
                "delivery_speed",
                "notes",
                "statusEn",
                "statusNl",
                "statusDe",
                "statusFr",
                "statusEs"
        };
        // A null or empty status code means no filter, and all orders are returned.
        if (TextUtils.isEmpty(statusCode)) {
            cursor = mDoubleRDb.query("orders", columns,
                    null, null, null, null, null);
            return cursor;
        }
        // de, nl, fr and es devices compare against their own column, as the list shows it; every
        // other language compares against statusEn.
        final String dbColumnName;
        if (TextUtils.equals(Locale.getDefault().getLanguage(), "de")) {
            dbColumnName = "statusDe";
        } else if (TextUtils.equals(Locale.getDefault().getLanguage(), "nl")) {
            dbColumnName = "statusNl";
        } else if (TextUtils.equals(Locale.getDefault().getLanguage(), "fr")) {
            dbColumnName = "statusFr";
        } else if (TextUtils.equals(Locale.getDefault().getLanguage(), "es")) {
            dbColumnName = "statusEs";
        } else {
            dbColumnName = "statusEn";
        }
        // The status is bound as an argument and compared with =, so it must match the stored text
        // exactly, case included.
        cursor = mDoubleRDb.query("orders", columns,
                dbColumnName + "=?", new String[]{statusCode}, null, null, null);
        return cursor;
    }

    /**
     * Lists invoices dated from N days ago through today, newest first. Only periodCode 1 gives 90
     * days; any other value gives 30.
     */
    public Cursor getInvoicesByPeriod(int periodCode) {
        Cursor cursor = null;
        final int periodNumber = periodCode == 1 ? 90 : 30;

        final SimpleDateFormat dateFormat = new SimpleDateFormat(DB_DATE_PATTERN);
        Calendar calendar = Calendar.getInstance();
        final String toDate = dateFormat.format(calendar.getTime());
        // For 30 days the lower bound is today moved back 30 days; BETWEEN includes both ends, so
        // invoices on either boundary day are listed.
        calendar.add(Calendar.DAY_OF_MONTH, -periodNumber);
        final String currentDate = dateFormat.format(calendar.getTime());

        final StringBuilder queryBuilder = new StringBuilder(128)
                .append("SELECT ").append("_id").append(", ")
                .append("invoice_id").append(", ")
                .append("invoice_number").append(", ")
                .append("date").append(", ")
                .append("total").append(", ")
                .append("pdf_link")
                .append(" FROM ").append("invoices")
                .append(" WHERE ").append("date")
                .append(" BETWEEN '").append(currentDate).append("' AND '").append(toDate)
                .append("' ORDER BY ").append("date").append(" DESC");

        cursor = mDoubleRDb.rawQuery(queryBuilder.toString(), null);
        return cursor;
    }

    /**
     * Returns true only if at least one row was deleted, so an empty table gives false.
     */
    public boolean clearOrders() {
        return mDoubleRDb.delete("orders", null, null) > 0;
    }

    /**
     * Tracking numbers are deleted first so none outlive their invoices; the result reflects only
     * the invoices delete.
     */
    public boolean clearInvoices() {
        mDoubleRDb.delete("tracking_numbers", null, null);
        return mDoubleRDb.delete("invoices", null, null) > 0;
    }

}
