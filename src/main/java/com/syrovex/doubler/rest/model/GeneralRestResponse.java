/*
 * Base of the response types that extend it: a success flag and an errors array, next to each
 * subclass's own data field.
 */
package com.syrovex.doubler.rest.model;

import com.google.gson.annotations.SerializedName;

public class GeneralRestResponse {

    /**
     * This field has no annotation, so Gson binds the JSON key success by its field name.
     */
    public boolean success;

    @SerializedName("errors")
    public ApiError[] apiErrors;

    public class ApiError {

        @SerializedName("internal_message")
        public String internalMessage;

        @SerializedName("user_message")
        public String userMessage;

        @SerializedName("code")
        public String errorCode;

    }
}
