/*
 * Parcelable snapshot of the ship-button state, totals and shipment timing, with the same kinds of
 * fields as Orders.Data. writeToParcel and the Parcel constructor must list the fields in exactly
 * the same order and types. CREATOR calls the Parcel constructor to rebuild the object and
 * allocates arrays for it.
 */
package com.syrovex.doubler.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ShipNowModel implements Parcelable {

    public double totalOrdersPrice;
    public double totalReadyOrdersPrice;
    public boolean isShipAvailable;
    public String noShipReason;
    public String noteForConfirmShip;
    public boolean confirmShip;
    public String confirmShipMessage;
    public double secondsTillEndOfShipment;
    public double secondsForNextShipmentPeriod;


    /**
     * The parameter order differs from the field order: the three strings come before confirmShip
     * and isShipAvailable, so callers must match it by position.
     */
    public ShipNowModel(double totalOrdersPrice, double totalReadyOrdersPrice, String noShipReason,
                        String noteForConfirmShip, String confirmShipMessage, boolean confirmShip,
                        boolean isShipAvailable, double secondsTillEndOfShipment,
                        double secondsForNextShipmentPeriod) {

        this.totalOrdersPrice = totalOrdersPrice;
        this.totalReadyOrdersPrice = totalReadyOrdersPrice;
        this.isShipAvailable = isShipAvailable;
        this.noShipReason = noShipReason;
        this.noteForConfirmShip = noteForConfirmShip;
        this.confirmShip = confirmShip;
        this.confirmShipMessage = confirmShipMessage;
        this.secondsTillEndOfShipment = secondsTillEndOfShipment;
        this.secondsForNextShipmentPeriod = secondsForNextShipmentPeriod;
    }

    protected ShipNowModel(Parcel in) {
        totalOrdersPrice = in.readDouble();
        totalReadyOrdersPrice = in.readDouble();
        // Each boolean travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        isShipAvailable = in.readByte() != 0;
        noShipReason = in.readString();
        noteForConfirmShip = in.readString();
        confirmShip = in.readByte() != 0;
        confirmShipMessage = in.readString();
        secondsTillEndOfShipment = in.readDouble();
        secondsForNextShipmentPeriod = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order is double, double, byte, string, string, byte, string, double, double. A
        // field added or moved here must be added or moved the same way in the Parcel constructor,
        // or every later value is read from the wrong position.
        out.writeDouble(totalOrdersPrice);
        out.writeDouble(totalReadyOrdersPrice);
        out.writeByte((byte) (isShipAvailable ? 1 : 0));
        out.writeString(noShipReason);
        out.writeString(noteForConfirmShip);
        out.writeByte((byte) (confirmShip ? 1 : 0));
        out.writeString(confirmShipMessage);
        out.writeDouble(secondsTillEndOfShipment);
        out.writeDouble(secondsForNextShipmentPeriod);
    }


    @Override
    public int describeContents() {
        return 0;
    }


    public static final Creator<ShipNowModel> CREATOR = new Creator<ShipNowModel>() {
        @Override
        public ShipNowModel createFromParcel(Parcel in) {
            return new ShipNowModel(in);
        }

        @Override
        public ShipNowModel[] newArray(int size) {
            return new ShipNowModel[size];
        }
    };
}
