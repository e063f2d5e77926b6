/*
 * Asks for the app password in a dialog. On creation it resolves the UI language: the saved
 * "app_language" preference first, then the device locale, then the config's default if the
 * language is not available. It stores the result in Global.currentLanguage, applies it to
 * resources and reports it to the server. The message and the error text are picked in that
 * language. OK compares the typed text with the config password and reports success or failure to
 * the listener. Cancel and dismissal report onCancel. The typed text survives recreation.
 */
package com.elvato.rrtrading.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.utils.ViewUtils;

import java.util.List;
import java.util.Locale;

public class LocalLoginDialogFragment extends DialogFragment {

    /**
     * The host receives exactly one of these per button press or cancel.
     */
    public interface OnLoginListener {
        void onSuccess();
        void onFailure();
        void onCancel();
    }

    private OnLoginListener mListener;
    private EditText mInput;

    /**
     * Passing true makes the new dialog show the localized login error on the input at once, for
     * re-prompting after a failure.
     */
    public static LocalLoginDialogFragment newInstance(boolean showError) {
        LocalLoginDialogFragment fragment = new LocalLoginDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("showError", showError);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * The listener is held only in a field, so a recreated fragment has none until this is called
     * again. Until then, button presses are ignored.
     */
    public void setListener(OnLoginListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        /** Login message, error text and password come from the config model */
        SQLiteDataHelper sqLiteDataHelper = OpenHelperManager.getHelper(getActivity(), SQLiteDataHelper.class);
        try {
            List<ConfigModel> tempList = sqLiteDataHelper.getConfigDAO().queryForAll();
            // Requires at least one config row; an empty table throws IndexOutOfBoundsException
            // here.
            final ConfigModel config = tempList.get(0);

            mInput = new EditText(getActivity());
            // Masks the typed characters as a password.
            mInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            String message = "";
            String error = "";
            // Reads from the preferences file named after the package, which holds the user's
            // saved language choice.
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            String language = sharedPreferences.getString("app_language", "");

            if (TextUtils.isEmpty(language))
                language = Locale.getDefault().getLanguage();
            // For example, a device language of "de" is kept if it is in availableLanguages; an
            // unlisted code falls back to the config's default language.
            Global.currentLanguage = Global.availableLanguages.contains(language) ? language : config.getDefaultLanguage();
            ViewUtils.setDefaultResourceLanguage(getActivity(), Global.currentLanguage);
            ViewUtils.checkAndSendCurrentLanguageToServer(getActivity(), Global.currentLanguage);

            // Any language without a case keeps message and error at their initial values.
            switch (Global.currentLanguage) {
                case "de":
                    message = config.getLoginMessageDE();
                    error = config.getLoginErrorDE();
                    break;
                case "nl":
                    message = config.getLoginMessageNL();
                    error = config.getLoginErrorNL();
                    break;
                case "en":
                    message = config.getLoginMessageEN();
                    error = config.getLoginErrorEN();
                    break;
                case "fr":
                    message = config.getLoginMessageFR();
                    error = config.getLoginErrorFR();
                    break;
            }

            if (getArguments().getBoolean("showError"))
                mInput.setError(error);

            // Restores the text saved in onSaveInstanceState after rotation or process recreation.
            if (savedInstanceState != null)
                mInput.setText(savedInstanceState.getString("input"));

            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.login_dialog_title)
                    .setMessage(message)
                    .setView(mInput)
                    .setPositiveButton(R.string.login_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String password = mInput.getText().toString();
                            if (mListener != null)
                                if (password.equals(config.getAppPassword())) {
                                    mListener.onSuccess();
                                } else {
                                    mListener.onFailure();
                                }
                        }
                    })
                    .setNegativeButton(R.string.login_dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mListener != null)
                                mListener.onCancel();
                        }
                    })
                    .setCancelable(false)
                    .create();
        } finally {
            if (sqLiteDataHelper != null)
                OpenHelperManager.releaseHelper();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mListener != null)
            mListener.onCancel();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Dereferences mInput, which is set only in onCreateDialog.
        outState.putString("input", mInput.getText().toString());
        super.onSaveInstanceState(outState);
    }

}
