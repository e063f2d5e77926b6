/*
 * One localized string, identified by key and language, used by both order lines and the ship-now
 * response.
 */
package com.syrovex.doubler.rest.model;

import com.google.gson.annotations.SerializedName;

public class StatusTextLocalization {

    @SerializedName("key")
    public String key;

    @SerializedName("lang")
    public String lang;

    @SerializedName("value")
    public String value;

}
