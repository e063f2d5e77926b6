/*
 * Pairs a token with a monitoring flag for invoices; both are fixed at construction.
 */
package com.syrovex.doubler.rest.request;

public class MonitorInvoicesRequest {

    private String token;
    private boolean isMonitored;

    public MonitorInvoicesRequest(String token, boolean isMonitored) {
        this.token = token;
        this.isMonitored = isMonitored;
    }
}
