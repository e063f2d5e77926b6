/*
 * Shows a password-recovery form inside the activity: the user types an email, and Send starts a
 * background task that POSTs it as JSON to the recovery URL held in the first config row. On a 2xx
 * reply the email field's container is hidden, a success message appears and the back button is
 * shown. The view also shows the home-screen banner image, scaled to the width it is measured at.
 * A database helper is acquired and released around each use. The overridden show methods add the
 * fragment into the activity's content view with a back-stack entry, and the typed email survives
 * recreation through the saved-state bundle.
 */
package com.elvato.rrtrading.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.LooknFeelImage;
import com.elvato.rrtrading.models.mainmodels.LooknFeelModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.network.NetworkRequest;
import com.elvato.rrtrading.network.NetworkResponse;
import com.elvato.rrtrading.utils.LFUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONObject;

public class LostPasswordDialogFragment extends DialogFragment {
    private EditText mEmail;
    private ImageView mImage;
    private TextView message;
    private Button back;
    /**
     * Keeps the banner drawable from being assigned more than once, even though the layout
     * listener recomputes the image height on every layout pass.
     */
    private boolean bannerWasSet;
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.send:
                    // With an empty field, Send does nothing: no task runs and no message is
                    // shown.
                    if (!TextUtils.isEmpty(mEmail.getText().toString())) {
                        // The activity is the task's context for both its progress dialog and its
                        // database helper.
                        new SendEmailTask(getActivity()).execute(mEmail.getText().toString());
                    }
                    break;
                // Skip and Back behave the same; Back starts hidden and is shown only after a
                // successful send.
                case R.id.skip:
                    dismiss();
                    break;
                case R.id.back:
                    dismiss();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The helper is needed only for the banner lookup, and the finally block releases it even
        // if inflation throws.
        SQLiteDataHelper helper = OpenHelperManager.getHelper(getActivity(), SQLiteDataHelper.class);
        try {
            View view = inflater.inflate(R.layout.dialog_lost_password, container, false);
            // Swallow touches so they don't reach the views underneath the dialog
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            // Looks up the main image of the home-screen look-and-feel entry for this screen's
            // density; a null result hides the image view.
            final Drawable bannerDrawable = LFUtils.getDrawableForImage(inflater.getContext(), helper.getPreparedQueries()
                    .getLooknFeelImage(String.valueOf(LooknFeelModel.HOME_SCREEN), LooknFeelImage.TYPE_MAIN_IMAGE, LFUtils.getScreenDpi(inflater.getContext())));
            mImage = (ImageView) view.findViewById(R.id.image);
            mImage.setVisibility(bannerDrawable == null ? View.GONE : View.VISIBLE);

            // A drawable with zero or negative intrinsic size would make the ratio below
            // meaningless, so such a drawable is never set and the view stays visible but empty.
            if (bannerDrawable != null && bannerDrawable.getIntrinsicWidth() > 0 && bannerDrawable.getIntrinsicHeight() > 0) {
                view.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            public void onGlobalLayout() {
                                // Keeps the drawable's aspect ratio at the measured width; for
                                // example, a 600x200 drawable in a 1080-pixel-wide view gives a
                                // height of round(1080*200/600) = 360. The listener is never
                                // removed, so this runs on every layout pass.
                                mImage.getLayoutParams().height =
                                        Math.round((float) (mImage.getMeasuredWidth() * bannerDrawable.getIntrinsicHeight()) / bannerDrawable.getIntrinsicWidth());
                                if (!bannerWasSet) {
                                    bannerWasSet = true;
                                    mImage.setImageDrawable(bannerDrawable);
                                }
                            }
                        });
            }

            mEmail = (EditText) view.findViewById(R.id.email);
            view.findViewById(R.id.send).setOnClickListener(onClickListener);
            view.findViewById(R.id.skip).setOnClickListener(onClickListener);
            back = (Button) view.findViewById(R.id.back);
            back.setOnClickListener(onClickListener);
            message = (TextView) view.findViewById(R.id.message);
            return view;
        } finally {
            if (helper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Drops the title bar; this has to be requested before the dialog's content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the activity window with the soft keyboard hidden.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Restores the text stored under the same "email" key that onSaveInstanceState writes.
        if (savedInstanceState != null) {
            mEmail.setText(savedInstanceState.getString("email"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("email", mEmail.getText().toString());
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        // Routes through the transaction overload so both show paths add the fragment the same
        // way.
        show(manager.beginTransaction(), tag);
    }

    @Override
    public int show(@NonNull FragmentTransaction transaction, String tag) {
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The fragment goes into the activity's root content view, not a separate window, and the
        // back-stack entry lets Back pop it. Because the commit allows state loss, it can still be
        // made after the activity has saved its state, but then it is not restored. The return
        // value is the back-stack entry id.
        return transaction.add(android.R.id.content, this, tag).addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * Turns a network call into one of three results: TRUE when the server accepted the request,
     * FALSE after a server-side error has been shown, and null when the service is unavailable or
     * anything throws.
     */
    private class SendEmailTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog mProgress;
        private Context context;

        public SendEmailTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // Created here because onPreExecute runs on the UI thread before doInBackground
            // starts.
            mProgress = new ProgressDialog(context);
            mProgress.setIndeterminate(true);
            mProgress.setMessage(getString(R.string.splash_text));
            // Not cancelable, so the progress dialog only goes away in onPostExecute or with its
            // activity.
            mProgress.setCancelable(false);
            mProgress.show();
        }

        /**
         * Returns true on success, false on a server error response, null when unavailable or on failure.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            SQLiteDataHelper dataHelper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);
            try {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "json");
                headers.put("Content-Type", "application/json");
                headers.put("EO-Event-Code", String.valueOf("843"));
                headers.put("Accept-Language", Network.getAcceptLanguageHeader(Global.currentLanguage));
                // If the config table is empty, get(0) throws, and the catch below turns that into
                // a null result.
                String mbUrl = dataHelper.getConfigDAO().queryForAll().get(0).getMbUserRecoverPassword();
                NetworkRequest request = new NetworkRequest(
                        mbUrl,
                        null,
                        NetworkRequest.Method.POST,
                        headers
                );
                // The request body is a single JSON object of the form {"email": "<typed text>"}.
                request.setData(new JSONObject().put("email", params[0]).toString());

                NetworkResponse response = Network.doRequest(request);

                int statusCode = response.getResponseCode();
                switch (statusCode) {
                    // A 503 reply returns null without showing any error.
                    case HttpURLConnection.HTTP_UNAVAILABLE:
                        return null;
                    default:
                        // Any 2xx status counts as success; for example, 204 gives true. A status
                        // such as 404 is read as a JSON error body and shown, and a body that is
                        // not JSON throws and ends in the catch as null.
                        boolean result = statusCode >= 200 && statusCode < 300;
                        if (!result) {
                            JSONObject jsonObject = new JSONObject(response.readResponse());
                            Network.handleAndShowError(getActivity(), jsonObject);
                            return false;
                        }
                        return true;
                }
            } catch (Exception e) {
                // Network, JSON and database failures all end here, and the user sees nothing
                // beyond the progress dialog closing.
                e.printStackTrace();
                return null;
            } finally {
                if (dataHelper != null) {
                    OpenHelperManager.releaseHelper();
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A dialog closed or rebuilt meanwhile (a rotation) has lost its views, and the
            // progress window went with the old activity.
            if (!isAdded()) {
                return;
            }
            mProgress.dismiss();
            // Only TRUE changes the form; FALSE and null leave it as it was, so the user can
            // retry.
            if (result != null && result) {
                back.setVisibility(View.VISIBLE);
                ((View) mEmail.getParent()).setVisibility(View.GONE);
                message.setText(getString(R.string.lost_password_success));
            }
        }
    }
}
