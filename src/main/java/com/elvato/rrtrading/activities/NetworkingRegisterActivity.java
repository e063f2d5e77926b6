/*
 * Shows a form that either registers a new networking user or edits an existing profile, depending
 * on the "update" extra. onCreate reads the field-editability flags, the config row and the tag
 * list from the local database, then wires the form; in update mode updateFields fills it from
 * intent extras. A logo can come from the gallery (resized off the UI thread by
 * GetResizedBitmapFromUri) or the camera (written to a temp file), or it can be cleared, and each
 * path sets photoFileUri. Tag ids come back from SelectTagsForUserActivity, and sendData validates
 * the form, packs a RegistrationData and runs RegisterUserTask.
 */
package com.elvato.rrtrading.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.RegistrationData;
import com.elvato.rrtrading.models.RequestResult;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.TagModel;
import com.elvato.rrtrading.tasks.RegisterUserTask;
import com.elvato.rrtrading.utils.AsyncImageLoader;
import com.elvato.rrtrading.utils.DateUtils;
import com.elvato.rrtrading.utils.ImageUtils;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.LocalizationUtils;
import com.elvato.rrtrading.utils.NetworkingUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class NetworkingRegisterActivity extends BaseActivity {

	public static final String FOLDER_NAME = "CameraSample";
	public static final String CAMERA_DIR = "/dcim/";
	public static final String JPEG_FILE_PREFIX = "IMG_";
	public static final String JPEG_FILE_SUFFIX = ".jpg";
	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult, so they must
	 * stay distinct from each other.
	 */
	public static final int ACTION_CAPTURE_IMAGE = 3;
	public static final int ACTION_GALLERY_IMAGE = 4;
	public static final int ACTION_SELECT_TAGS = 5;

	/**
	 * Extra keys read by updateFields in update mode. ARG_TAGS_IDS also carries the tag set to the
	 * tag picker and back.
	 */
	public static final String ARG_FIRST_NAME = "first_name";
	public static final String ARG_INSERTION = "insertion";
	public static final String ARG_LAST_NAME = "last_name";
	public static final String ARG_ADDRESS = "address";
	public static final String ARG_PHONE = "phone";
	public static final String ARG_WEBSITE = "website";
	public static final String ARG_SECTOR = "sector";
	public static final String ARG_EXPERTISE = "expertise";
	public static final String ARG_ABOUT = "about";
	public static final String ARG_COMPANY = "company";
	public static final String ARG_TAGS_IDS = "tags_ids";
	public static final String ARG_POSITION = "position";
	public static final String ARG_EMAIL = "email";
	public static final String ARG_HIDDEN = "hidden";
	public static final String ARG_LOGO_ID = "logo_id";

	/**
	 * Set once in onCreate from the "update" extra. It decides which fields are shown, which ones
	 * sendData checks, and whether the hidden flag can be true.
	 */
	private boolean updateMode;

	/**
	 * Profile values the form has no field for. They are taken from extras in update mode and
	 * passed unchanged to RegistrationData; in registration mode they stay null.
	 */
	private String address;
	private String phone;
	private String website;
	private String sector;
	private String expertise;
	private String about;
	private List<TagModel> allTags;
	/**
	 * Selected tag ids, null until set from extras or from the picker result. updateTags treats
	 * null like an empty set.
	 */
	private HashSet<Integer> tagsIds;
	/**
	 * Both are looked up only in update mode when tags are enabled and the tag list is not empty,
	 * the same case in which onCreate shows the select-tags button; updateTags writes to both.
	 */
	private View tagsParent;
	private TextView tagsView;
	private boolean userProfileTagsEnabled;
	/**
	 * Read from NetworkingUtils but applied only in update mode, where a false flag disables the
	 * field and makes it unfocusable.
	 */
	private boolean firstNameEditable;
	private boolean insertionEditable;
	private boolean lastNameEditable;
	private boolean companyEditable;
	private boolean positionEditable;

	private InputMethodManager inputMethodManager;

	private EditText etFirstName;
	private EditText etInsertion;
	private EditText etLastName;
	private EditText etCompany;
	private EditText etPosition;
	private EditText etEmail;
	private EditText etPassword;
	private EditText etPasswordConfirm;

	private CheckBox showMeInList;
	private ImageView image;
	/**
	 * Where the current logo lives: the camera temp file, the cached gallery PNG, or an existing
	 * logo file. Null means no logo, which also drops the clear item from the source dialog. It is
	 * kept across recreation by onSaveInstanceState.
	 */
	private Uri photoFileUri;
	private Button selectTags;
	private Button btRegister;
	/**
	 * Gallery resize still in flight. A new gallery result cancels it before starting another.
	 */
	private GetResizedBitmapFromUri mGetImageTask = null;

	/**
	 * Shared by the register button and the tag button, dispatched on the view id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnRegisterOk:
				sendData(RegistrationData.Type.RAW, updateMode);
				break;
			case R.id.select_tags:
				// The current selection goes along so the picker starts from it; the result comes
				// back under the same key to onActivityResult.
				startActivityForResult(

				new Intent(NetworkingRegisterActivity.this, SelectTagsForUserActivity.class).putExtra(ARG_TAGS_IDS, tagsIds), ACTION_SELECT_TAGS);
				break;
			}
		}
	};

	private View.OnClickListener imageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final boolean isCameraAvailable = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
			final boolean isImageNotEmpty = (photoFileUri != null);

			String galleryString = getString(R.string.logo_gallery_string);
			String cameraString = getString(R.string.logo_camera_string);
			String clearImageString = getString(R.string.logo_clear_string);

			// The item count follows the options. Gallery is always offered, camera only if the
			// device has one, and clear only when a logo is set. With a camera and no logo the
			// items are [gallery, camera]; with no camera but a logo they are [gallery, clear].
			int itemsCount = isCameraAvailable ? 2 : 1;
			itemsCount = isImageNotEmpty ? itemsCount + 1 : itemsCount;

			final String[] items = new String[itemsCount];
			items[0] = galleryString;
			if (isCameraAvailable) {
				items[1] = cameraString;
				if (isImageNotEmpty)
					items[2] = clearImageString;
			} else if (isImageNotEmpty) {
				items[1] = clearImageString;
			}

			AlertDialog.Builder dialog = new AlertDialog.Builder(NetworkingRegisterActivity.this);
			dialog.setTitle(R.string.logo_source_select_text);
			dialog.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					// Positions shift with the items, so index 1 means camera when the device has
					// one and clear otherwise. Index 2 exists only when both a camera and a logo
					// are present.
					switch (item) {
					case 0:
						startGalleryIntent();
						break;
					case 1:
						if (isCameraAvailable)
							startCameraIntent();
						else if (isImageNotEmpty)
							clearLogo();
						break;
					case 2:
						clearLogo();
						break;
					}
				}

			});

			dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	};

	/**
	 * One watcher serves all eight fields. It finds the field by comparing the Editable instance
	 * and removes the error set by showError once the user types.
	 */
	private TextWatcher fieldTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			if (s == etFirstName.getEditableText()) {
				etFirstName.setError(null);
			} else if (s == etInsertion.getEditableText()) {
				etInsertion.setError(null);
			} else if (s == etLastName.getEditableText()) {
				etLastName.setError(null);
			} else if (s == etCompany.getEditableText()) {
				etCompany.setError(null);
			} else if (s == etPosition.getEditableText()) {
				etPosition.setError(null);
			} else if (s == etEmail.getEditableText()) {
				etEmail.setError(null);
			} else if (s == etPassword.getEditableText()) {
				etPassword.setError(null);
			} else if (s == etPasswordConfirm.getEditableText()) {
				etPasswordConfirm.setError(null);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	private View.OnFocusChangeListener fieldOnFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				TextUtils.isEmpty(((EditText) v).getText().toString());
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keyboard stays closed when the form opens; showError opens it on demand.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);

		firstNameEditable = NetworkingUtils.isUserFieldEditable(NetworkingRegisterActivity.this, "firstname");
		insertionEditable = NetworkingUtils.isUserFieldEditable(NetworkingRegisterActivity.this, "insertion");
		lastNameEditable = NetworkingUtils.isUserFieldEditable(NetworkingRegisterActivity.this, "lastname");
		companyEditable = NetworkingUtils.isUserFieldEditable(NetworkingRegisterActivity.this, "company");
		positionEditable = NetworkingUtils.isUserFieldEditable(NetworkingRegisterActivity.this, "position");

		String actionBarTitle = getIntent().getStringExtra("title");

		// The helper is released in finally even when a query throws. Any failure is only printed,
		// and the form is built anyway.
		SQLiteDataHelper helperInternal = getHelperInternal(NetworkingRegisterActivity.this);
		try {
			// The app configuration is the single row with id 0; the same row is written back
			// after a registration.
			ConfigModel configModel = helperInternal.getConfigDAO().queryForId(0);

			// An explicit "title" extra wins; otherwise LFUtils supplies the title from the
			// database.
			setTitle(TextUtils.isEmpty(actionBarTitle) ? LFUtils.getTitle(12, helperInternal) : actionBarTitle);

			userProfileTagsEnabled = configModel.isUserProfileTagsEnabled();
			// Only tags whose and_conditional column is false are offered. They are localized,
			// then sorted by order and then by title, which is the order updateTags joins their
			// titles in.
			allTags = helperInternal.getTagsDAO().queryBuilder().where().in("and_conditional", false).query();
			LocalizationUtils.filter(allTags);

			Collections.sort(allTags, TagModel.getComparator(TagModel.SortParameter.BY_ORDER, TagModel.SortParameter.BY_TITLE));

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (helperInternal != null)
				releaseHelperInternal();
		}

		updateMode = getIntent().getBooleanExtra("update", false);

		etFirstName = (EditText) findViewById(R.id.first_name);
		etInsertion = (EditText) findViewById(R.id.insertion);
		etLastName = (EditText) findViewById(R.id.last_name);
		etCompany = (EditText) findViewById(R.id.company);
		etPosition = (EditText) findViewById(R.id.position);
		etEmail = (EditText) findViewById(R.id.email);
		etPassword = (EditText) findViewById(R.id.password);
		etPasswordConfirm = (EditText) findViewById(R.id.password_confirm);

		etFirstName.setOnFocusChangeListener(fieldOnFocusChangeListener);
		etFirstName.setOnFocusChangeListener(fieldOnFocusChangeListener);
		etInsertion.setOnFocusChangeListener(fieldOnFocusChangeListener);
		etLastName.setOnFocusChangeListener(fieldOnFocusChangeListener);
		etCompany.setOnFocusChangeListener(fieldOnFocusChangeListener);
		etPosition.setOnFocusChangeListener(fieldOnFocusChangeListener);
		etEmail.setOnFocusChangeListener(fieldOnFocusChangeListener);
		etPassword.setOnFocusChangeListener(fieldOnFocusChangeListener);
		etPasswordConfirm.setOnFocusChangeListener(fieldOnFocusChangeListener);

		etFirstName.addTextChangedListener(fieldTextWatcher);
		etInsertion.addTextChangedListener(fieldTextWatcher);
		etLastName.addTextChangedListener(fieldTextWatcher);
		etCompany.addTextChangedListener(fieldTextWatcher);
		etPosition.addTextChangedListener(fieldTextWatcher);
		etEmail.addTextChangedListener(fieldTextWatcher);
		etPassword.addTextChangedListener(fieldTextWatcher);
		etPasswordConfirm.addTextChangedListener(fieldTextWatcher);

		showMeInList = (CheckBox) findViewById(R.id.show_me_in_list);
		image = (ImageView) findViewById(R.id.image);
		btRegister = (Button) findViewById(R.id.btnRegisterOk);
		// A null transformation keeps the label's own letter case instead of any all-caps button
		// style.
		btRegister.setTransformationMethod(null);
		btRegister.setTypeface(Typeface.DEFAULT);
		btRegister.setTextColor(getResources().getColor(R.color.black));
		btRegister.setOnClickListener(onClickListener);

		selectTags = (Button) findViewById(R.id.select_tags);
		selectTags.setTransformationMethod(null);
		selectTags.setTypeface(Typeface.DEFAULT);
		selectTags.setOnClickListener(onClickListener);
		// The image title is shown only when editing a profile.
		if (!updateMode) {
			findViewById(R.id.image_title).setVisibility(View.GONE);
		}

		if (updateMode) {

			// Enabled and focusable are set together so a locked field neither edits nor takes
			// focus. sendData skips the required check for a disabled name field.
			etFirstName.setEnabled(firstNameEditable);
			etLastName.setEnabled(lastNameEditable);
			etInsertion.setEnabled(insertionEditable);
			etPosition.setEnabled(positionEditable);
			etCompany.setEnabled(companyEditable);

			etFirstName.setFocusable(firstNameEditable);
			etLastName.setFocusable(lastNameEditable);
			etInsertion.setFocusable(insertionEditable);
			etPosition.setFocusable(positionEditable);
			etCompany.setFocusable(companyEditable);

			// Fills the fields from extras; it runs in update mode only, so a new registration
			// starts from the layout's empty fields.
			updateFields();

			// Email and password can't be changed on this screen, so both fields and their titles
			// are hidden.
			etEmail.setVisibility(View.GONE);
			findViewById(R.id.email_title).setVisibility(View.GONE);
			etPassword.setVisibility(View.GONE);
			findViewById(R.id.password_title).setVisibility(View.GONE);
			etPasswordConfirm.setVisibility(View.GONE);
			findViewById(R.id.password_confirm_title).setVisibility(View.GONE);

			if (!allTags.isEmpty() && userProfileTagsEnabled) {
				tagsParent = findViewById(R.id.tags);
				((ImageView) tagsParent.findViewById(R.id.icon)).setImageResource(R.drawable.ic_tags);
				tagsView = (TextView) tagsParent.findViewById(R.id.text);
				updateTags();
				selectTags.setVisibility(View.VISIBLE);
			}

		} else {
			// A new user never sees the visibility box, and sendData sends hidden as false for
			// registration whatever the box holds.
			showMeInList.setEnabled(true);
			showMeInList.setVisibility(View.GONE);
		}

		// Both the image and the select-image view open the same source dialog.
		image.setOnClickListener(imageClickListener);
		findViewById(R.id.select_image).setOnClickListener(imageClickListener);
		// A camera result may reach the activity rebuilt meanwhile; it reads the photo's path.
		if (savedInstanceState != null) {
			photoFileUri = savedInstanceState.getParcelable("photo_file_uri");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Counterpart of the restore at the end of onCreate.
		outState.putParcelable("photo_file_uri", photoFileUri);
	}

	/**
	 * Joins the titles of the allTags entries whose id is in tagsIds with ", ", then cuts the
	 * trailing two characters. With ids {3, 7} and tags 3 "Food" and 7 "Tech" in that order,
	 * "Food, Tech, " becomes "Food, Tech". Ids that match no tag are ignored; no match at all
	 * hides the row.
	 */
	private void updateTags() {
		StringBuilder tagStringBuilder = new StringBuilder();
		if (tagsIds != null && !tagsIds.isEmpty()) {
			for (TagModel eachTag : allTags) {
				if (tagsIds.contains(eachTag.getId())) {
					tagStringBuilder.append(eachTag.getTitle()).append(", ");
				}
			}
		}
		if (!TextUtils.isEmpty(tagStringBuilder.toString())) {
			tagsView.setText(tagStringBuilder.toString().substring(0, tagStringBuilder.toString().length() - 2));
			tagsParent.setVisibility(View.VISIBLE);
		} else {
			tagsParent.setVisibility(View.GONE);
		}
	}

	/**
	 * Text fields are set only for non-empty extras, so missing values leave the layout's contents
	 * in place. The extra-only values are kept in fields for sendData.
	 */
	private void updateFields() {
		String company;
		String position;
		String email;
		String firstName;
		String lastName;
		String insertion;

		Bundle args = getIntent().getExtras();
		if (args != null) {
			company = args.getString(ARG_COMPANY);
			position = args.getString(ARG_POSITION);

			email = args.getString(ARG_EMAIL);
			firstName = args.getString(ARG_FIRST_NAME);
			lastName = args.getString(ARG_LAST_NAME);
			insertion = args.getString(ARG_INSERTION);

			address = args.getString(ARG_ADDRESS);
			phone = args.getString(ARG_PHONE);
			website = args.getString(ARG_WEBSITE);
			sector = args.getString(ARG_SECTOR);
			expertise = args.getString(ARG_EXPERTISE);
			about = args.getString(ARG_ABOUT);
			tagsIds = (HashSet<Integer>) args.getSerializable(ARG_TAGS_IDS);
			// -1 is the default when no logo id was passed, meaning no logo.
			final int logoId = args.getInt(ARG_LOGO_ID, -1);

			if (!TextUtils.isEmpty(firstName)) {
				etFirstName.setText(firstName);
			}
			if (!TextUtils.isEmpty(insertion)) {
				etInsertion.setText(insertion);
			}
			if (!TextUtils.isEmpty(lastName)) {
				etLastName.setText(lastName);
			}
			if (!TextUtils.isEmpty(company)) {
				etCompany.setText(company);
			}
			if (!TextUtils.isEmpty(position)) {
				etPosition.setText(position);
			}
			if (!TextUtils.isEmpty(email)) {
				etEmail.setText(email);
			}

			// The logo is used only if its file exists. photoFileUri then points at that file, so
			// saving again keeps it and the dialog offers clear.
			if (logoId > -1) {
				try {
					File file = ImageUtils.getImageFile(logoId);
					if (file.exists()) {
						photoFileUri = Uri.fromFile(file);
						AsyncImageLoader.displayImage(image, logoId);
						image.setVisibility(View.VISIBLE);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

			// A missing ARG_HIDDEN reads as false, so the box starts checked.
			showMeInList.setChecked(!args.getBoolean(ARG_HIDDEN));
		}
	}

	/**
	 * Sets the error text on the field. When the flag is true it also focuses the field and opens
	 * the keyboard; every caller here passes true.
	 */
	private void showError(EditText field, int errorStringId, boolean isDictatePasswords) {
		field.setError(getString(errorStringId));
		if (isDictatePasswords) {
			field.requestFocus();
			inputMethodManager.showSoftInput(field, 0);
		}
	}

	/**
	 * The picked image comes back under ACTION_GALLERY_IMAGE.
	 */
	private void startGalleryIntent() {
		Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, ACTION_GALLERY_IMAGE);
	}

	/**
	 * Creates an empty JPEG in public Pictures/CameraSample (or /dcim/CameraSample below FROYO)
	 * named IMG_<timestamp>_ plus digits from createTempFile. Its path goes into photoFileUri
	 * before the camera is launched with EXTRA_OUTPUT, so onActivityResult can read the photo from
	 * there.
	 */
	private void startCameraIntent() {
		final String timeStamp = DateUtils.NETWORKING_REGISTER.format(new Date());

		final String filename = JPEG_FILE_PREFIX + timeStamp + "_";

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			File storageDirectory = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				storageDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FOLDER_NAME);
			} else {
				storageDirectory = new File(Environment.getExternalStorageDirectory() + CAMERA_DIR + FOLDER_NAME);
			}

			if (storageDirectory != null) {
				// mkdirs returns false when the directory already exists, so only a directory
				// still missing after the call counts as an error.
				if (!storageDirectory.mkdirs()) {
					if (!storageDirectory.exists()) {
						showToast(R.string.unknown_error);
						return;
					}
				}
			}

			File image = null;
			try {
				image = File.createTempFile(filename, JPEG_FILE_SUFFIX, storageDirectory);
				// getPath on this Uri gives back the absolute path, which onActivityResult uses to
				// open the file.
				photoFileUri = Uri.parse(image.getAbsolutePath());
			} catch (IOException exception) {
				exception.printStackTrace();
				showToast(R.string.unknown_error);
				return;
			}

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));

			startActivityForResult(intent, ACTION_CAPTURE_IMAGE);

		} else {
			// Without mounted external storage there is nowhere to write the photo, so only a
			// toast is shown.
			showToast(R.string.sdcard_error);
		}
	}

	/**
	 * Resets to the no-logo state: empty hidden image and null photoFileUri, so sendData sends no
	 * logo Uri.
	 */
	private void clearLogo() {
		image.setImageBitmap(null);
		image.setVisibility(View.GONE);
		photoFileUri = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case ACTION_CAPTURE_IMAGE: {
			if (resultCode == RESULT_OK) {
				// The camera's file is read back through photoFileUri, scaled with bounds 150 by
				// 150, and passed through ImageUtils.getBitmapInCorrectOrientation with the same
				// Uri.
				ImageUtils.ScaledImage scaledImage = ImageUtils.getScaledImage(new File(photoFileUri.getPath()), 150, 150);
				image.setImageBitmap(ImageUtils.getBitmapInCorrectOrientation(scaledImage.getScaledBitmap(), photoFileUri));
				image.setVisibility(View.VISIBLE);
			} else {
				// photoFileUri already points at the new temp file, so a cancelled capture also
				// drops the previous logo.
				clearLogo();
			}
			break;
		}

		case ACTION_GALLERY_IMAGE: {
			// A cancelled gallery pick keeps the current logo untouched.
			if (resultCode == RESULT_OK) {
				Uri selectedImage = data.getData();

				if (mGetImageTask != null) {
					mGetImageTask.cancel(true);
				}
				// 150 is the maximum width given to ImageUtils.getResizedBitmapFromUri.
				mGetImageTask = new GetResizedBitmapFromUri(this, 150, selectedImage);
				mGetImageTask.execute();
			}

			break;
		}

		case ACTION_SELECT_TAGS: {
			// A cancelled selection keeps the previous tags.
			if (resultCode == RESULT_OK && data != null) {
				tagsIds = (HashSet<Integer>) data.getExtras().getSerializable(ARG_TAGS_IDS);
				updateTags();
			}

			break;
		}
		}
	}

	/**
	 * Runs ImageUtils.getResizedBitmapFromUri in the background, writes the result as photo.png in
	 * the external cache dir and points photoFileUri at it. The non-cancelable progress dialog is
	 * shown in the constructor and dismissed on each end path: success, failure or cancel.
	 */
	private class GetResizedBitmapFromUri extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialog dialog;
		private Context context;
		private Bitmap bt = null;
		private int maxWidth;
		private Uri uri;

		public GetResizedBitmapFromUri(Context context, int maxWidth, Uri uri) {
			this.context = context;
			this.maxWidth = maxWidth;
			this.uri = uri;
			this.dialog = new ProgressDialog(this.context);
			this.dialog.setCancelable(false);
			this.dialog.setMessage(this.context.getResources().getString(R.string.splash_text));
			this.dialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// bt is still null on this first call; the result replaces it only when it is not
			// null.
			Bitmap resultBitmap = ImageUtils.getResizedBitmapFromUri(context, uri, bt, maxWidth);
			if (resultBitmap == null) {
				return false;
			} else {
				bt = resultBitmap;
			}

			// The fixed name means each gallery pick overwrites the previous cached image.
			File f = new File(context.getExternalCacheDir(), "photo.png");
			OutputStream os = null;
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality argument of 0 does not lower the image quality.
				bt.compress(Bitmap.CompressFormat.PNG, 0, bos);
				byte[] bitmapdata = bos.toByteArray();

				ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);
				byte[] buffer = new byte[bs.available()];
				bs.read(buffer);
				bs.close();

				os = new FileOutputStream(f);
				os.write(buffer);
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			photoFileUri = Uri.parse("file:///" + f.getAbsolutePath());
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A cancelled task still ends in cancel, so the logo is cleared and the dialog
			// dismissed either way.
			if (isCancelled()) {
				cancel();
			} else if (result) {
				image.setImageBitmap(ImageUtils.getBitmapInCorrectOrientation(bt, uri));
				image.setVisibility(View.VISIBLE);
			} else {
				clearLogo();
			}
			dialog.dismiss();
		}

		@Override
		protected void onCancelled() {
			cancel();
		}

		/**
		 * Drops the bitmap, clears the logo and dismisses the dialog. It is reached from
		 * onCancelled and from onPostExecute when the task was cancelled.
		 */
		protected void cancel() {
			super.onCancelled();
			bt = null;
			clearLogo();
			dialog.dismiss();
		}
	}

	/**
	 * Checks the form, then registers the user (RegisterUserTask stores the new user as the self
	 * user) or stores the edit. On success the screen closes with RESULT_OK; a refused form or a
	 * server error keeps it open.
	 */
	private void sendData(RegistrationData.Type type, final boolean updateMode) {
		// Names and email are trimmed; the password is not, so spaces in it count.
		String firstName = etFirstName.getText().toString().trim();
		String insertion = etInsertion.getText().toString().trim();
		String lastName = etLastName.getText().toString().trim();
		String email = etEmail.getText().toString().trim();
		final String password = etPassword.getText().toString();

		// Locked fields can't be corrected, so only enabled ones are required. Email and password
		// are asked for at registration only.
		if (etFirstName.isEnabled() && TextUtils.isEmpty(firstName)) {
			showError(etFirstName, R.string.send_email_field_required, true);
			return;
		}
		if (etLastName.isEnabled() && TextUtils.isEmpty(lastName)) {
			showError(etLastName, R.string.send_email_field_required, true);
			return;
		}
		// Registration checks run in a fixed order: email format, then a non-empty password, then
		// an exact match with the confirmation. The first failure marks its field and stops.
		if (!updateMode) {
			if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
				showError(etEmail, R.string.send_email_invalid_email, true);
				return;
			}
			if (TextUtils.isEmpty(password)) {
				showError(etPassword, R.string.send_email_field_required, true);
				return;
			}
			if (!password.equals(etPasswordConfirm.getText().toString())) {
				showError(etPasswordConfirm, R.string.change_password_mismatch, true);
				return;
			}
		}

		RegistrationData data = new RegistrationData();
		// "Anna de Vries": first name, insertion and last name, the empty ones left out.
		data.setName((firstName + " " + insertion + " " + lastName).trim().replaceAll(" +", " "));
		data.setFirstName(firstName);
		data.setNameInsertion(insertion);
		data.setLastName(lastName);
		data.setCompany(etCompany.getText().toString().trim());
		data.setPosition(etPosition.getText().toString().trim());
		data.setAddress(address);
		data.setPhone(phone);
		data.setWebSite(website);
		data.setSector(sector);
		data.setExpertise(expertise);
		data.setAbout(about);
		data.setTagsIds(tagsIds);
		data.setLogoUri(photoFileUri);
		// The visibility box is shown for an existing profile only; a new user is listed.
		data.setHidden(updateMode && !showMeInList.isChecked());
		if (!updateMode) {
			data.setEmail(email);
			data.setPassword(password);
		}

		RegisterUserTask task = new RegisterUserTask(this, data, true) {
			@Override
			protected void onPostExecute(RequestResult result) {
				super.onPostExecute(result);
				// A registration has succeeded once the server gave the new user's id.
				if (result.getStatus() != RequestResult.Status.OK || (!updateMode && result.getValue(RESPONSE_ID_KEY) == null)) {
					return;
				}
				if (!updateMode) {
					// Kept as the login keeps it, for the change of password.
					SQLiteDataHelper helper = getHelperInternal(NetworkingRegisterActivity.this);
					try {
						ConfigModel config = helper.getConfigDAO().queryForId(0);
						config.setMbUserPassword(password);
						helper.getConfigDAO().createOrUpdate(config);
					} finally {
						releaseHelperInternal();
					}
				}
				// The caller gets RESULT_OK only after the checks above passed.
				setResult(RESULT_OK);
				finish();
			}
		};
		// The task receives the same mode the checks above used, so an edit is never sent with
		// registration data, or the other way round.
		task.setUpdate(updateMode);
		task.execute();
	}

	/**
	 * Posts the toast through runOnUiThread, so it can be called from any thread.
	 */
	private void showToast(final int stringId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(NetworkingRegisterActivity.this, stringId, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public int getContentViewId() {
		// The layout inflated for this screen, holding every view id looked up in onCreate.
		return R.layout.networking_register;
	}

	@Override
	public int getTopImageHeightForAbAnimation() {
		return 0;
	}

	@Override
	public boolean isCrossNavigationProhibited() {
		return true;
	}

	@Override
	public boolean isSomeDetailsActivity() {
		return false;
	}

	@Override
	public boolean isHidingActionBar() {
		return false;
	}
}
