/*
 * Pairs a token with a device token; both are fixed by the constructor.
 */
package com.syrovex.doubler.rest.request;

public class SubscribeForNotificationsRequest {

    private String token;
    private String deviceToken;

    public SubscribeForNotificationsRequest(String token, String deviceToken) {
        this.token = token;
        this.deviceToken = deviceToken;
    }
}
