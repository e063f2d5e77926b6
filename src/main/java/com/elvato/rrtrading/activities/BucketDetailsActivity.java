/*
 * Edits a single bucket goal in a form: title, description, optional due date, a status from a
 * seek bar, a star priority from 1 to 5, a private flag and an optional image. onCreate reads the
 * config row to decide whether a due date is required and whether the private option is shown.
 * When an "id" extra is present, it fills the form from the stored bucket and fetches that
 * bucket's image in the background. The image comes from the gallery through
 * GetResizedBitmapFromUri or from the camera, or is cleared; each path updates the shared imageUri
 * and imageChanged fields, which survive recreation. The create button checks the network and the
 * fields, builds a BucketModel and passes it with id, imageUri and imageChanged to
 * SendBucketGoalTask, closing the screen on success.
 */
package com.elvato.rrtrading.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.BucketModel;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.tasks.CheckAndDownloadImageTask;
import com.elvato.rrtrading.tasks.SendBucketGoalTask;
import com.elvato.rrtrading.utils.AsyncImageLoader;
import com.elvato.rrtrading.utils.DateUtils;
import com.elvato.rrtrading.utils.ImageUtils;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.NetworkingUtils;
import com.elvato.rrtrading.widgets.StarView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class BucketDetailsActivity extends BaseActivity {
    /**
     * True only while a due-date dialog opened from this screen is live and has not been closed
     * with its Cancel button; onDueDateSetListener applies a date only while it is set.
     */
    private boolean clickDoneDue = false;
    private TextView dueView;
    private Calendar dueCalendar;
    /**
     * Whether the bucket has a due date; set by loading one or picking one, it decides whether
     * save sends dueCalendar's time or null.
     */
    private boolean isDueSelected = false;
    private TextView statusView;
    private SeekBar setStatusView;
    private InputMethodManager inputMethodManager;
    private EditText title;
    private EditText description;
    private Button create;
    private boolean dueRequired;
    private boolean privateVisible;
    /**
     * Tells the save task whether the image was replaced or cleared; it stays false when an
     * existing image is only loaded, and it is saved across activity recreation.
     */
    private boolean imageChanged = false;
    private CheckBox privateItemView;
    private TextView selectImageView;
    /**
     * Points at the current image file: the downloaded one, the camera target or the resized
     * gallery copy, and is null when no image is set. A non-null value also adds the clear option
     * to the image menu.
     */
    private Uri imageUri;
    private String statusPattern;
    private LinearLayout priorityContainer;
    /**
     * Star count from 0 to 5; 0 means none chosen and blocks saving in checkFields.
     */
    private int priority = 0;
    private int priorityActiveColor;
    private int priorityInActiveColor;
    private ImageView image;
    private TextView imageTitle;
    /**
     * Latest gallery resize task, kept so a new pick can cancel one still running.
     */
    private GetResizedBitmapFromUri mGetImageTask = null;
    /**
     * Local id of the own user, or 0 when ensureSelfUserExist reports -1.
     */
    private int currentUserId;
    /**
     * Id of the bucket being edited, from the "id" extra, or -1 for a new one; it is passed
     * unchanged to the save task.
     */
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the keyboard hidden on entry; showError opens it explicitly for the field in
        // error.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        Resources resources = getResources();
        priorityActiveColor = resources.getColor(R.color.priority_active);
        priorityInActiveColor = resources.getColor(R.color.priority_inactive);
        statusPattern = getString(R.string.bucket_status);

        title = (EditText) findViewById(R.id.title);
        title.addTextChangedListener(fieldTextWatcher);
        description = (EditText) findViewById(R.id.description);
        dueView = (TextView) findViewById(R.id.due_date);
        dueView.setOnClickListener(onSelectDueClickListener);
        findViewById(R.id.select_due_date).setOnClickListener(onSelectDueClickListener);
        statusView = (TextView) findViewById(R.id.status);
        setStatusView = (SeekBar) findViewById(R.id.set_status);
        setStatusView.setOnSeekBarChangeListener(statusListener);
        priorityContainer = (LinearLayout) findViewById(R.id.priority_container);
        // The stars must exist before setPriority runs below, since it colours the container's
        // children.
        createPriorityView();
        privateItemView = (CheckBox) findViewById(R.id.private_item);
        create = (Button) findViewById(R.id.create);
        create.setOnClickListener(onCreateClickListener);
        image = (ImageView) findViewById(R.id.image);
        image.setOnClickListener(imageClickListener);
        selectImageView = (TextView) findViewById(R.id.select_image);
        selectImageView.setOnClickListener(imageClickListener);
        imageTitle = (TextView) findViewById(R.id.image_title);

        SQLiteDataHelper helper = getHelperInternal(this);
        try {
            RuntimeExceptionDao<ConfigModel, Integer> configDao = helper.getConfigDAO();
            // Settings live in the config row with id 0; they fix whether a due date is mandatory
            // and whether the private option is shown.
            ConfigModel config = configDao.queryForId(0);

            dueRequired = config.isBucketDueRequired();
            privateVisible = config.isBucketPrivateEnabled();

            String title = getIntent().getStringExtra("title");
            // The title extra wins; with none, the screen title comes from LFUtils.getTitle.
            if (TextUtils.isEmpty(title)) {
                title = LFUtils.getTitle(65, helper);
            }
            setTitle(title);

            currentUserId = NetworkingUtils.ensureSelfUserExist(helper);
            // A result of -1 is mapped to 0, so the saved model never carries -1 as its user id.
            if (currentUserId == -1) {
                currentUserId = 0;
            }

            id = getIntent().getIntExtra("id", -1);
            // With an id the form switches to edit mode: the button reads save changes and the
            // stored bucket fills the fields.
            if (id != -1) {
                create.setText(getString(R.string.bucket_save_changes));
                RuntimeExceptionDao<BucketModel, Integer> bucketDao = helper.getBucketsDAO();
                BucketModel bucket = bucketDao.queryForId(id);
                if (bucket != null) {
                    this.title.setText(bucket.getTitle());
                    // The listener is called directly because setProgress does not report a value
                    // equal to the current one, so a status of 0 would otherwise leave the label
                    // unformatted.
                    statusListener.onProgressChanged(setStatusView, bucket.getStatus(), true);
                    setStatusView.setProgress(bucket.getStatus());
                    privateItemView.setChecked(bucket.isPrivate());
                    this.description.setText(bucket.getDescription());
                    setPriority(bucket.getPriority());
                    dueCalendar = Calendar.getInstance();
                    TimeZone utc = TimeZone.getTimeZone("UTC");
                    TimeZone defaultTimeZone = TimeZone.getTimeZone(utc.getID());
                    String eventsTimeZone = getConfig().getEventsTimeZone();
                    if (bucket.getDueDate() != null) {
                        isDueSelected = true;
                        // The picker's starting calendar is set from the stored instant shifted by
                        // the raw offset of the zone looked up by UTC's id, while the label
                        // formats the unshifted date in the configured events time zone.
                        Date date = new Date(bucket.getDueDate().getTime() + defaultTimeZone.getRawOffset());
                        dueCalendar.setTime(date);
                        dueView.setText(DateUtils.getBucketWithTimeZone(eventsTimeZone).format(bucket.getDueDate()));
                    }

                    final int imageId = bucket.getImageId();
                    // An image id of 0 means no image. Otherwise the file is checked or downloaded
                    // in the background and, if it then exists, imageUri points at it, so a later
                    // save resends it without setting imageChanged.
                    if (imageId != 0) {
                        new CheckAndDownloadImageTask(this, imageId, bucket.getImageUrl()) {
                            @Override
                            protected void onPostExecute(Boolean result) {
                                super.onPostExecute(result);
                                if (result) {
                                    try {
                                        File file = ImageUtils.getImageFile(imageId);
                                        if (file.exists()) {
                                            imageUri = Uri.fromFile(file);
                                            AsyncImageLoader.displayImage(image, imageId);
                                            updateImageTitle(true);
                                            setImageVisibility(true);
                                        }
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }.execute();
                    }
                }

            } else {
                // A new bucket starts at status 0 with all stars dimmed, so the user must pick a
                // priority before saving.
                statusListener.onProgressChanged(setStatusView, 0, true);
                setPriority(0);
            }


            ((View) privateItemView.getParent()).setVisibility(privateVisible ? View.VISIBLE : View.GONE);
        } finally {
            if (helper != null) {
                // The helper is released on every path, including when a query throws.
                releaseHelperInternal();
            }
        }
        // A camera result may reach the activity rebuilt meanwhile; it reads the photo's path.
        if (savedInstanceState != null) {
            // Restored after the form is filled; imageChanged comes back too, so an image picked
            // before recreation is still sent on save.
            imageUri = savedInstanceState.getParcelable("image_uri");
            imageChanged = savedInstanceState.getBoolean("image_changed");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both image fields are saved, so a rebuilt activity still knows the camera file path and
        // whether the image must be sent.
        outState.putParcelable("image_uri", imageUri);
        outState.putBoolean("image_changed", imageChanged);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 4 and 3 match the ones used by startGalleryIntent and startCameraIntent.
        switch (requestCode) {
            // gallery pick
            case 4: {
                if (resultCode == RESULT_OK) {

                    Uri uri = data.getData();

                    // A new pick cancels any resize still running; cancelling leads to that task's
                    // cancel path, which clears the image and dismisses its dialog.
                    if (mGetImageTask != null) {
                        mGetImageTask.cancel(true);
                    }
                    // 600 is the maximum width passed to the resize; the task writes the result to
                    // a cache file and updates imageUri itself.
                    mGetImageTask = new GetResizedBitmapFromUri(this, 600, uri);
                    mGetImageTask.execute();
                }
                break;
            }
            // camera capture
            case 3: {
                if (resultCode == RESULT_OK) {
                    // imageUri was built from a plain path in startCameraIntent, so getPath
                    // returns the file the camera wrote.
                    File file = new File(imageUri.getPath());
                    // The preview is decoded with 150 by 150 as target size and rotated to the
                    // photo's orientation; imageUri keeps pointing at the full file for the save
                    // task.
                    ImageUtils.ScaledImage scaledImage = ImageUtils.getScaledImage(file, 150, 150);
                    Bitmap bitmap = ImageUtils.getBitmapInCorrectOrientation(scaledImage.getScaledBitmap(), imageUri);
                    image.setImageBitmap(bitmap);
                    updateImageTitle(true);
                    setImageVisibility(true);
                } else {
                    // A cancelled or failed capture clears the image entirely, including any image
                    // shown before, and marks it changed.
                    clearLogo();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Resets both the preview and the state the save task reads: a null imageUri with imageChanged
     * true, so a save sends no image along with a changed flag.
     */
    private void clearLogo() {
        image.setImageBitmap(null);
        updateImageTitle(false);
        setImageVisibility(false);
        imageUri = null;
        imageChanged = true;
    }

    private View.OnClickListener onCreateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The network check comes first, so nothing is validated or built while offline.
            if (!Network.isNetworkAvailable(BucketDetailsActivity.this)) {
                Toast.makeText(BucketDetailsActivity.this, R.string.network_unavailable, Toast.LENGTH_LONG).show();
                return;
            }
            // checkFields shows its own error; a false result simply stops here.
            if (checkFields()) {
                SQLiteDataHelper helper = getHelperInternal(BucketDetailsActivity.this);
                try {
                    BucketModel bucket = new BucketModel();
                    int status = setStatusView.getProgress();
                    bucket.setTitle(title.getText().toString());
                    bucket.setStatus(status);
                    bucket.setIsPrivate(privateItemView.isChecked());
                    bucket.setDescription(description.getText().toString());
                    // dueCalendar is read only when a date was set, since it may be null or may
                    // only have been opened in the picker.
                    bucket.setDueDate(isDueSelected ? dueCalendar.getTime() : null);
                    bucket.setPriority(priority);
                    bucket.setUserId(currentUserId);

                    // id is -1 for a new bucket; imageUri and imageChanged tell the task which
                    // image to send and whether it changed.
                    new SendBucketGoalTask(BucketDetailsActivity.this, bucket, id, imageUri, imageChanged) {
                        @Override
                        protected void onPostExecute(Boolean success) {
                            super.onPostExecute(success);
                            // Only a successful send closes the screen; on failure the form stays
                            // for another try.
                            if (success) {
                                onBackPressed();
                            }
                        }
                    }.execute();
                } finally {
                    if (helper != null) {
                        releaseHelperInternal();
                    }
                }
            }
        }
    };

    /**
     * Checks run in the order title, due date (only when the config requires it), priority, and
     * stop at the first failure, so only one error shows. Example: an empty title with no stars
     * reports only the title.
     */
    private boolean checkFields() {
        if (TextUtils.isEmpty(title.getText().toString())) {
            showError(title, R.string.bucket_error_title_required);
            return false;
        } else if (dueRequired) {
            if (!isDueSelected) {
                showError(R.string.bucket_error_due_required);
                return false;
            }
        }

        if (priority == 0) {
            showError(R.string.bucket_error_priority_required);
            return false;
        }
        return true;
    }

    /**
     * Field errors show inline on the EditText and open the keyboard on it; the title watcher
     * clears the error on the next edit.
     */
    private void showError(EditText et, int errorMsgId) {
        et.setError(getString(errorMsgId));
        et.requestFocus();
        inputMethodManager.showSoftInput(et, 0);
    }

    /**
     * Errors without a field of their own go to a long toast.
     */
    private void showError(int msgId) {
        Toast.makeText(this, getString(msgId), Toast.LENGTH_LONG).show();
    }

    private View.OnClickListener onSelectDueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The calendar is created lazily on the first open, so a new bucket's picker starts at
            // today's date.
            if (dueCalendar == null) {
                dueCalendar = Calendar.getInstance();
            }

            // Set before showing; only the Cancel button added on KitKat and later clears it.
            clickDoneDue = true;

            DatePickerDialog dialog = new DatePickerDialog(BucketDetailsActivity.this, onDueDateSetListener,
                    dueCalendar.get(Calendar.YEAR), dueCalendar.get(Calendar.MONTH), dueCalendar.get(Calendar.DAY_OF_MONTH));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clickDoneDue = false;
                            }
                        });

            }
            dialog.show();
        }
    };

    private DatePickerDialog.OnDateSetListener onDueDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            if (clickDoneDue) {
                isDueSelected = true;
                // Only year, month and day change; the time of day already in dueCalendar is kept.
                dueCalendar.set(year, monthOfYear, dayOfMonth);
                // This label uses BUCKET_DISPLAY, while a loaded date is shown with the events
                // time zone formatter.
                dueView.setText(DateUtils.BUCKET_DISPLAY.format(dueCalendar.getTime()));
            }
        }
    };


    private SeekBar.OnSeekBarChangeListener statusListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Fills the localized pattern with the bar's value, both for user drags and for the
            // direct calls in onCreate.
            statusView.setText(String.format(statusPattern, progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private TextWatcher fieldTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clears the required-title error as soon as the title text changes.
            if (s == title.getEditableText()) {
                title.setError(null);
            }
        }
    };

    private void createPriorityView() {
        // Adds five 48dp star views tagged 1 to 5; a star's tag is the priority a click on it
        // sets.
        int itemSize = LFUtils.getPixelsFromDp(this, 48);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
        for (int i = 0; i < 5; i++) {
            StarView star = new StarView(this);
            star.setTag(i + 1);
            star.setOnClickListener(mOnStarClickListener);
            priorityContainer.addView(star, params);
        }
    }

    private View.OnClickListener mOnStarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int tag = (Integer) v.getTag();
            setPriority(tag);
        }
    };

    private void setPriority(int priority) {
        this.priority = priority;
        int count = priorityContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            StarView starView = (StarView) priorityContainer.getChildAt(i);
            // Star i lights when priority exceeds i. Example: priority 3 lights stars 0, 1 and 2
            // and dims 3 and 4; priority 0 dims all five.
            starView.setColor(priority > i ? priorityActiveColor : priorityInActiveColor);
        }
        priorityContainer.requestLayout();
    }

    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The menu always starts with the gallery; the camera follows if the device has one,
            // and clear comes last when an image is set.
            final boolean isCameraAvailable = getPackageManager().hasSystemFeature("android.hardware.camera");
            final boolean isImageNotEmpty = imageUri != null;

            String galleryString = getString(R.string.logo_gallery_string);
            String cameraString = getString(R.string.logo_camera_string);
            String clearString = getString(R.string.logo_clear_string);

            // Example: a camera and an image give size 3 with gallery, camera, clear; no camera
            // and no image give only gallery.
            int size = isCameraAvailable ? 2 : 1;
            if (isImageNotEmpty) {
                size++;
            }
            final String[] items = new String[size];
            items[0] = galleryString;
            if (isCameraAvailable) {
                items[1] = cameraString;
                if (isImageNotEmpty) {
                    items[2] = clearString;
                }
            } else if (isImageNotEmpty) {
                items[1] = clearString;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(BucketDetailsActivity.this);
            builder.setTitle(R.string.logo_source_select_text);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            startGalleryIntent();
                            break;
                        // Position 1 is the camera when one exists; otherwise it can only be
                        // clear.
                        case 1:
                            if (isCameraAvailable) {
                                startCameraIntent();
                            } else if (isImageNotEmpty) {
                                clearLogo();
                            }
                            break;
                        case 2:
                            clearLogo();
                            break;
                    }

                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    };

    private void startGalleryIntent() {
        Intent imageIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(imageIntent, 4);
    }

    private void startCameraIntent() {
        StringBuilder pictureNameSb = new StringBuilder();
        // The prefix joins IMG_ with a timestamp in the NETWORKING_REGISTER format; createTempFile
        // appends its own unique part before .jpg.
        pictureNameSb.append("IMG_").append(DateUtils.NETWORKING_REGISTER.format(new Date())).append("_");

        //test if sdcard is attached
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            showToast(R.string.sdcard_error);
            return;
        }

        //get the file location
        File dir2;
        // From Froyo on, the photo goes in a CameraSample folder under the public Pictures
        // directory; older versions build a dcim path by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            dir2 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CameraSample");
        } else {
            dir2 = new File(Environment.getExternalStorageDirectory() + "/dcim/" + "CameraSample");
        }

        //create folder if needed
        if (dir2 != null) {
            // mkdirs returns false when the folder already exists, so only a false result with no
            // folder counts as a failure.
            if (!dir2.mkdirs()) {
                if (!dir2.exists()) {
                    showToast(R.string.unknown_error);
                    return;
                }
            }
        }

        //image name
        File file;
        String absolutPath;
        try {
            file = File.createTempFile(pictureNameSb.toString(), ".jpg", dir2);
            absolutPath = file.getAbsolutePath();
        } catch (IOException ex) {
            ex.printStackTrace();
            showToast(R.string.unknown_error);
            return;
        }

        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

        // imageUri is a bare path rather than the file URI given to the camera, which is why the
        // result handler reads getPath. It is set before the camera starts and saved in
        // onSaveInstanceState for the result.
        imageUri = Uri.parse(absolutPath);
        imageChanged = true;
        startActivityForResult(imageCaptureIntent, 3);
    }

    /**
     * Posts the toast to the UI thread, so it can be called from any thread.
     */
    private void showToast(final int messageId) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BucketDetailsActivity.this, messageId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateImageTitle(boolean isValidImage) {
        Resources resources = getResources();
        imageTitle.setText(resources.getString(R.string.bucket_image_change));
    }

    /**
     * Exactly one of the preview and the select-image prompt is visible.
     */
    private void setImageVisibility(boolean isValidImage) {
        image.setVisibility(isValidImage ? View.VISIBLE : View.GONE);
        selectImageView.setVisibility(!isValidImage ? View.VISIBLE : View.GONE);
    }

    /**
     * Decodes the gallery image off the UI thread, shrinks it to maxWidth, saves it as photo.png
     * in the external cache and points imageUri there, while a non-cancelable progress dialog
     * covers the work.
     */
    private class GetResizedBitmapFromUri extends AsyncTask<Void, Void, Boolean> {
        private Context context;
        private int maxWidth;
        private Uri uri;
        private ProgressDialog dialog;
        private Bitmap bt = null;

        public GetResizedBitmapFromUri(Context context, int maxWidth, Uri uri) {
            this.context = context;
            this.maxWidth = maxWidth;
            this.uri = uri;

            // The dialog is shown from the constructor, so the task must be created on the UI
            // thread, as onActivityResult does.
            dialog = new ProgressDialog(this.context);
            dialog.setCancelable(false);
            dialog.setMessage(this.context.getResources().getString(R.string.splash_text));
            dialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // A null result means the image could not be decoded; the task then reports false and
            // onPostExecute clears the image.
            Bitmap resizedBitmap = ImageUtils.getResizedBitmapFromUri(context, uri, bt, maxWidth);
            if (resizedBitmap == null) {
                return false;
            }
            bt = resizedBitmap;

            File fileCache = new File(context.getExternalCacheDir(), "photo.png");
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument 0 has no effect on the output.
                bt.compress(Bitmap.CompressFormat.PNG, 0, bos);
                byte[] bb = bos.toByteArray();
                InputStream is = new ByteArrayInputStream(bb);
                // available() on a ByteArrayInputStream gives all remaining bytes, so one read
                // copies the whole PNG.
                byte[] buffer = new byte[is.available()];
                is.read(buffer);
                is.close();

                // Each pick overwrites the same cache file; the stream is closed even if the write
                // fails.
                FileOutputStream fos = new FileOutputStream(fileCache);
                try {
                    fos.write(buffer);
                } finally {
                    fos.close();
                }

            } catch (Exception e) {
                // Any failure while encoding or writing returns false, leaving imageUri unchanged
                // until onPostExecute clears it.
                e.printStackTrace();
                return false;
            }

            // Only after the file is written does imageUri move to it, with imageChanged marking
            // it for the save task.
            imageUri = Uri.parse("file:///" + fileCache.getAbsolutePath());
            imageChanged = true;
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (isCancelled()) {
                cancel();
            } else {
                if (result) {
                    // Orientation is looked up with the original gallery uri, not the cached file.
                    image.setImageBitmap(ImageUtils.getBitmapInCorrectOrientation(bt, uri));
                    updateImageTitle(true);
                    setImageVisibility(true);
                } else {
                    clearLogo();
                }
            }

            // The dialog is dismissed on every outcome.
            dialog.dismiss();
        }

        @Override
        protected void onCancelled() {
            cancel();
        }


        /**
         * Shared cancel path: drops the bitmap, clears the image state and closes the dialog.
         */
        protected void cancel() {
            super.onCancelled();
            bt = null;

            clearLogo();

            dialog.dismiss();
        }
    }

    /**
     * The remaining overrides answer BaseActivity's questions about this screen: its layout, a
     * visible action bar, no top image height for action bar animation, not a details activity,
     * and cross navigation prohibited.
     */
    @Override
    public int getContentViewId() {
        return R.layout.bucket_details_activity;
    }

    @Override
    public boolean isHidingActionBar() {
        return false;
    }

    @Override
    public int getTopImageHeightForAbAnimation() {
        return 0;
    }

    @Override
    public boolean isSomeDetailsActivity() {
        return false;
    }

    @Override
    public boolean isCrossNavigationProhibited() {
        return true;
    }
}
