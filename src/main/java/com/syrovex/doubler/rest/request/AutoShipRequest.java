/*
 * Carries an auto-ship request's token, value, shipping company number and added token life in
 * seconds; the fields are set only through the constructors and have no getters.
 */
package com.syrovex.doubler.rest.request;

public class AutoShipRequest {
    private String token;
    private double value;
    private int shippingCompany;
    private int addTokenLifeSeconds;

    public AutoShipRequest(String token, double value, int shippingCompany) {
        // Defaults the added token life to 180 * 60 = 10800 seconds.
        this(token, value, shippingCompany, 180 * 60);
    }

    public AutoShipRequest(String token, double value, int shippingCompany, int addTokenLifeSeconds) {
        this.token = token;
        this.value = value;
        this.shippingCompany = shippingCompany;
        this.addTokenLifeSeconds = addTokenLifeSeconds;
    }
}
