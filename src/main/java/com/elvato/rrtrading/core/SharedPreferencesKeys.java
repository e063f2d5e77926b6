/*
 * Collects the string keys under which preference values are stored, so that readers and writers
 * of the same value use the same name. The keys are not tied to one file. SettingsController reads
 * the tutorial, user group and notification keys from its settings file, but reads the logged-in
 * key from the file named after the package.
 */
package com.elvato.rrtrading.core;

/**
 * Holds shared preferences keys.
 */
public final class SharedPreferencesKeys {
    @SuppressWarnings("UnusedDeclaration")
    private static final String EVENT_NUMBER = "";

    public static final String KEY_EXTERNALLY_LOGGED_IN = "externallyLoggedIn";
    public static final String KEY_PARTICIPANTS_LOGGED_IN = "participantsLoggedIn";
    public static final String KEY_GCM_REG_ID = "GCM regId";
    public static final String KEY_LAST_LANGUAGE_SENT_TO_SERVER = "lastLanguageSentToServer";
    public static final String KEY_SCHEDULE_FIRST_TIME = "schedule_firsttime";
    public static final String KEY_NETWORKING_MESSAGES_CLIENT_VERSION_KEY = "mm_client_version";
    public static final String KEY_NETWORKING_MESSAGES_PRIVATE_VERSION_KEY = "mm_private_version";
    public static final String KEY_NETWORKING_FIRST_TIME = "firsttime";
    public static final String KEY_STATISTIC_SEND = "statistic_send";
    public static final String KEY_TIME_ASK_TURN_ON_LOCATION = "time_user_asked_turn_on_location";
    public static final String KEY_LAST_TIME_RATINGS_LOADED = "load_ratings_timestamp";
    public static final String KEY_LAST_TIME_NOTIFICATION_POSTED = "last_time_notif_posted";
    public static final String KEY_LANGUAGE = "app_language";
    /**
     * Read with a default of false, and written only when the value changes.
     */
    public static final String KEY_TUTORIAL_SHOWN = "tutorial_shown";
    /**
     * Looked up in the file named after the package, not in the settings file.
     */
    public static final String KEY_LOGGED_IN_TO_APP = "loggedInToApp";
    public static final String KEY_LOCAL_LOGGED_IN = "loggedIn";
    public static final String KEY_NETWORKING_CURRENT_USER_DOWNLOADED = "networkingCurrentUserDownloaded";
    public static final String KEY_DECOR_TIMESTAMP = "decor_timestamp";
    public static final String KEY_TIME_LINE_MESSAGE_TIMESTAMP = "time_line_messages_timestamp";
    public static final String KEY_USER_TOKEN = "user_token";
    public static final String KEY_LAST_TIME_GPS_USED = "last_time_gps_used";
    public static final String KEY_USER_TURNED_LOCATION_ON = "user_turned_location_on";
    public static final String KEY_EVER_STARTED_MANUALLY = "ever_started_manually";
    public static final String KEY_USER_ATTACH_IN_BEACON_DEVICE = "user_attach_in_beacon_device";
    public static final String KEY_APP_STARTED_IN_AREA = "app_started_in_area";
    public static final String KEY_PREVIOUSLY_IN_AREA = "was_previously_in_area";
    public static final String KEY_IS_IN_AREA = "is_in_area";
    public static final String KEY_USER_NOT_DENIED_ASK_TURN_ON_LOCATION = "user_denied_ask_turn_on_location";
    public static final String KEY_USER_NOT_DENIED_ASK_TURN_ON_LOCATION_FOR_TOURIST_MAP = "user_denied_ask_turn_on_location_for_tourist_map";
    public static final String KEY_USER_NOT_DENIED_ASK_BLUETOOTH_ON_LOCATION = "user_denied_ask_turn_on_bluetooth";
    public static final String KEY_NETWORKING_FAVORITE_SENT = "favoritesSent";
    /**
     * Notifications count as enabled while this key is absent.
     */
    public static final String KEY_NOTIFICATIONS_ENABLED = "notifications_enabled";
    /**
     * Stored as an int. A missing value reads as -1, and a group counts as selected only when the
     * value is above zero.
     */
    public static final String KEY_USER_GROUP = "user_group";
}
