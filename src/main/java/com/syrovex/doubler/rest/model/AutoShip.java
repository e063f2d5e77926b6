/*
 * Response of the getautoshipping endpoint, whose data object carries the min and max values, the
 * current value, whether shipping is allowed and the user's shipping companies.
 */
package com.syrovex.doubler.rest.model;

import com.google.gson.annotations.SerializedName;

public class AutoShip extends GeneralRestResponse {

    @SerializedName("data")
    public Data body;


    public class Data {

        @SerializedName("min")
        public double minShipValue;

        @SerializedName("max")
        public double maxShipValue;

        @SerializedName("current_value")
        public double currentShipValue;

        @SerializedName("allowed")
        public boolean allowShip;

        @SerializedName("user_shippping_companies")
        public ShipCompany[] shipCompanies;

    }
}
