/*
 * Response of the invoicesmonitored endpoint, whose data field is a single boolean flag.
 */
package com.syrovex.doubler.rest.model;

import com.google.gson.annotations.SerializedName;

public class InvoicesMonitored extends GeneralRestResponse {

    @SerializedName("data")
    public boolean isMonitored;

}
