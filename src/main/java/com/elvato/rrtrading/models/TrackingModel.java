package com.elvato.rrtrading.models;

/**
 * A parcel tracking number of an invoice, read from the tracking_numbers table of the dealer
 * database. link is the carrier's tracking page, and may be empty.
 */
public class TrackingModel {
    private final int invoiceId;
    private final String number;
    private final String link;

    public TrackingModel(int invoiceId, String number, String link) {
        this.invoiceId = invoiceId;
        this.number = number;
        this.link = link;
    }

    public int getInvoice_id() {
        return invoiceId;
    }

    public String getNumber() {
        return number;
    }

    public String getLink() {
        return link;
    }
}
