package com.elvato.rrtrading.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * This class stores and controls persistent settings.
 * To get instance settings call method {@link #getInstance(android.content.Context) }
 */
public class SettingsController {
    private static final String ACTION_USER_GROUP_CHANGED_SUFFIX = "ACTION_USER_GROUP_CHANGED";
    private static final String SETTINGS_SUFFIX = ".settings";
    private static SettingsController instance;
    private final SharedPreferences sPrefs;
    /**
     * One flag per registered tracker, and the tracker id is its index. A raised flag is set back
     * to false when it is checked.
     */
    private final List<Boolean> mSomethingChangedFlags;
    private final Context mContext;

    /**
     * Create or get existed instance
     *
     * @param context any context of that application
     * @return reference to the SettingsController instance
     */
    public static SettingsController getInstance(Context context) {
        // The first context passed creates the instance; contexts passed in later calls are
        // ignored.
        if (instance == null) {
            synchronized (SettingsController.class) {
                if (instance == null) {
                    instance = new SettingsController(context);
                }
            }
        }
        return instance;
    }

    /**
     * Get a current instance for accessing of settings data
     *
     * @return reference to the SettingsController instance
     */
    public static SettingsController getInstance() {
        // Throws until getInstance(Context) has run at least once in this process.
        if (instance == null) {
            throw new IllegalStateException("The instance of Settings is not initialised. Call getInstance(Context) first.");
        }
        return instance;
    }

    /**
     * Build name of the action for the UserGroup change notification.
     *
     * @param context any context of that application
     * @return name of the action
     */
    public static String getActionNameUserGroupChanged(Context context) {
        // The package name and suffix are joined with no separator.
        return context.getPackageName() + ACTION_USER_GROUP_CHANGED_SUFFIX;
    }

    private SettingsController(Context context) {
        // The application context is kept, so an Activity passed in is not retained by this
        // long-lived singleton.
        mContext = context.getApplicationContext();
        sPrefs = context.getSharedPreferences(context.getPackageName() + SETTINGS_SUFFIX, Context.MODE_PRIVATE);
        mSomethingChangedFlags = new ArrayList<Boolean>(20);
    }

    /**
     * Creates and returns flag for notifying about changes in DB or setting
     *
     * @return index of DB changes flag
     */
    public int chargeChangesTracker() {
        // Flags are only ever appended, so a returned index stays valid for the life of the
        // instance.
        mSomethingChangedFlags.add(false);
        return mSomethingChangedFlags.size() - 1;
    }

    /**
     * Check a DB changes flag. If it was true, the method will return true
     *
     * @param positionFlagDbChanged an index of flag
     * @return true if any changes happened, otherwise false
     */
    public boolean checkSomethingChanged(int positionFlagDbChanged) {
        // Only indexes previously returned by chargeChangesTracker() are accepted.
        if (positionFlagDbChanged < 0 || positionFlagDbChanged >= mSomethingChangedFlags.size()) {
            throw new IllegalArgumentException("Wrong value of location index for checking changes of settings. must be lower "
                    + mSomethingChangedFlags.size() + ",  provided - " + positionFlagDbChanged);
        }

        synchronized (mSomethingChangedFlags) {
            boolean somethingChanged = mSomethingChangedFlags.get(positionFlagDbChanged);
            mSomethingChangedFlags.set(positionFlagDbChanged, false);
            return somethingChanged;
        }
    }

    /**
     * Raise all registered flags for notifying about some changes
     */
    private void onSomethingChangedInternal() {
        // Every registered tracker is raised, whichever setting changed.
        synchronized (mSomethingChangedFlags) {
            for (int i = 0; i < mSomethingChangedFlags.size(); i++) {
                mSomethingChangedFlags.set(i, true);
            }
        }
    }

    /**
     * Detect is tooltip was shown to a current user.
     *
     * @return convenient answer to that question
     */
    public boolean isTutorialShown() {
        return sPrefs.getBoolean(SharedPreferencesKeys.KEY_TUTORIAL_SHOWN, false);
    }

    /**
     * Store an information about a current showing the tooltip to a user.
     *
     * @param value true if tutorial was shown.
     */
    public void setTutorialShown(boolean value) {
        // Writes only when the value differs; commit() is synchronous.
        if (value != isTutorialShown()) {
            sPrefs.edit().putBoolean(SharedPreferencesKeys.KEY_TUTORIAL_SHOWN, value).commit();
        }
    }

    /**
     * Detect is a user group was defined to a current user, or not.
     *
     * @return true if in memory exist a value of user group.
     */
    public boolean isUserGroupSelected() {
        int userGroup = sPrefs.getInt(SharedPreferencesKeys.KEY_USER_GROUP, -1);
        // The default -1 and any value of 0 or below both count as "not selected".
        return userGroup > 0;
    }

    /**
     * Accessor to the "user_group" value. Before using of result need to check isUserGroupSelected() method.
     *
     * @return int value of user group
     * @see #isUserGroupSelected()
     */
    public int getUserGroup() {
        return sPrefs.getInt(SharedPreferencesKeys.KEY_USER_GROUP, -1);
    }

    /**
     * Save the "user_group" value into preference and raise notify about this change.
     *
     * @param value as int value of user group
     * @see #getUserGroup()
     */
    public void setPrefUserGroup(int value) {
        // Only a real change triggers anything. The value is committed, then the broadcast is
        // sent, then all tracker flags are raised.
        if (value != getUserGroup()) {
            sPrefs.edit().putInt(SharedPreferencesKeys.KEY_USER_GROUP, value).commit();
            String action = getActionNameUserGroupChanged(mContext);
            mContext.sendBroadcast(new Intent(action));
            onSomethingChangedInternal();
        }
    }

    /**
     * Say if local push notifications was enabled from user or not.
     *
     * @return value of pref
     * @see #setPushNotificationEnabled(boolean)
     */
    public boolean isPushNotificationsEnabled() {
        // Enabled by default when never set.
        return sPrefs.getBoolean(SharedPreferencesKeys.KEY_NOTIFICATIONS_ENABLED, true);
    }

    /**
     * Save the "notifications_enabled" value into preference and raise notify about this change.
     *
     * @param newVal on used push notifications or not.
     * @see #isPushNotificationsEnabled()
     */
    public void setPushNotificationEnabled(boolean newVal) {
        // Writes and raises tracker flags only when the value actually changes.
        if (newVal != isPushNotificationsEnabled()) {
            sPrefs.edit().putBoolean(SharedPreferencesKeys.KEY_NOTIFICATIONS_ENABLED, newVal).commit();
            onSomethingChangedInternal();
        }
    }

    public boolean isLoggedInToApp() {
        // Reads a different preferences file, named by the bare package name, not the ".settings"
        // file used elsewhere in this class.
        return mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).getBoolean(SharedPreferencesKeys.KEY_LOGGED_IN_TO_APP, false);
    }
}
