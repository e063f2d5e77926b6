/*
 * Response of the invoices endpoint, together with column names for the invoices and
 * tracking_numbers tables. Data holds the payment method, balance settings and invoice lines, and
 * each Invoice carries its tracking numbers. The Values and TrackingNumber interfaces extend
 * BaseColumns, so _ID is available alongside the listed columns.
 */
package com.syrovex.doubler.rest.model;

import android.provider.BaseColumns;

import com.google.gson.annotations.SerializedName;

public class Invoices extends GeneralRestResponse {

    @SerializedName("data")
    public Data body;


    public class Data {

        @SerializedName("user_payment_method")
        public String paymentMethod;

        @SerializedName("user_show_balance")
        public boolean showBalance;

        @SerializedName("user_balance")
        public double balance;

        @SerializedName("invoice_lines")
        public Invoice[] invoices;
    }


    public class Invoice {

        @SerializedName("invoice_id")
        public int invoiceId;

        @SerializedName("invoice_number")
        public String invoiceNumber;

        @SerializedName("date")
        public String date;

        @SerializedName("pdf_link")
        public String pdfLink;

        @SerializedName("total")
        public double totalPrice;

        @SerializedName("tracking_numbers")
        public TrackingNumbers[] trackingNumbers;
    }


    /**
     * Holds JSON tracking entries, while the TrackingNumber interface below only names table
     * columns; there, the column for the url is named link.
     */
    public class TrackingNumbers {

        @SerializedName("number")
        public String number;

        @SerializedName("url")
        public String url;
    }


    public interface TrackingNumber extends BaseColumns {
        String TABLE_NAME = "tracking_numbers";

        String INVOICE_ID = "invoice_id";
        String NUMBER = "number";
        String LINK = "link";
    }


    public interface Values extends BaseColumns {

        String TABLE_NAME = "invoices";

        String INVOICE_ID = "invoice_id";
        String INVOICE_NUMBER = "invoice_number";
        String DATE = "date";
        String PDF_LINK = "pdf_link";
        String TOTAL_PRICE = "total";


        // days constants
        int LAST_MONTH = 0;
        /**
         * LAST_MONTH and LAST_THREE_MONTHS are indices 0 and 1, paired with 30 and 90 days. The
         * days query takes the day count, and loadInvoices leaves a days value of 0 out of the
         * request.
         */
        int ONE_MONTH_DAYS = 30;

        int LAST_THREE_MONTHS = 1;
        int THREE_MONTHS_DAYS = 90;
    }
}
