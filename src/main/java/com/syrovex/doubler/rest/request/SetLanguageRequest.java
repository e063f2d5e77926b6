/*
 * Pairs a token with a culture string; both are set once by the constructor.
 */
package com.syrovex.doubler.rest.request;

public class SetLanguageRequest {

    private String token;
    private String culture;

    public SetLanguageRequest(String token, String culture) {
        this.token = token;
        this.culture = culture;
    }
}
