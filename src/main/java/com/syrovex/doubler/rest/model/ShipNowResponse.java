/*
 * Response of the shipnow endpoint, whose data holds a text and a list of per-language
 * localizations.
 */
package com.syrovex.doubler.rest.model;

import com.google.gson.annotations.SerializedName;

public class ShipNowResponse extends GeneralRestResponse {

    @SerializedName("data")
    public Data data;

    public class Data {

        @SerializedName("text")
        public String text;

        @SerializedName("localizations")
        public StatusTextLocalization[] localizations;

    }
}
