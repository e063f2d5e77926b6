/*
 * Lets the user sign in with email and password, then loads auto-shipment data and opens
 * MainActivity. A login tap is validated locally and, when the network is available, sent as a
 * LoginCommand to WorkerService while a blocking progress dialog shows. The service answers
 * through an AppResultReceiver that is kept across recreation. Result code 2 starts an Rx request
 * for the auto-shipment, and its completion or error both close the dialog and switch to
 * MainActivity; any other code closes the dialog and shows the service's error message. Saved
 * credentials prefill the form, and touches outside a focused field hide the keyboard.
 */
package com.elvato.rrtrading.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovex.doubler.data.DataSourceController;
import com.syrovex.doubler.rest.RestClient;
import com.syrovex.doubler.rest.model.AutoShip;
import com.syrovex.doubler.service.AppResultReceiver;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.module.service.WorkerService;
import com.elvato.rrtrading.module.service.commands.BaseCommand;
import com.elvato.rrtrading.module.service.commands.LoginCommand;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.utils.ActivityUnits;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginDoubleRActivity extends BaseActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AppResultReceiver.CallReceiver {

    private static final String TAG_RECEIVER = "TAG_RECEIVER";

    private EditText        mLoginEt;
    private EditText        mPasswordEt;
    private ProgressDialog  mDialog;
    private TextView mContactUsTv;
    /**
     * Carries service results to onAcceptResult, and is saved into the instance state so a
     * recreated activity can pick it up again.
     */
    protected AppResultReceiver mResultReceiver;
    /**
     * Held so onDestroy can cancel the auto-shipment request.
     */
    private Subscription mAutoShipSubscription;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initReceiver(savedInstanceState);
        initViews();
    }

    /**
     * A receiver saved in the bundle is reused when it is an AppResultReceiver; otherwise a new
     * one is created on a Handler for the current thread. Either way, setReceiver points its
     * callbacks at this instance.
     */
    private void initReceiver(final Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(TAG_RECEIVER)) {
            ResultReceiver tmpReceiver = savedInstanceState.getParcelable(TAG_RECEIVER);
            if (tmpReceiver instanceof AppResultReceiver) {
                mResultReceiver = (AppResultReceiver) tmpReceiver;
            }
        }
        if (mResultReceiver == null) {
            mResultReceiver = new AppResultReceiver(new Handler());
        }
        mResultReceiver.setReceiver(this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mResultReceiver != null) {
            outState.putParcelable(TAG_RECEIVER, mResultReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the listener and cancelling the subscription keep late results from calling
        // dismissDialog or startMain on a destroyed activity.
        mResultReceiver.removeListener();
        if (mAutoShipSubscription != null) {
            mAutoShipSubscription.unsubscribe();
        }
    }

    private void initViews() {
        mLoginEt = (EditText) findViewById(R.id.doubler_login_email_et);
        mPasswordEt = (EditText) findViewById(R.id.doubler_login_password_et);
        // Tints both fields' background drawables with a fixed red.
        int color = Color.parseColor("#d7262e");
        mLoginEt.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        mPasswordEt.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        mContactUsTv = (TextView) findViewById(R.id.doubler_contact_us_txt);
        final CheckBox iShowPasswordChB = (CheckBox) findViewById(R.id.doubler_show_pass_checkbox);
        iShowPasswordChB.setOnCheckedChangeListener(this);
        findViewById(R.id.doubler_login_btn).setOnClickListener(this);
        SpannableString needHelpText = new SpannableString(getResources().getString(R.string.doubler_need_help));
        SpannableString contactUsSpan = new SpannableString(getResources().getString(R.string.doubler_contact_us));
        final int spanLenth = contactUsSpan.length();
        // Only the contact-us part is clickable and red; tapping it opens a content page by a
        // fixed id.
        contactUsSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ActivityUnits.showContentPageById(LoginDoubleRActivity.this, 647, null, true, null);
            }
        }, 0, spanLenth, 0);
        contactUsSpan.setSpan(new ForegroundColorSpan(Color.RED), 0, spanLenth, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        CharSequence textSpan = TextUtils.concat(needHelpText, " ", contactUsSpan);
        mContactUsTv.setText(textSpan);
        // LinkMovementMethod is required for the ClickableSpan to receive taps.
        mContactUsTv.setMovementMethod(LinkMovementMethod.getInstance());
        checkUserCredentials();
    }

    /**
     * Prefills the form only when both login and password are stored; if only one is stored, both
     * fields stay empty.
     */
    private void checkUserCredentials() {
        final String login = DataSourceController.getSharedPref().getLogin();
        final String password = DataSourceController.getSharedPref().getPassword();
        if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(password)) {
            mLoginEt.setText(login);
            mPasswordEt.setText(password);
        }
    }

    /**
     * The dialog is created once and reused; it cannot be cancelled, so it stays up until a result
     * dismisses it.
     */
    private void showDialog() {
        if (mDialog == null) {
            mDialog = new ProgressDialog(this, R.style.MyAlertDialogStyle);
            mDialog.setMessage(getString(R.string.login_loading));
            mDialog.setCancelable(false);
        }
        mDialog.show();
    }

    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Only the login button registers this listener, so any click here means login.
     */
    @Override
    public void onClick(View v) {
        performLogin();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A null transformation shows the password as plain text; both branches then move the
        // cursor to the end of the text.
        if (isChecked) {
            mPasswordEt.setTransformationMethod(null);
            mPasswordEt.setSelection(mPasswordEt.getText().length());
        } else {
            mPasswordEt.setTransformationMethod(new PasswordTransformationMethod());
            mPasswordEt.setSelection(mPasswordEt.getText().length());
        }
    }

    /**
     * With no network, the method returns without a dialog or request; otherwise the stored device
     * token is sent along with the credentials.
     */
    private void startLoginService(String login, String password) {
        if (Network.isNetworkAvailable(this)) {
            showDialog();
            String deviceToken = DataSourceController.getSharedPref().getGcmToken();
            Intent intent = new Intent(this, WorkerService.class);
            intent.putExtra("receiver", mResultReceiver);
            intent.putExtra("request_code", BaseCommand.Codes.LOGIN);
            LoginCommand command = new LoginCommand(login, password, deviceToken);
            intent.putExtra("command", command);
            startService(intent);
        }
    }

    @Override
    public void onAcceptResult(int resultCode, Bundle resultData) {
        // On code 2 the dialog keeps showing while the auto-shipment loads; other codes expect an
        // "error_message" string in resultData.
        if (resultCode == 2) {
            loadAutoShipment();
        } else {
            dismissDialog();
            Toast.makeText(LoginDoubleRActivity.this, resultData.getString("error_message"), Toast.LENGTH_SHORT).show();
        }
    }

    private void performLogin() {
        String login = mLoginEt.getText().toString();
        String password = mPasswordEt.getText().toString();

        // The checks run in this order, so both-empty gets its own message; for example, an email
        // with an empty password shows only the password message.
        if (TextUtils.isEmpty(login) && TextUtils.isEmpty(password)) {
            Toast.makeText(LoginDoubleRActivity.this, R.string.login_error_email_and_password_empty, Toast.LENGTH_LONG).show();
            return;
        } else if (TextUtils.isEmpty(login)) {
            Toast.makeText(LoginDoubleRActivity.this, R.string.login_error_email_empty, Toast.LENGTH_LONG).show();
            return;
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(LoginDoubleRActivity.this, R.string.login_error_password_empty, Toast.LENGTH_LONG).show();
            return;
        }

        startLoginService(login, password);
    }

    /**
     * The request runs on the IO scheduler and reports on the main thread; a failed or
     * unsuccessful auto-shipment still leads to MainActivity, and only the save is skipped.
     */
    private void loadAutoShipment() {
        mAutoShipSubscription = RestClient.getInstance().loadAutoShipment()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AutoShip>() {
                    @Override
                    public void onCompleted() {
                        dismissDialog();
                        startMain();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                        startMain();
                    }

                    @Override
                    public void onNext(AutoShip autoShip) {
                        if (autoShip != null && autoShip.success) {
                            DataSourceController.getSharedPref().saveAutoShip(autoShip.body);
                        }
                    }
                });
    }

    private void startMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing takes the login screen off the back stack.
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Focus is read before dispatch, so the keyboard check applies only when an EditText had
        // focus before this event.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        if (v instanceof EditText) {
            View w = getCurrentFocus();
            if (w == null) {
                return ret;
            }
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen touch into w's parent coordinates: with w at screen x 100
            // and left 20, a raw x of 50 gives 50 + 20 - 100 = -30, left of w, so the touch counts
            // as outside.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            // hide the keyboard when a touch ends outside the focused field
            if (event.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        // The superclass result is returned unchanged, so hiding the keyboard never consumes the
        // touch.
        return ret;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_login_doubler;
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
    public int getTopImageHeightForAbAnimation() {
        return 0;
    }

    @Override
    protected boolean shouldAddActionBar() {
        return false;
    }

}
