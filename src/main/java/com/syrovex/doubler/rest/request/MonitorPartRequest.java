/*
 * Names one part by part number and status id, together with a token and a monitoring flag; all
 * four are set only in the constructor.
 */
package com.syrovex.doubler.rest.request;

public class MonitorPartRequest {

    private String token;
    private String partnumber;
    private int status_id;
    private boolean isMonitored;

    public MonitorPartRequest(String token, String partnumber, int status_id, boolean isMonitored) {
        this.token = token;
        this.partnumber = partnumber;
        this.status_id = status_id;
        this.isMonitored = isMonitored;
    }
}
