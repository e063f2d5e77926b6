/*
 * Login response, whose data field is the auth token string.
 */
package com.syrovex.doubler.rest.model;

import com.google.gson.annotations.SerializedName;

public class User extends GeneralRestResponse {

    @SerializedName("data")
    public String token;

}
