package com.elvato.rrtrading.tasks;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.activities.BaseActivity;
import com.elvato.rrtrading.activities.SplashActivity;
import com.elvato.rrtrading.core.SettingsController;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.EventModel;
import com.elvato.rrtrading.models.mainmodels.UserGroupModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.network.NetworkRequest;
import com.elvato.rrtrading.utils.ActivityUnits;
import com.elvato.rrtrading.utils.NetworkingUtils;
import java.util.HashMap;
import org.json.JSONObject;

/**
 * Background task that fetches the server configuration and then runs one of three downloads: a
 * single section, a full diff update, or one event's data. The result is reported as an
 * UpdateResult.
 */
public class DiffUpdateTask extends BaseAsyncTask<DiffUpdateTask.UpdateResult> {
    /**
     * Static, so it is shared by all instances. It is set in onPreExecute and cleared in
     * onPostExecute.
     */
    public static boolean isUpdateRun = false;
    public static final String EXCLUDE = "?exclude=%s";
    public static final String SECTION = "?section=%s";
    public static final String PARTICIPANTS = "participants";
    public static final String NETWORKING_USERS = "networkingUsers";
    public static final String NOTIFICATIONS = "notifications";
    /**
     * These evaluate to "?exclude=participants", "?section=participants",
     * "?section=networkingUsers" and "?section=notifications". Each is appended directly after the
     * version number in a diff URL.
     */
    public static final String UPDATE_WITHOUT_PARTICIPANTS = String.format(EXCLUDE, PARTICIPANTS);
    public static final String UPDATE_PARTICIPANTS = String.format(SECTION, PARTICIPANTS);
    public static final String UPDATE_NETWORKING_USERS = String.format(SECTION, NETWORKING_USERS);
    public static final String UPDATE_NOTIFICATIONS = String.format(SECTION, NOTIFICATIONS);

    private SQLiteDataHelper dbHelper;
    private Mode mode;
    private String eventCode;
    private boolean updateOnlyConfig;
    private boolean updateSingleModule = false;
    private String selection;
    private boolean updateNotificationsForUser;
    private boolean updateNavigationContentList = false;
    private boolean hasContentPageForEvent;
    private int eventId;
    private boolean isDiffUpdateSectionsEmpty = false;

    // last update completion time (in UTC milliseconds)
    public static long lastUpdateTime;

    private int updateVersion = 0;

    public enum Mode {
        DIFF_UPDATE,
        PRIVATE_EVENT,
        PUBLIC_EVENT
    }

    public DiffUpdateTask(Context context, Mode mode, String accountCode, String section, boolean updateOnlyConfig, boolean updateNotificationsForUser) {
        super(context);
        this.mode = mode;
        this.eventCode = accountCode;
        this.updateOnlyConfig = updateOnlyConfig;
        this.updateNotificationsForUser = updateNotificationsForUser;
        this.selection = section;
        // True only when the section exactly matches one of the three section strings, case
        // included. The later equalsIgnoreCase checks are only reached after this exact match.
        this.updateSingleModule = !TextUtils.isEmpty(selection)
                && (selection.equals(UPDATE_PARTICIPANTS)
                || selection.equals(UPDATE_NETWORKING_USERS)
                || selection.equals(UPDATE_NOTIFICATIONS));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        isUpdateRun = true;
    }

    @Override
    protected void onPostExecute(UpdateResult result) {
        super.onPostExecute(result);
        // lastUpdateTime below is set for every run that is not config-only, whether or not it
        // succeeded.
        isUpdateRun = false;

        if (!updateOnlyConfig) {
            lastUpdateTime = System.currentTimeMillis();

            if (mode == Mode.DIFF_UPDATE) {

                // The completion toast, the user check and the menu refresh run only when a diff
                // update succeeded and returned sections.
                if (!isDiffUpdateSectionsEmpty && result.isSuccess()) {

                    final int currentUserId = NetworkingUtils.ensureSelfUserExist(dbHelper);
                    try {
                        final SettingsController sc = SettingsController.getInstance();
                        if (sc.isUserGroupSelected()) {
                            final UserGroupModel userGroupModel = dbHelper.getUserGroupDao().queryForId(sc.getUserGroup());
                            if (userGroupModel == null || !userGroupModel.isVisible()) {
                                // -1 clears the stored group selection when that group no longer
                                // exists or is hidden.
                                sc.setPrefUserGroup(-1);
                            }
                        }

                        dbHelper.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    Toast.makeText(getContext(), R.string.update_complete, Toast.LENGTH_LONG).show();

                    // The networking user had been downloaded before but is no longer found.
                    // Notifications are unregistered first, and local data is deleted only when
                    // that succeeds. The diff_update broadcast is not sent on this path.
                    if (currentUserId != -1 && getContext().getSharedPreferences(getContext().getPackageName(), 0)
                            .getBoolean("networkingCurrentUserDownloaded", false)
                            && !NetworkingUtils.checkIfNetworkingUserExist(getContext(), currentUserId)) {
                        //unregister from gcm
                        new UnRegisterUserNotifications(getContext(), currentUserId, false) {
                            @Override
                            protected void onPostExecute(Boolean result) {
                                if (result == true) {
                                    NetworkingUtils.deleteCurrentUserData(getContext(), currentUserId);
                                    ((BaseActivity) getContext()).startActivityForResult(new Intent(getContext(), SplashActivity.class)
                                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 0);
                                }
                            }
                        }.execute();
                    } else {
                        // notify about update complete
                        getContext().sendBroadcast(new Intent(ActivityUnits.buildCustomIntentAction(getContext(), "diff_update.receiver.action")));
                    }

                    if (updateNavigationContentList) {
                        getContext().sendBroadcast(new Intent(ActivityUnits.buildCustomIntentAction(getContext(), "hamburger_menu.receiver.action")));
                    }
                }

                // This is a local helper that shadows the field. It comes from OpenHelperManager,
                // so it is released in the finally block rather than closed.
                SQLiteDataHelper dbHelper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);
                try {
                    ConfigModel configModel = dbHelper.getConfigDAO().queryForId(0);
                    if (configModel.isExternalFavoritesEnabled()
                            && !TextUtils.isEmpty(configModel.getExternalLoginUrl())
                            && getContext().getSharedPreferences(getContext().getPackageName(), 0).getBoolean("externallyLoggedIn", false)) {
                        new FetchFavoriteSchedulesTask(getContext(), false) {
                            @Override
                            protected void onPostExecute(Boolean aBoolean) {
                                super.onPostExecute(aBoolean);
                                // In diff-update mode, onComplete(false) is called here after the
                                // favourites fetch. Other modes call it at the else branch below.
                                DiffUpdateTask.this.onComplete(false);
                            }
                        }.execute();
                    }
                } finally {
                    if (dbHelper != null) {
                        OpenHelperManager.releaseHelper();
                    }
                }
            } else {
                onComplete(false);
            }

            // Sent after every run that is not config-only, whatever the mode or result.
            getContext().sendBroadcast(new Intent(ActivityUnits.buildCustomIntentAction(getContext(), "notifications_broadcast")));
        }
        try {
            // Closes the helper created in doInBackground. This also runs for config-only runs.
            dbHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCancelled(UpdateResult result) {
        super.onCancelled(result);
        // A cancelled run reports completion with true.
        onComplete(true);
    }

    @Override
    protected UpdateResult doInBackground(Void... params) {
        dbHelper = new SQLiteDataHelper(getContext());
        try {
            // The configuration is kept as a single row with id 0.
            final ConfigModel configQuery = dbHelper.getConfigDAO().queryForId(0);
            // This is read before the configuration request. It keeps the previously stored
            // version, which is the baseline for the info and diff URLs below. It is 0 when no
            // configuration row exists yet.
            updateVersion = configQuery != null ? configQuery.getCurVersion() : 0;

            HashMap<String, String> params_header = new HashMap<>();
            params_header.put("Accept", "json");
            params_header.put("EO-Event-Code", "YOUR_EVENT_CODE");

            final NetworkRequest networkRequest_1 = new NetworkRequest(
                    "https://api.mobile-backend.example/mobile.svc/v3/configurations", null, NetworkRequest.Method.GET, params_header);
            // If this request or its parsing throws, the outer catch returns failure and no
            // configuration is saved.
            ConfigModel configModel = fetchConfig(new JSONObject(Network.doRequest(networkRequest_1).readResponse()));

            // The finally block saves configModel on every exit from here, including early returns
            // and exceptions.
            try {
                //update config only
                if (updateOnlyConfig) {
                    // Config-only runs stop here. The new configuration is still saved by the
                    // finally block.
                    return new UpdateResult(true, 0);
                }

                if (updateSingleModule) {

                    int version = 0;
                    if (selection.equalsIgnoreCase(UPDATE_NETWORKING_USERS)) {
                        version = configModel.getCurrentVersionNetworkingUsers();
                    } else if (selection.equalsIgnoreCase(UPDATE_PARTICIPANTS)) {
                        version = configModel.getCurrentVersionParticipants();
                    } else if (selection.equalsIgnoreCase(UPDATE_NOTIFICATIONS)) {
                        version = updateNotificationsForUser ?
                                configModel.getCurrentVersionNotificationsForUser() : configModel.getCurrentVersionNotifications();
                    }

                    // The Account-Code header lists the downloaded event codes and is omitted when
                    // there are none.
                    String codes = dbHelper.getPreparedQueries().getAllDownloadedEventsCodes(getContext());
                    if (!TextUtils.isEmpty(codes)) {
                        params_header.put("Account-Code", codes);
                    }

                    // Example: base ".../diff/", version 42 and "?section=participants" give
                    // ".../diff/42?section=participants". For user notifications the section is
                    // left off, and the "/notifications?userId=" path is added below instead.
                    String url = String.format(
                            "%s%d%s",
                            configModel.getDiffUpdateUrl(),
                            version,
                            TextUtils.isEmpty(selection) || (updateNotificationsForUser) ? "" : selection);

                    if (updateNotificationsForUser) {
                        int userId = NetworkingUtils.ensureSelfUserExist(dbHelper);
                        // With no self user (-1), the URL keeps only base plus version.
                        if (userId != -1) {
                            url = String.format("%s/%s?userId=%d", url, NOTIFICATIONS, userId);
                        }
                    }

                    final NetworkRequest networkRequest_1_1 = new NetworkRequest(
                            url, null, NetworkRequest.Method.GET, params_header);
                    // The version returned by the server replaces the requested one and is stored
                    // for this section only.
                    version = fetchUpdate(new JSONObject(Network.doRequest(networkRequest_1_1).readResponse()));

                    if (selection.equalsIgnoreCase(UPDATE_NETWORKING_USERS)) {
                        configModel.setCurrentVersionNetworkingUsers(version);
                    } else if (selection.equalsIgnoreCase(UPDATE_PARTICIPANTS)) {
                        configModel.setCurrentVersionParticipants(version);
                    } else if (selection.equalsIgnoreCase(UPDATE_NOTIFICATIONS)) {
                        if (updateNotificationsForUser) {
                            configModel.setCurrentVersionNotificationsForUser(version);
                        } else {
                            configModel.setCurrentVersionNotifications(version);
                        }
                    }
                    return new UpdateResult(true, 0);
                }

                switch (mode) {
                    case DIFF_UPDATE:
                        // The user id is sent as-is, including -1, which other paths treat as no
                        // user.
                        params_header.put("Connect-User-Id", String.valueOf(NetworkingUtils.ensureSelfUserExist(dbHelper)));
                        params_header.put("Connect-Last-Message-Id", String.valueOf(configModel.getConnectLastMessageId()));
                        params_header.put("Connect-Last-Private-Message-Id", String.valueOf(configModel.getConnectLastPrivateMessageId()));

                        String urlMessages = configModel.getDiffUpdateInfoUrl() + updateVersion;

                        final NetworkRequest networkRequest_1_messages = new NetworkRequest(
                                urlMessages, null, NetworkRequest.Method.GET, params_header);
                        final JSONObject jsonObjectMessages = new JSONObject(Network.doRequest(networkRequest_1_messages).readResponse());

                        // optInt reads a missing key as 0, so the unread counters grow only by the
                        // amounts the response reports.
                        int unreadMsgs = jsonObjectMessages.optInt("connect-messages-amount");
                        configModel.setConnectUnreadMessages(configModel.getConnectUnreadMessages() + unreadMsgs);
                        configModel.setConnectLastMessageId(jsonObjectMessages.optInt("connect-last-message-id"));

                        int unreadPrivateMsgs = jsonObjectMessages.optInt("connect-private-messages-amount");
                        configModel.setConnectUnreadPrivateMessages(configModel.getConnectUnreadPrivateMessages() + unreadPrivateMsgs);
                        configModel.setConnectLastPrivateMessageId(jsonObjectMessages.optInt("connect-last-private-message-id"));

                        if (unreadMsgs > 0 || unreadPrivateMsgs > 0) {
                            dbHelper.getConfigDAO().createOrUpdate(configModel);
                        }

                        // A false result here skips the post-update steps in onPostExecute. The
                        // message counts are still saved by the finally block.
                        if (!isUpdateAvailable(configModel)) {
                            return new UpdateResult(false, 0);
                        }

                        int curVersion;

                        String codes_1 = dbHelper.getPreparedQueries().getAllDownloadedEventsCodes(getContext());
                        if (!TextUtils.isEmpty(codes_1)) {
                            params_header.put("Account-Code", codes_1);
                        }

                        // The diff update always starts from the previously stored version, not
                        // from the freshly fetched config.
                        String urlUpdate = String.format("%s%d%s",
                                configModel.getDiffUpdateUrl(),
                                updateVersion,
                                TextUtils.isEmpty(selection) ? "" : selection);

                        final NetworkRequest networkRequest_2 = new NetworkRequest(
                                urlUpdate, null, NetworkRequest.Method.GET, params_header);
                        final JSONObject networkJresponse = new JSONObject(Network.doRequest(networkRequest_2).readResponse());
                        curVersion = fetchUpdate(networkJresponse);

                        // Both branches move the three section versions to the new version. The
                        // first update (stored version 0) also resets the per-user notifications
                        // version to 0.
                        if (updateVersion == 0) {
                            configModel.setCurrentVersionNetworkingUsers(curVersion);
                            configModel.setCurrentVersionParticipants(curVersion);
                            configModel.setCurrentVersionNotifications(curVersion);
                            configModel.setCurrentVersionNotificationsForUser(0);
                        } else {
                            configModel.setCurrentVersionNetworkingUsers(curVersion);
                            configModel.setCurrentVersionParticipants(curVersion);
                            configModel.setCurrentVersionNotifications(curVersion);
                        }

                        // save current version
                        configModel.setCurVersion(curVersion);
                        break;
                    case PRIVATE_EVENT:
                        params_header.put("Account-Code", eventCode);

                        try {
                            final NetworkRequest networkRequest_3 = new NetworkRequest(
                                    String.format("%s%d/account?onlyPrivate=true", configModel.getDiffUpdateUrl(), 0), null, NetworkRequest.Method.GET, params_header);
                            final JSONObject networkJresponse_1 = new JSONObject(Network.doRequest(networkRequest_3).readResponse());
                            fetchEvent(networkJresponse_1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return new UpdateResult(false, 0);
                        }

                        // Push registration and the local event row happen only when the event has
                        // a content page.
                        if (hasContentPageForEvent) {
                            try {
                                String urlPush = String.format("%s/account", configModel.getNotificationsRegisterLink());
                                // Without a stored registration id, an empty deviceId is sent.
                                final String registrationId = getContext().getSharedPreferences(getContext().getPackageName(), 0).getString("GCM regId", "");
                                NetworkRequest networkRequestFavorites = new NetworkRequest(urlPush, null, NetworkRequest.Method.POST, params_header);
                                JSONObject requestParams = new JSONObject();
                                requestParams.put("deviceId", registrationId);
                                networkRequestFavorites.setData(requestParams.toString());
                                Log.i("PUSH", String.format("%d, deviceId: %s, eventCode: %s", Network.doRequest(networkRequestFavorites).getResponseCode(), registrationId, eventCode));
                            } catch (Exception e) {
                                e.printStackTrace();
                                // If registration fails, the event row is not saved, and the
                                // result still reports hasContentPageForEvent with event id 0.
                                return new UpdateResult(hasContentPageForEvent, 0);
                            }

                            EventModel entity = new EventModel();
                            // The private event row is written fresh, marked downloaded, favourite
                            // and not public.
                            entity.setId(eventId);
                            entity.setCode(eventCode);
                            entity.setIsDownload(true);
                            entity.setFavorite(true);
                            entity.setIsPublic(false);
                            dbHelper.getEventsDAO().createOrUpdate(entity);
                        }
                        // Only this path returns a non-zero event id.
                        return new UpdateResult(hasContentPageForEvent, eventId);
                    case PUBLIC_EVENT:
                        params_header.put("Account-Code", eventCode);

                        try {
                            final NetworkRequest networkRequest_3 = new NetworkRequest(
                                    String.format("%s%d/account", configModel.getDiffUpdateUrl(), 0), null, NetworkRequest.Method.GET, params_header);
                            final JSONObject networkJresponse_1 = new JSONObject(Network.doRequest(networkRequest_3).readResponse());
                            fetchEvent(networkJresponse_1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return new UpdateResult(false, 0);
                        }

                        if (hasContentPageForEvent) {
                            try {
                                String urlPush = String.format("%s/account", configModel.getNotificationsRegisterLink());
                                final String registrationId = getContext().getSharedPreferences(getContext().getPackageName(), 0).getString("GCM regId", "");
                                NetworkRequest networkRequestFavorites = new NetworkRequest(urlPush, null, NetworkRequest.Method.POST, params_header);
                                JSONObject requestParams = new JSONObject();
                                requestParams.put("deviceId", registrationId);
                                networkRequestFavorites.setData(requestParams.toString());
                                Log.i("PUSH", String.format("%d, deviceId: %s, eventCode: %s", Network.doRequest(networkRequestFavorites).getResponseCode(), registrationId, eventCode));
                            } catch (Exception e) {
                                e.printStackTrace();
                                return new UpdateResult(hasContentPageForEvent, 0);
                            }
                            RuntimeExceptionDao<EventModel, Integer> eventsDao = dbHelper.getEventsDAO();
                            // This relies on the public event row already existing. queryForId
                            // returns null otherwise.
                            EventModel event = eventsDao.queryForId(eventId);
                            event.setIsDownload(true);
                            eventsDao.createOrUpdate(event);
                        }
                        return new UpdateResult(hasContentPageForEvent, 0);
                }
            } finally {
                dbHelper.getConfigDAO().createOrUpdate(configModel);
            }
        } catch (Exception e) {
            Log.e(DiffUpdateTask.class.getSimpleName(), "diff update error - " + e.getMessage());
            e.printStackTrace();
            return new UpdateResult(false, 0);
        }
        return new UpdateResult(true, 0);
    }

    /**
     * Outcome of a run: success flag plus an event id, which stays 0 except for private event
     * downloads.
     */
    public static class UpdateResult {
        private boolean isSuccess = false;
        private int eventId = 0;

        public UpdateResult(boolean isSuccess, int eventId) {
            this.isSuccess = isSuccess;
            this.eventId = eventId;
        }

        public boolean isSuccess() {
            return isSuccess;
        }

        public void setSuccess(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }

        public int getEventId() {
            return eventId;
        }

        public void setEventId(int eventId) {
            this.eventId = eventId;
        }
    }
}
