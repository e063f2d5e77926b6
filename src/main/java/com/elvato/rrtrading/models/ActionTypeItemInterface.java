/*
 * Contract for items that carry a submodule and report an integer action type.
 */
package com.elvato.rrtrading.models;

import com.elvato.rrtrading.models.mainmodels.SubmoduleModel;

public interface ActionTypeItemInterface {
    void setSubmodule(SubmoduleModel submodule);

    SubmoduleModel getSubmodule();

    int getOptActionType();
}
