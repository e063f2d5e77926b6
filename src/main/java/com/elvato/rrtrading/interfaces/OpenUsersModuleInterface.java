/*
 * Parcelable no-argument open callback, so it can be passed through Bundles.
 */
package com.elvato.rrtrading.interfaces;

import android.os.Parcelable;

public interface OpenUsersModuleInterface extends Parcelable {
    void open();
}
