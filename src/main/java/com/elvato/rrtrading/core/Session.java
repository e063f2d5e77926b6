/*
 * Keeps at most one login session as a static instance, mirrored in a private SharedPreferences
 * file named after this class, and passes the access token on to DataSourceController. create
 * builds and saves a session, currentSession rebuilds one lazily from the stored values when the
 * field is null, isLiveToken checks expiry and drops a stale session, and logout wipes both
 * stores. The public static methods are synchronized on the class, so they do not interleave with
 * each other.
 */
package com.elvato.rrtrading.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.syrovex.doubler.data.DataSourceController;

import java.util.Calendar;
import java.util.Date;

/**
 * Represents a user session. Contains methods for handling of logins and logouts.<br>
 * Stores the session in its own SharedPreferences.
 * <p>
 * Singleton
 */
public class Session {
    public static final int TOKEN_LIVE_TIME_SECONDS = 86400;
    private static final String PREF_DEVICE_ID = "device_id";
    private static final String PREF_TOKEN_EXPIRATION = "token_expiration";
    private static final String PREF_ACCESS_TOKEN = "access_token";
    private static final String PREF_TIME_LOGIN = "time_login";
    private static final String PREF_TIME_TOKEN = "time_token";
    private static SharedPreferences sPrefs;
    /**
     * Set by create or by restoring from preferences, and reset to null by
     * removeCurrentSessionFromPreferences or logout.
     */
    private static volatile Session instance = null;

    /**
     * Only the in-memory field is checked here, so a stored session that has not yet been restored
     * does not block this call and is overwritten when the new one is saved.
     */
    public static synchronized Session create(String deviceId, String token, Date timeLogin, Date expirationDate, Date timeUpdateToken) {
        if (instance != null) {
            throw new IllegalStateException("Already logged in - " + instance);
        }
        instance = new Session(deviceId, token, timeLogin, expirationDate, timeUpdateToken);
        // All three dates must be non-null, because saving calls getTime on each of them.
        saveCurrentSessionToPreferences();
        return instance;
    }

    public static synchronized boolean isLiveToken() {
        if (isLoggedIn()) {
            Date tokenTime = instance.tokenExpirationDate;
            Calendar cTmp = Calendar.getInstance();
            // A token still counts as live for up to ten minutes past its expiration. For example,
            // if it expires at 12:00, a check at 12:05 compares against 11:55 and returns true,
            // while a check at 12:11 compares against 12:01 and returns false.
            cTmp.add(Calendar.MINUTE, -10);
            if (tokenTime.after(new Date(cTmp.getTimeInMillis()))) {
                return true;
            } else { //clear existing login if expired
                // After this, the stored token is gone, so later calls to currentSession return
                // null.
                removeCurrentSessionFromPreferences();
            }
        }
        return false;
    }

    /**
     * Check if we have an active session
     *
     * @return whether or not there is an active session
     */
    private static synchronized boolean isLoggedIn() {
        return currentSession() != null;
    }

    /**
     * Returns null when nothing is in memory and no non-empty token is stored.
     */
    public static synchronized Session currentSession() {
        if (instance == null) {
            restoreCurrentSessionFromPreferences();
        }

        return instance;
    }

    private String deviceId;
    private String accessToken;
    private Date tokenExpirationDate;
    private Date loginTime;
    private Date timeUpdateToken;

    private Session(String deviceId, String accessToken, Date loginTime, Date tokenDate, Date timeUpdateToken) {
        this.deviceId = deviceId;
        this.accessToken = accessToken;
        this.loginTime = loginTime;
        this.tokenExpirationDate = tokenDate;
        this.timeUpdateToken = timeUpdateToken;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Date getTokenExpirationDate() {
        return tokenExpirationDate;
    }

    public Date getLoginTime() {
        return loginTime;
    }

    public Date getTimeUpdateToken() {
        return timeUpdateToken;
    }

    private static SharedPreferences getPreferences() {
        if (sPrefs == null) {
            // Uses the application context from CoreApplication and opens the file only once.
            sPrefs = CoreApplication.getStaticAppContext().getSharedPreferences(Session.class.getSimpleName(), Context.MODE_PRIVATE);
        }
        return sPrefs;
    }

    private static void saveCurrentSessionToPreferences() {
        getPreferences().edit()
                .putString(PREF_DEVICE_ID, instance.getDeviceId())
                .putString(PREF_ACCESS_TOKEN, instance.getAccessToken())
                .putLong(PREF_TOKEN_EXPIRATION, instance.getTokenExpirationDate().getTime())
                .putLong(PREF_TIME_LOGIN, instance.getLoginTime().getTime())
                .putLong(PREF_TIME_TOKEN, instance.getTimeUpdateToken().getTime())
                .apply();
        //save to data source
        DataSourceController.getSharedPref().setToken(instance.getAccessToken());
    }

    private static void restoreCurrentSessionFromPreferences() {
        SharedPreferences sp = getPreferences();
        String accessToken = sp.getString(PREF_ACCESS_TOKEN, null);
        // A missing or empty token means there is no session. The other fields fall back to an
        // empty device id and to time 0 for every date.
        if (!TextUtils.isEmpty(accessToken)) {
            String deviceId = sp.getString(PREF_DEVICE_ID, "");
            long timeLogin = sp.getLong(PREF_TIME_LOGIN, 0);
            long timeExpire = sp.getLong(PREF_TOKEN_EXPIRATION, 0);
            long timeUpdateToken = sp.getLong(PREF_TIME_TOKEN, 0);
            instance = new Session(deviceId, accessToken, new Date(timeLogin), new Date(timeExpire), new Date(timeUpdateToken));
        }
    }

    private static void removeCurrentSessionFromPreferences() {
        // Clears every key in this file, which holds only session values. apply writes in the
        // background.
        getPreferences().edit().clear().apply();
        instance = null;
    }

    /**
     * Closes the session locally and clears the stored session data.
     */
    public static synchronized void logout() {
        // Unlike an expiry in isLiveToken, logout also clears the data kept by
        // DataSourceController.
        if (instance != null) {
            removeCurrentSessionFromPreferences();
            DataSourceController.getSharedPref().clearData();
            instance = null;
        }
    }
}
