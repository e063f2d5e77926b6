/*
 * Bundles login credentials, device id and token, culture and a token lifetime in seconds; every
 * field is assigned once in the constructor and none is exposed.
 */
package com.syrovex.doubler.rest.request;

public class LoginRequest {
    private String username;
    private String password;
    private String deviceId;
    private String deviceToken;
    private String culture;
    private int platform;
    private int tokenLifeSeconds;

    public LoginRequest(String username, String password, String deviceId, String deviceToken, String culture, int tokenLifeSeconds) {
        this.username = username;
        this.password = password;
        this.deviceId = deviceId;
        this.deviceToken = deviceToken;
        this.culture = culture;
        // Platform is not a constructor parameter, so every instance carries 1.
        this.platform = 1;
        this.tokenLifeSeconds = tokenLifeSeconds;
    }
}
