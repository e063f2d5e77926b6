/*
 * Keeps the local ORMLite database in step with the backend. It first downloads the configuration
 * JSON, then fetches one section, a full incremental diff or a single event's content, and writes
 * each section into its tables. doInBackground picks the path from the mode and flags. fetchUpdate
 * and fetchEvent route each section by its title to a fetch method, and each fetch method deletes
 * the listed ids, then rebuilds every updated row with its localizations and link rows. Fields
 * such as dbHelper, eventId and the update flags are set while parsing and read later by
 * doInBackground and onPostExecute, which reports the outcome, broadcasts and calls onComplete.
 */
package com.elvato.rrtrading.tasks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.activities.BaseActivity;
import com.elvato.rrtrading.activities.SplashActivity;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.core.SettingsController;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.BaseLocalization;
import com.elvato.rrtrading.models.localization.AuctionLocalization;
import com.elvato.rrtrading.models.localization.BuildingLocalization;
import com.elvato.rrtrading.models.localization.CategoryLocalization;
import com.elvato.rrtrading.models.localization.ContentListLocalization;
import com.elvato.rrtrading.models.localization.ContentPageLocalization;
import com.elvato.rrtrading.models.localization.DeviceErrorLocalization;
import com.elvato.rrtrading.models.localization.DeviceErrorSolutionLocalization;
import com.elvato.rrtrading.models.localization.DeviceLocalization;
import com.elvato.rrtrading.models.localization.ExhibitorLocalization;
import com.elvato.rrtrading.models.localization.FacilityLocalization;
import com.elvato.rrtrading.models.localization.FileEntityLocalization;
import com.elvato.rrtrading.models.localization.FloorLocalization;
import com.elvato.rrtrading.models.localization.HorecasLocalization;
import com.elvato.rrtrading.models.localization.LabelsModelLocalization;
import com.elvato.rrtrading.models.localization.LocationLocalization;
import com.elvato.rrtrading.models.localization.MMUserLocalization;
import com.elvato.rrtrading.models.localization.NewsLocalization;
import com.elvato.rrtrading.models.localization.NoveltiesLocalization;
import com.elvato.rrtrading.models.localization.ParticipantLocalization;
import com.elvato.rrtrading.models.localization.PollAnswerLocalization;
import com.elvato.rrtrading.models.localization.PollLocalization;
import com.elvato.rrtrading.models.localization.ProgramLocalization;
import com.elvato.rrtrading.models.localization.PushNotificationsLocalization;
import com.elvato.rrtrading.models.localization.RangeLocalization;
import com.elvato.rrtrading.models.localization.SectionLocalization;
import com.elvato.rrtrading.models.localization.SpeakerLocalization;
import com.elvato.rrtrading.models.localization.SponsorLocalization;
import com.elvato.rrtrading.models.localization.TagsLocalization;
import com.elvato.rrtrading.models.localization.TimeLineLocationLocalization;
import com.elvato.rrtrading.models.localization.TouristicInfoLocalization;
import com.elvato.rrtrading.models.localization.UserGroupLocalization;
import com.elvato.rrtrading.models.localization.VideoAlbumLocalization;
import com.elvato.rrtrading.models.localization.VideoItemLocalization;
import com.elvato.rrtrading.models.mainmodels.ActionModel;
import com.elvato.rrtrading.models.mainmodels.AlbumImageModel;
import com.elvato.rrtrading.models.mainmodels.AlbumModel;
import com.elvato.rrtrading.models.mainmodels.AuctionModel;
import com.elvato.rrtrading.models.mainmodels.BuildingModel;
import com.elvato.rrtrading.models.mainmodels.CategoryModel;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.ContentListModel;
import com.elvato.rrtrading.models.mainmodels.ContentPageModel;
import com.elvato.rrtrading.models.mainmodels.DeviceErrorModel;
import com.elvato.rrtrading.models.mainmodels.DeviceModel;
import com.elvato.rrtrading.models.mainmodels.EventModel;
import com.elvato.rrtrading.models.mainmodels.ExhibitorModel;
import com.elvato.rrtrading.models.mainmodels.FacilityModel;
import com.elvato.rrtrading.models.mainmodels.FileEntityModel;
import com.elvato.rrtrading.models.mainmodels.FloorModel;
import com.elvato.rrtrading.models.mainmodels.GeoLocationModel;
import com.elvato.rrtrading.models.mainmodels.HorecasModel;
import com.elvato.rrtrading.models.mainmodels.ImageModel;
import com.elvato.rrtrading.models.mainmodels.InvitationModel;
import com.elvato.rrtrading.models.mainmodels.LabelsModel;
import com.elvato.rrtrading.models.mainmodels.LocationMapShape;
import com.elvato.rrtrading.models.mainmodels.LocationModel;
import com.elvato.rrtrading.models.mainmodels.MMUserModel;
import com.elvato.rrtrading.models.mainmodels.MapIconModel;
import com.elvato.rrtrading.models.mainmodels.NewsModel;
import com.elvato.rrtrading.models.mainmodels.NoveltiesModel;
import com.elvato.rrtrading.models.mainmodels.ParticipantModel;
import com.elvato.rrtrading.models.mainmodels.PdfModel;
import com.elvato.rrtrading.models.mainmodels.PollAnswerModel;
import com.elvato.rrtrading.models.mainmodels.PollModel;
import com.elvato.rrtrading.models.mainmodels.ProgramModel;
import com.elvato.rrtrading.models.mainmodels.ProgramTheme;
import com.elvato.rrtrading.models.mainmodels.PushNotificationModel;
import com.elvato.rrtrading.models.mainmodels.RangeModel;
import com.elvato.rrtrading.models.mainmodels.SectionModel;
import com.elvato.rrtrading.models.mainmodels.SpeakerModel;
import com.elvato.rrtrading.models.mainmodels.SponsorModel;
import com.elvato.rrtrading.models.mainmodels.SubmoduleModel;
import com.elvato.rrtrading.models.mainmodels.TagModel;
import com.elvato.rrtrading.models.mainmodels.TimeLineLocationModel;
import com.elvato.rrtrading.models.mainmodels.TouristInfoModel;
import com.elvato.rrtrading.models.mainmodels.UserGroupModel;
import com.elvato.rrtrading.models.mainmodels.VideoAlbumModel;
import com.elvato.rrtrading.models.mainmodels.VideoItemModel;
import com.elvato.rrtrading.models.relations.ActionNearBy;
import com.elvato.rrtrading.models.relations.DeviceErrorSolution;
import com.elvato.rrtrading.models.relations.ExhibitorLocations;
import com.elvato.rrtrading.models.relations.ExhibitorsFacilities;
import com.elvato.rrtrading.models.relations.ExhibitorsSpeakers;
import com.elvato.rrtrading.models.relations.ExhibitorsUsers;
import com.elvato.rrtrading.models.relations.FileEntityDevice;
import com.elvato.rrtrading.models.relations.FileEntityUserGroup;
import com.elvato.rrtrading.models.relations.ItemRelations;
import com.elvato.rrtrading.models.relations.NoveltiesExhibitors;
import com.elvato.rrtrading.models.relations.NoveltiesLocations;
import com.elvato.rrtrading.models.relations.NoveltiesPrograms;
import com.elvato.rrtrading.models.relations.NoveltiesSpeakers;
import com.elvato.rrtrading.models.relations.PdfRelations;
import com.elvato.rrtrading.models.relations.ProgramSession;
import com.elvato.rrtrading.models.relations.ProgramsExhibitors;
import com.elvato.rrtrading.models.relations.ProgramsSpeakers;
import com.elvato.rrtrading.models.relations.ProgramsTourists;
import com.elvato.rrtrading.models.relations.ProgramsUsers;
import com.elvato.rrtrading.models.relations.SponsorLocations;
import com.elvato.rrtrading.models.relations.TagsRelations;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.network.NetworkRequest;
import com.elvato.rrtrading.notifications.FavoritesSendService;
import com.elvato.rrtrading.utils.ActivityUnits;
import com.elvato.rrtrading.utils.DateUtils;
import com.elvato.rrtrading.utils.FilesUtils;
import com.elvato.rrtrading.utils.FloorMapParser;
import com.elvato.rrtrading.utils.ImageUtils;
import com.elvato.rrtrading.utils.NetworkingUtils;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parameterized by UpdateResult, which carries the success flag and, for private event downloads,
 * the event id; onPostExecute and onCancelled receive what doInBackground returned.
 */
public class DiffUpdateTask extends BaseAsyncTask<DiffUpdateTask.UpdateResult> {
    /**
     * Static, so it is shared by all instances. It is set in onPreExecute and cleared in
     * onPostExecute or onCancelled.
     */
    public static boolean isUpdateRun = false;
    /**
     * Query-string templates appended after the version number of the diff URL; %s takes a section
     * name, so EXCLUDE with PARTICIPANTS gives "?exclude=participants" and SECTION gives
     * "?section=participants".
     */
    public static final String EXCLUDE = "?exclude=%s";
    public static final String SECTION = "?section=%s";
    public static final String PARTICIPANTS = "participants";
    public static final String NETWORKING_USERS = "networkingUsers";
    public static final String NOTIFICATIONS = "notifications";
    /**
     * Precomputed suffixes a caller can pass as the section argument. The three "?section=" values
     * are the ones the constructor recognises as a single-module update; "?exclude=participants"
     * is not among them, so it runs the full diff with that suffix appended to the URL.
     */
    public static final String UPDATE_WITHOUT_PARTICIPANTS = String.format(EXCLUDE, PARTICIPANTS);
    public static final String UPDATE_PARTICIPANTS = String.format(SECTION, PARTICIPANTS);
    public static final String UPDATE_NETWORKING_USERS = String.format(SECTION, NETWORKING_USERS);
    public static final String UPDATE_NOTIFICATIONS = String.format(SECTION, NOTIFICATIONS);

    /**
     * Created at the start of doInBackground and shared by every instance fetch method;
     * onPostExecute and onCancelled close it inside try/catch, so a failure there is only logged.
     */
    private SQLiteDataHelper dbHelper;
    /**
     * Chooses the branch in doInBackground: a full incremental update, or downloading one event by
     * code as private or public; in onPostExecute only DIFF_UPDATE gets the toast, the own-user
     * check and the favorites sync.
     */
    private Mode mode;
    /**
     * Event code from the constructor's accountCode; sent as the Account-Code header in the two
     * event modes and written to the EventModel created for a private event.
     */
    private String eventCode;
    /**
     * When true, doInBackground stops right after the configuration is fetched, and onPostExecute
     * skips the timestamp, the broadcasts and the onComplete call.
     */
    private boolean updateOnlyConfig;
    /**
     * True only when the section argument is exactly one of the three "?section=" suffixes; then
     * doInBackground downloads just that section with its own stored version instead of running
     * the mode switch.
     */
    private boolean updateSingleModule = false;
    /**
     * Raw section suffix from the caller, appended after the version in the diff URL; it may be
     * empty or null, which TextUtils.isEmpty treats the same way.
     */
    private String selection;
    /**
     * Selects the per-user notification version and URL in a single notifications update, and is
     * copied onto every PushNotificationModel written, so user and general notifications can be
     * told apart in storage.
     */
    private boolean updateNotificationsForUser = false;
    /**
     * Set by fetchContentList when a content list row is deleted or an updated row carries a
     * submodule with actionType 51; onPostExecute then sends the hamburger menu broadcast after a
     * successful diff.
     */
    private boolean updateNavigationContentList = false;
    /**
     * Set by fetchContentPages from whether its updated array is non-empty; in the event modes it
     * decides whether the event counts as found, is registered for push and is stored. Each
     * contentpages section overwrites it.
     */
    private boolean hasContentPageForEvent;
    /**
     * Overwritten by fetchContentPages with each updated page's accountId, so after parsing it
     * holds the value of the last page in the section; the private event result returns it.
     */
    private int eventId;
    /**
     * Set by fetchUpdate when the response's sections array has no entries; onPostExecute then
     * skips the toast, the own-user check and the diff broadcast even when the result is a
     * success.
     */
    private boolean isDiffUpdateSectionsEmpty = false;

    // last update completion time (in UTC milliseconds)
    public static long lastUpdateTime;

    /**
     * Stored content version read from the configuration row at the start of doInBackground, or 0
     * when no row exists; it goes into the info and diff URLs, and 0 also resets the per-user
     * notification version after the diff.
     */
    private int updateVersion = 0;

    /**
     * DIFF_UPDATE runs the incremental update; PRIVATE_EVENT and PUBLIC_EVENT download the
     * sections of the event named by eventCode with version 0 in the URL, the private request
     * adding onlyPrivate=true.
     */
    public enum Mode {
        DIFF_UPDATE,
        PRIVATE_EVENT,
        PUBLIC_EVENT
    }

    /**
     * Stores the arguments and derives updateSingleModule with a case-sensitive equals:
     * "?section=notifications" gives true, while "?exclude=participants" or an empty section gives
     * false. doInBackground later compares the same value ignoring case.
     */
    public DiffUpdateTask(Context context, Mode mode, String accountCode, String section, boolean updateOnlyConfig, boolean updateNotificationsForUser) {
        super(context);
        this.mode = mode;
        this.eventCode = accountCode;
        this.updateOnlyConfig = updateOnlyConfig;
        this.updateNotificationsForUser = updateNotificationsForUser;
        this.selection = section;
        this.updateSingleModule = !TextUtils.isEmpty(selection)
                && (selection.equals(UPDATE_PARTICIPANTS)
                || selection.equals(UPDATE_NETWORKING_USERS)
                || selection.equals(UPDATE_NOTIFICATIONS));
    }

    /**
     * Raises the shared isUpdateRun flag before the background work starts, so other code can see
     * an update in progress.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        isUpdateRun = true;
    }

    /**
     * Config-only runs only close the helper here. Every other run records lastUpdateTime, does
     * the diff-mode follow-up when the mode is DIFF_UPDATE, calls onComplete and sends
     * notifications_broadcast.
     */
    @Override
    protected void onPostExecute(UpdateResult result) {
        super.onPostExecute(result);
        isUpdateRun = false;

        if (!updateOnlyConfig) {
            lastUpdateTime = System.currentTimeMillis();

            // Event downloads skip the toast and user checks and call onComplete(false) directly;
            // every path in this method passes false, and only onCancelled passes true.
            if (mode == Mode.DIFF_UPDATE) {

                // Feedback only when the diff returned sections and succeeded; a false answer from
                // isUpdateAvailable or any exception gives isSuccess false, so nothing is shown or
                // broadcast here.
                if (!isDiffUpdateSectionsEmpty && result.isSuccess()) {

                    // Read before the helper is closed below, because the anonymous task further
                    // down needs the id after that; -1 means no own networking user exists.
                    final int currentUserId = NetworkingUtils.ensureSelfUserExist(dbHelper);
                    try {
                        final SettingsController sc = SettingsController.getInstance();
                        // A user group chosen earlier may have been deleted or hidden by this
                        // diff; in either case the stored choice is reset to -1.
                        if (sc.isUserGroupSelected()) {
                            final UserGroupModel userGroupModel = dbHelper.getUserGroupDao().queryForId(sc.getUserGroup());
                            if (userGroupModel == null || !userGroupModel.isVisible()) {
                                sc.setPrefUserGroup(-1);
                            }
                        }

                        // Closes the background helper here; the checks that follow go through the
                        // context, and the favorites check below opens its own helper.
                        dbHelper.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    Toast.makeText(getContext(), R.string.update_complete, Toast.LENGTH_LONG).show();

                    // The own user was known and had already been downloaded (fetchNetworkingUsers
                    // sets networkingCurrentUserDownloaded), yet no longer exists locally, so this
                    // diff removed it: push is unregistered for that user, then its data is wiped
                    // and the splash screen is opened. Otherwise listeners get the diff_update
                    // broadcast.
                    if (currentUserId != -1 && getContext().getSharedPreferences(getContext().getPackageName(), 0)
                            .getBoolean("networkingCurrentUserDownloaded", false)
                            && !NetworkingUtils.checkIfNetworkingUserExist(getContext(), currentUserId)) {
                        //unregister from gcm
                        new UnRegisterUserNotifications(getContext(), currentUserId, false) {
                            @Override
                            protected void onPostExecute(Boolean result) {
                                // Local data is wiped and the splash screen opened only when
                                // unregistering reports true; the context is cast to BaseActivity,
                                // so this branch needs the task to have been built with such an
                                // activity.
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

                    // Content list rows changed during this diff, so the hamburger menu receiver
                    // is notified.
                    if (updateNavigationContentList) {
                        getContext().sendBroadcast(new Intent(ActivityUnits.buildCustomIntentAction(getContext(), "hamburger_menu.receiver.action")));
                    }
                }

                // A separate helper from OpenHelperManager that shadows the field, which was
                // closed above; the finally block releases it once the configuration row has been
                // read.
                SQLiteDataHelper dbHelper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);
                try {
                    // Reads the configuration by id 0 to decide whether externally stored favorite
                    // schedules must be fetched before completion is reported.
                    ConfigModel configModel = dbHelper.getConfigDAO().queryForId(0);
                    // All three conditions are needed: the module flag, a non-empty external login
                    // URL and the externallyLoggedIn preference. When they hold, onComplete waits
                    // until FetchFavoriteSchedulesTask has finished; otherwise it is called at
                    // once.
                    if (configModel.isExternalFavoritesEnabled()
                            && !TextUtils.isEmpty(configModel.getExternalLoginUrl())
                            && getContext().getSharedPreferences(getContext().getPackageName(), 0).getBoolean("externallyLoggedIn", false)) {
                        new FetchFavoriteSchedulesTask(getContext(), false) {
                            @Override
                            protected void onPostExecute(Boolean aBoolean) {
                                super.onPostExecute(aBoolean);
                                // Explicitly targets this update task's hook from inside the
                                // anonymous favorites task, whatever that task returned.
                                DiffUpdateTask.this.onComplete(false);
                            }
                        }.execute();
                    } else {
                        onComplete(false);
                    }
                } finally {
                    if (dbHelper != null) {
                        OpenHelperManager.releaseHelper();
                    }
                }
            } else {
                onComplete(false);
            }

            // Sent for diff and event runs alike, success or not, as long as the run was not
            // config-only.
            getContext().sendBroadcast(new Intent(ActivityUnits.buildCustomIntentAction(getContext(), "notifications_broadcast")));
        }
        try {
            // Config-only runs reach only this close; any error here is logged and ignored.
            dbHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the running flag and reports completion with true; none of the diff follow-up in
     * onPostExecute runs for a cancelled task.
     */
    @Override
    protected void onCancelled(UpdateResult result) {
        super.onCancelled(result);
        isUpdateRun = false;
        onComplete(true);
        try {
            dbHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a fresh helper, fetches and merges the configuration, then returns early for
     * config-only or single-section runs or runs the mode branch. The configuration is saved on
     * every exit after it was fetched, and any exception becomes a failed result with event id 0.
     */
    @Override
    protected UpdateResult doInBackground(Void... params) {
        dbHelper = new SQLiteDataHelper(getContext());
        try {
            // With no configuration row the version is 0, which later also resets the per-user
            // notification version after the diff.
            final ConfigModel configQuery = dbHelper.getConfigDAO().queryForId(0);
            updateVersion = configQuery != null ? configQuery.getCurVersion() : 0;

            // One header map is reused by every request below; later steps add Account-Code and
            // the connect headers to the same map, so each request carries every header added
            // before it.
            HashMap<String, String> params_header = new HashMap<>();
            params_header.put("Accept", "json");
            params_header.put("EO-Event-Code", "YOUR_EVENT_CODE");

            // The configuration URL can be overridden by the system property named here; otherwise
            // the built-in default is used.
            final NetworkRequest configRequest = new NetworkRequest(
                    System.getProperty("rrtrading.configurations.url", "https://api.mobile-backend.example/mobile.svc/v3/configurations"), null, NetworkRequest.Method.GET, params_header);
            // fetchConfig fills the existing row or a new model but does not save it; the finally
            // block below writes it whichever way the inner block exits.
            ConfigModel configModel = fetchConfig(new JSONObject(Network.doRequest(configRequest).readResponse()));

            try {
                //update config only
                if (updateOnlyConfig) {
                    // Success with event id 0; the configuration is still saved by the finally
                    // block.
                    return new UpdateResult(true, 0);
                }

                // Single-module path: takes the stored version of that one section, downloads only
                // that section and writes back the returned version; the mode is not consulted.
                if (updateSingleModule) {

                    // Each single-module section keeps its own version in the configuration, and
                    // that version is what goes into the URL.
                    int version = 0;
                    if (selection.equalsIgnoreCase(UPDATE_NETWORKING_USERS)) {
                        version = configModel.getCurrentVersionNetworkingUsers();
                    } else if (selection.equalsIgnoreCase(UPDATE_PARTICIPANTS)) {
                        version = configModel.getCurrentVersionParticipants();
                    } else if (selection.equalsIgnoreCase(UPDATE_NOTIFICATIONS)) {
                        // User-specific notifications keep a version apart from the general
                        // notifications.
                        version = updateNotificationsForUser ?
                                configModel.getCurrentVersionNotificationsForUser() : configModel.getCurrentVersionNotifications();
                    }

                    // Codes of all downloaded events go in the Account-Code header when there are
                    // any.
                    String codes = dbHelper.getPreparedQueries().getAllDownloadedEventsCodes(getContext());
                    if (!TextUtils.isEmpty(codes)) {
                        params_header.put("Account-Code", codes);
                    }

                    // Builds base + version + suffix: base "U", version 42 and
                    // "?section=participants" give "U42?section=participants". For per-user
                    // notifications the suffix is left out here and replaced below.
                    String url = String.format(
                            "%s%d%s",
                            configModel.getDiffUpdateUrl(),
                            version,
                            TextUtils.isEmpty(selection) || (updateNotificationsForUser) ? "" : selection);

                    // With own user id 7 the URL becomes "U42/notifications?userId=7"; when no own
                    // user exists (-1) the URL stays "U42" without any section suffix.
                    if (updateNotificationsForUser) {
                        int userId = NetworkingUtils.ensureSelfUserExist(dbHelper);
                        if (userId != -1) {
                            url = String.format("%s/%s?userId=%d", url, NOTIFICATIONS, userId);
                        }
                    }

                    final NetworkRequest sectionRequest = new NetworkRequest(
                            url, null, NetworkRequest.Method.GET, params_header);
                    // fetchUpdate writes the returned sections and gives back last-version, or 0
                    // when the response lacks it; that value becomes the new version of the
                    // selected section only.
                    version = fetchUpdate(new JSONObject(Network.doRequest(sectionRequest).readResponse()));

                    // Stores the new version under the same section that selected the old one,
                    // again comparing the selection ignoring case.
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

                // Reached only when the run is neither config-only nor single-module.
                switch (mode) {
                    case DIFF_UPDATE:
                        // The message headers tell the info request which connect messages were
                        // already seen; the user id may be -1 when no own user exists.
                        params_header.put("Connect-User-Id", String.valueOf(NetworkingUtils.ensureSelfUserExist(dbHelper)));
                        params_header.put("Connect-Last-Message-Id", String.valueOf(configModel.getConnectLastMessageId()));
                        params_header.put("Connect-Last-Private-Message-Id", String.valueOf(configModel.getConnectLastPrivateMessageId()));

                        // The info URL is the lastver base followed directly by the stored
                        // version, so "I" and 120 give "I120".
                        String urlMessages = configModel.getDiffUpdateInfoUrl() + updateVersion;

                        final NetworkRequest messagesInfoRequest = new NetworkRequest(
                                urlMessages, null, NetworkRequest.Method.GET, params_header);
                        // The info response carries the connect message counters; any missing key
                        // reads as 0 through optInt.
                        final JSONObject jsonObjectMessages = new JSONObject(Network.doRequest(messagesInfoRequest).readResponse());

                        // Unread counts are added to the stored totals rather than replacing them,
                        // while the last-seen ids are overwritten, with 0 when the response lacks
                        // them. Example: 3 stored unread plus an amount of 2 gives 5.
                        int unreadMsgs = jsonObjectMessages.optInt("connect-messages-amount");
                        configModel.setConnectUnreadMessages(configModel.getConnectUnreadMessages() + unreadMsgs);
                        configModel.setConnectLastMessageId(jsonObjectMessages.optInt("connect-last-message-id"));

                        int unreadPrivateMsgs = jsonObjectMessages.optInt("connect-private-messages-amount");
                        configModel.setConnectUnreadPrivateMessages(configModel.getConnectUnreadPrivateMessages() + unreadPrivateMsgs);
                        configModel.setConnectLastPrivateMessageId(jsonObjectMessages.optInt("connect-last-private-message-id"));

                        // Saves the counters right away when any new message arrived, before the
                        // version check can end the run.
                        if (unreadMsgs > 0 || unreadPrivateMsgs > 0) {
                            dbHelper.getConfigDAO().createOrUpdate(configModel);
                        }

                        // Compares the server version with the version already in configModel,
                        // which fetchConfig leaves untouched. When no newer version exists, the
                        // run ends unsuccessful, so onPostExecute shows no toast.
                        if (!isUpdateAvailable(configModel)) {
                            return new UpdateResult(false, 0);
                        }

                        int curVersion;

                        // As in the single-module path, all downloaded event codes go in
                        // Account-Code.
                        String codes_1 = dbHelper.getPreparedQueries().getAllDownloadedEventsCodes(getContext());
                        if (!TextUtils.isEmpty(codes_1)) {
                            params_header.put("Account-Code", codes_1);
                        }

                        // Same URL shape as the single-module one but with the global version,
                        // keeping any suffix: version 120 with "?exclude=participants" gives
                        // "U120?exclude=participants".
                        String urlUpdate = String.format("%s%d%s",
                                configModel.getDiffUpdateUrl(),
                                updateVersion,
                                TextUtils.isEmpty(selection) ? "" : selection);

                        final NetworkRequest diffRequest = new NetworkRequest(
                                urlUpdate, null, NetworkRequest.Method.GET, params_header);
                        final JSONObject diffResponse = new JSONObject(Network.doRequest(diffRequest).readResponse());
                        // curVersion becomes the server's last-version, read after all sections
                        // were written.
                        curVersion = fetchUpdate(diffResponse);

                        // Every per-section version follows the new global version. On a first
                        // download (stored version 0) the per-user notification version is also
                        // reset to 0; afterwards it is left as it was. Example: a first run with
                        // last-version 150 gives 150 for networking users, participants and
                        // notifications, and 0 for per-user notifications.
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
                        // The event code alone names the event, the URL carries version 0 and the
                        // query adds onlyPrivate=true.
                        params_header.put("Account-Code", eventCode);

                        try {
                            final NetworkRequest eventRequest = new NetworkRequest(
                                    String.format("%s%d/account?onlyPrivate=true", configModel.getDiffUpdateUrl(), 0), null, NetworkRequest.Method.GET, params_header);
                            final JSONObject eventResponse = new JSONObject(Network.doRequest(eventRequest).readResponse());
                            // fetchEvent handles only the sections an event needs; any failure
                            // here ends the run unsuccessfully before push registration.
                            fetchEvent(eventResponse);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return new UpdateResult(false, 0);
                        }

                        // A non-empty contentpages section means the event was found. The device
                        // is then registered for push on the account endpoint with the stored
                        // registration id, or an empty string when none is stored, and the
                        // response code is only logged.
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
                                // A failed registration still reports success when content pages
                                // arrived, but with event id 0 and without storing the event.
                                return new UpdateResult(hasContentPageForEvent, 0);
                            }

                            // Stores the private event as downloaded, favorite and not public,
                            // using the accountId taken from the content pages as its id.
                            EventModel entity = new EventModel();
                            entity.setId(eventId);
                            entity.setCode(eventCode);
                            entity.setIsDownload(true);
                            entity.setFavorite(true);
                            entity.setIsPublic(false);
                            dbHelper.getEventsDAO().createOrUpdate(entity);
                        }
                        // Event id is 0 when no content page arrived, since fetchContentPages
                        // never set it.
                        return new UpdateResult(hasContentPageForEvent, eventId);
                    case PUBLIC_EVENT:
                        // Same as the private branch without onlyPrivate. On success an event row
                        // with that id is read and only its download flag is changed, and the
                        // result never carries an event id.
                        params_header.put("Account-Code", eventCode);

                        try {
                            final NetworkRequest eventRequest = new NetworkRequest(
                                    String.format("%s%d/account", configModel.getDiffUpdateUrl(), 0), null, NetworkRequest.Method.GET, params_header);
                            final JSONObject eventResponse = new JSONObject(Network.doRequest(eventRequest).readResponse());
                            fetchEvent(eventResponse);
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
                            EventModel event = eventsDao.queryForId(eventId);
                            event.setIsDownload(true);
                            eventsDao.createOrUpdate(event);
                        }
                        return new UpdateResult(hasContentPageForEvent, 0);
                }
            } finally {
                // Runs on every exit from the inner block, early returns and exceptions included,
                // so configuration changes made above persist even when the diff fails.
                dbHelper.getConfigDAO().createOrUpdate(configModel);
            }
        } catch (Exception e) {
            Log.e(DiffUpdateTask.class.getSimpleName(), "diff update error - " + e.getMessage());
            e.printStackTrace();
            return new UpdateResult(false, 0);
        }
        // Only the DIFF_UPDATE branch breaks out of the switch; both event branches return inside
        // it.
        return new UpdateResult(true, 0);
    }

    /**
     * Merges the configuration JSON into the first stored ConfigModel, or a new one, and returns
     * it unsaved. Missing keys fall back to the optX defaults: 0, an empty string or false unless
     * a default is given. Versions and message counters are not set here, so the values kept on
     * the row stay.
     */
    private ConfigModel fetchConfig(JSONObject config) {
        ConfigModel configModel;
        List<ConfigModel> confLst = dbHelper.getConfigDAO().queryForAll();
        if (!confLst.isEmpty())
            configModel = confLst.get(0);
        else
            configModel = new ConfigModel();

        // Default image ids per module; 0 when the key is missing.
        configModel.setImagesDefaultTouristicInfoId(config.optInt("images.default-touristicinfos-id"));
        configModel.setImagesDefaultTouristicInfoBId(config.optInt("images.default-touristicinfob-id"));
        configModel.setImagesDefaultSchedulesId(config.optInt("images.default-schedules-id"));
        configModel.setImagesDefaultContentPageId(config.optInt("images.default-contentpageslocalized-id"));
        configModel.setImagesDefaultContentListId(config.optInt("images.default-contentlists-id"));
        configModel.setImagesDefaultNewsId(config.optInt("images.default-news-id"));
        configModel.setImagesDefaultFacilitiesId(config.optInt("images.default-facilities-id"));
        configModel.setImagesDefaultHorecaId(config.optInt("images.default-horecas-id"));
        configModel.setImagesDefaultNoveltiesId(config.optInt("images.default-novelties-id"));
        configModel.setImagesDefaultSponsorsId(config.optInt("images.default-sponsors-id"));
        configModel.setImagesDefaultSpeakersId(config.optInt("images.default-speakers-id"));
        configModel.setImagesDefaultParticipantsId(config.optInt("images.default-participants-id"));
        configModel.setImagesDefaultExhibitorsId(config.optInt("images.default-exhibitors-id"));
        configModel.setImagesDefaultAuctionsId(config.optInt("images.default-actions-id"));
        configModel.setImagesDefaultDevicesId(config.optInt("images.default-devices-id"));

        configModel.setSharingEnabled(config.optBoolean("modules.sharingEnabled", false));
        configModel.setStaticUrl(config.optString("api.statisticURL"));
        configModel.setLastVerUrl(config.optString("api.last-version-service-link"));
        configModel.setEventCode(config.optInt("api.eventCode"));
        configModel.setSyncPeriod(config.optInt("api.syncPeriod", 60));
        // These two base URLs feed doInBackground: api.update becomes the prefix of every diff URL
        // and api.lastver the prefix of the info URL.
        configModel.setDiffUpdateUrl(config.optString("api.update"));
        configModel.setDiffUpdateInfoUrl(config.optString("api.lastver"));
        configModel.setLookAndFeelURL(config.optString("api.lookAndFeelURL"));
        configModel.setSendEmail(config.optString("api.sendEmail"));
        configModel.setParticipantsContact(config.optString("api.ParticipantsContact"));
        configModel.setUsersContactEnabled(config.optBoolean("api.usersContactEnabled", false));
        configModel.setSpeakersContact(config.optString("api.speakersContact"));
        configModel.setParticipantsCode(config.optString("api.participantspassword"));
        configModel.setAppPassword(config.optString("api.password"));

        // networking and bucket list
        configModel.setNetworkingInvitationsUrl(config.optString("api.networkingInvitationsUrl"));
        configModel.setNetworkingInvitationsReview(config.optString("api.networkingInvitationsReview"));
        configModel.setNetworkingMeetingsUrl(config.optString("api.networkingMeetingsUrl"));
        configModel.setBucketListCreateGoalUrl(config.optString("api.bucketlist.createGoal"));
        configModel.setBucketListDeleteGoalUrl(config.optString("api.bucketlist.deleteGoal"));
        configModel.setBucketListGetGoalsUrl(config.optString("api.bucketlist.getGoals"));

        // External login
        configModel.setExternalLoginUrl(config.optString("api.externalloginurl"));
        configModel.setDisplayExternalLoginOnStartUp(config.optBoolean("api.displayloginpageonstartup", false));
        configModel.setExternalLoginMessageEN(config.optString("api.externalloginmessage.en"));
        configModel.setExternalLoginMessageNL(config.optString("api.externalloginmessage.nl"));
        configModel.setExternalLoginMessageFR(config.optString("api.externalloginmessage.fr"));
        configModel.setExternalLoginMessageDE(config.optString("api.externalloginmessage.de"));
        configModel.setExternalLoginErrorEN(config.optString("api.wrongexternallogin.en"));
        configModel.setExternalLoginErrorNL(config.optString("api.wrongexternallogin.nl"));
        configModel.setExternalLoginErrorFR(config.optString("api.wrongexternallogin.fr"));
        configModel.setExternalLoginErrorDE(config.optString("api.wrongexternallogin.de"));

        configModel.setLoginMessageEN(config.optString("api.loginmessage.en"));
        configModel.setLoginMessageNL(config.optString("api.loginmessage.nl"));
        configModel.setLoginMessageFR(config.optString("api.loginmessage.fr"));
        configModel.setLoginMessageDE(config.optString("api.loginmessage.de"));
        configModel.setLoginErrorEN(config.optString("api.wronglogin.en"));
        configModel.setLoginErrorNL(config.optString("api.wronglogin.nl"));
        configModel.setLoginErrorFR(config.optString("api.wronglogin.fr"));
        configModel.setLoginErrorDE(config.optString("api.wronglogin.de"));

        configModel.setIsBucketListEnabled(config.optBoolean("modules.enableBucketlistButton", false));
        configModel.setTimeLineTagsEnabled(config.optBoolean("modules.timelineTagsEnabled", false));
        configModel.setUserProfileTagsEnabled(config.optBoolean("modules.userProfileTagsEnabled", false));
        // The due date is required unless the server marks the deadline as not required
        configModel.setBucketDueRequired(!config.optBoolean("__system_bucket_list_deadline_not_required", false));
        configModel.setBucketPrivateEnabled(config.optBoolean("__system_bucket_list_private_enabled", false));

        // Read by onPostExecute, together with the external login URL and a preference, to decide
        // whether favorite schedules are fetched after a diff.
        configModel.setExternalFavoritesEnabled(config.optBoolean("module.scheduleExternalFavoritesEnable", false));

        // External login
        configModel.setExternalSkipButtonEnabled(config.optBoolean("api.externallogin.showskipbutton", false));
        configModel.setExternalRegisterButtonEnabled(config.optBoolean("api.externallogin.showregisterbutton", false));

        // Polls
        configModel.setPollVoteUrl(config.optString("api.poll.vote"));
        configModel.setPollIsVotedUrl(config.optString("api.poll.isVoted"));

        configModel.setSendScheduleRatingUrl(config.optString("api.sendScheduleRatingUrl"));
        // -1 when missing, unlike most integer keys here, which default to 0.
        configModel.setRateScheduleHoursLimit(config.optInt("api.schedulesRatingDaysLimit", -1));
        configModel.setPublicEventsUrl(config.optString("api.get-free-accounts-url"));
        configModel.setApiImageProviderEx(config.optString("api.image-provider-ex"));
        configModel.setScoreEnabled(config.optBoolean("api.scoreEnabled", false));

        configModel.setExhibitorsNavigationButtonEnabled(config.optBoolean("modules.exhibitorsNavigationButtonEnabled", false));

        configModel.setUserMeetingsTimesURL(config.optString("api.userMeetingsTimes"));
        configModel.setChatsTabEnabled(config.optBoolean("module.chatsEnabled", false));

        configModel.setTimeLineMessageDetailsUrl(config.optString("api.timeline.messageDetailsUrl"));
        configModel.setTimeLineMessagesUrl(config.optString("api.timeline.getMessagesOrCreateUrl"));
        configModel.setTimeLineCreateReactieUrl(config.optString("api.timeline.createReactieUrl"));
        configModel.setTimeLineLikeUrl(config.optString("api.timeline.likeUrl"));
        configModel.setTimeLineFlagMessageUrl(config.optString("api.timeline.flagMessageUrl"));
        configModel.setTimeLineFlagReactionUrl(config.optString("api.timeline.flagReactionUrl"));
        configModel.setTimeLineDeleteReactionUrl(config.optString("api.timeline.deleteReactionUrl"));

        configModel.setUpdateDeviceLocalizationUrl(config.optString("api.updateDeviceLocalizationUrl"));

        // InBeacon
        configModel.setInBeaconClientId(config.optString("api.inBeaconClientId"));
        configModel.setInBeaconClientSecret(config.optString("api.inBeaconClientSecret"));
        configModel.setInBeaconAuthorizationToken(config.optString("api.inBeaconAuthorizationToken"));
        configModel.setExhibitorsNearByTabEnabled(config.optBoolean("api.inBeaconNearExhibitorsEnable", false));
        configModel.setFacilityNearByTabEnabled(config.optBoolean("api.inBeaconNearFacilitiesEnable", false));
        configModel.setVisitedNoveltyFunctionalityEnabled(config.optBoolean("api.visitedNoveltyEnable", false));
        configModel.setShowNextNovelty(config.optBoolean("api.showNextNovelty", false));

        // mb.* user and message endpoints
        configModel.setMbUserRegisterUrl(config.optString("mb.userRegisterWithPassword"));
        configModel.setMbUserRegisterSocialURL(config.optString("mb.userRegister-social"));
        configModel.setMbUserEditUrl(config.optString("mb.userEdit"));
        configModel.setMbUserLinkedinUrl(config.optString("mb.userLinkedin"));
        configModel.setMbUserTwitterUrl(config.optString("mb.userTwitter"));
        configModel.setMbUserFacebookUrl(config.optString("mb.userFacebook"));
        configModel.setMbUserGoogleUrl(config.optString("mb.userGooglePlus"));
        configModel.setMbUserFriendsUrl(config.optString("mb.userFriends"));
        configModel.setMbUserFavoritesUrl(config.optString("mb.userFavourite"));
        configModel.setMbMessagesListUrl(config.optString("mb.messageGetList"));
        configModel.setMbPrivateMessagesListUrl(config.optString("mb.privateMessageURL"));
        configModel.setMbMessagePostUrl(config.optString("mb.messagePost"));
        configModel.setMbAttachInBeaconDevice(config.optString("mb.attachInBeaconDevice"));
        configModel.setMbUserCreate(config.optString("mb.userCreate"));
        configModel.setMbUserUpdatePassword(config.optString("mb.userUpdatePassword"));
        configModel.setMbUserUpdateImage(config.optString("mb.userUpdateImage"));
        configModel.setMbUserRecoverPassword(config.optString("mb.userPasswordRecover"));


        configModel.setIndoorsApiKey(config.optString("sn.indoorsApiKey", ""));
        configModel.setTwitterUrl(config.optString("sn.tweetSourceURL"));
        configModel.setTwitterOfficialUrl(config.optString("sn.officialTweetSourceURL"));
        configModel.setFacebookKey(config.optString("sn.facebook-android-key"));
        configModel.setFacebookSecret(config.optString("sn.facebook-android-secret"));
        configModel.setTwitterKey(config.optString("sn.twitter-android-key"));
        configModel.setTwitterSecret(config.optString("sn.twitter-android-secret"));
        configModel.setHashTag(config.optString("sn.twitterHashTag"));
        configModel.setLinkedinKey(config.optString("sn.linkedin-android-key"));
        configModel.setLinkedinSecret(config.optString("sn.linkedin-android-secret"));
        configModel.setGoogleClientId(config.optString("sn.google-android-client-id"));
        configModel.setDefaultShareUrl(config.optString("sn.default-URL-for-sharing"));
        configModel.setTwitterSharingCallback(config.optString("sn.twitter-sharing-callback"));
        configModel.setFacebookSharingCallback(config.optString("sn.facebook-sharing-callback"));
        configModel.setLinkedinSharingCallback(config.optString("sn.linkedin-sharing-callback"));

        // The server value is in seconds and is stored in milliseconds, so the default 30 becomes
        // 30000.
        configModel.setTwitterUpdateInterval(1000 * config.optInt("sn.twitterUpdateInterval", 30));

        // Category order
        configModel.setSponsorSortOrder(config.optInt("categories.sponsors.order", Integer.MAX_VALUE));
        configModel.setNewsSortOrder(config.optInt("categories.news.order", Integer.MAX_VALUE));
        configModel.setProgramSortOrder(config.optInt("categories.schedules.order", Integer.MAX_VALUE));
        configModel.setExhibSortOrder(config.optInt("categories.exhibitors.order", Integer.MAX_VALUE));
        configModel.setSpeakersSortOrder(config.optInt("categories.speakers.order", Integer.MAX_VALUE));
        configModel.setConnectSortOrder(config.optInt("categories.connect.order", Integer.MAX_VALUE));
        configModel.setNoveltySortOrder(config.optInt("categories.novelty.order", Integer.MAX_VALUE));
        configModel.setFacilitySortOrder(config.optInt("categories.facility.order", Integer.MAX_VALUE));
        configModel.setHorecasSortOrder(config.optInt("categories.horecas.order", Integer.MAX_VALUE));
        configModel.setTouristSortOrder(config.optInt("categories.touristInfo.order", Integer.MAX_VALUE));
        configModel.setTouristBSortOrder(config.optInt("categories.touristInfoB.order", Integer.MAX_VALUE));
        configModel.setParticipantsUsersSortOrder(config.optInt("categories.participantsUsers.order", Integer.MAX_VALUE));

        // Map settings
        configModel.setMapLatitude((float) config.optDouble("latitude", 0));
        configModel.setMapLongitude((float) config.optDouble("longitude", 0));
        configModel.setMapLatitudeDelta((float) config.optDouble("android-latitude-delta", 0));
        configModel.setMapLongitudeDelta((float) config.optDouble("android-longitude-delta", 0));

        configModel.setUserFavoriteSchedulesUrl(config.optString("api.userFavoriteSchedules"));

        // Push notifications
        configModel.setNotificationsRegisterLink(config.optString("notifications.register-device-link"));
        configModel.setNotificationsUnregisterUrl(config.optString("notifications.unregisterDeviceUrl"));

        configModel.setApiSwipeUserList(config.optString("api.swipeUsersList"));
        configModel.setApiSwipeUserRate(config.optString("api.swipeRateUsersUrl"));
        configModel.setApiSwipeMatchedUsers(config.optString("api.swipeMatchedUsersUrl"));

        // No default is given here, so a missing key yields NaN from optDouble, and the float cast
        // keeps NaN.
        configModel.setRouteDestLatitude((float)config.optDouble("routeplanner.latitude"));
        configModel.setRouteDestLongitude((float)config.optDouble("routeplanner.longitude"));

        // Starts FavoritesSendService every time a configuration is fetched, whatever the mode or
        // flags of the task.
        getContext().startService(new Intent(getContext(), FavoritesSendService.class));

        // The venue icon is downloaded only when a URL is configured; an IOException is logged and
        // does not stop the configuration fetch.
        String venueiconURL = config.optString("map.venueicon");
        if (!TextUtils.isEmpty(venueiconURL)){
            try {
                Network.downloadImage(ImageUtils.getMapVenueIcon(), new NetworkRequest(venueiconURL));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // -1 when no default floor is given; the calendar time scale defaults to 1.
        configModel.setDefaultFloorId(config.optInt("fpb.defaultFloorID", -1));

        configModel.setCalendarInitialTimeScale(config.optInt("calendar.timeScaleLength", 1));

        // phone
        configModel.setCallNumber(config.optString("module.callNumber"));

        // web
        configModel.setWebContainer1(config.optString("module.webContainer1"));
        configModel.setWebContainer2(config.optString("module.webContainer2"));
        configModel.setWebContainer3(config.optString("module.webContainer3"));

        // floorplanbuilder menu item order
        configModel.setFloorFacilityOrder(config.optInt("module.facility1.order", Integer.MAX_VALUE));
        configModel.setFloorHorecasOrder(config.optInt("module.facility2.order", Integer.MAX_VALUE));
        configModel.setFloorScheduleOrder(config.optInt("module.schedules.order", Integer.MAX_VALUE));
        configModel.setFloorExhibitorsOrder(config.optInt("module.exhibitors.order", Integer.MAX_VALUE));
        configModel.setFloorSponsorsOrder(config.optInt("module.sponsor.order", Integer.MAX_VALUE));
        configModel.setFloorNoveltiesOrder(config.optInt("module.novelties.order", Integer.MAX_VALUE));
        configModel.setFloorUsersOrder(config.optInt("module.users.order", Integer.MAX_VALUE));

        configModel.setScheduleRatingEnabled(config.optBoolean("module.scheduleRatingEnabled"));
        configModel.setUserGroupSelectorPageId(config.optInt("module.usergroups.pageid"));

        configModel.setNetworkingInvitationsEnabled(config.optBoolean("module.networkingInvitationsEnabled"));
        configModel.setNetworkingShowAllUsersEnabled(config.optBoolean("module.networking.showAllUsersEnabled"));

        // Calendar horizontal map view
        configModel.setScheduleTimelineLocationEnabled(config.optBoolean("module.scheduleTimelineEnabled", false));
        // Both calendar views default to 1 when absent.
        configModel.setScheduleCalendarView(config.optInt("module.scheduleCalendarView", 1));
        configModel.setMyScheduleCalendarView(config.optInt("module.myScheduleCalendarView", 1));

        // Plain text or HTML from the news description
        configModel.setNewsHtmlDescriptionEnabled(config.optBoolean("module.newsHTMLEnabled", true));

        // Social login on the main login page
        configModel.setExternalSocialLoginEnabled(config.optBoolean("login.isShowExternalSocialLogin", false));

        // Editable fields in Networking profile
        configModel.setNetworkingEditableFields(config.optString("modules-networking-editable-fields"));

        // The default language is "nl" when the key is missing.
        configModel.setDefaultLanguage(config.optString("default-language", "nl"));

        // Missing dates use the fixed defaults given here, which must parse with DateUtils.NEWS.
        // If parsing fails, the start becomes 1,000,000 ms, about 16.7 minutes, before now.
        try {
            configModel.setEventDateStart(
                    DateUtils.NEWS.parse(config.optString("event.dateStart", "01-01-2000")));
        } catch (ParseException e) {
            configModel.setEventDateStart(new Date(System.currentTimeMillis() - 1000000L));
        }

        // On a parse failure the end becomes now minus 10,000,000 ms plus 100,000 ms, that is
        // 9,900,000 ms or 2.75 hours before now.
        try {
            configModel.setEventDateEnd(
                    DateUtils.NEWS.parse(config.optString("event.dateEnd", "02-01-2000")));
        } catch (ParseException e) {
            configModel.setEventDateEnd(new Date(System.currentTimeMillis() - 10000000L + 100000L));
        }

        configModel.setEventsTimeZone(config.optString("event.eventsTimeZone"));

        return configModel;
    }

    /**
     * Routes each entry of the sections array to its handler by title and returns the response's
     * last-version, or 0 when absent. A missing sections array throws and fails the whole update,
     * and unknown titles are skipped. Sections run in server order; an exception in any handler
     * stops the loop, with the earlier sections already written.
     */
    private int fetchUpdate(JSONObject response) throws Exception {
        JSONArray sections = response.getJSONArray("sections");
        // Set on every call, so the single-module path sets it as well.
        isDiffUpdateSectionsEmpty = sections.length() == 0;
        for (int j = 0; j < sections.length(); j++) {
            JSONObject section = sections.getJSONObject(j);
            final String title = section.optString("title", "");
            if ("contentpages".equals(title)) {
                fetchContentPages(section);
            } else if ("floors".equals(title)) {
                fetchFloors(section);
            } else if ("sponsors".equals(title)) {
                fetchSponsors(section);
            } else if ("buildings".equals(title)) {
                fetchBuildings(section);
            } else if ("locations".equals(title)) {
                fetchLocations(section);
            } else if ("timelines".equals(title)) {
                fetchTimeLineLocations(section);
            } else if ("tags".equals(title)) {
                fetchTags(section);
            } else if ("exhibitors".equals(title)) {
                fetchExhibitors(section);
            } else if ("news".equals(title)) {
                fetchNews(section);
            } else if ("schedules".equals(title)) {
                // Schedules go through the static fetchPrograms with isMeeting false, so these
                // programs keep the private flag from their JSON.
                fetchPrograms(section, getContext(), dbHelper, false);
            } else if ("speakers".equals(title)) {
                fetchSpeakers(section);
            } else if ("participants".equals(title)) {
                fetchParticipants(section);
            } else if ("logos".equals(title)) {
                // Logos use the static handler with this task's helper.
                fetchLogos(section, dbHelper);
            } else if ("topics".equals(title)) {
                fetchProgramThemes(section);
            } else if ("actions".equals(title)) {
                fetchAuctions(section);
            } else if ("novelties".equals(title)) {
                fetchNovelties(section);
            } else if ("ranges".equals(title)) {
                fetchRanges(section);
            } else if ("categories".equals(title)) {
                fetchCategories(section);
            }else if ("map-icons".equals(title)) {
                fetchMapIcons(section);
            }else if ("touristic-info".equals(title)) {
                // The boolean picks the A or B variant, which changes the relation type used
                // inside fetchTouristInfo.
                fetchTouristInfo(section, true);
            }else if ("touristic-info-b".equals(title)) {
                fetchTouristInfo(section, false);
            }else if ("geolocations".equals(title)){
                fetchGeoLocations(section);
            }else if ("albums".equals(title)){
                fetchAlbums(section);
            }else if ("albumsImages".equals(title)){
                fetchAlbumsImages(section);
            }else if ("videoAlbums".equals(title)){
                fetchVideoAlbums(section);
            }else if ("videoItems".equals(title)){
                fetchVideoItems(section);
            }else if ("notifications".equals(title)){
                // Notifications stored here are flagged with the task's
                // updateNotificationsForUser.
                fetchNotifications(section);
            }else if ("facilities".equals(title)){
                fetchFacility(section);
            }else if ("horecas".equals(title)){
                fetchHorecas(section);
            }else if ("contentlist".equals(title)){
                fetchContentList(section);
            }else if ("devices".equals(title)){
                fetchDevices(section);
            }else if ("deviceErrors".equals(title)){
                fetchDeviceErrors(section);
            }else if ("userGroups".equals(title)){
                fetchUserGroups(section);
            }else if ("fileEntitiesPdf".equals(title)){
                fetchFileEntities(section);
            }else if ("sections".equals(title)){
                fetchSections(section);
            }else if ("polls".equals(title)){
                fetchPolls(section);
            }else if ("pollAnswers".equals(title)){
                fetchPollAnswers(section);
            }else if ("networkingUsers".equals(title)){
                // Networking users from a diff take their image id from logo-id, without
                // downloading a photo.
                fetchNetworkingUsers(getContext(), dbHelper, section, true);
            }else if ("localizedLabels".equals(title)){
                fetchLabels(section);
            }else if ("beacon_actions".equals(title)){
                fetchActions(section);
            }
        }
        return response.optInt("last-version");
    }

    /**
     * Handles the subset of section titles an event download needs and ignores others. Each title
     * is tested with its own if, which acts like else-if because a section has one title. Returns
     * last-version, or 0 when absent.
     */
    private int fetchEvent(JSONObject response) throws Exception {
        JSONArray arr = response.getJSONArray("sections");
        for (int j = 0; j < arr.length(); j++) {
            JSONObject section = arr.getJSONObject(j);
            String title = section.optString("title");
            if ("contentpages".equals(title))
                fetchContentPages(section);
            if ("schedules".equals(title))
                fetchPrograms(section, getContext(), dbHelper, false);
            if ("logos".equals(title))
                fetchLogos(section, dbHelper);
            if ("speakers".equals(title))
                fetchSpeakers(section);
            if ("exhibitors".equals(title))
                fetchExhibitors(section);
            if ("participants".equals(title))
                fetchParticipants(section);
            if ("notifications".equals(title))
                fetchNotifications(section);
            if ("contentlist".equals(title))
                fetchContentList(section);
        }
        return response.optInt("last-version");
    }

	/**
	 * Applies an albums section. Like every handler here it first deletes the ids in deleted, then
	 * creates or overwrites one row per updated entry, so an id listed in both ends up present.
	 * Both arrays are required; a missing one throws and aborts the update.
	 */
	private void fetchAlbums(JSONObject source) throws JSONException {
		JSONArray updatedArray = source.getJSONArray("updated");
		JSONArray deletedArray = source.getJSONArray("deleted");

		RuntimeExceptionDao<AlbumModel, Integer> albumDao = dbHelper.getAlbumsDAO();

		for (int i = 0; i < deletedArray.length(); i++) {
			int id = deletedArray.getInt(i);
			albumDao.deleteById(id);
		}

		for (int i = 0; i < updatedArray.length(); i++) {

			// Each updated entry wraps its values in a fields object; an absent id gives 0.
			JSONObject field = updatedArray.getJSONObject(i).getJSONObject("fields");
			AlbumModel album = new AlbumModel();
			album.setId(field.optInt("id"));
			album.setTitle(field.optString("title"));
			album.setOrder(field.optInt("order"));
			album.setImage(field.optInt("logo-id"));

			albumDao.createOrUpdate(album);
		}
	}

	/**
	 * Same delete-then-upsert as fetchAlbums for album images, which store their album from
	 * album-id and their image from logo-id.
	 */
	private void fetchAlbumsImages(JSONObject source) throws JSONException {
		JSONArray updatedArray = source.getJSONArray("updated");
		JSONArray deletedArray = source.getJSONArray("deleted");

		RuntimeExceptionDao<AlbumImageModel, Integer> albumImageDao = dbHelper.getAlbumImageDAO();

		for (int i = 0; i < deletedArray.length(); i++) {
			int id = deletedArray.getInt(i);
			albumImageDao.deleteById(id);
		}

		for (int i = 0; i < updatedArray.length(); i++) {

			JSONObject field = updatedArray.getJSONObject(i).getJSONObject("fields");
			AlbumImageModel albumImage = new AlbumImageModel();
			albumImage.setId(field.optInt("id"));
			albumImage.setOrder(field.optInt("order"));
			albumImage.setAlbum(field.optInt("album-id"));
			albumImage.setImage(field.optInt("logo-id"));

			albumImageDao.createOrUpdate(albumImage);
		}
	}

	/**
	 * Video albums carry a localized title, so deleted ids also lose their localization rows and
	 * updated ones have theirs rebuilt.
	 */
	private void fetchVideoAlbums(JSONObject source) throws JSONException {
		JSONArray updatedArray = source.getJSONArray("updated");
		JSONArray deletedArray = source.getJSONArray("deleted");

		RuntimeExceptionDao<VideoAlbumModel, Integer> videoAlbumDao = dbHelper.getVideoAlbumDAO();

		for (int i = 0; i < deletedArray.length(); i++) {
			int id = deletedArray.getInt(i);
			videoAlbumDao.deleteById(id);
			removeLocalization(VideoAlbumLocalization.class, id);
		}

		for (int i = 0; i < updatedArray.length(); i++) {
			JSONObject field = updatedArray.getJSONObject(i).getJSONObject("fields");
			VideoAlbumModel model = new VideoAlbumModel();
			model.setId(field.optInt("id"));
			model.setOrder(field.optInt("order"));
			model.setImage(field.optInt("logo-id"));

			// Old localizations are removed first, so an entry without a localization array ends
			// up with none.
			removeLocalization(VideoAlbumLocalization.class, model.getId());

			// Each array entry holds one field of one locale, and entries are merged into one
			// object per language. Example: title entries for en and nl give two rows, while a
			// locale missing from Global.availableLanguages is dropped.
			if (field.has("localization")) {
				Map<String, VideoAlbumLocalization> localizationMap = new HashMap<String, VideoAlbumLocalization>();
				JSONArray locs = field.getJSONArray("localization");
				for (int l = 0; l < locs.length(); l++) {
					JSONObject jsObj = locs.getJSONObject(l);
					String lang = jsObj.optString("locale");
					if (Global.availableLanguages.contains(lang)) {
						VideoAlbumLocalization localization = (VideoAlbumLocalization) localizationMap.get(lang);

						if (localization == null) {
							localization = new VideoAlbumLocalization();
							localization.setOwnerId(model.getId());
							localization.setLanguage(lang);
							localizationMap.put(lang, localization);
						}

						String value = jsObj.optString("value");
						String key = jsObj.optString("field");

						if (key.equals("title")) {
							localization.setTitle(value);
						}
					}
				}

				// Writes the merged objects after clearing the owner's rows once more.
				saveLocaLization(VideoAlbumLocalization.class, localizationMap.values(), model.getId());
			}

			// The album row is written after its localizations.
			videoAlbumDao.createOrUpdate(model);
		}
	}

	/**
	 * Same pattern for video items, which store the link, identifier, order, owning album and
	 * image, plus a localized title.
	 */
	private void fetchVideoItems(JSONObject source) throws JSONException {
		JSONArray updatedArray = source.getJSONArray("updated");
		JSONArray deletedArray = source.getJSONArray("deleted");

		RuntimeExceptionDao<VideoItemModel, Integer> videoItemDao = dbHelper.getVideoItemDAO();

		for (int i = 0; i < deletedArray.length(); i++) {
			int id = deletedArray.getInt(i);
			videoItemDao.deleteById(id);
			removeLocalization(VideoItemLocalization.class, id);
		}

		for (int i = 0; i < updatedArray.length(); i++) {
			JSONObject field = updatedArray.getJSONObject(i).getJSONObject("fields");
			VideoItemModel model = new VideoItemModel();
			model.setId(field.optInt("id"));
			model.setLink(field.optString("youtubeUrlLink"));
			model.setIdentifier(field.optString("youtubeId"));
			model.setOrder(field.optInt("order"));
			model.setAlbum(field.optInt("videoAlbumId"));
			model.setImage(field.optInt("logo-id"));

			removeLocalization(VideoItemLocalization.class, model.getId());

			if (field.has("localization")) {
				Map<String, VideoItemLocalization> localizationMap = new HashMap<String, VideoItemLocalization>();
				JSONArray locs = field.getJSONArray("localization");
				for (int l = 0; l < locs.length(); l++) {
					JSONObject jsObj = locs.getJSONObject(l);
					String lang = jsObj.optString("locale");
					if (Global.availableLanguages.contains(lang)) {
						VideoItemLocalization localization = (VideoItemLocalization) localizationMap.get(lang);

						if (localization == null) {
							localization = new VideoItemLocalization();
							localization.setOwnerId(model.getId());
							localization.setLanguage(lang);
							localizationMap.put(lang, localization);
						}

						String value = jsObj.optString("value");
						String key = jsObj.optString("field");

						if (key.equals("title")) {
							localization.setTitle(value);
						}
					}
				}

				saveLocaLization(VideoItemLocalization.class, localizationMap.values(), model.getId());
			}

			videoItemDao.createOrUpdate(model);
		}
	}

	/**
	 * Applies content list rows, their optional submodule and their localized titles. Any
	 * deletion, or an updated row whose submodule has actionType 51, sets
	 * updateNavigationContentList for onPostExecute.
	 */
	private void fetchContentList(JSONObject source) throws JSONException, ParseException {
		JSONArray updatedArray = source.getJSONArray("updated");
		JSONArray deletedArray = source.getJSONArray("deleted");

		RuntimeExceptionDao<ContentListModel, Integer> contentListDao = dbHelper.getContentListDao();
		RuntimeExceptionDao<SubmoduleModel, Integer> submodulesDao = dbHelper.getSubModuleDAO();

		for (int i = 0; i < deletedArray.length(); i++) {
			int id = deletedArray.getInt(i);
			contentListDao.deleteById(id);
			removeLocalization(ContentListLocalization.class, id);
			updateNavigationContentList = true;
		}

		for (int i = 0; i < updatedArray.length(); i++) {
			JSONObject field = updatedArray.getJSONObject(i).getJSONObject("fields");
			ContentListModel model = new ContentListModel();
			model.setId(field.optInt("id"));
			model.setImage(field.optInt("logo-id"));
			model.setOrder(field.optInt("order"));
			model.setContent(field.optString("content"));
			// accountId 0 and parentId -1 are used when the keys are absent.
			model.setEventId(field.optInt("accountId", 0));
			model.setParentId(field.optInt("parentId", -1));

			int type = field.optInt("type", 0);

			// The submodule id is mandatory (getInt). The row is inserted only when no submodule
			// with that id exists, so a changed actionType for a known submodule is not written to
			// the table.
			if (field.has("submodule")) {
				JSONObject submobj = field.getJSONObject("submodule");

				SubmoduleModel submodule = new SubmoduleModel();
				submodule.setId(submobj.getInt("id"));

				int value = submobj.optInt("actionType", 0);

				submodule.setActionType(value);
				model.setSubmodule(submodule.getId());

				submodulesDao.createIfNotExists(submodule);

				if (value == 51) {
					updateNavigationContentList = true;
				}
			}

			// Server type codes map to content types: 1 web container, 2 and 4 content page, 3
			// module, 5 special, 6 category, 7 divider; any other value leaves the model's default
			// content type.
			switch (type) {
			case 1:
				model.setContentType(ContentListModel.ContentType.WEB_CONTAINER);
				break;
			case 2:
				model.setContentType(ContentListModel.ContentType.CONTENT_PAGE);
				break;
			case 3:
				model.setContentType(ContentListModel.ContentType.MODULE);
				break;
			case 4:
				model.setContentType(ContentListModel.ContentType.CONTENT_PAGE);
				break;
			case 5:
				model.setContentType(ContentListModel.ContentType.SPECIAL);
				break;
			case 6:
				model.setContentType(ContentListModel.ContentType.CATEGORY);
				break;
			case 7:
				model.setContentType(ContentListModel.ContentType.DIVIDER);
				break;
			default:
				break;
			}

			removeLocalization(ContentListLocalization.class, model.getId());

			if (field.has("localization")) {
				Map<String, ContentListLocalization> localizationMap = new HashMap<String, ContentListLocalization>();
				JSONArray locs = field.getJSONArray("localization");
				for (int l = 0; l < locs.length(); l++) {
					JSONObject jsObj = locs.getJSONObject(l);
					String lang = jsObj.optString("locale");
					if (Global.availableLanguages.contains(lang)) {
						ContentListLocalization localization = (ContentListLocalization) localizationMap.get(lang);

						if (localization == null) {
							localization = new ContentListLocalization();
							localization.setOwnerId(model.getId());
							localization.setLanguage(lang);
							localizationMap.put(lang, localization);
						}

						String value = jsObj.optString("value");
						String key = jsObj.optString("field");

						// Only the title is stored; entries for the two description fields are
						// matched and dropped.
						if ("title".equals(key)) {
							localization.setTitle(value);
						} else if ("brief-description".equals(key)) {
						} else if ("full-description".equals(key)) {
						}
					}
				}

				saveLocaLization(ContentListLocalization.class, localizationMap.values(), model.getId());
			}

			contentListDao.createOrUpdate(model);
		}
	}

	/**
	 * Applies notifications. sentAtUtc is required in the DateUtils.JSON format: an empty or
	 * malformed value throws ParseException and aborts the update. Title and message go on the
	 * model only when there is no localization array; otherwise they live in localization rows.
	 */
	private void fetchNotifications(JSONObject source) throws JSONException, ParseException {
		JSONArray updatedArray = source.getJSONArray("updated");
		JSONArray deletedArray = source.getJSONArray("deleted");

		RuntimeExceptionDao<PushNotificationModel, Integer> pushNotificationDao = dbHelper.getPushNotificationDao();

		for (int i = 0; i < deletedArray.length(); i++) {
			int id = deletedArray.getInt(i);
			pushNotificationDao.deleteById(id);
			removeLocalization(PushNotificationsLocalization.class, id);
		}

		for (int i = 0; i < updatedArray.length(); i++) {
			JSONObject field = updatedArray.getJSONObject(i).getJSONObject("fields");
			int notificationId = field.optInt("id");
			PushNotificationModel model = new PushNotificationModel();
			model.setId(notificationId);
			model.setEventId(field.optInt("accountId", 0));
			model.setTimeStamp(DateUtils.JSON.parse(field.optString("sentAtUtc")).getTime());
			model.setContentData(field.optString("value"));
			if (!field.has("localization")) {
				model.setTitle(field.optString("title"));
				model.setMessage(field.optString("message"));
			}
			model.setContentActionType(field.optInt("actionType", -1));
			// Marks each row with whether this run fetched per-user notifications.
			model.setForUser(updateNotificationsForUser);

			// A notification already stored keeps its isNew flag, so a resent one is not marked
			// new again, and an unknown id is marked new. A query error is logged and leaves the
			// model's default.
			try {
				List<PushNotificationModel> modelFromDb = pushNotificationDao.queryBuilder().where()
						.eq("_id", notificationId).query();
				
				if (modelFromDb.isEmpty()) {					
					model.setIsNew(true);
				} else {
					model.setIsNew(modelFromDb.get(0).isNew());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Localizations are owned by the notification id.
			removeLocalization(PushNotificationsLocalization.class, notificationId);

			if (field.has("localization")) {
				Map<String, PushNotificationsLocalization> localizationMap = new HashMap<String, PushNotificationsLocalization>();
				JSONArray locs = field.getJSONArray("localization");
				for (int l = 0; l < locs.length(); l++) {
					JSONObject jsObj = locs.getJSONObject(l);
					String lang = jsObj.optString("locale");
					if (Global.availableLanguages.contains(lang)) {
						PushNotificationsLocalization localization = (PushNotificationsLocalization) localizationMap.get(lang);

						if (localization == null) {
							localization = new PushNotificationsLocalization();
							localization.setOwnerId(notificationId);
							localization.setLanguage(lang);
							localizationMap.put(lang, localization);
						}

						String value = jsObj.optString("value");
						String key = jsObj.optString("field");

						if (key.equals("title")) {
							localization.setTitle(value);
						} else if (key.equals("message")) {
							localization.setMessage(value);
						}
					}
				}
				saveLocaLization(PushNotificationsLocalization.class, localizationMap.values(), notificationId);
			}

			pushNotificationDao.createOrUpdate(model);
		}

	}

	/**
	 * Program themes hold only an id and a hex colour string.
	 */
	private void fetchProgramThemes(JSONObject source) throws JSONException {
		JSONArray updatedArray = source.getJSONArray("updated");
		JSONArray deletedArray = source.getJSONArray("deleted");

		RuntimeExceptionDao<ProgramTheme, Integer> programThemeDao = dbHelper.getProgramThemeDAO();

		for (int i = 0; i < deletedArray.length(); i++) {
			int id = deletedArray.getInt(i);
			programThemeDao.deleteById(id);
		}

		for (int i = 0; i < updatedArray.length(); i++) {

			JSONObject field = updatedArray.getJSONObject(i).getJSONObject("fields");
			ProgramTheme theme = new ProgramTheme();
			theme.setColor(field.optString("color-hex"));
			theme.setId(field.optInt("id"));
			programThemeDao.createOrUpdate(theme);
		}
	}

	/**
	 * Public and static so other code can apply a logos section with its own helper. Deleted ids
	 * are passed to ImageUtils.deleteImage. Each updated entry needs an integer id (getInt), and
	 * its link is downloaded into the image file for that id.
	 */
	public static void fetchLogos(JSONObject source, SQLiteDataHelper dbHelper) throws JSONException {
		JSONArray updatedArray = source.getJSONArray("updated");
		JSONArray deletedArray = source.getJSONArray("deleted");

		RuntimeExceptionDao<ImageModel, Integer> logoDao = dbHelper.getImageDAO();

		for (int i = 0; i < deletedArray.length(); i++) {
			int imageId = deletedArray.getInt(i);
			ImageUtils.deleteImage(imageId);
		}

		for (int i = 0; i < updatedArray.length(); i++) {
			JSONObject field = updatedArray.getJSONObject(i).getJSONObject("fields");
			String finalUrl = field.optString("link");
			int imageId = field.getInt("id");
			ImageModel image = new ImageModel();
			image.setId(imageId);
			image.setUrl(finalUrl);

			// The ImageModel row is written only after the download succeeds; a failed download is
			// logged and the loop moves on, leaving any earlier row unchanged.
			try {
				NetworkRequest request = new NetworkRequest(finalUrl);
				Network.downloadImage(ImageUtils.getImageFile(imageId), request);
				logoDao.createOrUpdate(image);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Applies content pages and, as side effects, sets hasContentPageForEvent and eventId for the
	 * event modes. Each updated entry needs an integer id and an address object, and the address
	 * is flattened into one display string.
	 */
	private void fetchContentPages(JSONObject source) throws JSONException, ParseException {
		JSONArray updatedArray = source.getJSONArray("updated");
		JSONArray deletedArray = source.getJSONArray("deleted");

		RuntimeExceptionDao<ContentPageModel, Integer> contentPagesDao = dbHelper.getContentPagesDAO();

		// Derived from the size of updated alone, before the loop; deletions do not affect it.
		hasContentPageForEvent = updatedArray.length() != 0;

		for (int i = 0; i < deletedArray.length(); i++) {
			int id = deletedArray.getInt(i);
			contentPagesDao.deleteById(id);
			removeLocalization(ContentPageLocalization.class, id);
		}

		for (int i = 0; i < updatedArray.length(); i++) {
			JSONObject field = updatedArray.getJSONObject(i).getJSONObject("fields");
			ContentPageModel model = new ContentPageModel();

			int accountId = field.optInt("accountId", 0);

			model.setId(field.getInt("id"));
			model.setCode(field.optString("code"));
			model.setLinkedIn(field.optString("linkedinUrl"));
			model.setTwitter(field.optString("twitterUrl"));
			model.setFacebook(field.optString("facebookUrl"));
			model.setPhone(field.optString("phone"));
			model.setEmail(field.optString("email"));
			model.setWebSite(field.optString("websiteUrl"));
			model.setPdfUrl(field.optString("pdfUrl"));
			model.setYoutube(field.optString("youtube"));
			// -1 marks a missing logo; the order defaults to Integer.MAX_VALUE below.
			model.setImage(field.optInt("logo-id", -1));
			model.setLocation(field.optInt("locationId"));

			JSONObject address = field.getJSONObject("address");

			model.setLongitude((float) address.optDouble("longitude", 0));
			model.setLatitude((float) address.optDouble("latitude", 0));
			model.setOrder(field.optInt("order", Integer.MAX_VALUE));
			model.setActionType(field.optInt("actionType", 0));
			model.setEventId(accountId);
			model.setPrice(field.optString("price"));
			model.setContactPerson(field.optString("contactPerson"));
			model.setActionBarColor(field.optString("actionBarColor"));
			model.setButtonsColor(field.optString("buttonColor"));
			
			// Start and end times are optional; when present they must parse with the content page
			// UTC format or the update fails.
			if (!field.optString("startTimeUtc").isEmpty()){
				model.setStartTime(DateUtils.getContentPagesUTC().parse(field.optString("startTimeUtc")));
			}
			
			if (!field.optString("endTimeUtc").isEmpty()){
				model.setEndTime(DateUtils.getContentPagesUTC().parse(field.optString("endTimeUtc")));
			}

			// Each page overwrites eventId, so the last page's accountId wins.
			eventId = accountId;

			String street = address.optString("street");
			String postalCode = address.optString("postalCode");
			String city = address.optString("city");
			String country = address.optString("country");
			String res = "";

			// Joins the non-empty parts. Example: street "Main 1", postal code "1000", city "Town"
			// and country "BE" give "Main 1 - 1000 - Town, BE". Without the city the text is "Main
			// 1 - 1000 , BE", which the replaceAll below turns into "Main 1 - 1000, BE".
			if (!street.isEmpty()) {
				res += street;
			}

			if (!postalCode.isEmpty()) {
				res += String.format(street.isEmpty() ? "%s " : " - %s ", postalCode);
			}

			if (!city.isEmpty()) {
				res += String.format((street.isEmpty() && postalCode.isEmpty()) ? "%s" : "- %s", city);
			}

			if (!country.isEmpty()) {
				res += String.format((street.isEmpty() && postalCode.isEmpty() && city.isEmpty()) ? "%s" : ", %s",
						country);
			}

			// Removes the space that a trailing postal code leaves before a comma.
			model.setAddress(res.replaceAll(" ,", ","));

			removeLocalization(ContentPageLocalization.class, model.getId());

			if (field.has("localization")) {
				Map<String, ContentPageLocalization> localizationMap = new HashMap<String, ContentPageLocalization>();
				JSONArray locs = field.getJSONArray("localization");
				for (int l = 0; l < locs.length(); l++) {
					JSONObject jsObj = locs.getJSONObject(l);
					String lang = jsObj.optString("locale");
					if (Global.availableLanguages.contains(lang)) {
						ContentPageLocalization localization = (ContentPageLocalization) localizationMap.get(lang);

						if (localization == null) {
							localization = new ContentPageLocalization();
							localization.setOwnerId(model.getId());
							localization.setLanguage(lang);
							localizationMap.put(lang, localization);
						}

						String value = jsObj.optString("value");
						String key = jsObj.optString("field");

						// The page description is stored as the localization's content.
						if (key.equals("title")) {
							localization.setTitle(value);
						} else if (key.equals("description")) {
							localization.setContent(value);
						}
					}
				}

				saveLocaLization(ContentPageLocalization.class, localizationMap.values(), model.getId());
			}

			contentPagesDao.createOrUpdate(model);

		}
	}

    /**
     * Applies floors with their localized title and the map shapes parsed from each floor's map.
     */
    private void fetchFloors(JSONObject jsonObject) throws JSONException {
        JSONArray usersToUpdate = jsonObject.getJSONArray("updated");
        JSONArray usersToDelete = jsonObject.getJSONArray("deleted");

        RuntimeExceptionDao<FloorModel, Integer> floorsDao = dbHelper.getFloorsDAO();
        RuntimeExceptionDao<LocationMapShape, Integer> locationsMapDao = dbHelper.getLocationMapShapeDAO();

        for (int i = 0; i < usersToDelete.length(); i++) {
            int id = usersToDelete.getInt(i);
            floorsDao.deleteById(id);
            removeLocalization(FloorLocalization.class, id);
            // Shapes of a deleted floor are removed with it, looked up by the floor column.
            locationsMapDao.delete(locationsMapDao.queryForEq("floor", id));
        }

        for (int i = 0; i < usersToUpdate.length(); i++) {
            FloorModel floorModel = new FloorModel();
            JSONObject fields = usersToUpdate.getJSONObject(i).getJSONObject("fields");

            floorModel.setId(fields.optInt("id"));
            floorModel.setBuilding(fields.optInt("building"));
            floorModel.setOrder(fields.optInt("order", Integer.MAX_VALUE));
            floorModel.setCode(fields.optString("code"));
            floorModel.setMap(fields.optString("map"));
            floorModel.setOverview(fields.optBoolean("isOverview", false));
            // Scale defaults to 1 and the indoors floor level to Integer.MIN_VALUE when absent.
            floorModel.setMapScale((float)fields.optDouble("mapScale", 1));
            floorModel.setIndoorsFloorLevel(fields.optInt("indoorsFloorLevel", Integer.MIN_VALUE));

            // Shapes are cleared before the map is fetched, so a floor whose map download or parse
            // fails is saved without shapes.
            locationsMapDao.delete(locationsMapDao.queryForEq("floor", floorModel.getId()));
            removeLocalization(FloorLocalization.class, floorModel.getId());
            // The map field is a URL to XML. FloorMapParser gives an image link, downloaded into
            // the floor's image file, and the shapes for this floor id. Any exception is logged
            // and the floor is still saved.
            if (!TextUtils.isEmpty(floorModel.getMap())) {
                try {
                    String mapXml = Network.doRequest(new NetworkRequest(floorModel.getMap())).readResponse();
                    FloorMapParser mapParser = new FloorMapParser(mapXml);
                    
                    String imageLink = mapParser.getImageLink();
                    if (!TextUtils.isEmpty(imageLink)) {
                        Network.downloadImage(ImageUtils.getImageFileForFloor(floorModel.getId()), new NetworkRequest(imageLink));
                    }
                    for (LocationMapShape model : mapParser.getShapes(floorModel.getId())) {
                        locationsMapDao.createOrUpdate(model);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            if (fields.has("localization")) {
                HashMap<String, FloorLocalization> floorsLocalizationHash = new HashMap<String, FloorLocalization>();

                JSONArray localizations = fields.getJSONArray("localization");
                for (int j = 0; j < localizations.length(); j++) {
                    JSONObject localizationJson = localizations.getJSONObject(j);
                    String localeName = localizationJson.optString("locale");

                    if (Global.availableLanguages.contains(localeName)) {
                        FloorLocalization localizationModel = floorsLocalizationHash.get(localeName);

                        if (localizationModel == null) {
                            localizationModel = new FloorLocalization();
                            localizationModel.setOwnerId(floorModel.getId());
                            localizationModel.setLanguage(localeName);
                            floorsLocalizationHash.put(localeName, localizationModel);
                        }

                        String localeValue = localizationJson.optString("value");

                        if (localizationJson.optString("field").equals("title")) {
                            localizationModel.setTitle(localeValue);
                        }
                    }
                }

                saveLocaLization(FloorLocalization.class, floorsLocalizationHash.values(), floorModel.getId());
            }
            floorsDao.createOrUpdate(floorModel);
        }
    }

    /**
     * Applies sponsors with localized texts, tags and location links; all three are cleared and
     * rebuilt for each updated sponsor.
     */
    private void fetchSponsors(JSONObject jsonObject) throws JSONException {
        JSONArray usersToUpdate = jsonObject.getJSONArray("updated");
        JSONArray usersToDelete = jsonObject.getJSONArray("deleted");

        RuntimeExceptionDao<TagsRelations, Integer> tagsRelationsDao = dbHelper.getTagsRelationsDAO();
        RuntimeExceptionDao<SponsorModel, Integer> sponsorDao = dbHelper.getSponsorsDAO();
        RuntimeExceptionDao<SponsorLocations, Integer> sponsorLocationsDao = dbHelper.getSponsorLocationsDAO();

        for (int i = 0; i < usersToDelete.length(); i++) {
            int id = usersToDelete.getInt(i);
            sponsorDao.deleteById(id);
            removeLocalization(SponsorLocalization.class, id);
            // 6 is the tag owner type for sponsors; the sponsor's location links are removed along
            // with it.
            deleteTagsRelations(6, id, tagsRelationsDao);
            sponsorLocationsDao.delete(sponsorLocationsDao.queryForEq("sponsor", id));
        }

        for (int i = 0; i < usersToUpdate.length(); i++) {
            JSONObject fields = usersToUpdate.getJSONObject(i).getJSONObject("fields");

            SponsorModel sponsorModel = new SponsorModel();

            sponsorModel.setId(fields.optInt("id"));
            sponsorModel.setPostAddress(fields.optString("post-address"));
            sponsorModel.setShowOnHome(fields.optBoolean("is-on-homescreen"));
            sponsorModel.setPhone(fields.optString("phone"));
            sponsorModel.setEmail(fields.optString("email"));
            sponsorModel.setSqNumber(fields.optInt("homescreen-order"));
            sponsorModel.setWebsite(fields.optString("web-site"));
            sponsorModel.setWebsite2(fields.optString("web-site2"));
            sponsorModel.setWebsite3(fields.optString("web-site3"));
            sponsorModel.setBillingAddress(fields.optString("billing-address"));
            sponsorModel.setImage(fields.optInt("logo-id"));
            sponsorModel.setIsOnList(fields.optBoolean("is-on-list"));
            sponsorModel.setLinkedToDetails(fields.optBoolean("isLinkToDetails"));
            sponsorModel.setCellPhone(fields.optString("cellPhone"));
            sponsorModel.setFacebook(fields.optString("facebookUrl"));
            sponsorModel.setTwitter(fields.optString("twitterUrl"));
            sponsorModel.setLinkedInUrl(fields.optString("linkedinUrl"));
            sponsorModel.setYoutube(fields.optString("youtubeUrlLink"));
            sponsorModel.setBrochureLink(fields.optString("broshureUrl"));
            sponsorModel.setContactPerson(fields.optString("contactPerson"));
            
            deleteTagsRelations(6, sponsorModel.getId(), tagsRelationsDao);
            removeLocalization(SponsorLocalization.class, sponsorModel.getId());

            sponsorLocationsDao.delete(sponsorLocationsDao.queryForEq("sponsor", sponsorModel.getId()));

            if (fields.has("localization")) {
                HashMap<String, SponsorLocalization> sponsorsLocalizationHash = new HashMap<String, SponsorLocalization>();

                JSONArray localizations = fields.getJSONArray("localization");
                for (int j = 0; j < localizations.length(); j++) {
                    JSONObject localizationJson = localizations.getJSONObject(j);
                    String localeName = localizationJson.optString("locale");

                    if (Global.availableLanguages.contains(localeName)) {
                        SponsorLocalization localizationModel = sponsorsLocalizationHash.get(localeName);

                        if (localizationModel == null) {
                            localizationModel = new SponsorLocalization();
                            localizationModel.setOwnerId(sponsorModel.getId());
                            localizationModel.setLanguage(localeName);
                            sponsorsLocalizationHash.put(localeName, localizationModel);
                        }

                        String localeValue = localizationJson.optString("value");
                        String localeField = localizationJson.optString("field");

                        if (localeField.equals("title")) {
                            localizationModel.setTitle(localeValue);
                        } else if (localeField.equals("brief-description")) {
                            localizationModel.setBriefDescription(localeValue);
                        } else if (localeField.equals("full-description")) {
                            localizationModel.setFullDescription(localeValue);
                        }
                    }
                }
                saveLocaLization(SponsorLocalization.class, sponsorsLocalizationHash.values(), sponsorModel.getId());
            }
            // Tags and locations are added after the old ones were removed above, so the lists in
            // the JSON replace them entirely.
            fetchTagsRelations(6, sponsorModel.getId(), fields, tagsRelationsDao);
            if (fields.has("locations")) {
                JSONArray locations = fields.getJSONArray("locations");
                for (int j = 0; j < locations.length(); j++) {
                    SponsorLocations sponsorLoc = new SponsorLocations();
                    sponsorLoc.setSponsor(sponsorModel.getId());
                    sponsorLoc.setLocation(locations.getInt(j));
                    sponsorLocationsDao.createOrUpdate(sponsorLoc);
                }
            }

            sponsorDao.createOrUpdate(sponsorModel);
        }
    }

    /**
     * Applies buildings with their localized title; the indoors building id defaults to -1 and the
     * map link to an empty string.
     */
    private void fetchBuildings(JSONObject jsonObject) throws JSONException {
        JSONArray usersToUpdate = jsonObject.getJSONArray("updated");
        JSONArray usersToDelete = jsonObject.getJSONArray("deleted");

        RuntimeExceptionDao<BuildingModel, Integer> buildingsDao = dbHelper.getBuildingsDAO();

        for (int i = 0; i < usersToDelete.length(); i++) {
            int id = usersToDelete.getInt(i);
            buildingsDao.deleteById(id);
            removeLocalization(BuildingLocalization.class, id);
        }

        for (int i = 0; i < usersToUpdate.length(); i++) {
            BuildingModel building = new BuildingModel();
            JSONObject fields = usersToUpdate.getJSONObject(i).getJSONObject("fields");

            building.setId(fields.optInt("id"));
            building.setLongitude(fields.optInt("longitude"));
            building.setLatitude(fields.optInt("latitude"));
            building.setOrder(fields.optInt("order"));
            building.setIndoorsBuildingId(fields.optInt("indoorsBuildingId", -1));
            building.setIndoorsBuildingMapLink(fields.optString("indoorsMapUrl", ""));
            removeLocalization(BuildingLocalization.class, building.getId());

            if (fields.has("floors")) {

            }

            if (fields.has("localization")) {
                HashMap<String, BuildingLocalization> buildingLocalizationHash = new HashMap<String, BuildingLocalization>();

                JSONArray localizations = fields.getJSONArray("localization");
                for (int j = 0; j < localizations.length(); j++) {
                    JSONObject localizationJson = localizations.getJSONObject(j);
                    String localeName = localizationJson.optString("locale");

                    if (Global.availableLanguages.contains(localeName)) {
                        BuildingLocalization localizationModel = buildingLocalizationHash.get(localeName);

                        if (localizationModel == null) {
                            localizationModel = new BuildingLocalization();
                            localizationModel.setOwnerId(building.getId());
                            localizationModel.setLanguage(localeName);
                            buildingLocalizationHash.put(localeName, localizationModel);
                        }

                        String localeValue = localizationJson.optString("value");
                        String localeField = localizationJson.optString("field");

                        if (localeField.equals("title")) {
                            localizationModel.setTitle(localeValue);
                        }
                    }
                }
                saveLocaLization(BuildingLocalization.class,buildingLocalizationHash.values(), building.getId());
            }

            buildingsDao.createOrUpdate(building);
        }
    }

    /**
     * Applies locations with localized titles; indoors coordinates default to -1. Unlike most
     * handlers, getString makes each localization entry's field key mandatory, so an entry without
     * it throws and aborts the update.
     */
    private void fetchLocations(JSONObject jsonObject) throws JSONException {
        JSONArray usersToUpdate = jsonObject.getJSONArray("updated");
        JSONArray usersToDelete = jsonObject.getJSONArray("deleted");

        RuntimeExceptionDao<LocationModel, Integer> locationDao = dbHelper.getLocationModelDAO();

        for (int i = 0; i < usersToDelete.length(); i++) {
            int id = usersToDelete.getInt(i);
            locationDao.deleteById(id);
            removeLocalization(LocationLocalization.class, id);
        }

        for (int i = 0; i < usersToUpdate.length(); i++) {
            LocationModel location = new LocationModel();
            JSONObject fields = usersToUpdate.getJSONObject(i).getJSONObject("fields");

            location.setFloor(fields.optInt("floor"));
            location.setId(fields.optInt("id"));
            location.setCode(fields.optString("code"));
            location.setOrder(fields.optInt("order", Integer.MAX_VALUE));
            location.setFictive(fields.optBoolean("fictive", false));
            location.setUsedForMeetings(fields.optBoolean("usedForMeetings", false));
            location.setIndoorsX(fields.optInt("indoorsX", -1));
            location.setIndoorsY(fields.optInt("indoorsY", -1));
            removeLocalization(LocationLocalization.class, location.getId());

            if (fields.has("localization")) {
                HashMap<String, LocationLocalization> locationLocalizationHash = new HashMap<String, LocationLocalization>();

                JSONArray localizations = fields.getJSONArray("localization");
                for (int j = 0; j < localizations.length(); j++) {
                    JSONObject localizationJson = localizations.getJSONObject(j);
                    String localeName = localizationJson.optString("locale");

                    if (Global.availableLanguages.contains(localeName)) {
                        LocationLocalization localizationModel = locationLocalizationHash.get(localeName);

                        if (localizationModel == null) {
                            localizationModel = new LocationLocalization();
                            localizationModel.setOwnerId(location.getId());
                            localizationModel.setLanguage(localeName);
                            locationLocalizationHash.put(localeName, localizationModel);
                        }

                        String localeValue = localizationJson.optString("value");
                        String localeField = localizationJson.getString("field");

                        if (localeField.equals("title")) {
                            localizationModel.setTitle(localeValue);
                        }
                    }
                }
                saveLocaLization(LocationLocalization.class, locationLocalizationHash.values(), location.getId());
            }
            
            locationDao.createOrUpdate(location);
        }
    }

    /**
     * Timeline locations hold only an id, an order (Integer.MAX_VALUE when absent) and a localized
     * title; a localization entry without field throws, as in fetchLocations.
     */
    private void fetchTimeLineLocations(JSONObject jsonObject) throws JSONException {
        JSONArray usersToUpdate = jsonObject.getJSONArray("updated");
        JSONArray usersToDelete = jsonObject.getJSONArray("deleted");

        RuntimeExceptionDao<TimeLineLocationModel, Integer> timeLineLocationsDao = dbHelper.getTimeLineLocationsDAO();

        for (int i = 0; i < usersToDelete.length(); i++) {
            int id = usersToDelete.getInt(i);
            timeLineLocationsDao.deleteById(id);
            removeLocalization(TimeLineLocationLocalization.class, id);
        }

        for (int i = 0; i < usersToUpdate.length(); i++) {
            TimeLineLocationModel timeLineLocationModel = new TimeLineLocationModel();
            JSONObject fields = usersToUpdate.getJSONObject(i).getJSONObject("fields");

            timeLineLocationModel.setId(fields.optInt("id"));
            timeLineLocationModel.setOrder(fields.optInt("order", Integer.MAX_VALUE));
            removeLocalization(TimeLineLocationLocalization.class, timeLineLocationModel.getId());

            if (fields.has("localization")) {
                HashMap<String, TimeLineLocationLocalization> timeLineLocationLocalizationHash = new HashMap<String, TimeLineLocationLocalization>();

                JSONArray localizations = fields.getJSONArray("localization");
                for (int j = 0; j < localizations.length(); j++) {
                    JSONObject localizationJson = localizations.getJSONObject(j);
                    String localeName = localizationJson.optString("locale");

                    if (Global.availableLanguages.contains(localeName)) {
                        TimeLineLocationLocalization localizationModel = timeLineLocationLocalizationHash.get(localeName);

                        if (localizationModel == null) {
                            localizationModel = new TimeLineLocationLocalization();
                            localizationModel.setOwnerId(timeLineLocationModel.getId());
                            localizationModel.setLanguage(localeName);
                            timeLineLocationLocalizationHash.put(localeName, localizationModel);
                        }

                        String localeValue = localizationJson.optString("value");
                        String localeField = localizationJson.getString("field");

                        if (localeField.equals("title")) {
                            localizationModel.setTitle(localeValue);
                        }
                    }
                }
                saveLocaLization(TimeLineLocationLocalization.class, timeLineLocationLocalizationHash.values(), timeLineLocationModel.getId());
            }

            timeLineLocationsDao.createOrUpdate(timeLineLocationModel);
        }
    }

    /**
     * Tags store their order as the sequence number and an AND-condition flag, plus a localized
     * title; the field key is mandatory here as well.
     */
    private void fetchTags(JSONObject jsonObject) throws JSONException {
        JSONArray usersToUpdate = jsonObject.getJSONArray("updated");
        JSONArray usersToDelete = jsonObject.getJSONArray("deleted");

        RuntimeExceptionDao<TagModel, Integer> tagsDao = dbHelper.getTagsDAO();

        for (int i = 0; i < usersToDelete.length(); i++) {
            int id = usersToDelete.getInt(i);
            tagsDao.deleteById(id);
            removeLocalization(TagsLocalization.class, id);
        }

        for (int i = 0; i < usersToUpdate.length(); i++) {
            TagModel tagModel = new TagModel();
            JSONObject fields = usersToUpdate.getJSONObject(i).getJSONObject("fields");

            tagModel.setId(fields.optInt("id"));
            tagModel.setSequenceNumber(fields.optInt("order", Integer.MAX_VALUE));
            tagModel.setAndConditional(fields.optBoolean("andCondition", false));
            removeLocalization(TagsLocalization.class, tagModel.getId());

            if (fields.has("localization")) {
                HashMap<String, TagsLocalization> tagsLocalizationHash = new HashMap<String, TagsLocalization>();

                JSONArray localizations = fields.getJSONArray("localization");
                for (int j = 0; j < localizations.length(); j++) {
                    JSONObject localizationJson = localizations.getJSONObject(j);
                    String localeName = localizationJson.optString("locale");

                    if (Global.availableLanguages.contains(localeName)) {
                        TagsLocalization localizationModel = tagsLocalizationHash.get(localeName);

                        if (localizationModel == null) {
                            localizationModel = new TagsLocalization();
                            localizationModel.setOwnerId(tagModel.getId());
                            localizationModel.setLanguage(localeName);
                            tagsLocalizationHash.put(localeName, localizationModel);
                        }

                        String localeValue = localizationJson.optString("value");
                        String localeField = localizationJson.getString("field");

                        if (localeField.equals("title")) {
                            localizationModel.setTitle(localeValue);
                        }
                    }
                }
                saveLocaLization(TagsLocalization.class, tagsLocalizationHash.values(), tagModel.getId());
            }

            tagsDao.createOrUpdate(tagModel);
        }
    }

    /**
     * Applies exhibitors with localized texts, tags and link rows to locations, speakers,
     * facilities and users. For each updated exhibitor all of these are cleared and rebuilt from
     * the JSON, and the favorite flag is carried over from the stored row.
     */
    private void fetchExhibitors(JSONObject object) throws JSONException {
        JSONArray updated = object.getJSONArray("updated");
        JSONArray deleted = object.getJSONArray("deleted");

        RuntimeExceptionDao<ExhibitorModel, Integer> exhibitorsTable = dbHelper.getExhibitorsDAO();
        RuntimeExceptionDao<TagsRelations, Integer> tagsRelationsTable = dbHelper.getTagsRelationsDAO();
        RuntimeExceptionDao<ExhibitorLocations, ?> exhibitorsLocations = dbHelper.getExhibitorsLocationsDAO();
        RuntimeExceptionDao<ExhibitorsSpeakers, ?> exhibitorsSpeakers = dbHelper.getExhibitorsSpeakersDAO();
        RuntimeExceptionDao<ExhibitorsUsers, ?> exhibitorsUsers = dbHelper.getExhibitorsUsersDAO();
        RuntimeExceptionDao<ExhibitorsFacilities, ?> exhibitorsFacilities = dbHelper.getExhibitorsFacilitiesDAO();

        // owner type 2 marks exhibitors in the relation tables
        for (int i = 0; i < deleted.length(); i++) {
            int deletedId = deleted.getInt(i);
            exhibitorsTable.deleteById(deletedId);
            removeLocalization(ExhibitorLocalization.class, deletedId);
            deleteTagsRelations(2, deletedId, tagsRelationsTable);
            exhibitorsLocations.delete(exhibitorsLocations.queryForEq("exhibitor", deletedId));
            exhibitorsSpeakers.delete(exhibitorsSpeakers.queryForEq("exhibitor", deletedId));
            exhibitorsFacilities.delete(exhibitorsFacilities.queryForEq("exhibitor", deletedId));
            exhibitorsUsers.delete(exhibitorsUsers.queryForEq("exhibitor", deletedId));
        }

        for (int i = 0; i < updated.length(); i++) {
            JSONObject exhibitor = updated.getJSONObject(i).getJSONObject("fields");

            ExhibitorModel exhibitorModel = new ExhibitorModel();
            int id = exhibitor.optInt("id");
            exhibitorModel.setId(id);
            // Coordinates default to 0, the logo to -1 and accountId to 0.
            exhibitorModel.setAddress(exhibitor.optString("post-address"));
            exhibitorModel.setPhone(exhibitor.optString("phone"));
            exhibitorModel.setCellPhone(exhibitor.optString("cell_phone"));
            exhibitorModel.setEmail(exhibitor.optString("email"));
            exhibitorModel.setWebsite(exhibitor.optString("web-site"));
            exhibitorModel.setWebsite2(exhibitor.optString("web-site2"));
            exhibitorModel.setWebsite3(exhibitor.optString("web-site3"));
            exhibitorModel.setImage(exhibitor.optInt("logo-id", -1));
            exhibitorModel.setFacebook(exhibitor.optString("facebook_url"));
            exhibitorModel.setTwitter(exhibitor.optString("twitter_url"));
            exhibitorModel.setLinkedInUrl(exhibitor.optString("linkedinUrl"));
            exhibitorModel.setYoutube(exhibitor.optString("youtubeUrlLink"));
            exhibitorModel.setBrochureLink(exhibitor.optString("broshureUrl"));
            exhibitorModel.setFaxNumber(exhibitor.optString("fax"));
            exhibitorModel.setContactPerson(exhibitor.optString("contact_person"));
            exhibitorModel.setLatitude((float) exhibitor.optDouble("latitude", 0));
            exhibitorModel.setLongitude((float) exhibitor.optDouble("longitude", 0));
            exhibitorModel.setIsInEvent(exhibitor.optBoolean("hasAccount"));
            exhibitorModel.setEventId(exhibitor.optInt("accountId", 0));

            // Every dependent row is cleared before the new lists are written, so entries missing
            // from the JSON disappear.
            removeLocalization(ExhibitorLocalization.class, id);
            deleteTagsRelations(2, id, tagsRelationsTable);
            exhibitorsSpeakers.delete(exhibitorsSpeakers.queryForEq("exhibitor", id));
            exhibitorsFacilities.delete(exhibitorsFacilities.queryForEq("exhibitor", id));
            exhibitorsUsers.delete(exhibitorsUsers.queryForEq("exhibitor", id));
            exhibitorsLocations.delete(exhibitorsLocations.queryForEq("exhibitor", id));

            fetchTagsRelations(2, exhibitorModel.getId(), exhibitor, tagsRelationsTable);

            if (exhibitor.has("locations")) {
                JSONArray locations = exhibitor.getJSONArray("locations");
                for (int j = 0; j < locations.length(); j++) {
                    ExhibitorLocations model = new ExhibitorLocations();
                    model.setCompany(id);
                    model.setLocation(locations.getInt(j));
                    exhibitorsLocations.createOrUpdate(model);
                }
            }

            if (exhibitor.has("localization")) {
                HashMap<String, ExhibitorLocalization> localizations = new HashMap<>();
                JSONArray localization = exhibitor.getJSONArray("localization");
                for (int j = 0; j < localization.length(); j++) {
                    JSONObject locale = localization.getJSONObject(j);
                    String mLocale = locale.optString("locale");
                    if (!Global.availableLanguages.contains(mLocale)) {
                        continue;
                    }

                    ExhibitorLocalization exhibitorLocalization = localizations.get(mLocale);
                    if (exhibitorLocalization == null) {
                        exhibitorLocalization = new ExhibitorLocalization();
                        exhibitorLocalization.setOwnerId(id);
                        exhibitorLocalization.setLanguage(mLocale);
                        localizations.put(mLocale, exhibitorLocalization);
                    }

                    String value = locale.optString("value");
                    String field = locale.optString("field");
                    if (field.equals("title")) {
                        exhibitorLocalization.setTitle(value);
                    } else if (field.equals("brief-description")) {
                        exhibitorLocalization.setBriefDescription(value);
                    } else if (field.equals("full-description")) {
                        exhibitorLocalization.setFullDescription(value);
                    }
                }
                saveLocaLization(ExhibitorLocalization.class, localizations.values(), id);
            }

            if (exhibitor.has("speakers")) {
                JSONArray array = exhibitor.getJSONArray("speakers");
                for (int j = 0; j < array.length(); j++) {
                    ExhibitorsSpeakers model = new ExhibitorsSpeakers();
                    model.setExhibitor(id);
                    model.setSpeaker(array.getInt(j));
                    exhibitorsSpeakers.createOrUpdate(model);
                }
            }

            if (exhibitor.has("facilities")) {
                JSONArray array = exhibitor.getJSONArray("facilities");
                for (int j = 0; j < array.length(); j++) {
                    ExhibitorsFacilities model = new ExhibitorsFacilities();
                    model.setExhibitor(id);
                    model.setFacility(array.getInt(j));
                    exhibitorsFacilities.createOrUpdate(model);
                }
            }

            if (exhibitor.has("users")) {
                JSONArray array = exhibitor.getJSONArray("users");
                for (int j = 0; j < array.length(); j++) {
                    ExhibitorsUsers model = new ExhibitorsUsers();
                    model.setExhibitor(id);
                    model.setUser(array.getInt(j));
                    exhibitorsUsers.createOrUpdate(model);
                }
            }

            // Read before createOrUpdate overwrites the row; a new exhibitor is not a favorite.
            ExhibitorModel oldModel = exhibitorsTable.queryForId(id);
            exhibitorModel.setFavorite(oldModel != null && oldModel.isFavorite());

            exhibitorsTable.createOrUpdate(exhibitorModel);
        }
    }

    /**
     * Applies news with localized texts, tags, pdf links and an optional submodule.
     * deletedFilesIds collects pdf ids whose links were removed; fetchPdfRelations takes out ids
     * that are linked again and deletes the local files of the rest.
     */
    private void fetchNews(JSONObject object) throws JSONException, ParseException {
        JSONArray updated = object.getJSONArray("updated");
        JSONArray deleted = object.getJSONArray("deleted");

        RuntimeExceptionDao<TagsRelations, Integer> tagsTableRelations = dbHelper.getTagsRelationsDAO();
        RuntimeExceptionDao<NewsModel, Integer> newsTable = dbHelper.getNewsDAO();
        RuntimeExceptionDao<SubmoduleModel, Integer> submodulesTable = dbHelper.getSubModuleDAO();
        RuntimeExceptionDao<PdfRelations, Integer> pdfTable = dbHelper.getPdfRelationsDao();
        List<Integer> deletedFilesIds = new ArrayList<>();

        // owner type 5 marks news in the relation tables
        for (int i = 0; i < deleted.length(); i++) {
            int deletedId = deleted.getInt(i);
            newsTable.deleteById(deletedId);
            deleteTagsRelations(5, deletedId, tagsTableRelations);
            removeLocalization(NewsLocalization.class, deletedId);
            // Files of the collected ids are deleted only inside fetchPdfRelations, which runs
            // once per updated news item.
            deletedFilesIds.addAll(deletePdfRelations(5, deletedId, pdfTable));
        }

        for (int i = 0; i < updated.length(); i++) {
            JSONObject news = updated.getJSONObject(i).getJSONObject("fields");

            int id = news.optInt("id");

            NewsModel newsModel = new NewsModel();
            newsModel.setId(id);
            newsModel.setImage(news.optInt("logo-id", -1));
            newsModel.setTwitterLink(news.optString("link_for_twitter"));
            newsModel.setYoutube(news.optString("youtubeUrlLink"));
            // date is required in the DateUtils.NEWS_FROM format; an empty or malformed value
            // throws and aborts the update. The time is stored in milliseconds.
            newsModel.setDate(DateUtils.NEWS_FROM.parse(news.optString("date")).getTime());


            // Example: news 4 had pdfs 10 and 11 and now lists only 10. Both ids join the list, 10
            // is taken out when it is linked again, and the file for 11 is deleted. The list spans
            // every item of this section, so ids collected for earlier items are checked again on
            // each call.
            deletedFilesIds.addAll(deletePdfRelations(5, id, pdfTable));
            fetchPdfRelations(getContext(), dbHelper, 5, id, news, pdfTable, deletedFilesIds);
            deleteTagsRelations(5, id, tagsTableRelations);
            removeLocalization(NewsLocalization.class, id);

            if (news.has("submodule")) {
                JSONObject submoduleJson = news.getJSONObject("submodule");

                SubmoduleModel model = new SubmoduleModel();
                model.setId(submoduleJson.getInt("id"));
                model.setActionType(submoduleJson.optInt("actionType", 0));

                newsModel.setSubmodule(model.getId());
                // Inserted only if no submodule with that id exists yet.
                submodulesTable.createIfNotExists(model);
            }

            fetchTagsRelations(5, id, news, tagsTableRelations);

            if (news.has("localization")) {
                HashMap<String, NewsLocalization> localizations = new HashMap<>();
                JSONArray localization = news.getJSONArray("localization");
                for (int j = 0; j < localization.length(); j++) {
                    JSONObject locale = localization.getJSONObject(j);
                    String mLocale = locale.optString("locale");
                    if (!Global.availableLanguages.contains(mLocale)) {
                        continue;
                    }

                    NewsLocalization newsLocalization = localizations.get(mLocale);
                    if (newsLocalization == null) {
                        newsLocalization = new NewsLocalization();
                        newsLocalization.setOwnerId(id);
                        newsLocalization.setLanguage(mLocale);
                        localizations.put(mLocale, newsLocalization);
                    }

                    String value = locale.optString("value");
                    String field = locale.optString("field");
                    if (field.equals("title")) {
                        newsLocalization.setTitle(value);
                    } else if (field.equals("brief-description")) {
                        newsLocalization.setBriefDescription(value);
                    } else if (field.equals("full-description")) {
                        newsLocalization.setFullDescription(value);
                    }
                }
                saveLocaLization(NewsLocalization.class, localizations.values(), id);
            }

            // The favorite flag survives the overwrite; a new news item is not a favorite.
            NewsModel oldModel = newsTable.queryForId(id);
            newsModel.setFavorite(oldModel != null && oldModel.isFavorite());

            newsTable.createOrUpdate(newsModel);
        }
    }

    /**
     * Public and static so other code can apply schedule sections, including meetings with
     * isMeeting true. Applies programs with localized texts, tags, pdf links and link rows to
     * speakers, exhibitors, touristic infos, users and sessions, all cleared and rebuilt per
     * updated program.
     */
    public static void fetchPrograms(JSONObject object, Context context, SQLiteDataHelper dbHelper, boolean isMeeting) throws JSONException, ParseException {
        JSONArray updated = object.getJSONArray("updated");
        JSONArray deleted = object.getJSONArray("deleted");

        RuntimeExceptionDao<ProgramModel, Integer> programsTable = dbHelper.getProgramsDAO();
        RuntimeExceptionDao<TagsRelations, Integer> tagsTableRelations = dbHelper.getTagsRelationsDAO();
        RuntimeExceptionDao<ProgramsSpeakers, ?> programsSpeakers = dbHelper.getProgramsSpeakersDAO();
        RuntimeExceptionDao<ProgramsExhibitors, ?> programsExhibitors = dbHelper.getProgramsExhibitorsDAO();
        RuntimeExceptionDao<ProgramsUsers, ?> programsUsers = dbHelper.getProgramsUsersDAO();
        RuntimeExceptionDao<ProgramSession, ?> programsSessions = dbHelper.getProgramSessionsDAO();
        RuntimeExceptionDao<PdfRelations, Integer> pdfTable = dbHelper.getPdfRelationsDao();
        RuntimeExceptionDao<ProgramsTourists, ?> programsTourists = dbHelper.getProgramsTouristsDAO();
        List<Integer> removedPdfIds = new ArrayList<>();

        // owner type 1 marks programs in the relation tables
        for (int i = 0; i < deleted.length(); i++) {
            int deletedId = deleted.getInt(i);
            programsTable.deleteById(deletedId);
            deleteTagsRelations(1, deletedId, tagsTableRelations);
            programsSpeakers.delete(programsSpeakers.queryForEq("program", deletedId));
            programsExhibitors.delete(programsExhibitors.queryForEq("program", deletedId));
            programsTourists.delete(programsTourists.queryForEq("program", deletedId));
            programsUsers.delete(programsUsers.queryForEq("program", deletedId));
            // As in fetchNews, files of the collected pdf ids are deleted only inside the
            // fetchPdfRelations calls of the update loop.
            removedPdfIds.addAll(deletePdfRelations(1, deletedId, pdfTable));
            staticRemoveLocalization(dbHelper, ProgramLocalization.class, deletedId);
        }

        for (int i = 0; i < updated.length(); i++) {
            JSONObject program = updated.getJSONObject(i).getJSONObject("fields");

            ProgramModel model = new ProgramModel();
            model.setId(program.optInt("id"));
            model.setOrganization(program.optString("organization"));
            model.setLocation(program.optInt("location-id"));
            model.setTimeLineLocation(program.optInt("timelineId"));
            model.setImage(program.optInt("logo-id", -1));
            model.setParticipants(program.optString("participants"));
            model.setSessionsEnabled(program.optBoolean("sessionsEnabled"));
            model.setGeneral(program.optBoolean("general"));
            // Meetings are always private and marked as used for meetings; other programs take
            // isPrivate from the JSON.
            model.setPrivate(isMeeting || program.optBoolean("isPrivate"));
            model.setIsUsedForMeetings(isMeeting);
            model.setRatingEnabled(program.optBoolean("ratingEnabled"));
            model.setTheme(program.optInt("topic-id", -1));
            // start-time and end-time are required in the DateUtils.PROGRAMS format; a missing or
            // malformed value throws and aborts the update.
            model.setStartTime(DateUtils.PROGRAMS.parse(program.optString("start-time")));
            model.setEndTime(DateUtils.PROGRAMS.parse(program.optString("end-time")));
            model.setIsInEvent(program.optBoolean("hasAccount"));
            model.setEventId(program.optInt("accountId", 0));
            model.setVirtualUser(program.optInt("virtualUserId", 0));
            // States 0, 1 and 2 map to unknown, accepted and declined; other values leave the
            // model's default state.
            switch (program.optInt("state", 0)) {
                case 0:
                    model.setState(InvitationModel.State.UNKNOWN);
                    break;
                case 1:
                    model.setState(InvitationModel.State.ACCEPTED);
                    break;
                case 2:
                    model.setState(InvitationModel.State.DECLINED);
                    break;
            }

            deleteTagsRelations(1, model.getId(), tagsTableRelations);
            programsSpeakers.delete(programsSpeakers.queryForEq("program", model.getId()));
            programsExhibitors.delete(programsExhibitors.queryForEq("program", model.getId()));
            programsTourists.delete(programsTourists.queryForEq("program", model.getId()));
            programsUsers.delete(programsUsers.queryForEq("program", model.getId()));
            programsSessions.delete(programsSessions.queryForEq("program", model.getId()));
            staticRemoveLocalization(dbHelper, ProgramLocalization.class, model.getId());
            removedPdfIds.addAll(deletePdfRelations(1, model.getId(), pdfTable));
            fetchPdfRelations(context, dbHelper, 1, model.getId(), program, pdfTable, removedPdfIds);

            fetchTagsRelations(1, model.getId(), program, tagsTableRelations);

            // speakers, exhibitors, touristicInfosA and users hold objects with id and order;
            // sessions holds plain ids.
            if (program.has("speakers")) {
                JSONArray speakers = program.optJSONArray("speakers");
                for (int j = 0; j < speakers.length(); j++) {
                    ProgramsSpeakers speaker = new ProgramsSpeakers();

                    JSONObject mSpeaker = speakers.getJSONObject(j);
                    speaker.setProgram(model.getId());
                    speaker.setPerson(mSpeaker.optInt("id"));
                    speaker.setSequenceNumber(mSpeaker.optInt("order"));
                    programsSpeakers.createOrUpdate(speaker);
                }
            }

            if (program.has("exhibitors")) {
                JSONArray exhibitors = program.optJSONArray("exhibitors");
                for (int j = 0; j < exhibitors.length(); j++) {
                    ProgramsExhibitors exhibitor = new ProgramsExhibitors();

                    JSONObject mExhibitor = exhibitors.getJSONObject(j);
                    exhibitor.setProgram(model.getId());
                    exhibitor.setExhibitor(mExhibitor.optInt("id"));
                    exhibitor.setSequenceNumber(mExhibitor.optInt("order"));
                    programsExhibitors.createOrUpdate(exhibitor);
                }
            }

            if (program.has("touristicInfosA")) {
                JSONArray tourists = program.optJSONArray("touristicInfosA");
                for (int j = 0; j < tourists.length(); j++) {
                    ProgramsTourists tourist = new ProgramsTourists();

                    JSONObject mTourist = tourists.getJSONObject(j);
                    tourist.setProgram(model.getId());
                    tourist.setPerson(mTourist.optInt("id"));
                    tourist.setSequenceNumber(mTourist.optInt("order"));
                    programsTourists.createOrUpdate(tourist);
                }
            }

            if (program.has("users")) {
                JSONArray users = program.optJSONArray("users");
                for (int j = 0; j < users.length(); j++) {
                    ProgramsUsers programsUser = new ProgramsUsers();

                    JSONObject mUser = users.getJSONObject(j);
                    programsUser.setProgram(model.getId());
                    programsUser.setUser(mUser.optInt("id"));
                    programsUser.setSequenceNumber(mUser.optInt("order"));
                    programsUsers.createOrUpdate(programsUser);
                }
            }

            if (program.has("sessions")) {
                JSONArray sessions = program.optJSONArray("sessions");
                for (int j = 0; j < sessions.length(); j++) {
                    ProgramSession programSession = new ProgramSession();
                    programSession.setProgram(model.getId());
                    programSession.setSession(sessions.getInt(j));
                    programsSessions.createOrUpdate(programSession);
                }
            }

            if (program.has("localization")) {
                HashMap<String, ProgramLocalization> localizations = new HashMap<>();
                JSONArray localization = program.getJSONArray("localization");
                for (int j = 0; j < localization.length(); j++) {
                    JSONObject locale = localization.getJSONObject(j);
                    String mLocale = locale.optString("locale");
                    if (!Global.availableLanguages.contains(mLocale)) {
                        continue;
                    }

                    ProgramLocalization programLocalization = localizations.get(mLocale);
                    if (programLocalization == null) {
                        programLocalization = new ProgramLocalization();
                        programLocalization.setOwnerId(model.getId());
                        programLocalization.setLanguage(mLocale);
                        localizations.put(mLocale, programLocalization);
                    }

                    String value = locale.optString("value");
                    String field = locale.optString("field");
                    if (field.equals("title")) {
                        programLocalization.setTitle(value);
                    } else if (field.equals("brief-description")) {
                        programLocalization.setBriefDescription(value);
                    } else if (field.equals("full-description")) {
                        programLocalization.setFullDescription(value);
                    }
                }
                staticSaveLocaLization(dbHelper, ProgramLocalization.class, localizations.values(), model.getId());
            }

            // For a stored program the favorite flag is kept and is also set for meetings and
            // general programs, and a positive rating is kept. Example: a stored non-favorite that
            // is now general becomes a favorite, while a new general program is not marked here.
            ProgramModel oldModel = programsTable.queryForId(model.getId());
            if (oldModel != null) {
                model.setFavorite(isMeeting || model.isGeneral() || oldModel.isFavorite());
                if (oldModel.getRating() > 0) {
                    model.setRating(oldModel.getRating());
                }
            }
            // Meetings are favorites whether or not they were stored before.
            if (isMeeting) {
                model.setFavorite(true);
            }
            programsTable.createOrUpdate(model);
        }
    }

    /**
     * Applies speakers with localized names and descriptions and their tags; the favorite flag is
     * kept from the stored row.
     */
    private void fetchSpeakers(JSONObject speakerObjects) throws JSONException {
        JSONArray elements = speakerObjects.getJSONArray("updated");
        JSONArray deletes = speakerObjects.getJSONArray("deleted");
        RuntimeExceptionDao<SpeakerModel, Integer> dao = dbHelper.getSpeakersDAO();
        RuntimeExceptionDao<TagsRelations, Integer> tagsDao = dbHelper.getTagsRelationsDAO();
        for (int i = 0; i < deletes.length(); i++) {
            int id = deletes.getInt(i);
            dao.deleteById(id);
            // 4 is the tag relation type of speakers
            deleteTagsRelations(4, id, tagsDao);
            removeLocalization(SpeakerLocalization.class, id);
        }
        for (int i = 0; i < elements.length(); i++) {
            JSONObject root = elements.getJSONObject(i);
            JSONObject json = root.getJSONObject("fields");
            SpeakerModel model = new SpeakerModel();
            model.setPosition(json.optString("position"));
            model.setId(json.optInt("id"));
            model.setInsertion(json.optString("insertion", ""));
            model.setPhoneNumber(json.optString("phone"));
            model.setAddress(json.optString("address"));
            model.setEmail(json.optString("email"));
            model.setCompanyName(json.optString("company"));
            model.setWebsite(json.optString("web-site"));
            model.setTwitterUrl(json.optString("twitterUrl"));
            model.setLinkedinUrl(json.optString("linkedinUrl"));
            model.setImage(json.optInt("logo-id", -1));
            model.setNameTitle(json.optString("title"));


            model.setIsInEvent(json.optBoolean("hasAccount"));
            model.setEventId(json.optInt("accountId", 0));

            {
                removeLocalization(SpeakerLocalization.class, model.getId());
                deleteTagsRelations(4, model.getId(), tagsDao);
                fetchTagsRelations(4, model.getId(), json, tagsDao);
                if (json.has("localization")) {
                    HashMap<String, SpeakerLocalization> map = new HashMap<>();
                    JSONArray localizationsArray = json.getJSONArray("localization");
                    for (int j = 0; j < localizationsArray.length(); j++) {
                        JSONObject locItem = localizationsArray.getJSONObject(j);
                        String locale = locItem.optString("locale");
                        if (Global.availableLanguages.contains(locale)) {
                            SpeakerLocalization loc = map.get(locale);
                            if (loc == null) {
                                loc = new SpeakerLocalization();
                                loc.setOwnerId(model.getId());
                                loc.setLanguage(locale);
                                map.put(locale, loc);
                            }
                            String value = locItem.optString("value");
                            String field = locItem.optString("field");
                            if (field.equals("firstname")) {
                                loc.setFirstName(value);
                            } else if (field.equals("lastname")) {
                                loc.setLastName(value);
                            } else if (field.equals("brief-description")) {
                                loc.setBriefDescription(value);
                            } else if (field.equals("full-description")) {
                                loc.setFullDescription(value);
                            }
                        }
                    }
                    saveLocaLization(SpeakerLocalization.class, map.values(), model.getId());
                }
            }


            // check for favorite
            SpeakerModel fromDB = dao.queryForId(model.getId());
            model.setFavorite(fromDB != null && fromDB.isFavorite());

            dao.createOrUpdate(model);
        }
    }

    /**
     * Same as fetchSpeakers for participants but without tags; each participant's localizations
     * are rebuilt and its favorite flag is kept.
     */
    private void fetchParticipants(JSONObject participantObjects) throws JSONException {
        JSONArray elements = participantObjects.getJSONArray("updated");
        JSONArray deletes = participantObjects.getJSONArray("deleted");
        RuntimeExceptionDao<ParticipantModel, Integer> dao = dbHelper.getParticipantsDAO();
        for (int i = 0; i < deletes.length(); i++) {
            int id = deletes.getInt(i);
            dao.deleteById(id);
            removeLocalization(ParticipantLocalization.class, id);
        }
        for (int i = 0; i < elements.length(); i++) {
            JSONObject root = elements.getJSONObject(i);
            JSONObject json = root.getJSONObject("fields");
            ParticipantModel model = new ParticipantModel();
            model.setNameTitle(json.optString("title"));
            model.setPosition(json.optString("position"));
            model.setId(json.optInt("id"));
            model.setInsertion(json.optString("insertion", ""));
            model.setPhoneNumber(json.optString("phone"));
            model.setAddress(json.optString("address"));
            model.setEmail(json.optString("email"));
            model.setCompanyName(json.optString("company"));
            model.setWebsite(json.optString("web-site"));
            model.setImage(json.optInt("logo-id", -1));
            model.setTwitterUrl(json.optString("twitterUrl"));
            model.setLinkedinUrl(json.optString("linkedinUrl"));
            model.setFacebook(json.optString("facebookUrl"));

            model.setIsInEvent(json.optBoolean("hasAccount"));
            model.setEventId(json.optInt("accountId", 0));

            {
                removeLocalization(ParticipantLocalization.class, model.getId());
                if (json.has("localization")) {
                    HashMap<String, ParticipantLocalization> map = new HashMap<>();
                    JSONArray localizationsArray = json.getJSONArray("localization");
                    for (int j = 0; j < localizationsArray.length(); j++) {
                        JSONObject locItem = localizationsArray.getJSONObject(j);
                        String locale = locItem.optString("locale");
                        if (Global.availableLanguages.contains(locale)) {
                            ParticipantLocalization loc = map.get(locale);
                            if (loc == null) {
                                loc = new ParticipantLocalization();
                                loc.setOwnerId(model.getId());
                                loc.setLanguage(locale);
                                map.put(locale, loc);
                            }
                            String value = locItem.optString("value");
                            String field = locItem.optString("field");
                            if (field.equals("firstname")) {
                                loc.setFirstName(value);
                            } else if (field.equals("lastname")) {
                                loc.setLastName(value);
                            } else if (field.equals("brief-description")) {
                                loc.setBriefDescription(value);
                            } else if (field.equals("full-description")) {
                                loc.setFullDescription(value);
                            }
                        }
                    }
                    saveLocaLization(ParticipantLocalization.class, map.values(), model.getId());
                }
            }

            // check for favorite
            ParticipantModel fromDB = dao.queryForId(model.getId());
            model.setFavorite(fromDB != null && fromDB.isFavorite());

            dao.createOrUpdate(model);
        }

    }

    /**
     * Stores the actions section as AuctionModel rows with an exhibitor, a facility and a
     * localized title and description; the id is mandatory (getInt).
     */
    public void fetchAuctions(JSONObject auctionObjects) throws Exception {
        JSONArray elements = auctionObjects.getJSONArray("updated");
        JSONArray deletes = auctionObjects.getJSONArray("deleted");
        RuntimeExceptionDao<AuctionModel, Integer> dao = dbHelper.getAuctionDAO();
        for (int i = 0; i < deletes.length(); i++) {
            int id = deletes.getInt(i);
            dao.deleteById(id);
            removeLocalization(AuctionLocalization.class, id);
        }
        for (int i = 0; i < elements.length(); i++) {
            JSONObject root = elements.getJSONObject(i);
            AuctionModel model = new AuctionModel();
            JSONObject json = root.getJSONObject("fields");
            model.setId(json.getInt("id"));
            model.setImage(json.optInt("logo-id"));
            model.setExhibitor(json.optInt("exhibitorId"));
            model.setFacility(json.optInt("facilityId"));
            // parse localization
            {
                removeLocalization(AuctionLocalization.class, model.getId());
                if (json.has("localization")) {
                    HashMap<String, AuctionLocalization> map = new HashMap<>();
                    JSONArray localizationsArray = json.getJSONArray("localization");
                    for (int j = 0; j < localizationsArray.length(); j++) {
                        JSONObject locItem = localizationsArray.getJSONObject(j);
                        String locale = locItem.optString("locale");
                        if (Global.availableLanguages.contains(locale)) {
                            AuctionLocalization loc = map.get(locale);
                            if (loc == null) {
                                loc = new AuctionLocalization();
                                loc.setOwnerId(model.getId());
                                loc.setLanguage(locale);
                                map.put(locale, loc);
                            }
                            String value = locItem.optString("value");
                            String field = locItem.optString("field");
                            if (field.equals("title")) {
                                loc.setTitle(value);
                            } else if (field.equals("description")) {
                                loc.setDescription(value);
                            }
                        }
                    }
                    saveLocaLization(AuctionLocalization.class, map.values(), model.getId());
                }
            }
            dao.createOrUpdate(model);
        }
    }

    /**
     * Applies novelties with localized texts, tags and link rows to locations, speakers,
     * exhibitors and schedules, all rebuilt per updated novelty. The link-table DAOs are raw
     * types, queried by their novelty column.
     */
    public void fetchNovelties(JSONObject noveltiesObjects) throws Exception {
        JSONArray elements = noveltiesObjects.getJSONArray("updated");
        JSONArray deletes = noveltiesObjects.getJSONArray("deleted");
        RuntimeExceptionDao<NoveltiesModel, Integer> dao = dbHelper.getNoveltiesDAO();
        RuntimeExceptionDao locationsDAO = dbHelper.getNoveltiesLocationsDAO();
        RuntimeExceptionDao speakersDAO = dbHelper.getNoveltiesSpeakersDAO();
        RuntimeExceptionDao exhibitorsDAO = dbHelper.getNoveltiesExhibitorsDAO();
        RuntimeExceptionDao programsDAO = dbHelper.getNoveltiesProgramsDAO();
        RuntimeExceptionDao<TagsRelations, Integer> tagsDao = dbHelper.getTagsRelationsDAO();
        for (int i = 0; i < deletes.length(); i++) {
            int id = deletes.getInt(i);
            dao.deleteById(id);
            removeLocalization(NoveltiesLocalization.class, id);
            locationsDAO.delete(locationsDAO.queryForEq("novelty", Integer.valueOf(id)));
            speakersDAO.delete(speakersDAO.queryForEq("novelty", Integer.valueOf(id)));
            exhibitorsDAO.delete(exhibitorsDAO.queryForEq("novelty", Integer.valueOf(id)));
            programsDAO.delete(programsDAO.queryForEq("novelty", Integer.valueOf(id)));
            // 13 is the tag relation type of novelties
            deleteTagsRelations(13, id, tagsDao);
        }
        for (int i = 0; i < elements.length(); i++) {
            JSONObject root = elements.getJSONObject(i);
            JSONObject json = root.getJSONObject("fields");
            NoveltiesModel model = new NoveltiesModel();
            model.setId(json.getInt("id"));
            model.setImage(json.optInt("logo-id"));
            model.setLink(json.optString("linkToJuryReport"));
            // ratingId is stored as the range, -1 when absent.
            model.setRange(json.optInt("ratingId", -1));
            model.setOrder(json.optInt("order"));
            model.setYoutube(json.optString("youtubeUrlLink"));

            // replace localization and relations
            {
                removeLocalization(NoveltiesLocalization.class, model.getId());
                locationsDAO.delete(locationsDAO.queryForEq("novelty", Integer.valueOf(model.getId())));
                speakersDAO.delete(speakersDAO.queryForEq("novelty", Integer.valueOf(model.getId())));
                exhibitorsDAO.delete(exhibitorsDAO.queryForEq("novelty", Integer.valueOf(model.getId())));
                programsDAO.delete(programsDAO.queryForEq("novelty", Integer.valueOf(model.getId())));
                deleteTagsRelations(13, model.getId(), tagsDao);

                if (json.has("locations")) {
                    JSONArray locationsArray = json.getJSONArray("locations");
                    for (int j = 0; j < locationsArray.length(); j++) {
                        NoveltiesLocations location = new NoveltiesLocations();
                        location.setNovelty(model.getId());
                        location.setLocation(locationsArray.getInt(j));
                        locationsDAO.createOrUpdate(location);
                    }
                }
                if (json.has("localization")) {
                    HashMap<String, NoveltiesLocalization> map = new HashMap<>();
                    JSONArray localizationsArray = json.getJSONArray("localization");
                    for (int j = 0; j < localizationsArray.length(); j++) {
                        JSONObject locItem = localizationsArray.getJSONObject(j);
                        String locale = locItem.optString("locale");
                        if (Global.availableLanguages.contains(locale)) {
                            NoveltiesLocalization loc = map.get(locale);
                            if (loc == null) {
                                loc = new NoveltiesLocalization();
                                loc.setOwnerId(model.getId());
                                loc.setLanguage(locale);
                                map.put(locale, loc);
                            }
                            String value = locItem.optString("value");
                            String field = locItem.optString("field");
                            if (field.equals("title")) {
                                loc.setTitle(value);
                            } else if (field.equals("briefDescription")) {
                                loc.setBriefDescription(value);
                            } else if (field.equals("fullDescription")) {
                                loc.setFullDescription(value);
                            }
                        }
                    }
                    saveLocaLization(NoveltiesLocalization.class, map.values(), model.getId());
                }

                if (json.has("speakers")) {
                    JSONArray array = json.optJSONArray("speakers");
                    for (int j = 0; j < array.length(); j++) {
                        NoveltiesSpeakers speaker = new NoveltiesSpeakers();
                        JSONObject speakerJson = array.getJSONObject(j);
                        speaker.setNovelty(model.getId());
                        speaker.setSpeaker(speakerJson.optInt("id"));
                        speaker.setSequenceNumber(speakerJson.optInt("order"));
                        speakersDAO.createOrUpdate(speaker);
                    }
                }

                if (json.has("exhibitors")) {
                    JSONArray array = json.optJSONArray("exhibitors");
                    for (int j = 0; j < array.length(); j++) {
                        NoveltiesExhibitors exhibitor = new NoveltiesExhibitors();
                        JSONObject exhibitorJson = array.getJSONObject(j);
                        exhibitor.setNovelty(model.getId());
                        exhibitor.setExhibitor(exhibitorJson.optInt("id"));
                        exhibitor.setSequenceNumber(exhibitorJson.optInt("order"));
                        exhibitorsDAO.createOrUpdate(exhibitor);
                    }
                }

                if (json.has("schedules")) {
                    JSONArray array = json.optJSONArray("schedules");
                    for (int j = 0; j < array.length(); j++) {
                        NoveltiesPrograms program = new NoveltiesPrograms();
                        JSONObject scheduleJson = array.getJSONObject(j);
                        program.setNovelty(model.getId());
                        program.setProgram(scheduleJson.optInt("id"));
                        program.setSequenceNumber(scheduleJson.optInt("order"));
                        programsDAO.createOrUpdate(program);
                    }
                }
                fetchTagsRelations(13, model.getId(), json, tagsDao);
            }
            // Favorite and visited flags survive the overwrite.
            NoveltiesModel fromDB = dao.queryForId(model.getId());
            model.setFavorite(fromDB != null && fromDB.isFavorite());
            model.setVisited(fromDB != null && fromDB.isVisited());
            dao.createOrUpdate(model);
        }

    }

    /**
     * Applies ranges with a numeric value and a localized alias; the id is mandatory.
     */
    public void fetchRanges(JSONObject rangeObjects) throws Exception {
        JSONArray elements = rangeObjects.getJSONArray("updated");
        JSONArray deletes = rangeObjects.getJSONArray("deleted");
        RuntimeExceptionDao<RangeModel, Integer> dao = dbHelper.getRangesDAO();
        for (int i = 0; i < deletes.length(); i++) {
            int id = deletes.getInt(i);
            dao.deleteById(id);
            removeLocalization(RangeLocalization.class, id);
        }
        for (int i = 0; i < elements.length(); i++) {
            JSONObject root = elements.getJSONObject(i);
            JSONObject json = root.getJSONObject("fields");
            RangeModel model = new RangeModel();
            model.setId(json.getInt("id"));
            model.setImage(json.optInt("logo-id"));
            model.setValue(json.optInt("value"));
            // parse localization
            {
                removeLocalization(RangeLocalization.class, model.getId());
                if (json.has("localization")) {
                    HashMap<String, RangeLocalization> map = new HashMap<>();
                    JSONArray localizationsArray = json.getJSONArray("localization");
                    for (int j = 0; j < localizationsArray.length(); j++) {
                        JSONObject locItem = localizationsArray.getJSONObject(j);
                        String locale = locItem.optString("locale");
                        if (Global.availableLanguages.contains(locale)) {
                            RangeLocalization loc = map.get(locale);
                            if (loc == null) {
                                loc = new RangeLocalization();
                                loc.setOwnerId(model.getId());
                                loc.setLanguage(locale);
                                map.put(locale, loc);
                            }
                            String value = locItem.optString("value");
                            String field = locItem.optString("field");
                            if (field.equals("alias")) {
                                loc.setAlias(value);
                            }
                        }
                    }
                    saveLocaLization(RangeLocalization.class, map.values(), model.getId());
                }
            }

            dao.createOrUpdate(model);
        }
    }

    /**
     * Applies touristic info A or B into one table, marking each row with isTouristInfoA. The
     * variant picks the type code used for tags and item relations, 15 for A and 35 for B. Links
     * to schedules, tags, item relations and localizations are rebuilt per item, and the favorite
     * flag is kept.
     */
    private void fetchTouristInfo(JSONObject response, boolean isTouristInfoA) throws JSONException {
        int moduleId;
        if (isTouristInfoA) {
            moduleId = 15;
        }
        else {
            moduleId = 35;
        }
        final JSONArray updated = response.getJSONArray("updated");
        final JSONArray deleted = response.getJSONArray("deleted");

        RuntimeExceptionDao<TouristInfoModel, Integer> touristInfoDAO = dbHelper.getTouristDAO();
        final RuntimeExceptionDao programsTouristsDao = dbHelper.getProgramsTouristsDAO();
        RuntimeExceptionDao<TagsRelations, Integer> tagsRelationsDAO = dbHelper.getTagsRelationsDAO();
        RuntimeExceptionDao<ItemRelations, Integer> itemRelationsDAO = dbHelper.getItemRelationsDAO();

        for (int i = 0; i < deleted.length(); i++) {
            final int id = deleted.getInt(i);
            touristInfoDAO.deleteById(id);
            removeLocalization(TouristicInfoLocalization.class, id);
            programsTouristsDao.delete(programsTouristsDao.queryForEq("tourist", id));
            // delete the tags
            deleteTagsRelations(moduleId, id, tagsRelationsDAO);
            // delete the item relations
            deleteItemRelations(moduleId, moduleId, id, itemRelationsDAO);
        }

        TouristInfoModel touristInfoModel;
        for (int i = 0; i < updated.length(); i++) {
            final JSONObject objItem = updated.getJSONObject(i).getJSONObject("fields");
            final int id = objItem.optInt("id");

            // A fresh model for each entry, so only the values set below and the carried-over
            // favorite flag reach the row.
            touristInfoModel = new TouristInfoModel();

            touristInfoModel.setId(id);
            touristInfoModel.setOrder(objItem.optInt("order"));
            touristInfoModel.setImage(objItem.optInt("logo-id", -1));
            touristInfoModel.setMapIcon(objItem.optInt("mapIconId"));
            touristInfoModel.setWebSite(objItem.optString("website"));
            touristInfoModel.setEMail(objItem.optString("email"));
            touristInfoModel.setPhone(objItem.optString("phone"));
            touristInfoModel.setAddress(objItem.optString("address"));
            touristInfoModel.setLatitude((float) objItem.optDouble("latitude", 0));
            touristInfoModel.setLongitude((float) objItem.optDouble("longitude", 0));
            touristInfoModel.setYoutube(objItem.optString("youtubeUrlLink"));
            touristInfoModel.setPdfUrl(objItem.optString("pdfUrl"));
            touristInfoModel.setCategory(objItem.optInt("categoryId"));
            touristInfoModel.setAltitude(objItem.optInt("altitude", 0));
            // Shown in the info list unless the JSON says otherwise and left out of the POI list
            // unless it says otherwise; altitude and crowd status default to 0.
            touristInfoModel.setDisplayInInfoList(objItem.optBoolean("displayInInfoList", true));
            touristInfoModel.setDisplayInPoiList(objItem.optBoolean("displayInPoiList", false));
            touristInfoModel.setStatus(objItem.optInt("crowdStatus", 0));
            // Item relations are read from the touristicInfosA key for both variants.
            touristInfoModel.setIsTouristInfoA(isTouristInfoA);

            // delete the tags
            deleteTagsRelations(moduleId, id, tagsRelationsDAO);
            // delete the item relations
            deleteItemRelations(moduleId, moduleId, id, itemRelationsDAO);

            // remove the localization
            removeLocalization(TouristicInfoLocalization.class, touristInfoModel.getId());
            // remove programs to this tourist info model
            programsTouristsDao.delete(programsTouristsDao.queryForEq("tourist", touristInfoModel.getId()));

            // Now add the tags
            fetchTagsRelations(moduleId, touristInfoModel.getId(), objItem, tagsRelationsDAO);
            // add the item relations
            fetchItemRelations("touristicInfosA", moduleId, moduleId, id, objItem, itemRelationsDAO);

            // Each schedule object adds a ProgramsTourists row with the schedule as program and
            // this item on the person side.
            if (objItem.has("schedules")) {
                final JSONArray schedules = objItem.optJSONArray("schedules");
                for (int j = 0; j < schedules.length(); ++j) {
                    ProgramsTourists pt = new ProgramsTourists();
                    final JSONObject scheduleObject = schedules.getJSONObject(j);
                    pt.setProgram(scheduleObject.optInt("id"));
                    pt.setPerson(touristInfoModel.getId());
                    pt.setSequenceNumber(scheduleObject.optInt("order"));
                    programsTouristsDao.createOrUpdate(pt);
                }
            }

            // save localization
            if (objItem.has("localization")) {
                HashMap<String, TouristicInfoLocalization> localizationHashMap = new HashMap<>();
                // get the localization
                final JSONArray localizations = objItem.getJSONArray("localization");
                for (int j = 0; j < localizations.length(); j++) {
                    final JSONObject locItem = localizations.getJSONObject(j);
                    String language = locItem.optString("locale");
                    // check the language is supported
                    if (Global.availableLanguages.contains(language)) {
                        TouristicInfoLocalization localization = localizationHashMap.get(language);
                        if (localization == null) {
                            localization = new TouristicInfoLocalization();
                            localization.setOwnerId(touristInfoModel.getId());
                            localization.setLanguage(language);
                            localizationHashMap.put(language, localization);
                        }
                        // title, briefDescription, fullDescription
                        String value = locItem.optString("value");
                        String field = locItem.optString("field");
                        if (field.equals("title")) {
                            localization.setTitle(value);
                        }
                        else if (field.equals("briefDescription")) {
                            localization.setBriefDescription(value);
                        }
                        else if (field.equals("fullDescription")) {
                            localization.setFullDescription(value);
                        }
                    }
                }

                // now save localization
                saveLocaLization(TouristicInfoLocalization.class, localizationHashMap.values(), touristInfoModel.getId());
            }

            TouristInfoModel existInfo = touristInfoDAO.queryForId(touristInfoModel.getId());
            touristInfoModel.setFavorite(existInfo != null && existInfo.isFavorite());
            touristInfoDAO.createOrUpdate(touristInfoModel);

        }
    }

    /**
     * Categories store an order, a logo (-1 when absent) and a localized title.
     */
    private void fetchCategories(JSONObject response) throws JSONException {

        final JSONArray updated = response.getJSONArray("updated");
        final JSONArray deleted = response.getJSONArray("deleted");

        final RuntimeExceptionDao<CategoryModel, Integer> categoryDAO = dbHelper.getCategoriesDAO();
        for (int i = 0; i < deleted.length(); i++) {
            final int id = deleted.getInt(i);
            categoryDAO.deleteById(id);
            // remove the localization data
            removeLocalization(CategoryLocalization.class, id);
        }

        CategoryModel categoryModel;
        JSONObject objItem1;
        for (int i = 0; i < updated.length(); i++) {
            objItem1 = updated.getJSONObject(i).getJSONObject("fields");

            // create new category model and fill up all the fields
            categoryModel = new CategoryModel();

            categoryModel.setId(objItem1.optInt("id"));
            categoryModel.setOrder(objItem1.optInt("order"));
            categoryModel.setImage(objItem1.optInt("logo-id", -1));

            // first delete the localization data
            removeLocalization(CategoryLocalization.class, categoryModel.getId());

            // save localization
            if (objItem1.has("localization")) {
                HashMap<String, CategoryLocalization> localizationHashMap = new HashMap<>();
                // get the localization
                final JSONArray localizations = objItem1.getJSONArray("localization");
                for (int j = 0; j < localizations.length(); j++) {
                    final JSONObject locItem = localizations.getJSONObject(j);
                    String language = locItem.optString("locale");
                    // check the language is supported
                    if (Global.availableLanguages.contains(language)) {
                        CategoryLocalization localization = localizationHashMap.get(language);
                        if (localization == null) {
                            localization = new CategoryLocalization();
                            localization.setOwnerId(categoryModel.getId());
                            localization.setLanguage(language);
                            localizationHashMap.put(language, localization);
                        }
                        // only the title is localized
                        String value = locItem.optString("value");
                        String field = locItem.optString("field");
                        if (field.equals("title")) {
                            localization.setTitle(value);
                        }
                    }
                }

                // now save localization
                saveLocaLization(CategoryLocalization.class, localizationHashMap.values(), categoryModel.getId());
            }
            categoryDAO.createOrUpdate(categoryModel);
        }
    }

    /**
     * Map icons only link an id to an image id.
     */
    private void fetchMapIcons(JSONObject response) throws JSONException {

        final JSONArray updated = response.getJSONArray("updated");
        final JSONArray deleted = response.getJSONArray("deleted");

        RuntimeExceptionDao<MapIconModel, Integer> mapIconDAO = dbHelper.getMapIconsDAO();

        for (int i = 0; i < deleted.length(); i++) {
            final int id = deleted.getInt(i);
            mapIconDAO.deleteById(id);
        }

        MapIconModel mapIconModel;
        JSONObject objItem1;
        for (int i = 0; i < updated.length(); i++) {
            objItem1 = updated.getJSONObject(i).getJSONObject("fields");

            // create new map icon model and fill up all the fields
            mapIconModel = new MapIconModel();

            mapIconModel.setId(objItem1.optInt("id"));
            mapIconModel.setImage(objItem1.optInt("logo-id"));

            mapIconDAO.createOrUpdate(mapIconModel);
        }
    }

    /**
     * Geolocations store a point, a radius and an action_id value, each defaulting to 0.
     */
    private void fetchGeoLocations(JSONObject response) throws JSONException {
        final JSONArray updated = response.getJSONArray("updated");
        final JSONArray deleted = response.getJSONArray("deleted");

        final RuntimeExceptionDao<GeoLocationModel, Integer> geoLocationDAO = dbHelper.getGeoLocationsDAO();

        for (int i = 0; i < deleted.length(); i++) {
            final int id = deleted.getInt(i);
            geoLocationDAO.deleteById(id);
        }

        GeoLocationModel geoLocationModel;
        JSONObject objItem1;
        for (int i = 0; i < updated.length(); i++) {
            objItem1 = updated.getJSONObject(i).getJSONObject("fields");

            // create new geo location model and fill up all the fields
            geoLocationModel = new GeoLocationModel();
            geoLocationModel.setId(objItem1.optInt("id"));
            geoLocationModel.setLongitude((float) objItem1.optDouble("longitude", 0));
            geoLocationModel.setLatitude((float) objItem1.optDouble("latitude", 0));
            geoLocationModel.setRadius(objItem1.optInt("radius", 0));
            geoLocationModel.setActionId(objItem1.optInt("action_id", 0));

            geoLocationDAO.createOrUpdate(geoLocationModel);
        }
    }

    /**
     * Applies beacon actions and rebuilds their nearby-item rows. Deleting or updating an action
     * first removes every ActionNearBy row carrying its actionId.
     */
    private void fetchActions(JSONObject response) throws JSONException, SQLException {

        final JSONArray updated = response.getJSONArray("updated");
        final JSONArray deleted = response.getJSONArray("deleted");

        final RuntimeExceptionDao<ActionModel, Integer> actionDAO = dbHelper.getActionsDAO();
        final RuntimeExceptionDao<ActionNearBy, Integer> actionNearByDAO = dbHelper.getActionNearByDAO();

        for (int i = 0; i < deleted.length(); i++) {
            final int id = deleted.getInt(i);
            actionDAO.deleteById(id);
            // delete all near by elements
            DeleteBuilder<ActionNearBy, Integer> actionNearByDeleteBuilder = actionNearByDAO.deleteBuilder();
            actionNearByDeleteBuilder.where().in("actionId", id);
            actionNearByDeleteBuilder.delete();
        }

        ActionModel actionModel;
        JSONObject objItem1;
        for (int i = 0; i < updated.length(); i++) {
            objItem1 = updated.getJSONObject(i).getJSONObject("fields");

            // create new action model and fill up all the fields
            actionModel = new ActionModel();

            final int actionid = objItem1.optInt("id");
            actionModel.setId(actionid);
            actionModel.setActionMessage(objItem1.optString("actionMessage", ""));
            actionModel.setActionTitle(objItem1.optString("actionTitle", ""));
            // actionUrl falls back to null rather than an empty string; contentPageId and the
            // action type code fall back to -1.
            actionModel.setLink(objItem1.optString("actionUrl", null));
            actionModel.setContentPageId(objItem1.optInt("contentPageId", -1));
            actionModel.setRepeatable(objItem1.optBoolean("isRepeatable"));
            actionModel.setRepeatInterval(objItem1.optInt("repeatInterval"));
            actionModel.setNeedSaveNotificationToDb(objItem1.optBoolean("displayInList"));
            actionModel.setModuleActionType(objItem1.optInt("moduleActionType", 0));
            actionModel.setModuleItemId(objItem1.optString("moduleItemId"));
            actionModel.setActionType(ActionModel.ActionType.getActionTypeByIntValue(objItem1.optInt("actionType", -1)));

            // delete all actions near by
            DeleteBuilder<ActionNearBy, Integer> actionNearByDeleteBuilder = actionNearByDAO.deleteBuilder();
            actionNearByDeleteBuilder.where().in("actionId", actionid);
            actionNearByDeleteBuilder.delete();

            // modules is a list of objects holding an actionType and an items array of ids, and
            // each id becomes one row. Example: {actionType 3, items [5, 6]} for action 9 gives
            // rows (3, 9, 5) and (3, 9, 6). items is mandatory once a module is listed.
            if (objItem1.has("modules")) {
                final JSONArray modules = objItem1.getJSONArray("modules");
                for (int j = 0; j < modules.length(); ++j) {
                    final JSONObject item = modules.getJSONObject(j);
                    final int actionType = item.optInt("actionType");
                    final JSONArray nearbyItems = item.getJSONArray("items");
                    for (int n = 0; n < nearbyItems.length(); ++n) {
                        ActionNearBy res = new ActionNearBy();
                        res.setActionType(actionType);
                        res.setActionId(actionid);
                        res.setItemId(nearbyItems.getInt(n));
                        actionNearByDAO.createOrUpdate(res);
                    }
                }
            }

            actionDAO.createOrUpdate(actionModel);
        }
    }

    /**
     * Applies facilities with category, location, order, url, tags under type 29 and a localized
     * title and descriptions.
     */
    private void fetchFacility(JSONObject response) throws JSONException {

        final JSONArray updated = response.getJSONArray("updated");
        final JSONArray deleted = response.getJSONArray("deleted");

        final RuntimeExceptionDao<FacilityModel, Integer> facilityDAO = dbHelper.getFacilitiesDao();
        RuntimeExceptionDao<TagsRelations, Integer> tagsRelationsDAO = dbHelper.getTagsRelationsDAO();

        for (int i = 0; i < deleted.length(); i++) {
            final int id = deleted.getInt(i);
            facilityDAO.deleteById(id);
            removeLocalization(FacilityLocalization.class, id);
            deleteTagsRelations(29, id, tagsRelationsDAO);
        }

        FacilityModel facilityModel;
        JSONObject objItem1;
        for (int i = 0; i < updated.length(); i++) {
            objItem1 = updated.getJSONObject(i).getJSONObject("fields");

            facilityModel = new FacilityModel();

            final int id = objItem1.optInt("id");
            facilityModel.setId(id);
            facilityModel.setImage(objItem1.optInt("logo-id", -1));
            facilityModel.setCategory(objItem1.optInt("categoryId"));
            facilityModel.setLocation(objItem1.optInt("locationId"));
            facilityModel.setOrder(objItem1.optInt("order"));
            facilityModel.setUrl(objItem1.optString("url"));

            deleteTagsRelations(29, id, tagsRelationsDAO);
            removeLocalization(FacilityLocalization.class, facilityModel.getId());
            fetchTagsRelations(29, facilityModel.getId(), objItem1, tagsRelationsDAO);

            // save localization
            if (objItem1.has("localization")) {
                HashMap<String, FacilityLocalization> localizationHashMap = new HashMap<>();
                // get the localization
                final JSONArray localizations = objItem1.getJSONArray("localization");
                for (int j = 0; j < localizations.length(); j++) {
                    final JSONObject locItem = localizations.getJSONObject(j);
                    String language = locItem.optString("locale");
                    // check the language is supported
                    if (Global.availableLanguages.contains(language)) {
                        FacilityLocalization localization = localizationHashMap.get(language);
                        if (localization == null) {
                            localization = new FacilityLocalization();
                            localization.setOwnerId(facilityModel.getId());
                            localization.setLanguage(language);
                            localizationHashMap.put(language, localization);
                        }
                        // title, briefDescription, fullDescription
                        String value = locItem.optString("value");
                        String field = locItem.optString("field");
                        if ("title".equals(field)) {
                            localization.setTitle(value);
                        }
                        else if ("briefDescription".equals(field)) {
                            localization.setBriefDescription(value);
                        }
                        else if ("fullDescription".equals(field)) {
                            localization.setFullDescription(value);
                        }
                    }
                }

                // now save localization
                saveLocaLization(FacilityLocalization.class, localizationHashMap.values(), facilityModel.getId());
            }

            facilityDAO.createOrUpdate(facilityModel);
        }
    }

    /**
     * Same as fetchFacility for horecas, with tags under type 30.
     */
    private void fetchHorecas(JSONObject response) throws JSONException {

        final JSONArray updated = response.getJSONArray("updated");
        final JSONArray deleted = response.getJSONArray("deleted");

        final RuntimeExceptionDao<HorecasModel, Integer> horecasDAO = dbHelper.getHorecasDao();
        RuntimeExceptionDao<TagsRelations, Integer> tagsRelationsDAO = dbHelper.getTagsRelationsDAO();

        for (int i = 0; i < deleted.length(); i++) {
            final int id = deleted.getInt(i);
            horecasDAO.deleteById(id);
            removeLocalization(HorecasLocalization.class, id);
            deleteTagsRelations(30, id, tagsRelationsDAO);
        }

        HorecasModel horecasModel;
        JSONObject objItem1;
        for (int i = 0; i < updated.length(); i++) {
            objItem1 = updated.getJSONObject(i).getJSONObject("fields");

            final int id = objItem1.optInt("id");
            horecasModel = new HorecasModel();

            horecasModel.setId(id);
            horecasModel.setImage(objItem1.optInt("logo-id", -1));
            horecasModel.setCategory(objItem1.optInt("categoryId"));
            horecasModel.setLocation(objItem1.optInt("locationId"));
            horecasModel.setOrder(objItem1.optInt("order"));
            horecasModel.setUrl(objItem1.optString("url"));

            deleteTagsRelations(30, id, tagsRelationsDAO);
            removeLocalization(HorecasLocalization.class, horecasModel.getId());
            fetchTagsRelations(30, horecasModel.getId(), objItem1, tagsRelationsDAO);

            // save localization
            if (objItem1.has("localization")) {
                HashMap<String, HorecasLocalization> localizationHashMap = new HashMap<>();
                // get the localization
                final JSONArray localizations = objItem1.getJSONArray("localization");
                for (int j = 0; j < localizations.length(); j++) {
                    final JSONObject locItem = localizations.getJSONObject(j);
                    String language = locItem.optString("locale");
                    // check the language is supported
                    if (Global.availableLanguages.contains(language)) {
                        HorecasLocalization localization = localizationHashMap.get(language);
                        if (localization == null) {
                            localization = new HorecasLocalization();
                            localization.setOwnerId(horecasModel.getId());
                            localization.setLanguage(language);
                            localizationHashMap.put(language, localization);
                        }
                        // title, briefDescription, fullDescription
                        String value = locItem.optString("value");
                        String field = locItem.optString("field");
                        if ("title".equals(field)) {
                            localization.setTitle(value);
                        }
                        else if ("briefDescription".equals(field)) {
                            localization.setBriefDescription(value);
                        }
                        else if ("fullDescription".equals(field)) {
                            localization.setFullDescription(value);
                        }
                    }
                }

                // now save localization
                saveLocaLization(HorecasLocalization.class, localizationHashMap.values(), horecasModel.getId());
            }

            horecasDAO.createOrUpdate(horecasModel);
        }
    }

    /**
     * Applies devices with localized description and extra info, and rebuilds their links to file
     * entities from the pdfs id list. fetchFileEntities writes the same link table from the other
     * side, so each section clears and rewrites only the rows on its own side.
     */
    private void fetchDevices(JSONObject jObject) throws JSONException {
        JSONArray jsonArrayUpdated = jObject.getJSONArray("updated");
        JSONArray jsonArrayDeleted = jObject.getJSONArray("deleted");

        RuntimeExceptionDao<DeviceModel, Integer> deviceDAO = dbHelper.getDeviceDao();
        RuntimeExceptionDao<FileEntityDevice, Integer> filedeviceDAO = dbHelper.getFileEntityDeviceDao();

        for (int i = 0; i < jsonArrayDeleted.length(); i++) {
            int id = jsonArrayDeleted.getInt(i);
            deviceDAO.deleteById(id);

            removeLocalization(DeviceLocalization.class, id);

            List<FileEntityDevice> itemsToRemove = filedeviceDAO.queryForEq("device", id);
            filedeviceDAO.delete(itemsToRemove);
        }

        for (int i = 0; i < jsonArrayUpdated.length(); i++) {
            JSONObject jObjectUpdated = jsonArrayUpdated.getJSONObject(i);
            JSONObject deviceJSON = jObjectUpdated.getJSONObject("fields");

            DeviceModel deviceModel = new DeviceModel();
            deviceModel.setId(deviceJSON.optInt("id"));
            deviceModel.setName(deviceJSON.optString("name"));
            deviceModel.setSerialNumber(deviceJSON.optString("serialNumber"));
            deviceModel.setImage(deviceJSON.optInt("logo-id", -1));

            removeLocalization(DeviceLocalization.class, deviceModel.getId());

            List<FileEntityDevice> itemsToRemove = filedeviceDAO.queryForEq("device", deviceModel.getId());
            filedeviceDAO.delete(itemsToRemove);

            if (deviceJSON.has("pdfs")) {
                JSONArray pdfsJSON = deviceJSON.optJSONArray("pdfs");
                for (int k = 0; k < pdfsJSON.length(); k++) {
                    FileEntityDevice entityDevice = new FileEntityDevice();
                    entityDevice.setFileEntity(pdfsJSON.getInt(k));
                    entityDevice.setDevice(deviceModel.getId());
                    filedeviceDAO.createOrUpdate(entityDevice);
                }
            }

            if (deviceJSON.has("localization")) {
                HashMap<String, DeviceLocalization> deviceLocalizations = new HashMap<>();
                JSONArray localizationJSON = deviceJSON.getJSONArray("localization");
                for (int k = 0; k < localizationJSON.length(); k++) {
                    JSONObject jobj = localizationJSON.getJSONObject(k);
                    String locale = jobj.optString("locale");
                    if (!Global.availableLanguages.contains(locale))
                        continue;
                    DeviceLocalization localization = deviceLocalizations.get(locale);
                    if (localization == null) {
                        localization = new DeviceLocalization();
                        localization.setOwnerId(deviceModel.getId());
                        localization.setLanguage(locale);
                        deviceLocalizations.put(locale, localization);
                    }

                    String value = jobj.optString("value");
                    String field = jobj.optString("field");

                    if (field.equals("description"))
                        localization.setDescription(value);
                    else if (field.equals("extraInfo"))
                        localization.setExtraInfo(value);
                }
                saveLocaLization(DeviceLocalization.class, deviceLocalizations.values(), deviceModel.getId());
            }


            // The favorite flag survives the overwrite.
            DeviceModel deviceSource = deviceDAO.queryForId(deviceModel.getId());
            deviceModel.setFavorite(deviceSource != null && deviceSource.isFavorite());

            deviceDAO.createOrUpdate(deviceModel);
        }
    }

    /**
     * Applies device errors with a localized title and description and their solutions, one per
     * user group, each with a localized description owned by the solution's generated id.
     */
    private void fetchDeviceErrors(JSONObject jObject) throws JSONException, SQLException {
        JSONArray jsonArrayUpdated = jObject.getJSONArray("updated");
        JSONArray jsonArrayDeleted = jObject.getJSONArray("deleted");

        RuntimeExceptionDao<DeviceErrorModel, Integer> deviceErrorDao = dbHelper.getDeviceErrorDao();
        RuntimeExceptionDao<DeviceErrorSolution, Integer> deviceErrorSolutionDao = dbHelper.getDeviceErrorSolutionDao();

        for (int i = 0; i < jsonArrayDeleted.length(); i++) {
            int id = jsonArrayDeleted.getInt(i);
            deviceErrorDao.deleteById(id);

            removeLocalization(DeviceErrorLocalization.class, id);
            List<DeviceErrorSolution> itemsToRemove = deviceErrorSolutionDao.queryForEq("deviceError", id);
            deviceErrorSolutionDao.delete(itemsToRemove);
        }

        for (int i = 0; i < jsonArrayUpdated.length(); i++) {
            JSONObject jObjectUpdated = jsonArrayUpdated.getJSONObject(i);
            JSONObject deviceErrroJSON = jObjectUpdated.getJSONObject("fields");

            DeviceErrorModel deviceErrorModel = new DeviceErrorModel();
            deviceErrorModel.setId(deviceErrroJSON.optInt("id"));
            deviceErrorModel.setDevice(deviceErrroJSON.optInt("deviceId"));


            removeLocalization(DeviceErrorLocalization.class, deviceErrorModel.getId());

            // All solutions of the error are removed before the list is rebuilt.
            List<DeviceErrorSolution> itemsToRemove = deviceErrorSolutionDao.queryForEq("deviceError", deviceErrorModel.getId());
            deviceErrorSolutionDao.delete(itemsToRemove);

            if (deviceErrroJSON.has("localization")) {
                HashMap<String, DeviceErrorLocalization> deviceErrorLocalization = new HashMap<>();
                JSONArray localizationJSON = deviceErrroJSON.getJSONArray("localization");
                for (int k = 0; k < localizationJSON.length(); k++) {
                    JSONObject jobj = localizationJSON.getJSONObject(k);
                    String locale = jobj.optString("locale");
                    if (!Global.availableLanguages.contains(locale))
                        continue;
                    DeviceErrorLocalization localization = deviceErrorLocalization.get(locale);
                    if (localization == null) {
                        localization = new DeviceErrorLocalization();
                        localization.setOwnerId(deviceErrorModel.getId());
                        localization.setLanguage(locale);
                        deviceErrorLocalization.put(locale, localization);
                    }

                    String value = jobj.optString("value");
                    String field = jobj.optString("field");

                    switch (field) {
                        case "title":
                            localization.setTitle(value);
                            break;
                        case "description":
                            localization.setDescription(value);
                            break;
                    }
                }
                saveLocaLization(DeviceErrorLocalization.class, deviceErrorLocalization.values(), deviceErrorModel.getId());
            }

            if (deviceErrroJSON.has("solutions")) {
                JSONArray solutionsJSON = deviceErrroJSON.optJSONArray("solutions");
                for (int k = 0; k < solutionsJSON.length(); k++) {
                    JSONObject obj = solutionsJSON.getJSONObject(k);
                    DeviceErrorSolution deviceErrorSolution = new DeviceErrorSolution();
                    // userGroupId is 0 when absent.
                    deviceErrorSolution.setUserGroup(obj.optInt("userGroupId"));
                    deviceErrorSolution.setDeviceError(deviceErrorModel.getId());

                    // The error's solutions were just cleared, so a match here is an earlier entry
                    // of this same array with the same user group; it is removed with its
                    // localizations, and the last entry per user group wins.
                    DeviceErrorSolution query = deviceErrorSolutionDao.queryBuilder().where().eq("deviceError", deviceErrorSolution.getDeviceError()).and().eq("userGroup", deviceErrorSolution.getUserGroup()).queryForFirst();
                    if (query != null) {
                        deviceErrorSolutionDao.deleteById(query.getGeneratedId());
                        removeLocalization(DeviceErrorSolutionLocalization.class, query.getGeneratedId());
                    }

                    Class<DeviceErrorSolutionLocalization> clazz = DeviceErrorSolutionLocalization.class;
                    // createIfNotExists returns the stored solution, whose generated id then owns
                    // the localization rows.
                    DeviceErrorSolution generatedError = deviceErrorSolutionDao.createIfNotExists(deviceErrorSolution);
                    removeLocalization(clazz, generatedError.getGeneratedId());

                    if (obj.has("localization")) {
                        HashMap<String, DeviceErrorSolutionLocalization> deviceErrorSolutionLocalizations = new HashMap<>();
                        JSONArray localizationJSON = obj.getJSONArray("localization");

                        for (int k2 = 0; k2 < localizationJSON.length(); k2++) {
                            JSONObject jobj = localizationJSON.getJSONObject(k2);

                            String locale = jobj.optString("locale");
                            if (!Global.availableLanguages.contains(locale))
                                continue;

                            DeviceErrorSolutionLocalization localization = deviceErrorSolutionLocalizations.get(locale);
                            if (localization == null) {
                                localization = new DeviceErrorSolutionLocalization();
                                localization.setOwnerId(generatedError.getGeneratedId());
                                localization.setLanguage(locale);
                                deviceErrorSolutionLocalizations.put(locale, localization);
                            }

                            String value = jobj.optString("value");
                            String field = jobj.optString("field");

                            switch (field) {
                                case "description":
                                    localization.setDescription(value);
                                    break;
                            }
                        }

                        saveLocaLization(DeviceErrorSolutionLocalization.class, deviceErrorSolutionLocalizations.values(), generatedError.getGeneratedId());
                    }
                }
            }

            deviceErrorDao.createOrUpdate(deviceErrorModel);
        }
    }

    /**
     * Applies user groups with order, logo and a localized title. After a diff, onPostExecute
     * resets the chosen group when it was deleted or is not visible.
     */
    private void fetchUserGroups(JSONObject jObject) throws JSONException {
        JSONArray jsonArrayUpdated = jObject.getJSONArray("updated");
        JSONArray jsonArrayDeleted = jObject.getJSONArray("deleted");

        RuntimeExceptionDao<UserGroupModel, Integer> userGroupDao = dbHelper.getUserGroupDao();

        for (int i = 0; i < jsonArrayDeleted.length(); i++) {
            int id = jsonArrayDeleted.getInt(i);
            userGroupDao.deleteById(id);

            removeLocalization(UserGroupLocalization.class, id);
        }

        for (int i = 0; i < jsonArrayUpdated.length(); i++) {
            JSONObject jObjectUpdated = jsonArrayUpdated.getJSONObject(i);
            JSONObject deviceJSON = jObjectUpdated.getJSONObject("fields");

            UserGroupModel userGroupModel = new UserGroupModel();
            userGroupModel.setId(deviceJSON.optInt("id"));
            userGroupModel.setOrder(deviceJSON.optInt("order"));
            userGroupModel.setImage(deviceJSON.optInt("logo-id", -1));

            removeLocalization(UserGroupLocalization.class, userGroupModel.getId());

            if (deviceJSON.has("localization")) {
                HashMap<String, UserGroupLocalization> userGroupLocalization = new HashMap<>();
                JSONArray localizationJSON = deviceJSON.getJSONArray("localization");
                for (int k = 0; k < localizationJSON.length(); k++) {
                    JSONObject jobj = localizationJSON.getJSONObject(k);
                    String locale = jobj.optString("locale");
                    if (!Global.availableLanguages.contains(locale))
                        continue;
                    UserGroupLocalization localization = userGroupLocalization.get(locale);
                    if (localization == null) {
                        localization = new UserGroupLocalization();
                        localization.setOwnerId(userGroupModel.getId());
                        localization.setLanguage(locale);
                        userGroupLocalization.put(locale, localization);
                    }

                    String value = jobj.optString("value");
                    String field = jobj.optString("field");

                    switch (field) {
                        case "title":
                            localization.setTitle(value);
                            break;
                    }
                }
                saveLocaLization(UserGroupLocalization.class, userGroupLocalization.values(), userGroupModel.getId());
            }

            userGroupDao.createOrUpdate(userGroupModel);
        }
    }

    /**
     * Applies pdf file entities with tags under type 47, links to user groups and devices, and
     * localized titles.
     */
    private void fetchFileEntities(JSONObject jObject) throws JSONException {
        JSONArray jsonArrayUpdated = jObject.getJSONArray("updated");
        JSONArray jsonArrayDeleted = jObject.getJSONArray("deleted");

        RuntimeExceptionDao<FileEntityModel, Integer> fileEntityDao = dbHelper.getFileEntityDao();
        RuntimeExceptionDao<TagsRelations, Integer> tagsRelationsDAO = dbHelper.getTagsRelationsDAO();
        RuntimeExceptionDao<FileEntityUserGroup, Integer> fileEntityUserGroupDao = dbHelper.getFileEntityUserGroupDao();
        RuntimeExceptionDao<FileEntityDevice, Integer> filedeviceDAO = dbHelper.getFileEntityDeviceDao();

        for (int i = 0; i < jsonArrayDeleted.length(); i++) {
            int id = jsonArrayDeleted.getInt(i);
            fileEntityDao.deleteById(id);

            removeLocalization(FileEntityLocalization.class, id);
            // 47 is the tag relation owner type used for file entities
            deleteTagsRelations(47, id, tagsRelationsDAO);

            List<FileEntityUserGroup> itemsToRemove = fileEntityUserGroupDao.queryForEq("fileEntity", id);
            fileEntityUserGroupDao.delete(itemsToRemove);

            List<FileEntityDevice> filedeviceDAOToRemove = filedeviceDAO.queryForEq("fileEntity", id);
            filedeviceDAO.delete(filedeviceDAOToRemove);

            // Deleted entities also lose their downloaded pdf file.
            FilesUtils.deletePdfFile(getContext(), id);
        }

        for (int i = 0; i < jsonArrayUpdated.length(); i++) {
            JSONObject jObjectUpdated = jsonArrayUpdated.getJSONObject(i);
            JSONObject fileEntityJSON = jObjectUpdated.getJSONObject("fields");

            FileEntityModel fileEntityModel = new FileEntityModel();
            fileEntityModel.setId(fileEntityJSON.optInt("id"));
            fileEntityModel.setLink(fileEntityJSON.optString("link"));
            fileEntityModel.setCategory(fileEntityJSON.optInt("categoryId"));

            removeLocalization(FileEntityLocalization.class, fileEntityModel.getId());
            deleteTagsRelations(47, fileEntityModel.getId(), tagsRelationsDAO);

            // Both link tables are cleared for this entity before the userGroups and devices id
            // lists are written back.
            List<FileEntityUserGroup> queryForEq = fileEntityUserGroupDao.queryForEq("fileEntity", fileEntityModel.getId());
            fileEntityUserGroupDao.delete(queryForEq);

            List<FileEntityDevice> filedeviceDAOToRemove = filedeviceDAO.queryForEq("fileEntity", fileEntityModel.getId());
            filedeviceDAO.delete(filedeviceDAOToRemove);

            fetchTagsRelations(47, fileEntityModel.getId(), fileEntityJSON, tagsRelationsDAO);

            if (fileEntityJSON.has("userGroups")) {
                JSONArray userGoupsJSON = fileEntityJSON.optJSONArray("userGroups");
                for (int k = 0; k < userGoupsJSON.length(); k++) {
                    FileEntityUserGroup fileEntityUserGroup = new FileEntityUserGroup();
                    fileEntityUserGroup.setUserGroup(userGoupsJSON.getInt(k));
                    fileEntityUserGroup.setFileEntity(fileEntityModel.getId());
                    fileEntityUserGroupDao.createOrUpdate(fileEntityUserGroup);
                }
            }

            if (fileEntityJSON.has("devices")) {
                JSONArray devicesJSON = fileEntityJSON.optJSONArray("devices");
                for (int k = 0; k < devicesJSON.length(); k++) {
                    FileEntityDevice fileEntityDevice = new FileEntityDevice();
                    fileEntityDevice.setDevice(devicesJSON.getInt(k));
                    fileEntityDevice.setFileEntity(fileEntityModel.getId());
                    filedeviceDAO.createOrUpdate(fileEntityDevice);
                }
            }

            if (fileEntityJSON.has("localization")) {
                HashMap<String, FileEntityLocalization> fileEntityLocalizations = new HashMap<>();
                JSONArray localizationJSON = fileEntityJSON.getJSONArray("localization");
                for (int k = 0; k < localizationJSON.length(); k++) {
                    JSONObject jobj = localizationJSON.getJSONObject(k);
                    String locale = jobj.optString("locale");
                    if (!Global.availableLanguages.contains(locale))
                        continue;
                    FileEntityLocalization localization = fileEntityLocalizations.get(locale);
                    if (localization == null) {
                        localization = new FileEntityLocalization();
                        localization.setOwnerId(fileEntityModel.getId());
                        localization.setLanguage(locale);
                        fileEntityLocalizations.put(locale, localization);
                    }

                    String value = jobj.optString("value");
                    String field = jobj.optString("field");

                    if (field.equals("title"))
                        localization.setTitle(value);
                }
                saveLocaLization(FileEntityLocalization.class, fileEntityLocalizations.values(), fileEntityModel.getId());
            }

            // For a stored entity whose pdf file exists locally, a set need-update flag stays set;
            // otherwise it is raised when the link changed, ignoring case. Example: stored link
            // a.pdf, new link b.pdf and a present file give true. Without a stored row or file the
            // model's default stays.
            FileEntityModel fileEntityModelLocal = fileEntityDao.queryForId(fileEntityModel.getId());
            if (fileEntityModelLocal != null && FilesUtils.isPdfFileExists(getContext(), fileEntityModel.getId())) {
                if (fileEntityModelLocal.isNeedUpdate())
                    fileEntityModel.setIsNeedUpdate(true);
                else
                    fileEntityModel.setIsNeedUpdate(!fileEntityModelLocal.getLink().equalsIgnoreCase(fileEntityModel.getLink()));
            }

            fileEntityDao.createOrUpdate(fileEntityModel);
        }
    }

    /**
     * Sections store a category, an order (Integer.MAX_VALUE when absent) and a localized title
     * and description.
     */
    private void fetchSections(JSONObject jObject) throws JSONException {
        JSONArray jsonArrayUpdated = jObject.getJSONArray("updated");
        JSONArray jsonArrayDeleted = jObject.getJSONArray("deleted");

        RuntimeExceptionDao<SectionModel, Integer> sectionsDAO = dbHelper.getSectionsDAO();

        for (int i = 0; i < jsonArrayDeleted.length(); i++) {
            int id = jsonArrayDeleted.getInt(i);
            sectionsDAO.deleteById(id);

            removeLocalization(SectionLocalization.class, id);
        }

        for (int i = 0; i < jsonArrayUpdated.length(); i++) {
            JSONObject jObjectUpdated = jsonArrayUpdated.getJSONObject(i);
            JSONObject sectionJSON = jObjectUpdated.getJSONObject("fields");

            SectionModel sectionModel = new SectionModel();
            sectionModel.setId(sectionJSON.optInt("id"));
            sectionModel.setCategory(sectionJSON.optInt("category"));
            sectionModel.setOrder(sectionJSON.optInt("order", Integer.MAX_VALUE));

            removeLocalization(SectionLocalization.class, sectionModel.getId());

            if (sectionJSON.has("localization")) {
                HashMap<String, SectionLocalization> sectionLocalizations = new HashMap<>();
                JSONArray localizationJSON = sectionJSON.getJSONArray("localization");
                for (int k = 0; k < localizationJSON.length(); k++) {
                    JSONObject jobj = localizationJSON.getJSONObject(k);
                    String locale = jobj.optString("locale");
                    if (!Global.availableLanguages.contains(locale))
                        continue;
                    SectionLocalization localization = sectionLocalizations.get(locale);
                    if (localization == null) {
                        localization = new SectionLocalization();
                        localization.setOwnerId(sectionModel.getId());
                        localization.setLanguage(locale);
                        sectionLocalizations.put(locale, localization);
                    }

                    String value = jobj.optString("value");
                    String field = jobj.optString("field");

                    if ("title".equals(field))
                        localization.setTitle(value);
                    else if ("description".equals(field))
                        localization.setDescription(value);
                }
                saveLocaLization(SectionLocalization.class, sectionLocalizations.values(), sectionModel.getId());
            }

            sectionsDAO.createOrUpdate(sectionModel);
        }
    }

    /**
     * Polls need startUtc and endUtc in the UTC JSON format; an empty or malformed value throws
     * and aborts the update. The localization also carries a thank-you title and description.
     */
    private void fetchPolls(JSONObject jObject) throws JSONException, ParseException {
        JSONArray jsonArrayUpdated = jObject.getJSONArray("updated");
        JSONArray jsonArrayDeleted = jObject.getJSONArray("deleted");

        RuntimeExceptionDao<PollModel, Integer> pollDAO = dbHelper.getPollDao();

        for (int i = 0; i < jsonArrayDeleted.length(); i++) {
            int id = jsonArrayDeleted.getInt(i);
            pollDAO.deleteById(id);

            removeLocalization(PollLocalization.class, id);
        }

        for (int i = 0; i < jsonArrayUpdated.length(); i++) {
            JSONObject jObjectUpdated = jsonArrayUpdated.getJSONObject(i);
            JSONObject pollJSON = jObjectUpdated.getJSONObject("fields");

            PollModel pollModel = new PollModel();
            pollModel.setId(pollJSON.optInt("id"));
            pollModel.setStartDate(DateUtils.getUTCFormJSON().parse(pollJSON.optString("startUtc")));
            pollModel.setEndDate(DateUtils.getUTCFormJSON().parse(pollJSON.optString("endUtc")));
            pollModel.setOrder(pollJSON.optInt("order"));

            removeLocalization(PollLocalization.class, pollModel.getId());

            if (pollJSON.has("localization")) {
                HashMap<String, PollLocalization> pollLocalizations = new HashMap<>();
                JSONArray localizationJSON = pollJSON.getJSONArray("localization");
                for (int k = 0; k < localizationJSON.length(); k++) {
                    JSONObject jobj = localizationJSON.getJSONObject(k);
                    String locale = jobj.optString("locale");
                    if (!Global.availableLanguages.contains(locale))
                        continue;
                    PollLocalization localization = pollLocalizations.get(locale);
                    if (localization == null) {
                        localization = new PollLocalization();
                        localization.setOwnerId(pollModel.getId());
                        localization.setLanguage(locale);
                        pollLocalizations.put(locale, localization);
                    }

                    String value = jobj.optString("value");
                    String field = jobj.optString("field");

                    if ("title".equals(field))
                        localization.setTitle(value);
                    else if ("description".equals(field))
                        localization.setDescription(value);
                    else if ("thankYouTitle".equals(field))
                        localization.setThanksTitle(value);
                    else if ("thankYouDescription".equals(field))
                        localization.setThanksDescription(value);
                }
                saveLocaLization(PollLocalization.class, pollLocalizations.values(), pollModel.getId());
            }

            pollDAO.createOrUpdate(pollModel);
        }
    }

    /**
     * Hook for subclasses, empty here. onPostExecute calls it with false on every path except
     * config-only runs, where it is not called at all, and onCancelled calls it with true. In diff
     * mode with external favorites it runs only after the favorites task has finished.
     */
    protected void onComplete(boolean isSuccess) {
    }

    /**
     * Poll answers link to their poll; the answer and detailedAnswer entries become the
     * localization's title and description.
     */
    private void fetchPollAnswers(JSONObject object) throws JSONException {

        JSONArray updated = object.getJSONArray("updated");
        JSONArray deleted = object.getJSONArray("deleted");

        RuntimeExceptionDao<PollAnswerModel, Integer> dao = dbHelper.getPollAnswerDao();
        for(int i = 0; i < deleted.length(); i++) {

            int id = deleted.getInt(i);
            dao.deleteById(id);
            removeLocalization(PollAnswerLocalization.class, id);
        }

        for(int i = 0; i < updated.length(); i++) {

            JSONObject obj = updated.getJSONObject(i);
            JSONObject fields = obj.getJSONObject("fields");

            PollAnswerModel answer = new PollAnswerModel();
            answer.setId(fields.optInt("id"));
            answer.setImage(fields.optInt("logo-id", -1));
            answer.setPoll(fields.optInt("pollId"));
            answer.setOrder(fields.optInt("order"));

            removeLocalization(PollAnswerLocalization.class, answer.getId());

            if(fields.has("localization")) {
                HashMap<String, PollAnswerLocalization> localization = new HashMap<>();

                JSONArray locs = fields.getJSONArray("localization");
                for(int j = 0; j < locs.length(); j++) {

                    JSONObject ob = locs.getJSONObject(j);
                    String locale = ob.optString("locale");
                    if(!Global.availableLanguages.contains(locale))
                        continue;

                    PollAnswerLocalization loc = localization.get(locale);
                    if(loc == null) {

                        loc = new PollAnswerLocalization();
                        loc.setOwnerId(answer.getId());
                        loc.setLanguage(locale);
                        localization.put(locale, loc);
                    }

                    String value = ob.optString("value");
                    String field = ob.optString("field");
                    if("answer".equals(field))
                        loc.setTitle(value);
                    else if("detailedAnswer".equals(field))
                        loc.setDescription(value);
                }

                saveLocaLization(PollAnswerLocalization.class, localization.values(), answer.getId());
            }

            dao.createOrUpdate(answer);
        }
    }

    /**
     * Public and static so other code can apply networking users with its own helper. Unlike most
     * handlers it starts from the stored row when one exists, so columns not set here keep their
     * values. Tags use type 62.
     */
    public static void fetchNetworkingUsers(Context context, SQLiteDataHelper dbHelper, JSONObject object, boolean logo) throws JSONException {

        JSONArray updated = object.getJSONArray("updated");
        JSONArray deleted = object.getJSONArray("deleted");

        RuntimeExceptionDao<MMUserModel, Integer> dao = dbHelper.getMMUserDAO();
        RuntimeExceptionDao<TagsRelations, Integer> tagsRelationsDao = dbHelper.getTagsRelationsDAO();

        // Own user id, -1 when none; compared with each updated id to set the downloaded flag.
        int curUser = NetworkingUtils.ensureSelfUserExist(dbHelper);

        for(int i = 0; i < deleted.length(); i++) {

            int id = deleted.getInt(i);
            // A deletion leaves the downloaded flag in preferences set, which is what lets
            // onPostExecute notice that the own user vanished.
            dao.deleteById(id);
            staticRemoveLocalization(dbHelper, MMUserLocalization.class, id);

            // 62 is the action type of networking users
            deleteTagsRelations(62, id, tagsRelationsDao);
        }

        for(int i = 0; i < updated.length(); i++) {

            JSONObject obj = updated.getJSONObject(i);
            JSONObject fields = obj.getJSONObject("fields");

            MMUserModel user = dao.queryForId(fields.optInt("id"));
            if(user == null)
                user = new MMUserModel();

            int id = fields.optInt("id");
            user.setId(id);
            user.setFullName(fields.optString("name"));
            user.setFirstName(fields.optString("first-name"));
            user.setLastName(fields.optString("last-name"));
            user.setInsertion(fields.optString("insertion"));
            user.setTitle(fields.optString("title"));
            user.setAddress(fields.optString("address"));
            user.setSector(fields.optString("sector"));
            user.setExpertise(fields.optString("expertise"));
            user.setExpertiseShort(fields.optString("expertiseShort"));
            user.setPhone(fields.optString("phone"));
            user.setWebSite(fields.optString("web-site"));
            user.setPosition(fields.optString("position"));
            user.setCompany(fields.optString("company"));

            // With logo true the image id comes from logo-id. Otherwise photo-id is mandatory and
            // the photo is downloaded into that id's image file; the ImageModel row is written
            // only when the download succeeds, and failures are only logged.
            if(logo)
                user.setImage(fields.optInt("logo-id"));
            else {

                int imageId = fields.getInt("photo-id");
                user.setImage(imageId);

                String imageUrl = fields.optString("photo-url");
                ImageModel imageModel = new ImageModel();
                imageModel.setId(imageId);
                imageModel.setUrl(imageUrl);
                try {
                    NetworkRequest request = new NetworkRequest(imageUrl);
                    Network.downloadImage(ImageUtils.getImageFile(imageId), request);
                    dbHelper.getImageDAO().createOrUpdate(imageModel);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            user.setLocationId(fields.optInt("location-id"));
            user.setHidden(fields.optBoolean("hidden", false));
            user.setAbout(fields.optString("about"));
            user.setIndustry(fields.optString("industry"));
            user.setEmail(fields.optString("email"));
            user.setLinkedInUrl(fields.optString("linkedin-url"));
            user.setLinkedInFullName(fields.optString("linkedinFullname"));
            user.setLinkedInId(fields.optString("linkedinId"));
            user.setLocation(fields.optString("location"));
            user.setTwitterUrl(fields.optString("twitter-url"));
            user.setFacebookUrl(fields.optString("facebook-url"));
            user.setGooglePlusUrl(fields.optString("googleplusUrl"));
            user.setDescription(fields.optString("description"));
            user.setTwitterScreenName(fields.optString("twitter-screen-name"));

            deleteTagsRelations(62, id, tagsRelationsDao);
            fetchTagsRelations(62, user.getId(), fields, tagsRelationsDao);

            dao.createOrUpdate(user);

            // Records that the own user's data arrived; onPostExecute relies on this to notice
            // when a later diff removes that user.
            if(curUser == id) {
                SharedPreferences sPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                sPrefs.edit().putBoolean("networkingCurrentUserDownloaded", true).apply();
            }
        }
    }

    /**
     * Applies localized labels. Deletions run as two bulk statements over all ids: ids 3 and 4
     * give one delete with _id IN (3, 4) and one with owner IN (3, 4). Localizations are written
     * directly through their DAO after the owner's rows are cleared.
     */
    private void fetchLabels(JSONObject object) throws JSONException, SQLException {

        JSONArray updated = object.getJSONArray("updated");
        JSONArray deleted = object.getJSONArray("deleted");

        RuntimeExceptionDao<LabelsModel, Integer> dao = dbHelper.getLabelsDao();
        RuntimeExceptionDao<LabelsModelLocalization, Integer> localizationDao = dbHelper.getRuntimeExceptionDao(LabelsModelLocalization.class);

        if(deleted.length() > 0) {

            Integer[] ids = new Integer[deleted.length()];
            for(int i = 0; i < ids.length; i++)
                ids[i] = deleted.getInt(i);

            DeleteBuilder<LabelsModel, Integer> db = dao.deleteBuilder();
            db.where().in("_id", ids);
            db.delete();

            DeleteBuilder<LabelsModelLocalization, Integer> dbLoc = localizationDao.deleteBuilder();
            dbLoc.where().in("owner", ids);
            dbLoc.delete();
        }

        for(int i = 0; i < updated.length(); i++) {

            JSONObject obj = updated.getJSONObject(i);
            JSONObject fields = obj.getJSONObject("fields");

            LabelsModel label = new LabelsModel();
            label.setId(fields.optInt("id"));
            label.setImage(fields.optInt("logo-id", -1));
            label.setKey(fields.optString("key", ""));

            // Each updated label loses its localizations before rebuilding, even when the entry
            // has no localization array.
            DeleteBuilder<LabelsModelLocalization, Integer> dbLoc = localizationDao.deleteBuilder();
            dbLoc.where().eq("owner", label.getId());
            dbLoc.delete();

            if(fields.has("localization")) {

                HashMap<String, LabelsModelLocalization> localization = new HashMap<>();

                JSONArray locs = fields.getJSONArray("localization");
                for(int j = 0; j < locs.length(); j++) {

                    JSONObject ob = locs.getJSONObject(j);
                    String locale = ob.optString("locale");
                    if(!Global.availableLanguages.contains(locale))
                        continue;

                    LabelsModelLocalization loc = localization.get(locale);
                    if(loc == null) {
                        loc = new LabelsModelLocalization();
                        loc.setOwnerId(label.getId());
                        loc.setLanguage(locale);
                        localization.put(locale, loc);
                    }

                    String value = ob.optString("value");
                    String field = ob.optString("field");

                    // Only the text field is stored.
                    if("text".equals(field))
                        loc.setText(value);
                }

                for(LabelsModelLocalization l : localization.values())
                    localizationDao.createOrUpdate(l);
            }

            dao.createOrUpdate(label);
        }
    }

    /**
     * Adds one TagsRelations row per entry of the object's tags array, tagging item fromId under
     * owner type from; old rows are not cleared, so callers run deleteTagsRelations first.
     * Example: tags [{id 9, order 2}] for exhibitor 5 give item 5, tag 9, type 2, order 2, and a
     * missing order becomes Integer.MAX_VALUE.
     */
    private static void fetchTagsRelations(int from, int fromId, JSONObject object, RuntimeExceptionDao<TagsRelations, Integer> tagsRelationsRuntimeExceptionDao) throws JSONException {

        if(!object.has("tags"))
            return;

        JSONArray tags = object.getJSONArray("tags");
        for(int t = 0; t < tags.length(); t++) {

            JSONObject tobj = tags.getJSONObject(t);
            TagsRelations relations = new TagsRelations();

            relations.setOrder(tobj.optInt("order", Integer.MAX_VALUE));
            relations.setItemId(fromId);
            relations.setTagId(tobj.optInt("id"));
            relations.setActionType(from);

            tagsRelationsRuntimeExceptionDao.createOrUpdate(relations);
        }
    }

    /**
     * Deletes every tag row of one item under one owner type; the IN with a single id acts as an
     * equality test. SQL errors are logged and swallowed, leaving the rows in place.
     */
    public static void deleteTagsRelations(int from, int id, RuntimeExceptionDao<TagsRelations, Integer> tagsRelationsRuntimeExceptionDao) {
        try {
            DeleteBuilder<TagsRelations, Integer> db = tagsRelationsRuntimeExceptionDao.deleteBuilder();
            db.where().in("itemId", id).and().eq("actionType", from);
            db.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a relation row per object in the named array, with this item on the left and the listed
     * id on the right, each side tagged with its type code; order defaults to Integer.MAX_VALUE.
     * Old rows are not cleared here.
     */
    private static void fetchItemRelations(String fieldName, int actionTypeFrom, int actionTypeTo, int fromId, JSONObject object, RuntimeExceptionDao<ItemRelations, Integer> itemRelationsRuntimeExceptionDao) throws JSONException {

        if(!object.has(fieldName))
            return;

        JSONArray tags = object.getJSONArray(fieldName);
        for(int t = 0; t < tags.length(); t++) {

            JSONObject obj = tags.getJSONObject(t);
            ItemRelations relations = new ItemRelations();

            relations.setOrder(obj.optInt("order", Integer.MAX_VALUE));
            relations.setLeftItemId(fromId);
            relations.setLeftActionType(actionTypeFrom);
            relations.setRightItemId(obj.optInt("id"));
            relations.setRightActionType(actionTypeTo);

            itemRelationsRuntimeExceptionDao.createOrUpdate(relations);
        }
    }

    /**
     * For same-type relations the item can sit on either side, so rows with it on the left and on
     * the right are both removed; for different types only rows with it on the left go. SQL errors
     * are logged and swallowed.
     */
    public static void deleteItemRelations(int actionTypeFrom, int actionTypeTo, int fromId, RuntimeExceptionDao<ItemRelations, Integer> itemRelationsRuntimeExceptionDao) {
        if(actionTypeFrom == actionTypeTo) {
            try {
                DeleteBuilder<ItemRelations, Integer> db = itemRelationsRuntimeExceptionDao.deleteBuilder();
                db.where().in("left_action_type", actionTypeFrom).and().eq("right_action_type", actionTypeTo).and().eq("left_item_id", fromId);
                db.delete();

                DeleteBuilder<ItemRelations, Integer> db2 = itemRelationsRuntimeExceptionDao.deleteBuilder();
                db2.where().in("left_action_type", actionTypeFrom).and().eq("right_action_type", actionTypeTo).and().eq("right_item_id", fromId);
                db2.delete();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            try {
                DeleteBuilder<ItemRelations, Integer> db = itemRelationsRuntimeExceptionDao.deleteBuilder();
                db.where().in("left_action_type", actionTypeFrom).and().eq("right_action_type", actionTypeTo).and().eq("left_item_id", fromId);
                db.delete();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores each pdf of the object and links it to the item, then deletes the local files of the
     * ids still in the list. Each pdf needs id, title and link, or a JSONException aborts the
     * update.
     */
    private static void fetchPdfRelations(Context context, SQLiteDataHelper dbHelper, int from, int fromId, JSONObject object, RuntimeExceptionDao<PdfRelations, Integer> pdfRelationsRuntimeExceptionDao, List<Integer> ids) throws JSONException {

        if(object.has("pdfs")) {

            JSONArray pdfsArray = object.getJSONArray("pdfs");
            for (int j = 0; j < pdfsArray.length(); j++) {

                JSONObject jpdf = pdfsArray.getJSONObject(j);
                PdfModel pdf = new PdfModel();
                pdf.setId(jpdf.getInt("id"));
                pdf.setTitle(jpdf.getString("title"));
                pdf.setLink(jpdf.getString("link"));

                PdfRelations rel = new PdfRelations();
                rel.setPdfId(pdf.getId());
                rel.setItemId(fromId);
                rel.setActionType(from);

                dbHelper.getPdfModelDao().createOrUpdate(pdf);
                pdfRelationsRuntimeExceptionDao.createOrUpdate(rel);

                // Removes one occurrence of a relinked pdf from the list, by index, so its file is
                // kept.
                if(ids.indexOf(pdf.getId()) != -1)
                    ids.remove(ids.indexOf(pdf.getId()));
            }
        }

        // Files of pdfs that are no longer related are removed
        for(Integer id : ids) {
            File f = FilesUtils.getPdfFile(context, id);
            if(f.exists())
                f.delete();
        }
    }

    /**
     * Collects the pdf ids linked to one item under one owner type before deleting those links, so
     * the caller can decide which files to remove. On an SQL error the error is logged and the ids
     * gathered so far are returned.
     */
    private static List<Integer> deletePdfRelations(int from, int fromId, RuntimeExceptionDao<PdfRelations, Integer> pdfRelationsRuntimeExceptionDao) {

        List<Integer> ids = new ArrayList<>();
        try {
            List<PdfRelations> res = pdfRelationsRuntimeExceptionDao.queryBuilder().where().in("itemId", fromId).and().eq("actionType", from).query();
            for(PdfRelations r : res)
                ids.add(r.getPdfId());

            DeleteBuilder<PdfRelations, Integer> db = pdfRelationsRuntimeExceptionDao.deleteBuilder();
            db.where().in("itemId", fromId).and().eq("actionType", from);
            db.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return ids;
    }

    /**
     * Replaces an owner's localization rows of the given class: rows matching the owner column are
     * deleted, then each object is written. Callers also run removeLocalization first, so an item
     * whose JSON has no localization array still ends up without rows.
     */
    private <T extends BaseLocalization> void saveLocaLization(Class<T> cls, Collection<T> loc, int ownerId) {

        RuntimeExceptionDao<T, Integer> dao = dbHelper.getRuntimeExceptionDao(cls);
        dao.delete(dao.queryForEq("owner", ownerId));
        for(T l : loc)
            dao.createOrUpdate(l);
    }

    /**
     * Deletes all localization rows of the class for one owner id, through the task's helper.
     */
    private <T extends BaseLocalization> void removeLocalization(Class<T> cls, int ownerId) {

        RuntimeExceptionDao<T, Integer> dao = dbHelper.getRuntimeExceptionDao(cls);
        dao.delete(dao.queryForEq("owner", ownerId));
    }

    /**
     * Static twin of saveLocaLization for callers without a task instance, such as fetchPrograms.
     */
    public static <T extends BaseLocalization> void staticSaveLocaLization(SQLiteDataHelper dbHelper, Class<T> cls, Collection<T> loc, int ownerId) {

        RuntimeExceptionDao<T, Integer> dao = dbHelper.getRuntimeExceptionDao(cls);
        dao.delete(dao.queryForEq("owner", ownerId));
        for(T l : loc)
            dao.createOrUpdate(l);
    }

    /**
     * Static twin of removeLocalization, used by fetchPrograms and fetchNetworkingUsers.
     */
    public static <T extends BaseLocalization> void staticRemoveLocalization(SQLiteDataHelper dbHelper, Class<T> cls, int ownerId) {

        RuntimeExceptionDao<T, Integer> dao = dbHelper.getRuntimeExceptionDao(cls);
        dao.delete(dao.queryForEq("owner", ownerId));
    }

    /**
     * Asks the version service whether the server holds a newer data version than the model's
     * current one. The URL is the last-version link, a slash and the version, so "L" and 120 give
     * "L/120", and the event code header is the configuration's numeric code. A server version of
     * 121 returns true and 120 returns false; a missing server-data-version key throws.
     */
    public static boolean isUpdateAvailable(ConfigModel model) throws IOException, JSONException {

        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("EO-Event-Code", String.valueOf(model.getEventCode()));
        requestParams.put("Accept", "json");

        String verLink = String.format("%s/%d", model.getLastVerUrl(), model.getCurVersion());
        NetworkRequest request = new NetworkRequest(verLink, null, NetworkRequest.Method.GET, requestParams);

        String response = Network.doRequest(request).readResponse();

        JSONObject obj = new JSONObject(response);
        int serverVer = obj.getInt("server-data-version");

        return serverVer > model.getCurVersion();
    }

    /**
     * Outcome of doInBackground: the success flag and the event id, which only the private event
     * branch fills from parsed data; every other path passes 0.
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
