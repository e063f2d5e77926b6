/*
 * Bundles a push-enabled flag with the invoice-monitoring, auto-shipping and all-orders-monitoring
 * responses, so they can be passed around as one value. The constructor stores the references as
 * given, there are no setters, and the getters return the same objects.
 */
package com.syrovex.doubler.rest.model;

public class CompositeSettings {

    private boolean isPushEnabled;
    private InvoicesMonitored invoicesMonitored;
    private AutoShip autoShip;
    private AllOrdersMonitored allOrdersMonitored;

    public CompositeSettings(boolean isPushEnabled, InvoicesMonitored invoicesMonitored,
                             AutoShip autoShip, AllOrdersMonitored allOrdersMonitored) {
        this.isPushEnabled = isPushEnabled;
        this.invoicesMonitored = invoicesMonitored;
        this.autoShip = autoShip;
        this.allOrdersMonitored = allOrdersMonitored;
    }

    public boolean isPushEnabled() { return isPushEnabled; }

    public InvoicesMonitored getInvoicesMonitored() { return invoicesMonitored; }

    public AutoShip getAutoShip() { return autoShip; }

    public AllOrdersMonitored getAllOrdersMonitored() { return allOrdersMonitored; }
}
