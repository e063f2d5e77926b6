/*
 * Shows a login screen built from the locally stored config row. The first page offers
 * registration, social sign-in and a button to a second page with email and password fields.
 * Credentials are posted to the configured external login URL by LoginTask; a returned user id is
 * stored as the local self user, and networking users are refreshed before
 * OnLoginListener.onSuccess fires. Social and registration flows return through onActivityResult
 * and end in processSuccessfulSocialOrRegisterLogin. Outcomes reach the caller only through the
 * listener set with setListener, and every database use pairs OpenHelperManager.getHelper with
 * releaseHelper.
 */
package com.elvato.rrtrading.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.syrovex.doubler.data.DataSourceController;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.activities.NetworkingRegisterActivity;
import com.elvato.rrtrading.activities.WebViewOauthActivity;
import com.elvato.rrtrading.core.ConnectUserRelatedDataLoader;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.LooknFeelImage;
import com.elvato.rrtrading.models.mainmodels.LooknFeelModel;
import com.elvato.rrtrading.models.mainmodels.UserModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.network.NetworkRequest;
import com.elvato.rrtrading.network.NetworkResponse;
import com.elvato.rrtrading.tasks.DiffUpdateTask;
import com.elvato.rrtrading.tasks.GetNetworkingUserQRCodeTask;
import com.elvato.rrtrading.tasks.NetworkingSocialLoginTask;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.NetworkingUtils;
import com.elvato.rrtrading.utils.ViewUtils;
import com.elvato.rrtrading.widgets.CustomProgressDialog;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class ExternalLoginDialogFragment extends DialogFragment {

    /**
     * Argument key read in LoginTask.onPostExecute to decide whether a progress dialog stays up
     * while networking users are refreshed after a credential login.
     */
    private static final String SHOW_LOADING_DURING_GET_USERS = "showLoadingDuringGetUsers";

    private OnLoginListener mListener;
    private EditText mUsername;
    private EditText mPassword;
    private CheckBox mShowPassword;
    private int actionBarBgColor;
    private ViewGroup page1;
    private ViewGroup page2;
    private boolean showSocialsLogin;
    /**
     * Login failure text in the current language, shown as a toast when LoginTask returns a
     * negative id; it stays empty for languages other than en, de, fr and nl.
     */
    private String mErrorMessage;
    /**
     * Names of the device's Google accounts, offered in googleLoginWithREST; filled only when
     * social login is enabled and the account query did not throw, otherwise it stays null.
     */
    private String[] mExistedAccounts;
    private ImageView mImage;
    /**
     * Set once the banner drawable has been applied, so later layout passes only recompute the
     * height and do not set the image again.
     */
    private boolean bannerWasSet;
    private TextView messageView;
    private Button btnCancel2;

    /**
     * Switches the password field between visible and masked input while keeping the text class.
     */
    private CompoundButton.OnCheckedChangeListener showPasswordOnClickListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The text watcher makes the box unclickable while the password is empty, so changes
            // to the checked state are ignored in that case.
            if (buttonView.isClickable()) {
                mPassword.setInputType(
                        InputType.TYPE_CLASS_TEXT | (isChecked ?
                                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD :
                                InputType.TYPE_TEXT_VARIATION_PASSWORD));
                mPassword.invalidate();
                // Changing the input type moves the cursor, so it is put back after the last
                // character.
                mPassword.setSelection(mPassword.getText().length());
            }
        }
    };

    /**
     * Enables the show-password box only while the password field has text; an empty field
     * disables it again.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            boolean isEnabled = !mPassword.getText().toString().isEmpty();
            mShowPassword.setEnabled(isEnabled);
            mShowPassword.setClickable(isEnabled);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Dispatches every button in the layout by view id: page switching, social sign-in, credential
     * login, cancel, lost password and registration.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.login_with_account:
                    // Passing false shows the credentials page (page 2) and hides page 1.
                    changePage(false);
                    break;
                case R.id.twitter:
                    attachAccount(NetworkingProfileFragment.REQUEST_NETWORKING_TWITTER);
                    break;
                case R.id.linkedin:
                    attachAccount(NetworkingProfileFragment.REQUEST_NETWORKING_LINKEDIN);
                    break;
                case R.id.facebook:
                    attachAccount(NetworkingProfileFragment.REQUEST_NETWORKING_FACEBOOK);
                    break;
                case R.id.google:
                    googleLoginWithREST();
                    break;
                case R.id.main_login_login:
                    // The keyboard is hidden before the background login starts, so the progress
                    // dialog and any error toast are not covered.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mUsername.getWindowToken(), 0);
                    // LoginTask receives, in this order, the email, the password and the stored
                    // GCM token, which becomes the deviceId field of the request body.
                    new LoginTask().execute(
                            mUsername.getText().toString(),
                            mPassword.getText().toString(),
                            DataSourceController.getSharedPref().getGcmToken()
                    );
                    break;
                case R.id.main_login_cancel:
                case R.id.main_login_cancel_2:
                    // Both cancel buttons report onCancel before the dialog is dismissed; with no
                    // listener set, the dialog just closes.
                    if (mListener != null) {
                        mListener.onCancel();
                    }
                    dismiss();
                    break;
                case R.id.main_lost_password:
                    LostPasswordDialogFragment dialog = new LostPasswordDialogFragment();
                    dialog.show(getActivity().getSupportFragmentManager(), "LOST_PASSWORD_DIALOG");
                    break;
                case R.id.register:
                    // Started from the fragment, so the result comes back to this fragment's
                    // onActivityResult under the register request code.
                    startActivityForResult(
                            new Intent(getActivity(), NetworkingRegisterActivity.class)
                                    .putExtra("title", getActivity().getString(R.string.networking_login_register_button)),
                            NetworkingProfileFragment.REQUEST_NETWORKING_REGISTER);
                    break;
                case R.id.skip_part_2:
                    // Returns from the credentials page to the first page.
                    changePage(true);
            }
        }
    };

    /**
     * Stores both flags in the fragment arguments so they survive re-creation;
     * showLoadingDuringGetUsers is read back after a successful credential login.
     */
    public static ExternalLoginDialogFragment newInstance(boolean skipWhenCancel, boolean showLoadingDuringGetUsers) {
        ExternalLoginDialogFragment dialogFragment = new ExternalLoginDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("skipWhenCancel", skipWhenCancel);
        args.putBoolean(SHOW_LOADING_DURING_GET_USERS, showLoadingDuringGetUsers);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    public void setListener(OnLoginListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        // The helper obtained here is released in the finally block even if building the view
        // throws.
        SQLiteDataHelper sqLiteDataHelper = OpenHelperManager.getHelper(getActivity(), SQLiteDataHelper.class);
        try {
            // Needs at least one config row; on an empty table get(0) throws and no view is built.
            final ConfigModel config = sqLiteDataHelper.getConfigDAO().queryForAll().get(0);
            showSocialsLogin = config.getExternalSocialLoginEnabled();
            actionBarBgColor = sqLiteDataHelper.getPreparedQueries().getLooknFeelColor(String.valueOf(LooknFeelModel.ACTION_BAR), 1);
            mErrorMessage = "";
            String message = "";
            // Language choice: the saved app_language preference, else the device language; if
            // that is not in Global.availableLanguages, the config default is used. For example, a
            // device set to "it" with no saved choice and "it" unavailable falls back to
            // config.getDefaultLanguage().
            String lang = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("app_language", "");
            if (TextUtils.isEmpty(lang)) {
                lang = Locale.getDefault().getLanguage();
            }
            Global.currentLanguage = Global.availableLanguages.contains(lang) ? lang : config.getDefaultLanguage();
            ViewUtils.setDefaultResourceLanguage(getActivity(), Global.currentLanguage);
            ViewUtils.checkAndSendCurrentLanguageToServer(getActivity(), Global.currentLanguage);

            // Only en, de, fr and nl have config texts; any other language leaves both the message
            // and the error text empty.
            switch (Global.currentLanguage) {
                case "en":
                    mErrorMessage = config.getExternalLoginErrorEN();
                    message = config.getExternalLoginMessageEN();
                    break;
                case "de":
                    mErrorMessage = config.getExternalLoginErrorDE();
                    message = config.getExternalLoginMessageDE();
                    break;
                case "fr":
                    mErrorMessage = config.getExternalLoginErrorFR();
                    message = config.getExternalLoginMessageFR();
                    break;
                case "nl":
                    mErrorMessage = config.getExternalLoginErrorNL();
                    message = config.getExternalLoginMessageNL();
                    break;
            }

            v = inflater.inflate(R.layout.dialog_login, container, false);

            final Drawable image = LFUtils.getDrawableForImage(inflater.getContext(),
                    sqLiteDataHelper.getPreparedQueries().getLooknFeelImage(String.valueOf(LooknFeelModel.HOME_SCREEN),
                            LooknFeelImage.TYPE_MAIN_IMAGE, LFUtils.getScreenDpi(inflater.getContext())));
            mImage = v.findViewById(R.id.main_login_image);
            mImage.setVisibility(image != null ? View.VISIBLE : View.GONE);
            // The listener is added only for an image with positive intrinsic sizes, since the
            // height formula divides by the intrinsic width.
            if (image != null && image.getIntrinsicWidth() > 0 && image.getIntrinsicHeight() > 0) {
                v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Keeps the image's aspect ratio at the measured width: a 400x200 drawable
                        // in a 1080 px wide view gets height 200 * 1080 / 400 = 540. The product
                        // is taken in int before the float division.
                        mImage.getLayoutParams().height = Math.round((float)
                                (image.getIntrinsicHeight() * mImage.getMeasuredWidth()) / image.getIntrinsicWidth());
                        // Global layout fires on every layout pass; the flag limits
                        // setImageDrawable to the first one while the height is still updated each
                        // time.
                        if (!bannerWasSet) {
                            bannerWasSet = true;
                            mImage.setImageDrawable(image);
                        }
                    }
                });
            }

            messageView = v.findViewById(R.id.main_login_message);
            messageView.setText(message);

            mUsername = v.findViewById(R.id.login_username);
            mPassword = v.findViewById(R.id.login_password);
            mPassword.addTextChangedListener(textWatcher);

            mShowPassword = v.findViewById(R.id.show_password_check_box);
            mShowPassword.setOnCheckedChangeListener(showPasswordOnClickListener);

            Button btnLogin = v.findViewById(R.id.main_login_login);
            btnLogin.setOnClickListener(onClickListener);
            // Removing the transformation method shows the button label as written, not
            // transformed (for example, not upper-cased).
            btnLogin.setTransformationMethod(null);
            btnLogin.setTypeface(Typeface.DEFAULT);

            Button btnCancel = v.findViewById(R.id.main_login_cancel);
            // Both cancel buttons follow the config's skip-button flag; changePage later hides the
            // second one on the credentials page.
            btnCancel.setVisibility(config.isExternalSkipButtonEnabled() ? View.VISIBLE : View.GONE);
            btnCancel.setTransformationMethod(null);
            btnCancel.setTypeface(Typeface.DEFAULT);
            btnCancel.setOnClickListener(onClickListener);

            btnCancel2 = v.findViewById(R.id.main_login_cancel_2);
            btnCancel2.setVisibility(config.isExternalSkipButtonEnabled() ? View.VISIBLE : View.GONE);
            btnCancel2.setTransformationMethod(null);
            btnCancel2.setTypeface(Typeface.DEFAULT);
            btnCancel2.setOnClickListener(onClickListener);

            TextView forgotPassword = v.findViewById(R.id.main_lost_password);
            // The label is wrapped in an empty link so it is styled as a link; the click is
            // handled by onClickListener, not by the href.
            forgotPassword.setText(Html.fromHtml(String.format("<a href=\"\">%s</a>", getString(R.string.lost_password))));
            forgotPassword.setOnClickListener(onClickListener);

            if (showSocialsLogin) {
                ((View) v.findViewById(R.id.socials).getParent()).setVisibility(View.VISIBLE);
                v.findViewById(R.id.linkedin).setOnClickListener(onClickListener);
                v.findViewById(R.id.twitter).setOnClickListener(onClickListener);
                v.findViewById(R.id.facebook).setOnClickListener(onClickListener);
                v.findViewById(R.id.google).setOnClickListener(onClickListener);
                try {
                    AccountManager manager = AccountManager.get(getActivity());
                    // Reads the device's Google accounts up front so the Google button can offer
                    // them; any exception is logged and leaves mExistedAccounts null, which sends
                    // Google login to the OAuth pages.
                    Account[] accounts = manager.getAccountsByType("com.google");
                    mExistedAccounts = new String[accounts.length];
                    for (int i = 0; i < accounts.length; i++) {
                        mExistedAccounts[i] = accounts[i].name;
                    }
                } catch (Exception e) {
                    Log.i("Exception", "Exception:" + e);
                }
            }

            Button btnRegister = v.findViewById(R.id.register);
            btnRegister.setTransformationMethod(null);
            btnRegister.setTypeface(Typeface.DEFAULT);
            btnRegister.setVisibility(config.isExternalRegisterButtonEnabled() ? View.VISIBLE : View.GONE);
            btnRegister.setOnClickListener(onClickListener);

            Button btnSkipPart2 = v.findViewById(R.id.skip_part_2);
            btnSkipPart2.setTransformationMethod(null);
            btnSkipPart2.setTypeface(Typeface.DEFAULT);
            btnSkipPart2.setOnClickListener(onClickListener);

            Button btnLoginWithAccount = v.findViewById(R.id.login_with_account);
            btnLoginWithAccount.setTransformationMethod(null);
            btnLoginWithAccount.setTypeface(Typeface.DEFAULT);
            btnLoginWithAccount.setOnClickListener(onClickListener);

            // Both pages must be found before the performClick below, since changePage toggles
            // their visibility.
            page1 = v.findViewById(R.id.page_1);
            page2 = v.findViewById(R.id.page_2);

            // With neither registration nor social login there is nothing on page 1 to choose, so
            // the dialog opens directly on the credentials page and the button back to page 1 is
            // hidden.
            if (!config.isExternalRegisterButtonEnabled() && !showSocialsLogin) {
                btnLoginWithAccount.performClick();
                btnSkipPart2.setVisibility(View.GONE);
            }
        } finally {
            if (sqLiteDataHelper != null) {
                OpenHelperManager.releaseHelper();
            }
        }

        return v;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Removes the title area so only the inflated layout is shown; the title feature must be
        // requested before the dialog's content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps the soft keyboard hidden when the dialog appears, until a field is tapped.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The views exist already because onCreateView runs before this callback, so the saved
        // field texts can be restored into them.
        if (null != savedInstanceState) {
            mUsername.setText(savedInstanceState.getString("username"));
            mPassword.setText(savedInstanceState.getString("password"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves both fields' texts so a re-created dialog shows what was typed.
        outState.putString("username", mUsername.getText().toString());
        outState.putString("password", mPassword.getText().toString());
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Routed through the transaction overload so the open transition and back stack entry
        // apply to this path as well.
        show(manager.beginTransaction(), tag);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Adds the fragment into the activity's content container and the back stack, so Back
        // removes it; commitAllowingStateLoss lets this run even after the activity state has been
        // saved.
        return transaction.add(android.R.id.content, this, tag).addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The token is read once for every request code; with no data intent it stays null.
        String token = data == null ? null : data.getStringExtra("token");
        switch (requestCode) {
            case NetworkingProfileFragment.REQUEST_NETWORKING_LINKEDIN:
                if (resultCode == Activity.RESULT_OK) {
                    // Each social request code starts NetworkingSocialLoginTask with its own
                    // network number and the returned token; its result feeds
                    // processSuccessfulSocialOrRegisterLogin.
                    new NetworkingSocialLoginTask(getActivity(), 1, token) {
                        @Override
                        protected void onPostExecute(Boolean success) {
                            super.onPostExecute(success);
                            processSuccessfulSocialOrRegisterLogin(success);
                        }
                    }.execute();
                }
                break;
            case NetworkingProfileFragment.REQUEST_NETWORKING_TWITTER:
                if (resultCode == Activity.RESULT_OK) {
                    new NetworkingSocialLoginTask(getActivity(), 2, token) {
                        @Override
                        protected void onPostExecute(Boolean success) {
                            super.onPostExecute(success);
                            processSuccessfulSocialOrRegisterLogin(success);
                        }
                    }.execute();
                }
                break;
            case NetworkingProfileFragment.REQUEST_NETWORKING_FACEBOOK:
                if (resultCode == Activity.RESULT_OK) {
                    new NetworkingSocialLoginTask(getActivity(), 3, token) {
                        @Override
                        protected void onPostExecute(Boolean success) {
                            super.onPostExecute(success);
                            processSuccessfulSocialOrRegisterLogin(success);
                        }
                    }.execute();
                }
                break;
            case NetworkingProfileFragment.REQUEST_NETWORKING_GOOGLE:
                if (resultCode == Activity.RESULT_OK) {
                    new NetworkingSocialLoginTask(getActivity(), 4, token) {
                        @Override
                        protected void onPostExecute(Boolean success) {
                            super.onPostExecute(success);
                            processSuccessfulSocialOrRegisterLogin(success);
                        }
                    }.execute();
                } else {
                    // Only Google reports a refusal; the other networks ignore results other than
                    // RESULT_OK.
                    Toast.makeText(getActivity(), "Not authorized", Toast.LENGTH_LONG).show();
                }
                break;
            case NetworkingProfileFragment.REQUEST_NETWORKING_REGISTER:
                // Registration is treated as a login: RESULT_OK from the register screen counts as
                // success.
                processSuccessfulSocialOrRegisterLogin(resultCode == Activity.RESULT_OK);
                break;
        }
    }

    private void attachAccount(int socialNetwork) {
        // Without a network connection only a toast is shown and no OAuth screen opens.
        if (Network.isNetworkAvailable(getActivity())) {
            Intent intent = new Intent(getActivity(), WebViewOauthActivity.class);
            // The request code is passed both as the user_info extra and as the request code, so
            // the OAuth screen knows which network to show and the result maps back to the same
            // case.
            intent.putExtra("user_info", socialNetwork);
            getActivity().startActivityForResult(intent, socialNetwork);
        } else {
            Toast.makeText(getActivity(), R.string.network_unavailable, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * With an account Google gives its token here; without one, or when Google gives none (for
     * example it first wants the user's consent), the OAuth pages (WebViewOauthActivity) ask.
     * Either way the token comes to onActivityResult as the 10444 result.
     */
    private void startGoogleLogin(@Nullable final String accountName) {
        // A null account name skips the token request and opens the OAuth pages directly.
        if (accountName == null) {
            attachAccount(NetworkingProfileFragment.REQUEST_NETWORKING_GOOGLE);
            return;
        }
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    // GoogleAuthUtil.getToken blocks on the network, so it runs in doInBackground;
                    // any exception, including one that asks for user consent, yields null.
                    return GoogleAuthUtil.getToken(getActivity(), accountName, "oauth2:profile email");
                } catch (Exception e) {
                    Log.i("Exception", "Exception:" + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String token) {
                if (token != null) {
                    // A token fetched here goes through onActivityResult with a synthetic intent,
                    // so it follows the same social-login path as a token from the OAuth pages.
                    onActivityResult(NetworkingProfileFragment.REQUEST_NETWORKING_GOOGLE, Activity.RESULT_OK, new Intent().putExtra("token", token));
                } else {
                    attachAccount(NetworkingProfileFragment.REQUEST_NETWORKING_GOOGLE);
                }
            }
        }.execute();
    }

    /**
     * Posts the credentials to the external login URL, stores the returned user locally and
     * reports the user id, or -1 on any failure.
     */
    private class LoginTask extends AsyncTask<String, Void, Integer> {
        private CustomProgressDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = new CustomProgressDialog(getActivity());
            // The progress dialog cannot be cancelled, so the user cannot leave while the request
            // runs.
            mProgress.setCancelable(false);
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Opens its own helper on the background thread; it is released in the finally block
            // on success and on failure.
            SQLiteDataHelper sqLiteDataHelper = OpenHelperManager.getHelper(getActivity(), SQLiteDataHelper.class);
            try {
                final ConfigModel config = sqLiteDataHelper.getConfigDAO().queryForAll().get(0);

                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "json");
                headers.put("Content-Type", "application/json");
                headers.put("EO-Event-Code", String.valueOf("843"));
                headers.put("User-Token", NetworkingUtils.getUserToken(getActivity()));

                // The request goes to the URL from the config row, so login fails (returns -1) if
                // that URL is missing or unreachable.
                NetworkRequest request = new NetworkRequest(config.getExternalLoginUrl(), null, NetworkRequest.Method.POST, headers);
                // Built with JSONObject so that quotes or backslashes in the values are escaped
                JSONObject body = new JSONObject();
                body.put("email", String.valueOf(params[0]));
                body.put("password", String.valueOf(params[1]));
                body.put("deviceId", String.valueOf(params[2]));
                request.setData(body.toString());
                NetworkResponse response = Network.doRequest(request);
                // A response that is not a JSON object throws here and ends in the catch, giving
                // -1.
                JSONObject data = new JSONObject(response.readResponse());
                // A missing id gives the default -1; a non-negative id means the server accepted
                // the credentials.
                int userID = data.optInt("id", -1);
                if (userID >= 0) {
                    // Wraps the returned user in the diff-update format so fetchNetworkingUsers
                    // stores it as if it came from a sync; for {"id":42} the string becomes
                    // {"updated": [{"fields": {"id":42}}], "deleted": []}.
                    String json = String.format("{\"updated\": [{\"fields\": %s}], \"deleted\": []}", data);
                    DiffUpdateTask.fetchNetworkingUsers(getContext(), sqLiteDataHelper, new JSONObject(json), false);
                    // The local self user lives in the row with id 0; if it is missing it is
                    // created with that id before the server user id is stored in it as a string.
                    UserModel userModel = sqLiteDataHelper.getUsersDAO().queryForId(0);
                    if (userModel == null) {
                        userModel = new UserModel();
                        userModel.setId(0);
                    }
                    userModel.setUserID(String.valueOf(userID));
                    sqLiteDataHelper.getUsersDAO().createOrUpdate(userModel);
                    // The password is saved in the config row after a successful login.
                    config.setMbUserPassword(params[1]);
                    sqLiteDataHelper.getConfigDAO().createOrUpdate(config);
                    // The QR code fetch is started for the stored self user once its server id is
                    // known.
                    new GetNetworkingUserQRCodeTask(getActivity()).safeExecute(userModel);
                }
                return userID;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (sqLiteDataHelper != null) {
                    OpenHelperManager.releaseHelper();
                }
            }
            // Reached only after an exception, so any failure in the request, parsing or database
            // steps reports -1.
            return -1;
        }

        @Override
        protected void onPostExecute(final Integer userID) {
            // A dialog closed or rebuilt meanwhile (a rotation) has lost its activity, and the
            // progress window went with it.
            if (!isAdded()) {
                return;
            }
            // The login progress dialog is closed before success or failure is handled.
            mProgress.dismiss();
            if (userID != null) {
                if (userID >= 0) {
                    if (mListener != null) {
                        // The second progress dialog is built in every case; when loading should
                        // not be shown it is dismissed at once, otherwise it stays up until the
                        // users update finishes.
                        final boolean showLoadingDuringGetUsers = getArguments().getBoolean(SHOW_LOADING_DURING_GET_USERS);
                        final CustomProgressDialog p = new CustomProgressDialog(getActivity());
                        p.setCancelable(false);
                        if (!showLoadingDuringGetUsers) {
                            p.dismiss();
                        }
                        // Refreshes networking users; the listener hears of success only after
                        // this update, and only if an activity is still available then.
                        new DiffUpdateTask(getActivity(), null, null, DiffUpdateTask.UPDATE_NETWORKING_USERS, false, false) {
                            @Override
                            protected void onPostExecute(UpdateResult r) {
                                super.onPostExecute(r);
                                if (getActivity() != null) {
                                    if (showLoadingDuringGetUsers) {
                                        p.dismiss();
                                    }
                                    // The user's invitations, ratings and matches are loaded now,
                                    // not only with the next periodic update.
                                    ConnectUserRelatedDataLoader.getInstance().startLoading(getActivity());
                                    mListener.onSuccess(userID);
                                }
                            }
                        }.execute();
                    }
                    // The dialog closes right after the update starts, without waiting for it;
                    // with no listener the update is skipped and the dialog just closes.
                    dismiss();
                } else {
                    // On failure the dialog stays open so the user can retry; the message is the
                    // per-language config text, which may be empty.
                    Toast.makeText(getActivity(), mErrorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    /**
     * Offers the device's Google accounts (mExistedAccounts); with none there, the OAuth pages.
     */
    private void googleLoginWithREST() {
        // Both a missing account list and an empty one go straight to the OAuth pages.
        if (mExistedAccounts == null || mExistedAccounts.length == 0) {
            startGoogleLogin(null);
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setItems(mExistedAccounts, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tapped index points into the same array that was given to setItems,
                        // so it selects the matching account name.
                        startGoogleLogin(mExistedAccounts[which]);
                    }
                })
                .show();
    }

    /**
     * On success the listener gets the id from ensureSelfUserExist, which reads or creates the
     * local self user; on failure nothing happens and the dialog stays open.
     */
    private void processSuccessfulSocialOrRegisterLogin(boolean success) {
        if (success) {
            if (mListener != null) {
                SQLiteDataHelper sqLiteDataHelper = OpenHelperManager.getHelper(getActivity(), SQLiteDataHelper.class);
                try {
                    mListener.onSuccess(NetworkingUtils.ensureSelfUserExist(sqLiteDataHelper));
                } finally {
                    if (sqLiteDataHelper != null) {
                        OpenHelperManager.releaseHelper();
                    }
                }
            }
            // The dialog is closed after a success whether or not a listener was set.
            dismiss();
        }
    }

    private void changePage(boolean firstPage) {
        SQLiteDataHelper sqLiteDataHelper = OpenHelperManager.getHelper(getActivity(), SQLiteDataHelper.class);
        try {
            final RuntimeExceptionDao<ConfigModel, Integer> configDAO = sqLiteDataHelper.getConfigDAO();
            // Reads the config row with id 0, unlike onCreateView, which takes the first row of
            // the table.
            final ConfigModel config = configDAO.queryForId(0);

            // When the skip button is disabled, the second cancel button keeps the GONE state set
            // in onCreateView.
            if (config.isExternalSkipButtonEnabled()) {
                btnCancel2.setVisibility(firstPage ? View.VISIBLE : View.GONE);
            }

        } finally {
            if (sqLiteDataHelper != null) {
                OpenHelperManager.releaseHelper();
            }
        }

        // Exactly one page is visible: true shows page 1, false shows page 2.
        page2.setVisibility(firstPage ? View.GONE : View.VISIBLE);
        page1.setVisibility(firstPage ? View.VISIBLE : View.GONE);
    }

    /**
     * Callback for the dialog's outcome: onSuccess carries the server user id after a credential
     * login, or the id from ensureSelfUserExist after social login or registration; onCancel is
     * called by either cancel button.
     */
    public interface OnLoginListener {
        void onSuccess(int userID);

        void onCancel();
    }

}
