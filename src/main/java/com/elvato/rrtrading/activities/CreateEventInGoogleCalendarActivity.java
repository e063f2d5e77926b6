/*
 * Adds one event to the primary Google Calendar of a device account. The event is built from the
 * title, description, location, start and end dates and time zone passed as intent extras.
 * onCreate sets up an OAuth2 credential and lists the device's Google accounts. getResultsFromApi
 * then checks in turn for Play services, a selected account and a network connection. Each missing
 * piece opens a dialog or system screen, and its result comes back through onActivityResult, which
 * calls getResultsFromApi again. Once all checks pass, CreateEventTask inserts the event off the
 * main thread, and the activity finishes after a toast on success or on an unrecoverable error.
 */
package com.elvato.rrtrading.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.calendar.Calendar;
import com.google.api.services.calendar.CalendarScopes;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.EventDateTime;
import com.google.api.services.calendar.model.EventReminder;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.utils.DateUtils;
import com.elvato.rrtrading.widgets.CustomProgressDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

public class CreateEventInGoogleCalendarActivity extends BaseActivity {

    /**
     * Callers put these keys on the starting intent: the two dates as serializable java.util.Date
     * values, the rest as strings, as getResultsFromApi reads them.
     */
    public static final String ARG_DESCRIPTION = "description";
    public static final String ARG_START_DATE = "startDate";
    public static final String ARG_END_DATE = "endDate";
    public static final String ARG_TITLE = "title";
    public static final String ARG_LOCATION = "location";
    public static final String ARG_TIME_ZONE = "timeZone";
    /**
     * Key of the chosen account name in this activity's own preferences file from getPreferences,
     * so other activities do not share it.
     */
    private static final String PREF_ACCOUNT_NAME = "accountName";
    /**
     * Request codes that route each started screen's result back to the matching branch of
     * onActivityResult.
     */
    static final int REQUEST_ACCOUNT_PICKER = 1000;
    static final int REQUEST_AUTHORIZATION = 1001;
    static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
    static final int ACTION_ADD_ACCOUNT = 1003;
    /**
     * Full read/write Calendar scope; inserting an event needs write access.
     */
    private static final String[] SCOPES = {CalendarScopes.CALENDAR};
    private GoogleAccountCredential mCredential;
    /**
     * Names of the device's Google accounts, rebuilt on each refresh; it stays null if reading
     * them throws, and login then goes straight to startGoogleLogin.
     */
    private String[] existedAccounts;

    @Override
    public int getContentViewId() {
        return R.layout.frame_container_layout;
    }

    @Override
    public int getTopImageHeightForAbAnimation() {
        return 0;
    }

    @Override
    protected boolean shouldAddActionBar() {
        return false;
    }

    @Override
    public boolean isCrossNavigationProhibited() {
        return true;
    }

    @Override
    public boolean isHidingActionBar() {
        return false;
    }

    @Override
    public boolean isSomeDetailsActivity() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The credential starts with no selected account; one is set later from preferences or
        // from the picker. The back-off covers retries when fetching a token fails with an I/O
        // error.
        mCredential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff());
        // The list must be filled before the first getResultsFromApi call, because its login step
        // checks the saved name against it.
        updateExistedAccounts();
        getResultsFromApi();
    }

    private void updateExistedAccounts() {
        try {
            // Only accounts of type com.google are read, the same type the add-account screen is
            // limited to.
            Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
            existedAccounts = new String[accounts.length];
            for (int i = 0; i < accounts.length; i++) {
                existedAccounts[i] = accounts[i].name;
            }
        } catch (Exception e) {
            Log.i("Exception", "Exception:" + e);
        }
    }

    /**
     * The checks run in this order and only the first failing one acts, so every retry after a
     * result starts again from the top. Example: Play services are present but no account is set,
     * so the login branch runs; once an account is set, the next call moves on to the network
     * check.
     */
    private void getResultsFromApi() {
        if (!isGooglePlayServicesAvailable()) {
            // A dialog appears only for user-resolvable errors; otherwise nothing further is
            // started from here.
            acquireGooglePlayServices();
        } else if (mCredential.getSelectedAccountName() == null) {
            googleLoginWithREST();
        } else if (!isDeviceOnline()) {
            Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_LONG).show();
            // Without a connection no insert is attempted and the activity closes at once.
            finish();
        } else {
            // Each call builds a fresh task because an AsyncTask can execute only once; absent
            // extras reach it as null.
            new CreateEventTask(this,
                    mCredential,
                    getIntent().getStringExtra(ARG_TITLE),
                    getIntent().getStringExtra(ARG_DESCRIPTION),
                    getIntent().getStringExtra(ARG_LOCATION),
                    (Date) getIntent().getSerializableExtra(ARG_START_DATE),
                    (Date) getIntent().getSerializableExtra(ARG_END_DATE),
                    getIntent().getStringExtra(ARG_TIME_ZONE))
                    .execute();
        }
    }

    /**
     * Uses the account chosen before while the device still lists it; otherwise asks for one.
     */
    private void googleLoginWithREST() {
        String accountName = getPreferences(Context.MODE_PRIVATE).getString(PREF_ACCOUNT_NAME, null);
        if (existedAccounts != null && Arrays.asList(existedAccounts).contains(accountName)) {
            mCredential.setSelectedAccountName(accountName);
            // Re-entering the gate now skips the login branch, since the credential has an account
            // name.
            getResultsFromApi();
        } else {
            startGoogleLogin(accountName);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_GOOGLE_PLAY_SERVICES:
                // A cancelled or failed Play services fix ends the activity, because nothing can
                // be inserted without Play services.
                if (resultCode != RESULT_OK) {
                    Toast.makeText(this, R.string.error_activity_not_found, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    getResultsFromApi();
                }
                break;
            case REQUEST_ACCOUNT_PICKER:
                // If the picker is cancelled or returns no name, nothing else starts and the
                // activity stays open.
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        SharedPreferences settings =
                                getPreferences(Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        // Saving the name lets later launches reuse this account through
                        // googleLoginWithREST without showing the picker.
                        editor.putString(PREF_ACCOUNT_NAME, accountName).apply();
                        mCredential.setSelectedAccountName(accountName);
                        getResultsFromApi();
                    }
                }
                break;
            case REQUEST_AUTHORIZATION:
                // A declined consent leaves the activity as it is; an accepted one retries from
                // the gate with a new task.
                if (resultCode == RESULT_OK) {
                    getResultsFromApi();
                }
                break;
            case ACTION_ADD_ACCOUNT:
                // The result code is ignored: the list is re-read and login is retried.
                // startGoogleLogin already removed the saved name, so this normally ends at the
                // account picker.
                updateExistedAccounts();
                googleLoginWithREST();
                break;
        }
    }

    /**
     * A saved account that the device no longer lists is forgotten and the system's add-account
     * screen opens (its return comes back as ACTION_ADD_ACCOUNT); else the account chooser opens.
     */
    private void startGoogleLogin(@Nullable String notListed) {
        if (notListed != null) {
            getPreferences(Context.MODE_PRIVATE).edit().remove(PREF_ACCOUNT_NAME).apply();
            // The extra limits the add-account screen to Google accounts.
            startActivityForResult(new Intent(Settings.ACTION_ADD_ACCOUNT)
                    .putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[]{"com.google"}), ACTION_ADD_ACCOUNT);
        } else {
            // The chooser intent comes from the credential, and its result carries the picked name
            // under KEY_ACCOUNT_NAME.
            startActivityForResult(mCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
        }
    }

    private boolean isDeviceOnline() {
        ConnectivityManager connMgr =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as offline
        // here.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    private boolean isGooglePlayServicesAvailable() {
        final int connectionStatusCode =
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        // Any status other than SUCCESS, such as a required update, counts as unavailable.
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    private void acquireGooglePlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
        }
    }

    void showGooglePlayServicesAvailabilityErrorDialog(final int connectionStatusCode) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // The dialog's result comes back under REQUEST_GOOGLE_PLAY_SERVICES, where success retries
        // the gate.
        Dialog dialog = apiAvailability.getErrorDialog(
                this,
                connectionStatusCode,
                REQUEST_GOOGLE_PLAY_SERVICES);
        dialog.show();
    }

    /**
     * Failures cancel the task, so onCancelled rather than onPostExecute decides the next step.
     */
    private class CreateEventTask extends AsyncTask<Void, Void, Boolean> {
        private Calendar mService = null;
        private Exception mLastError = null;
        private String title;
        private String description;
        private Date startDate;
        private Date endDate;
        private String timeZone;
        private String location;
        private CustomProgressDialog dialog;
        private Context context;

        public CreateEventTask(Context context,
                               GoogleAccountCredential credential,
                               String title,
                               String description,
                               String location,
                               Date startDate,
                               Date endDate,
                               String timeZone) {
            this.title = title;
            this.description = description;
            this.location = location;
            this.startDate = startDate;
            this.endDate = endDate;
            this.timeZone = timeZone;
            this.context = context;
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            // Requests are authorized with the given credential, so the account chosen in the
            // activity decides whose calendar receives the event.
            mService = new com.google.api.services.calendar.Calendar.Builder(transport,
                    jsonFactory, credential)
                    .setApplicationName(getString(R.string.app_name))
                    .build();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Any exception, including one from a null date or a missing grant, is kept in
            // mLastError and the task is cancelled. AsyncTask then runs onCancelled instead of
            // onPostExecute, so the false return does not reach onPostExecute.
            try {
                return createEvent();
            } catch (Exception e) {
                mLastError = e;
                cancel(true);
                return false;
            }
        }

        private boolean createEvent() throws IOException {
            Event event = new Event()
                    .setSummary(title);

            // A null or empty location or description is left unset rather than sent as a blank
            // field.
            if (!TextUtils.isEmpty(location)) {
                event.setLocation(location);
            }

            if (!TextUtils.isEmpty(description)) {
                // The description is parsed as HTML and reduced to plain text, so tags are dropped
                // and entities decoded.
                String formattedDescription = Html.fromHtml(description).toString();
                event.setDescription(formattedDescription);
            }

            // getTimeZone yields the GMT zone for this ID, either by a match or as its fallback
            // for unknown IDs, so GMT's ID goes to the formatter.
            TimeZone tz = TimeZone.getTimeZone("gmt");
            SimpleDateFormat sdf = DateUtils.getEventsCalendar(tz.getID(), Global.currentLanguage);
            // The formatted text plus "Z" must parse as an RFC 3339 UTC time, so the pattern from
            // DateUtils must not add an offset of its own. A null date makes format throw, which
            // ends in the unknown-error path.
            DateTime startDateTime = new DateTime(sdf.format(startDate) + "Z");
            EventDateTime start = new EventDateTime()
                    .setDateTime(startDateTime)
                    .setTimeZone(timeZone);
            event.setStart(start);

            DateTime endDateTime = new DateTime(sdf.format(endDate) + "Z");
            EventDateTime end = new EventDateTime()
                    .setDateTime(endDateTime)
                    .setTimeZone(timeZone);
            event.setEnd(end);

            // 24 * 60 = 1440 minutes puts the email one day before the start; the popup comes 10
            // minutes before.
            EventReminder[] reminderOverrides = new EventReminder[]{
                    new EventReminder().setMethod("email").setMinutes(24 * 60),
                    new EventReminder().setMethod("popup").setMinutes(10),
            };
            // With useDefault false, the calendar uses only these two reminders instead of its
            // defaults.
            Event.Reminders reminders = new Event.Reminders()
                    .setUseDefault(false)
                    .setOverrides(Arrays.asList(reminderOverrides));
            event.setReminders(reminders);

            // Inserts into the account's primary calendar; success means only that execute
            // returned without throwing.
            event = mService.events().insert("primary", event).execute();
            return true;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the insert; the user cannot dismiss the dialog, so it
            // stays until onPostExecute or onCancelled.
            dialog = new CustomProgressDialog(context);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            dialog.dismiss();
            // Because failures cancel the task, this runs after a successful insert, and the
            // activity then closes.
            Toast.makeText(context, aBoolean ? R.string.calendar_event_added : R.string.calendar_event_not_added,
                    Toast.LENGTH_LONG).show();
            finish();
        }

        @Override
        protected void onCancelled() {
            dialog.dismiss();
            if (mLastError != null) {
                // Play services problems reuse the availability dialog, whose result re-enters
                // onActivityResult.
                if (mLastError instanceof GooglePlayServicesAvailabilityIOException) {
                    showGooglePlayServicesAvailabilityErrorDialog(
                            ((GooglePlayServicesAvailabilityIOException) mLastError)
                                    .getConnectionStatusCode());
                } else if (mLastError instanceof UserRecoverableAuthIOException) {
                    // A missing grant opens the consent screen and the activity stays open; an OK
                    // result retries the whole gate with a new task.
                    startActivityForResult(
                            ((UserRecoverableAuthIOException) mLastError).getIntent(),
                            CreateEventInGoogleCalendarActivity.REQUEST_AUTHORIZATION);
                } else {
                    // Any other error shows its message and closes the activity.
                    Toast.makeText(context, getString(R.string.unknown_error) + ":\n" + mLastError.getLocalizedMessage(),
                            Toast.LENGTH_LONG).show();
                    finish();
                }
            } else {
                // A cancellation with no stored error ends with a cancelled notice.
                Toast.makeText(context, R.string.operation_canceled, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }
}
