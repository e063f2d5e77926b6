/*
 * Uploads user ratings that are committed but not yet uploaded to the configured swipe-rate API,
 * and keeps rescheduling itself through a wake-up alarm while any remain. Alarm, manual and
 * unknown start sources upload at once; network-change and app-start sources skip the upload and
 * only schedule the alarm, whose receiver restarts this service with the alarm source. doWork
 * returns how many ratings are still pending, and a result of zero ends the chain because no new
 * alarm is set.
 */
package com.elvato.rrtrading.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.MMUserRatingsModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.network.NetworkRequest;
import com.elvato.rrtrading.network.NetworkResponse;
import com.elvato.rrtrading.utils.ActivityUnits;
import com.elvato.rrtrading.utils.NetworkingUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadSuggestAndSwipeService extends IntentService {

    public static final String ARG_START_SOURCE = "start_source";
    public static final String START_SOURCE_ALARM = "alarm";
    public static final String START_SOURCE_INET_CHANGE = "inet_change";
    public static final String START_SOURCE_START_APP = "application_start";
    public static final String START_SOURCE_MANUAL = "manual";

    public static final String TAG = "UploadSuggest";

    public UploadSuggestAndSwipeService() {
        super("UploadSuggestAndSwipeResultsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extras bundle or start-source value becomes an empty string, so the
        // comparisons below never see null and fall through to the manual case.
        String startSource = intent.getExtras() != null ?
                intent.getExtras().getString(ARG_START_SOURCE) : null;
        if (startSource == null) startSource = "";

        // Defaults used by the manual and unknown sources: check and upload now, and retry after
        // 20 seconds if anything is left.
        long nextAlarmTimeout = 20000L;
        boolean weNeedToCheckAndUploadBeforeRecharge = true;
        // Per-source delays: alarm retries after 120 seconds, network change after 12 seconds, app
        // start after 30 seconds; the last two leave the upload to the alarm run.
        if (startSource.equals(START_SOURCE_ALARM)) {
            Log.i(TAG, "Starting service - alarm");
            nextAlarmTimeout = 120000L;
        } else if (startSource.equals(START_SOURCE_INET_CHANGE)) {
            Log.i(TAG, "Starting service - inet_change");
            weNeedToCheckAndUploadBeforeRecharge = false;
            nextAlarmTimeout = 12000L;
        } else if (startSource.equals(START_SOURCE_START_APP)) {
            Log.i(TAG, "Starting service - application_start");
            weNeedToCheckAndUploadBeforeRecharge = false;
            nextAlarmTimeout = 30000L;
        } else if (startSource.equals(START_SOURCE_MANUAL)) {
            Log.i(TAG, "Starting service - manual");
        } else {
            Log.i(TAG, "Starting service from undefined source. Treating as MANUAL");
        }

        // Returning here when nothing is left skips rechargeAlarm, so no further alarm fires until
        // another start source runs the service.
        if (weNeedToCheckAndUploadBeforeRecharge) {
            Log.e(TAG, "Need to check and upload - do work");
            if (doWork() == 0) {
                Log.i(TAG, "Nothing was left after work been done");
                return;
            }
            Log.e(TAG, "Something was left after finishing work");
        }

        rechargeAlarm(nextAlarmTimeout);
    }

    /**
     * Replaces any pending upload alarm with one that fires timeout milliseconds from now; 120000
     * gives a broadcast two minutes later.
     */
    private void rechargeAlarm(long timeout) {
        Log.w(TAG, String.format("Recharge alarm for %d seconds", timeout / 1000));
        Intent intent = new Intent(ActivityUnits.buildCustomIntentAction(getApplicationContext(), UploadSuggestAndSwipeAlarmReceiver.ACTION_NAME_FOR_INTENT));
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call,
        // which lets cancel remove the previous alarm so only one stays scheduled.
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
        // From KitKat, set is treated as inexact and may be deferred, so setExact keeps the retry
        // close to the requested timeout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeout, sender);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeout, sender);
        }
    }

    /**
     * Do actual work
     *
     * @return
     * The number of left 'suggestions' (user ratings to be more precise) in DB
     * Zero means we are in perfectly clean state
     */
    private int doWork() {
        // OpenHelperManager reference-counts the helper; the finally block releases it on every
        // return path, including early returns and exceptions.
        SQLiteDataHelper helper = OpenHelperManager.getHelper(getApplicationContext(), SQLiteDataHelper.class);

        try {
            List<MMUserRatingsModel> mMUserRatingsModels = helper.getMMUserRatingsDAO().queryBuilder().where().
                    eq("committed", true).and().
                    eq("status_uploaded", false).
                    query();

            Log.d(TAG, "doWork() - Num of suggestions to upload - " + mMUserRatingsModels.size());

            if (mMUserRatingsModels.size() == 0) {
                return 0;
            }

            // Without network the full count is returned so the caller reschedules the alarm and
            // retries later.
            if (!Network.isNetworkAvailable(getApplicationContext())) {
                Log.e(TAG, "doWork() - Network is unavailable - abort the work");
                return mMUserRatingsModels.size();
            }

            JSONArray jsonArray = new JSONArray();
            for (MMUserRatingsModel ratingsModel : mMUserRatingsModels) {
                JSONObject suggestData = new JSONObject();
                suggestData.put("id", ratingsModel.getOtherUserId().getId());
                suggestData.put("state", ratingsModel.getLikeStatus().getApiJsonValue());
                jsonArray.put(suggestData);
            }

            ConfigModel configModel = helper.getConfigDAO().queryForId(0);

            // Each missing-user outcome returns 0, which the caller treats as nothing left, so no
            // retry alarm is set and the pending ratings wait for a later start.
            int selfUserId = -1;
            try {
                selfUserId = NetworkingUtils.ensureSelfUserExist(helper);
            } catch (NumberFormatException n) {
                Log.e(TAG, "Oooops!");
                n.printStackTrace();
                return 0;
            } catch (NullPointerException e) {
                Log.e(TAG, "Looks lik there is no logged in user");
                e.printStackTrace();
                return 0;
            }
            if (selfUserId == -1) {
                Log.e(TAG, "There is definitely no logged in user");
                return 0;
            }
            // The {userId} placeholder is replaced with the own user id, so 42 turns
            // .../{userId}/... into .../42/...
            String urlForApi = configModel.getApiSwipeUserRate().replace("{userId}", Integer.toString(selfUserId));

            HashMap<String, String> stringStringHashMapHeader = new HashMap<>();
            stringStringHashMapHeader.put("Accept", "json");
            stringStringHashMapHeader.put("EO-Event-Code", "843");
            stringStringHashMapHeader.put("Accept-Language", Network.getAcceptLanguageHeader(Global.currentLanguage));

            Log.d(TAG, "doWork() - Data for uploading: " + jsonArray.toString());
            Log.d(TAG, "doWork() - URL for API: " + urlForApi);

            NetworkRequest request = new NetworkRequest(urlForApi, null, NetworkRequest.Method.POST, stringStringHashMapHeader);
            request.setData(jsonArray.toString());
            NetworkResponse response = Network.doRequest(request);
            int responseCode = response.getResponseCode();

            // Any 2xx status counts as success; other codes go to error handling and leave every
            // rating pending.
            if (responseCode >= 200 && responseCode < 300) {
                Log.d(TAG, "Request OK. Response code - " + responseCode);
                // It's OK, so we need to update the records in the DB for upload status
                int[] otherUserIds = new int[mMUserRatingsModels.size()];
                for (int i = 0; i < otherUserIds.length; i++) {
                    otherUserIds[i] = mMUserRatingsModels.get(i).getOtherUserId().getId();
                }
                int numberOfItemsUpdated = helper.getPreparedQueries().setUploadedForSuggestions(selfUserId, otherUserIds);
                Log.d(TAG, "doWork() - Number actually updated items in the DB = " + numberOfItemsUpdated);

                // Remaining count is ratings sent minus rows updated: 5 sent and 5 updated gives
                // 0, ending the alarm chain; 5 sent and 3 updated gives 2, so the alarm is set
                // again.
                return otherUserIds.length - numberOfItemsUpdated;

            } else {
                Log.e(TAG, "Request error. Response code - " + response.getResponseCode());
                // The error body is parsed as JSON and passed to Network.handleAndShowError with
                // this service as context; a non-JSON body throws and lands in the catch below.
                JSONObject responseJsonObject = new JSONObject(response.readResponse());
                Network.handleAndShowError(this, responseJsonObject);
            }
            return mMUserRatingsModels.size();
        } catch (Exception e) {
            Log.e(TAG, "OOOps! Something goes wrong!");
            e.printStackTrace();
            // Any failure reports 1 pending rating so the caller still reschedules the alarm.
            return 1;
        } finally {
            if (helper != null) OpenHelperManager.releaseHelper();
        }
    }
}
