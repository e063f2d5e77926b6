/*
 * Carries a token, a shipping company number and a note string, all set only by the constructor.
 */
package com.syrovex.doubler.rest.request;

public class ShipNowRequest {
    private String token;
    private int shippingCompany;
    private String note;

    public ShipNowRequest(String token, int shippingCompany, String note) {
        this.token = token;
        this.shippingCompany = shippingCompany;
        this.note = note;
    }
}
