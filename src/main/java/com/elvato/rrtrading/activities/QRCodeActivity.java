/*
 * Shows the user's QR code, or an empty view when there is no own user, no code or no image.
 * initData sets the title, inflates a QR item and shows progress. If the network is up,
 * GetNetworkingUserQRCodeTask fetches the user's data; otherwise the stored user row is used. Both
 * paths end in showQRCodeForUser, which waits for a layout pass to make the container square and
 * starts ShowQRIconTask to decode the image at about that width. Tapping the code opens a
 * full-size dialog, Back dismisses that dialog before leaving, and initData runs again on a
 * diff-updated result.
 */
package com.elvato.rrtrading.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.fragments.ShowQRDialogFragment;
import com.elvato.rrtrading.models.mainmodels.UserModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.tasks.AsyncTaskCompat;
import com.elvato.rrtrading.tasks.GetNetworkingUserQRCodeTask;
import com.elvato.rrtrading.utils.ImageUtils;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.NetworkingUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class QRCodeActivity extends BaseActivity {

    private String mTitle;
    private TextView emptyView;
    private ViewGroup vUserDocumentsTopContainer, mUserDocumentsInternalContainer;
    private AsyncTaskCompat<UserModel, Void, UserModel> mCheckUserForQRCodeTask;
    private ShowQRIconTask mShowQRIconTask;
    /**
     * Set from the local user row in initData; the tap listener reads it, so the full-size dialog
     * opens only once a user with a QR code is loaded.
     */
    private UserModel mCurrentUser;

    private View.OnClickListener mExpandQRListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mCurrentUser != null && mCurrentUser.hasQRCode()) {
                ShowQRDialogFragment f = ShowQRDialogFragment.newInstance(mCurrentUser.getQrCodeId());
                f.show(getSupportFragmentManager().beginTransaction(), "QR_CODE_DIALOG");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTitle = getIntent().getStringExtra("title");

        emptyView = (TextView) findViewById(R.id.empty_view);
        vUserDocumentsTopContainer = (ViewGroup)findViewById(R.id.user_docs_container);
        mUserDocumentsInternalContainer = (ViewGroup)vUserDocumentsTopContainer.findViewById(R.id.user_documents_content);

        initData();
    }

    private void initData() {
        final SQLiteDataHelper helper = getHelperInternal(QRCodeActivity.this);
        try {
            // Set title
            setTitle(TextUtils.isEmpty(mTitle) ? LFUtils.getTitle(59, helper) : mTitle);

            // -1 means there is no own user, and then only the empty view is shown.
            int userId = NetworkingUtils.ensureSelfUserExist(helper);
            if (userId == -1) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);

                // Add QR
                LayoutInflater inflater = LayoutInflater.from(QRCodeActivity.this);
                View vQRItem = inflater.inflate(R.layout.qr_core_item, mUserDocumentsInternalContainer, false);
                // The child at index 0 is kept, and any QR item left at index 1 by an earlier
                // initData call is removed, so reruns replace the item instead of stacking copies.
                if (mUserDocumentsInternalContainer.getChildCount() > 1)
                    mUserDocumentsInternalContainer.removeViewAt(1);
                mUserDocumentsInternalContainer.addView(vQRItem, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                vUserDocumentsTopContainer.setVisibility(View.VISIBLE);
                // The content stays hidden behind the progress bar until showQRCodeForUser decides
                // what to show.
                mUserDocumentsInternalContainer.setVisibility(View.GONE);
                updateProgressBarVisibility(true);

                // The stored user row with id 0 is both the input to the network task and the
                // offline fallback.
                mCurrentUser = helper.getUsersDAO().queryForId(0);

                if(Network.isNetworkAvailable(QRCodeActivity.this)) {
                    mCheckUserForQRCodeTask = new GetNetworkingUserQRCodeTask(this) {
                        @Override
                        protected void onPostExecute(UserModel user) {
                            // A null result from the network task shows the empty view in place of
                            // the documents container.
                            if(user != null)
                                showQRCodeForUser(user);
                            else {
                                emptyView.setVisibility(View.VISIBLE);
                                vUserDocumentsTopContainer.setVisibility(View.GONE);
                            }
                        }
                    };

                    mCheckUserForQRCodeTask.safeExecute(mCurrentUser);
                } else {
                    showQRCodeForUser(mCurrentUser);
                }
            }
        } finally {
            if(helper != null) {
                releaseHelperInternal();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open QR dialog is dismissed first. Otherwise any pending image decode is cancelled
        // and the activity finishes.
        Fragment qrDF = getSupportFragmentManager().findFragmentByTag("QR_CODE_DIALOG");
        if(qrDF == null || !(qrDF instanceof DialogFragment)) {
            if(mShowQRIconTask != null) {
                mShowQRIconTask.cancel(true);
                mShowQRIconTask = null;
            }
            finish();
        } else {
            ((DialogFragment)qrDF).dismiss();
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.qr_code_activity;
    }

    @Override
    public boolean isSomeDetailsActivity() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.regular_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean isHidingActionBar() {
        return false;
    }

    private void showQRCodeForUser(@NonNull final UserModel user) {
        updateProgressBarVisibility(false);

        if(user.hasQRCode()) {
            mUserDocumentsInternalContainer.setVisibility(View.VISIBLE);

            final FrameLayout qrContainer = (FrameLayout) vUserDocumentsTopContainer.findViewById(R.id.settings_qr_container);
            // A tap shows the code full size.
            qrContainer.setOnClickListener(mExpandQRListener);

            // The width is known only after layout. The listener sets height to width to make the
            // container square, starts the decode for that width, then removes itself so it runs
            // once per call. The removal method was renamed in API 16.
            qrContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    final int width = qrContainer.getMeasuredWidth();
                    qrContainer.getLayoutParams().height = width;
                    qrContainer.requestLayout();
                    qrContainer.invalidate();

                    mShowQRIconTask = new ShowQRIconTask((ImageView) vUserDocumentsTopContainer.findViewById(R.id.settings_qr_code));
                    mShowQRIconTask.safeExecute(user.getQrCodeId(), width);

                    if (Build.VERSION.SDK_INT >= 16) {
                        qrContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        qrContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        } else {
            emptyView.setVisibility(View.VISIBLE);
            vUserDocumentsTopContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPerformDiffUpdatedResult() {
        super.onPerformDiffUpdatedResult();
        initData();
    }

    @Override
    public int getTopImageHeightForAbAnimation() {
        return 0;
    }

    /**
     * Takes the QR code id and the target width as its two parameters, and holds the image view
     * weakly so a finished decode does not keep a discarded view alive.
     */
    private class ShowQRIconTask extends AsyncTaskCompat<Integer, Void, Bitmap> {

        private WeakReference<ImageView> ivRef;
        public ShowQRIconTask(ImageView iv) {
            ivRef = new WeakReference<>(iv);
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            File qrImageFile = ImageUtils.getImageFile(params[0]);
            final int width = params[1];

            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the image bounds, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(qrImageFile.getAbsolutePath(), options);
            // Example: a 2000×2000 image for a 400-pixel container gives 2000/800 = 2, so the
            // image is decoded at half size (1000×1000). A 1000-pixel image gives 1, which takes
            // the full-size branch. BitmapFactory rounds the sample size down to a power of two,
            // so 3 acts as 2.
            int size = Math.min(options.outWidth, options.outHeight) / (width * 2);

            if(size >= 2) {
                options.inJustDecodeBounds = false;
                options.inSampleSize = size;
                return BitmapFactory.decodeFile(qrImageFile.getAbsolutePath(), options);
            } else
                return BitmapFactory.decodeFile(qrImageFile.getAbsolutePath());
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The field is cleared so onBackPressed does not cancel a task that has already
            // finished.
            mShowQRIconTask = null;

            if(bitmap != null) {
                ImageView iv = ivRef.get();
                if(iv != null)
                    iv.setImageBitmap(bitmap);
            } else {
                // A null bitmap, meaning the file could not be decoded, shows the empty view.
                emptyView.setVisibility(View.VISIBLE);
                vUserDocumentsTopContainer.setVisibility(View.GONE);
            }
        }
    }
}
