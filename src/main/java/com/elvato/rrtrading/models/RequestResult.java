/*
 * Result of a request: a status, which is OK unless set otherwise, plus a map of string keys to
 * string values for the response.
 */
package com.elvato.rrtrading.models;

import java.util.HashMap;

public class RequestResult {
    /**
     * Keys under which error details are stored in the response map.
     */
    public static final String ERROR_CODE_KEY = "error_code";
    public static final String ERROR_STRING_KEY = "error_string";

    private Status status;
    private HashMap<String, String> response;

    public RequestResult() {
        this(Status.OK);
    }

    public RequestResult(Status status) {
        this.status = status;
        response = new HashMap<String, String>();
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setResponse(String key, String value) {
        response.put(key, value);
    }

    /**
     * Returns null for an absent key; calling setResponse on an existing key replaces its value.
     */
    public String getValue(String key) {
        return response.get(key);
    }

    public enum Status {OK, ERROR, NEED_AUTH}
}
