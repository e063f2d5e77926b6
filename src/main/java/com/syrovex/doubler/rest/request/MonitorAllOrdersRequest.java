/*
 * Pairs a token with a monitoring flag for all orders; both are fixed at construction.
 */
package com.syrovex.doubler.rest.request;

public class MonitorAllOrdersRequest {

    private String token;
    private boolean isMonitored;

    public MonitorAllOrdersRequest(String token, boolean isMonitored) {
        this.token = token;
        this.isMonitored = isMonitored;
    }
}
