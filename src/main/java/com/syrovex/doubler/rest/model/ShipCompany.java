/*
 * Holds a shipping company id and name in a form that can be written to an Android Parcel.
 * writeToParcel writes the id, then the name, and the private constructor reads them back in that
 * same order when CREATOR rebuilds the object.
 */
package com.syrovex.doubler.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ShipCompany implements Parcelable {

    public int id;
    public String name;

    public ShipCompany(int id, String name) {
        this.id = id;
        this.name = name;
    }

    private ShipCompany(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }


    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(name);
    }

    public static final Parcelable.Creator<ShipCompany> CREATOR = new Parcelable.Creator<ShipCompany>() {
        public ShipCompany createFromParcel(Parcel in) {
            return new ShipCompany(in);
        }

        public ShipCompany[] newArray(int size) {
            return new ShipCompany[size];
        }
    };
}
