/*
 * Maps numeric server error codes to named error types, each with a snake_case symbolic name;
 * fromCode scans the values in declaration order and returns the first with a matching code.
 */
package com.syrovex.doubler.rest.errors;

import java.text.ParseException;

enum ApiErrorType {
    AUTH_FAILED(101, "auth_failed"),
    NO_SUCH_USER(102, "no_such_user"),
    USER_NO_DISPATCH(103, "user_no_dispatch"),
    USER_SHIPPED_TODAY(104, "user_already_shipped_today"),
    TOKEN_INVALID(105, "token_invalid"),
    TOKEN_EXPIRED(106,  "token_expired"),
    INTERNAL_EXCEPTION(107, "internal_exception");

    private int errorCode;
    private String symbolicName;

    ApiErrorType(int code, String name) {
        this.errorCode = code;
        this.symbolicName = name;
    }

    public int errorCode() { return errorCode; }

    public String getSymbolicName() { return symbolicName; }

    /**
     * For example, fromCode(105) returns TOKEN_INVALID, and any code outside 101 to 107, such as
     * 108, throws ParseException with error offset 0.
     */
    public static ApiErrorType fromCode(int code) throws ParseException {
        for (ApiErrorType type : ApiErrorType.values()) {
            if (type.errorCode() == code) {
                return type;
            }
        }

        throw new ParseException("Unsupported error code was returned by server - " + code, 0);
    }
}
