/*
 * Lets the user pick a start date and time, an end time on the same day, an optional location and
 * a message, then sends a meeting invitation to one user over the network. onCreate reads the
 * author and invited ids from the intent and fills the header and time-slot text from the local
 * database. It also starts a background task; when that task finishes, the screen lists times when
 * the invited user is unavailable. The start, end and location pickers write into shared fields
 * (from, till, the selection flags, locationId and floorId), and checkFields validates these
 * before SendInviteTask runs. The end time can only be chosen after a start is confirmed, and its
 * date always follows the start's date.
 */
package com.elvato.rrtrading.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.LabelsModel;
import com.elvato.rrtrading.models.mainmodels.MMUserModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.tasks.GetMeetingsNotAvailableTask;
import com.elvato.rrtrading.tasks.SendInviteTask;
import com.elvato.rrtrading.utils.DateUtils;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.widgets.DetailsWebView;
import com.elvato.rrtrading.widgets.SelectLocationDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Implements SelectLocationListener so the location dialog can hand its choice back through
 * setSelectedLocationData.
 */
public class SendInviteActivity extends BaseActivity implements SelectLocationDialog.SelectLocationListener {

    /**
     * Intent extra keys; the invited id is read as an int and the author id as a String, so
     * callers must put them with those types.
     */
    public static final String ARG_INVITED_ID = "invitedId";
    public static final String ARG_AUTHOR_ID = "authorId";

    /**
     * Minimum meeting length in milliseconds: 600000 ms is 10 minutes. It is also the gap used to
     * seed the first end time.
     */
    private final int TEN_MINUTE = 600000;

    /**
     * Kept so onBackPressed can tell whether the unavailable-times task was started.
     */
    private GetMeetingsNotAvailableTask getMeetingsNotAvailableTask = null;

    private TextView title;
    private TextView fromView;
    private TextView tillView;
    private TextView locationView;
    private EditText description;

    private TextView notAvailableView;
    private TextView notAvailableTitle;

    /**
     * True from the moment the start picker opens until one of its Cancel buttons is pressed; the
     * date and time callbacks act only while it is set.
     */
    private boolean clickDoneFrom = false;
    private Calendar from;
    /**
     * Set once a start time has been confirmed; it gates the end-time picker and the first
     * validation step.
     */
    private boolean isFromSelected = false;
    /**
     * Date picked in the start date dialog, held here until the time dialog confirms, so
     * cancelling the time step leaves from unchanged. The month is zero-based, as DatePicker
     * reports it.
     */
    private int pendingFromYear;
    private int pendingFromMonth;
    private int pendingFromDay;

    /**
     * Same role as clickDoneFrom, for the end-time picker.
     */
    private boolean clickDoneTill = false;
    private Calendar till;
    private boolean isTillSelected = false;

    /**
     * Cleared on back press so the unavailable-times result is ignored once the user has left the
     * screen.
     */
    private boolean getMeetingsNotAvailableTaskRun = false;

    /**
     * -1 means no location chosen; that value is sent as is with the invite.
     */
    private int locationId = -1;
    private int floorId = -1;

    private String authorId;
    private int invitedId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.send_invite_title));
        title = (TextView) findViewById(R.id.title);
        // getExtras() is dereferenced directly, so the activity must be started with extras.
        authorId = getIntent().getExtras().getString(ARG_AUTHOR_ID);
        invitedId = getIntent().getExtras().getInt(ARG_INVITED_ID);

        fromView = (TextView) findViewById(R.id.date_from);
        tillView = (TextView) findViewById(R.id.date_till);
        locationView = (TextView) findViewById(R.id.location);
        description = (EditText) findViewById(R.id.edit_text);

        notAvailableView = (TextView) findViewById(R.id.not_available);
        notAvailableTitle = (TextView) findViewById(R.id.not_available_title);

        fromView.setOnClickListener(onSelectFromClickListener);
        tillView.setOnClickListener(onSelectTillClickListener);
        locationView.setOnClickListener(onSelectLocationsClickListener);

        findViewById(R.id.send).setOnClickListener(onSendClickListener);

        //check for data
        final SQLiteDataHelper helperInternal = getHelperInternal(this);
        // The helper is released in finally whether or not a query throws, pairing this
        // getHelperInternal call with one release.
        try {

            //hide location view if no locations
            ((View) locationView.getParent()).setVisibility(helperInternal.getPreparedQueries()
                    .haveLocationsForMeetings(Global.currentLanguage) ? View.VISIBLE : View.GONE);

            //set title
            final MMUserModel user = helperInternal.getMMUserDAO().queryForId(invitedId);
            // If no user row exists for the id, the title keeps its layout text.
            if (user != null) {
                title.setText(user.getCurrentName(true));
            }

            //set time slots label
            String timeSlots = LabelsModel.getLabel(helperInternal, "Invitation_TimeSlots");
            // The time-slot label and its title stay hidden when the label is empty or missing.
            if (!TextUtils.isEmpty(timeSlots)) {
                DetailsWebView timeSlotsView = (DetailsWebView) findViewById(R.id.time_slots);
                timeSlotsView.setInteractiveTextColor(LFUtils.getInteractiveTextColor(helperInternal));
                // The regex matches a literal backslash followed by n in the label text and turns
                // each one into an HTML line break. The base URL resolves relative paths against
                // external storage.
                timeSlotsView.loadDataWithBaseURL("file://" + Environment.getExternalStorageDirectory(),
                        timeSlots.replaceAll("\\\\n", "<br/>"), "text/html", "utf-8", null);
                timeSlotsView.setVisibility(View.VISIBLE);

                findViewById(R.id.time_slots_title).setVisibility(View.VISIBLE);
            }
        } finally {
            if (helperInternal != null) {
                releaseHelperInternal();
            }
        }

        // Set before execute so the completion callback below acts unless onBackPressed clears it
        // first.
        getMeetingsNotAvailableTaskRun = true;
        getMeetingsNotAvailableTask =
                new GetMeetingsNotAvailableTask(this, invitedId) {

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);

                        // Skipped after a back press, so no database access or view update happens
                        // for a screen being left.
                        if (getMeetingsNotAvailableTaskRun) {
                            final SQLiteDataHelper helper = SendInviteActivity.this.getHelperInternal(SendInviteActivity.this);
                            try {
                                // The task's result is Void; the text shown comes from a database
                                // query made after it completes.
                                String result = helper.getPreparedQueries()
                                        .getNotAvailableMeetingTimeForUser(SendInviteActivity.this.invitedId);
                                // Both views stay hidden when the query returns null or empty
                                // text.
                                if (!TextUtils.isEmpty(result)) {
                                    notAvailableView.setText(result);
                                    notAvailableView.setVisibility(View.VISIBLE);

                                    notAvailableTitle.setVisibility(View.VISIBLE);
                                }
                            } finally {
                                if (helper != null) {
                                    SendInviteActivity.this.releaseHelperInternal();
                                }
                            }
                        }
                    }
                };
        getMeetingsNotAvailableTask.execute();
    }

    @Override
    public void onBackPressed() {
        // Only stops the completion callback from acting; the task itself is not cancelled here.
        if (getMeetingsNotAvailableTask != null) {
            getMeetingsNotAvailableTaskRun = false;
        }
        super.onBackPressed();
    }

    private View.OnClickListener onSendClickListener =
            new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Network availability is checked before field validation, so with no
                    // connection the user sees only the network message.
                    if (!Network.isNetworkAvailable(SendInviteActivity.this)) {
                        Toast.makeText(SendInviteActivity.this, getString(R.string.network_unavailable),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        if (checkFields()) {
                            // Both times go out in the DateUtils.NETWORKING_INVITE_SEND format.
                            // The invitee array holds just the one invited id, and locationId is
                            // -1 when no location was picked.
                            new SendInviteTask(SendInviteActivity.this, null, description.getText().toString(),
                                    DateUtils.NETWORKING_INVITE_SEND.format(from.getTime()),
                                    DateUtils.NETWORKING_INVITE_SEND.format(till.getTime()),
                                    new int[]{invitedId}, locationId, authorId){

                                @Override
                                protected void onPostExecute(Boolean result) {
                                    super.onPostExecute(result);
                                    // Only a true result closes the screen; otherwise it stays
                                    // open with the entered values.
                                    if (result) {
                                        Toast.makeText(getContext(), getContext().getString(R.string.send_invite_success),
                                                Toast.LENGTH_LONG).show();
                                        // Leaving through onBackPressed also clears
                                        // getMeetingsNotAvailableTaskRun.
                                        SendInviteActivity.this.onBackPressed();
                                    }
                                }
                            }.execute();
                        }
                    }
                }
            };

    /**
     * Checks run in order and stop at the first failure, showing one toast: start set, end set,
     * start not in the past, end not before start, and at least ten minutes long. Example: a 14:30
     * start and 14:35 end differ by 300000 ms, below 600000, so the length error shows. 14:30 to
     * 14:40 passes exactly.
     */
    private boolean checkFields() {
        if (!isFromSelected) {
            showError(R.string.send_invite_date_from_not_selected);
            return false;
        } else if (!isTillSelected) {
            showError(R.string.send_invite_date_till_not_selected);
            return false;
        } else if (from.before(Calendar.getInstance())) {
            showError(R.string.send_invite_error_from_in_the_past);
            return false;
        } else if (till.before(from)) {
            showError(R.string.send_invite_error_till_before_from);
            return false;
        } else if (till.getTimeInMillis() - from.getTimeInMillis() < TEN_MINUTE) {
            showError(R.string.send_invite_error_more_than_10_minutes);
            return false;
        }
        return true;
    }

    private void showError(int error) {
        Toast.makeText(this, getString(error), Toast.LENGTH_LONG).show();
    }

    private View.OnClickListener onSelectLocationsClickListener =
            new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Passes 0 for location and floor while nothing is chosen; otherwise the
                    // dialog gets the current selection.
                    new SelectLocationDialog(SendInviteActivity.this, R.style.SelectFloorDialog,
                            locationId != -1 ? locationId : 0, floorId != -1 ? floorId : 0);
                }
            };

    /**
     * Stores the label and ids reported by the dialog. floorId is only used to reopen the dialog
     * and is not sent with the invite.
     */
    @Override
    public void setSelectedLocationData(String location, int locationId, int floorId) {
        locationView.setText(location);
        this.locationId = locationId;
        this.floorId = floorId;
    }

    private View.OnClickListener onSelectFromClickListener =
            new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The first open starts the picker at the current date and time; later opens
                    // start at the last chosen start, even if it was never confirmed.
                    if (from == null) {
                        from = Calendar.getInstance();
                    }
                    clickDoneFrom = true;

                    final DatePickerDialog dialog = new DatePickerDialog(SendInviteActivity.this,
                            onFromDateSetListener, from.get(Calendar.YEAR),
                            from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
                    // Below KitKat no custom Cancel button is set, so cancelling there does not
                    // clear clickDoneFrom.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        clickDoneFrom = false;
                                    }
                                });
                    }
                    dialog.show();
                }
            };

    private DatePickerDialog.OnDateSetListener onFromDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    // Acting only while the flag is set and the picker is still shown means a date
                    // callback after Cancel, or after the dialog has closed, does not open the
                    // time picker.
                    if(clickDoneFrom && datePicker.isShown()) {
                        pendingFromYear = year;
                        pendingFromMonth = month;
                        pendingFromDay = day;

                        // Opens in 24-hour mode at the start's current hour and minute.
                        final TimePickerDialog dialog = new TimePickerDialog(SendInviteActivity.this,
                                onFromTimeSetListener, from.get(Calendar.HOUR_OF_DAY), from.get(Calendar.MINUTE),
                                true);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            dialog.setButton(TimePickerDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            clickDoneFrom = false;
                                        }
                                    });
                        }
                        dialog.show();
                    }
                }
            };

    private TimePickerDialog.OnTimeSetListener onFromTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                    if(clickDoneFrom) {
                        // The start counts as chosen only here, after both the date and time
                        // dialogs are confirmed.
                        isFromSelected = true;
                        // The date chosen in the date picker is applied together with the hour
                        // and minute.
                        from.set(pendingFromYear, pendingFromMonth,
                                pendingFromDay, hour, minute);
                        // Month names follow the app's current language; the pattern gives day,
                        // short month, four-digit year and 24-hour time.
                        fromView.setText(new SimpleDateFormat("dd MMM yyyy - HH:mm", new Locale(Global.currentLanguage)).format(from.getTime()));
                        // An already chosen end keeps its hour and minute but moves to the new
                        // start's date, so both stay on one day. If that puts it before the start
                        // or less than ten minutes after it, checkFields reports the problem.
                        if (isTillSelected) {
                            till.set(from.get(Calendar.YEAR), from.get(Calendar.MONTH),
                                    from.get(Calendar.DAY_OF_MONTH), till.get(Calendar.HOUR_OF_DAY),
                                    till.get(Calendar.MINUTE));
                            tillView.setText(new SimpleDateFormat("dd MMM yyyy - HH:mm", new Locale(Global.currentLanguage)).format(till.getTime()));
                        }
                    }
                }
            };

    private View.OnClickListener onSelectTillClickListener =
            new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Clicking the end field before a start is confirmed does nothing and shows no
                    // message.
                    if (isFromSelected) {
                        if (till == null) {
                            till = Calendar.getInstance();
                            // The first open seeds the end ten minutes after the start; for
                            // example, a 14:30 start opens the picker at 14:40.
                            till.setTimeInMillis(from.getTimeInMillis() + TEN_MINUTE);
                        }
                        clickDoneTill = true;

                        // Resets only the date to the start's date; hour and minute stay as last
                        // chosen.
                        till.set(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));

                        final TimePickerDialog dialog = new TimePickerDialog(SendInviteActivity.this,
                                onTillTimeSetListener, till.get(Calendar.HOUR_OF_DAY), till.get(Calendar.MINUTE),
                                true);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            dialog.setButton(TimePickerDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            clickDoneTill = false;
                                        }
                                    });
                        }
                        dialog.show();
                    }
                }
            };

    private TimePickerDialog.OnTimeSetListener onTillTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                    // Ignored once the Cancel button has cleared clickDoneTill; otherwise the end
                    // is set on the start's date with the picked hour and minute.
                    if(clickDoneTill) {
                        isTillSelected = true;
                        till.set(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH),
                                hour, minute);
                        tillView.setText(new SimpleDateFormat("dd MMM yyyy - HH:mm", new Locale(Global.currentLanguage)).format(till.getTime()));
                    }
                }
            };

    /**
     * No header image, so the action-bar animation gets a height of 0.
     */
    @Override
    public int getTopImageHeightForAbAnimation() {
        return 0;
    }

    @Override
    public boolean isHidingActionBar() {
        return false;
    }

    /**
     * Layout id for this screen's content.
     */
    @Override
    public int getContentViewId() {
        return R.layout.create_invite_activity;
    }

    @Override
    public boolean isSomeDetailsActivity() {
        return false;
    }

    /**
     * Returns true to prohibit cross navigation from this screen.
     */
    @Override
    public boolean isCrossNavigationProhibited() {
        return true;
    }
}
