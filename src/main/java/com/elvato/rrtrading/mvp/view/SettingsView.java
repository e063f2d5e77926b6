/*
 * Declares the calls SettingsPresenter makes on its screen: title, switch states and shipment
 * label, progress and toasts, the value dialog, and hiding the value row.
 */
package com.elvato.rrtrading.mvp.view;

import com.elvato.rrtrading.base.MvpView;

public interface SettingsView extends MvpView {

    void setTitleView(String name);

    void showProgressDialog();

    void dismissProgressDialog();

    void showToast(String message);

    void setPushNotificationsCheckBoxState(boolean enable);

    void setInvoicesCheckBoxState(boolean enable);

    void setAutoShipmentValue(String value);

    void setAllOrdersMonitored(boolean b);

    void initAutoShipmentDialog();

    void setAutoShipmentValueContainerVisibility(int state);

    void setAutomaticSwitch(boolean b);
}
