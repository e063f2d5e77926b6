package com.syrovex.doubler.data;

import android.content.Context;

/**
 * Holds the one AppSharedPreferences of the app. AppSharedPreferences caches its values per
 * instance, so every reader and writer must go through this one.
 */
public class DataSourceController {

    private static AppSharedPreferences sSharedPref;

    /**
     * Must run before getSharedPref() is first called (CoreApplication.onCreate); later calls
     * keep the existing instance.
     */
    public static void initSingleton(Context context) {
        if (sSharedPref == null) {
            sSharedPref = new AppSharedPreferences(context.getApplicationContext());
        }
    }

    public static AppSharedPreferences getSharedPref() {
        if (sSharedPref == null) {
            throw new IllegalStateException(DataSourceController.class.getSimpleName()
                    + " is not initialized, call initSingleton(...) method first.");
        }
        return sSharedPref;
    }

    public static String getAuthToken() {
        return getSharedPref().getAuthToken();
    }
}
