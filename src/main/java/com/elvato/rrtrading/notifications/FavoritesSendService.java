/*
 * Sends the user's favorite messages and then registers the push token with the server, at most
 * once per install. Each start command launches a FavoritesSendTask on a background thread and
 * right away re-arms or cancels the repeating alarm that brings control back here through
 * FavoritesAlarmReceiver. The task posts the favorites to the user URL from the config table, then
 * posts the token to the notifications register link. When both succeed, it stores the
 * "favoritesSent" flag in the package-named preferences, which stops any later send. A failure
 * arms the alarm again.
 */
package com.elvato.rrtrading.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import com.syrovex.doubler.data.DataSourceController;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.MMBasemodel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.network.NetworkRequest;
import com.elvato.rrtrading.utils.ActivityUnits;
import com.elvato.rrtrading.utils.NetworkingUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoritesSendService extends Service {
    private AlarmManager mAlarmManager;
    private FavoritesSendTask mSendTask = null;
    /**
     * Minutes between alarm runs. A value of zero or below makes launchAlarm cancel the alarm
     * instead of scheduling it.
     */
    private int mRate = 0;

    @Override
    public void onCreate() {
        mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        performSend();
        // This runs as soon as the task has started and does not wait for its result, so the alarm
        // is set from mRate whether or not this send works.
        launchAlarm(mRate);
        // If the process is killed, the system does not recreate the service; the next alarm or
        // start command does.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }


    private void launchAlarm(int rate) {
        final Intent intent = new Intent(ActivityUnits.buildCustomIntentAction(this, FavoritesAlarmReceiver.ACTION_SEND_FAVORITES_ALARM));
        // Request code 0 and no flags give the same PendingIntent on every call, so the cancel
        // branch finds the alarm that an earlier call set.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        if (rate > 0) {
            // The product is computed in int before it is widened to long, so it is correct only
            // up to 35791 minutes. For example, a rate of 5 gives 5*60*1000 = 300000 ms.
            long timeInterval = rate * 60 * 1000;//Minutes number to millisecond
            long now = SystemClock.elapsedRealtime();
            // ELAPSED_REALTIME does not wake a sleeping device. The first run comes one full
            // interval from now, not at once.
            mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, now + timeInterval, timeInterval, pendingIntent);
        } else {
            mAlarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    private void performSend() {
        final String PREF_KEY_FIRST_RUN = "favoritesSent";
        SharedPreferences prefs = getSharedPreferences(getPackageName(), 0);
        String regID = DataSourceController.getSharedPref().getGcmToken();
        // Once a send has succeeded, this flag is true, and no later start sends anything.
        boolean favoritesSent = prefs.getBoolean(PREF_KEY_FIRST_RUN, false);//false - if not exist
        // Without a stored token there is nothing to register, so the send is skipped.
        if (!TextUtils.isEmpty(regID) && !favoritesSent) {
            //task must not run twice at once
            if (mSendTask == null || mSendTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                mSendTask = new FavoritesSendTask(FavoritesSendService.this);
                // Before Honeycomb, execute already ran tasks in parallel. On later versions, an
                // explicit thread pool keeps the task off the shared serial executor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    mSendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, regID);
                } else {
                    mSendTask.execute(regID);
                }
            }
        }
    }


    /**
     * Runs both network posts off the main thread and returns true only when the token
     * registration returns a 2xx status. onPostExecute runs on the main thread and records or
     * retries the send.
     */
    private class FavoritesSendTask extends AsyncTask<String, Void, Boolean> {
        private Context context;

        private FavoritesSendTask(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(final String... registrationID) {
            // The helper is reference-counted, and the finally block releases it on every path,
            // including an exception.
            SQLiteDataHelper helper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);
            boolean success = false;
            try {

                HashMap<String, String> headers = new HashMap<>(1);
                headers.put("Accept", "json");
                headers.put("Content-Type", "application/json");
                headers.put("EO-Event-Code", "843");
                headers.put("Accept-Language", Network.getAcceptLanguageHeader(Global.currentLanguage));
                // -1 means no self user exists. Then the favorites post is skipped and success is
                // set to true, so the token is still registered, just without a user id.
                int userId = NetworkingUtils.ensureSelfUserExist(helper);
                if (userId != -1) {
                    // This reads the first config row. An empty table throws here; the catch below
                    // turns that into a failed send.
                    String savefavoritesUrl = helper.getConfigDAO().queryForAll().get(0).getMbUserFavoritesUrl().replace("{id}", String.valueOf(userId));
                    NetworkRequest request = new NetworkRequest(savefavoritesUrl, null, NetworkRequest.Method.POST, headers);
                    JSONObject jsonObject = new JSONObject();
                    JSONArray favorites = new JSONArray();
                    //MB items
                    for (MMBasemodel model : helper.getMessageMbDAO().queryBuilder().where().eq("favorite", true).and().eq("parent_msg_id", -1).query()) {
                        favorites.put(model.getId());
                    }
                    //Other items
                    for (MMBasemodel model : helper.getMessageOtherDAO().queryBuilder().where().eq("favorite", true).and().eq("parent_msg_id", -1).query()) {
                        favorites.put(model.getId());
                    }
                    jsonObject.put("favoriteMessages", favorites);
                    request.setData(jsonObject.toString());
                    // Integer division gives the status class: 201 becomes 2 and counts as
                    // success, while 404 becomes 4.
                    int responseCode = Network.doRequest(request).getResponseCode() / 100;
                    if (responseCode == 2) {
                        success = true;
                    }
                } else {
                    success = true;
                }
                if (success) {
                    //register the push token
                    String syncInterestsAndGcm = helper.getConfigDAO().queryForId(0).getNotificationsRegisterLink();
                    NetworkRequest request = new NetworkRequest(syncInterestsAndGcm, null, NetworkRequest.Method.POST, headers);
                    JSONObject data = new JSONObject();
                    // registrationID[0] is the token that performSend passed to the task.
                    data.put("registration-id", registrationID[0]);
                    data.put("platform-id", 1);
                    data.put("device-os", Build.VERSION.RELEASE);
                    if (userId != -1) {
                        data.put("user-id", String.valueOf(userId));
                    }
                    request.setData(data.toString());

                    // This result replaces the favorites result, so the task succeeds only when
                    // the token registration itself returns 2xx.
                    int responseCode = Network.doRequest(request).getResponseCode() / 100;
                    if (responseCode == 2) {
                        success = true;
                    } else {
                        success = false;
                    }
                }
            } catch (Exception e) {
                // Any failure, from a query, from JSON or from the network, becomes false, so
                // onPostExecute re-arms the alarm.
                success = false;
                e.printStackTrace();
            } finally {
                if (helper != null) {
                    OpenHelperManager.releaseHelper();
                }
            }
            return success;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // This must match the key that performSend reads, or a success would never stop later
            // sends.
            final String PREF_KEY_FIRST_RUN = "favoritesSent";
            SharedPreferences prefs = getSharedPreferences(getPackageName(), 0);
            //if successfully sent - store about
            if (success) {
                // commit writes to disk at once, on the main thread, before the next alarm can
                // read the flag.
                prefs.edit().putBoolean(PREF_KEY_FIRST_RUN, true).commit();
            } else {
                //if sending failed - reschedule the alarm
                launchAlarm(mRate);
            }
        }
    }
}
