package com.syrovex.doubler.rest.model;

import com.google.gson.annotations.SerializedName;

public class AllOrdersMonitored extends GeneralRestResponse {

    /**
     * Here "data" is a bare boolean: whether every order is monitored.
     */
    @SerializedName("data")
    private boolean data;

    public boolean isData() {
        return data;
    }
}
