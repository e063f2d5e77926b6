/*
 * Composes a new timeline message, or edits an existing one, with text, an optional image and
 * optional tags, then hands the result to SendTimeLineMessageTask. onCreate loads the config, the
 * current user, the edited message when an "id" extra is present, and the tag list from the
 * database helper, then fills the views. The image comes either from the gallery (request 4,
 * resized on a background task into a cached PNG) or from the camera (request 3, target file
 * prepared before launch). messageImageUri and messageImageChanged are the shared image state: the
 * picker paths set them, deleting or a failed pick clears them, they survive recreation, and the
 * send task receives both. Sending collects the checked tags and leaves the screen only on
 * success.
 */
package com.elvato.rrtrading.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.adapters.TagsAdapter;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.MMUserModel;
import com.elvato.rrtrading.models.mainmodels.TagModel;
import com.elvato.rrtrading.models.mainmodels.TimeLineMessageModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.tasks.SendTimeLineMessageTask;
import com.elvato.rrtrading.utils.AsyncImageLoader;
import com.elvato.rrtrading.utils.DateUtils;
import com.elvato.rrtrading.utils.ImageUtils;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.LocalizationUtils;
import com.elvato.rrtrading.utils.NetworkingUtils;
import com.elvato.rrtrading.widgets.CustomProgressDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class TimeLineNewMessageActivity extends BaseActivity
{
    /**
     * Holds -1 for a new message; otherwise it is the id of the message being edited, which is
     * passed unchanged to the send task.
     */
    private int messageId;
    private TimeLineMessageModel   messageModel;
    private int                    currentUserId;
    private MMUserModel            userModel;
    /**
     * Ids of tags already attached to the edited message; stays null for a new message and is used
     * only to pre-check tags in onCreate.
     */
    private HashSet<Integer>       tagsIds;
    private EditText               messageText;
    private ImageView              userImage;
    private TextView               userTitle;
    private TextView               userSubTitle;
    private ImageView              messageImage;
    private ImageView              messageImageDelete;
    private ImageView              send;
    /**
     * File URI of the image to send, or null when there is none.
     */
    private Uri                    messageImageUri;
    /**
     * Tells the send task whether the image differs from the stored one; it is set true on camera
     * launch, on a successful gallery resize and on every clear.
     */
    private boolean                messageImageChanged          = false;
    private List<TagModel>         allTags;
    private ListView               tagsListView;
    private TagsAdapter            tagAdapter;
    /**
     * Read from config row 0; the tag panel is shown only when this is true and at least one tag
     * exists.
     */
    private boolean                tagsEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	String name = getIntent().getStringExtra("title");

	SQLiteDataHelper helper = getHelperInternal(this);

	try
	{
	    // Any exception here is printed and the rest of this block is skipped, leaving the later
	    // fields at their defaults.
	    tagsEnabled = helper.getConfigDAO().queryForId(0).isTimeLineTagsEnabled();
	    // An empty or missing "title" extra falls back to LFUtils.getTitle with 66.
	    setTitle(TextUtils.isEmpty(name) ? LFUtils.getTitle(66, helper) : name);
	    currentUserId = NetworkingUtils.ensureSelfUserExist(helper);
	    userModel = helper.getMMUserDAO().queryForId(currentUserId);

	    messageId = getIntent().getIntExtra("id", -1);
	    if (messageId != -1)
	    {
		messageModel = helper.getTimeLineMessagesDAO().queryForId(messageId);
		// Existing tag ids for this message in the current language, used below to pre-check the
		// list.
		tagsIds = helper.getPreparedQueries().getTagsIdsForItem(Global.currentLanguage, messageId, 66, false);
	    }

	    // Keeps only tags whose and_conditional column is false.
	    allTags = helper.getTagsDAO().queryBuilder().where().in("and_conditional", false).query();
	    LocalizationUtils.filter(allTags);

	    // Sorted by order first, with title breaking ties.
	    Collections.sort(allTags, TagModel.getComparator(TagModel.SortParameter.BY_ORDER, TagModel.SortParameter.BY_TITLE));
	}
	catch (Exception e)
	{
	    e.printStackTrace();
	}
	finally
	{
	    // The helper is released before any view work, so everything below uses only the fields
	    // loaded above.
	    if (helper != null)
		releaseHelperInternal();
	}

	send = (ImageView) findViewById(R.id.send);
	send.setOnClickListener(onClickListener);

	userImage = (ImageView) findViewById(R.id.user_image);
	userTitle = (TextView) findViewById(R.id.user_title);
	userSubTitle = (TextView) findViewById(R.id.user_sub_title);
	messageImage = (ImageView) findViewById(R.id.message_image);
	messageImageDelete = (ImageView) findViewById(R.id.message_image_delete);
	messageImageDelete.setOnClickListener(onClickListener);

	messageText = (EditText) findViewById(R.id.message_edit_text);
	messageText.setVisibility(View.VISIBLE);
	findViewById(R.id.select_image).setOnClickListener(onClickListener);
	findViewById(R.id.message_image_delete).setOnClickListener(onClickListener);

	if (messageModel != null)
	{
	    messageText.setText(messageModel.getMessage());

	    // An image id of -1 means the stored message has no image; otherwise the URI points at the
	    // local image file and messageImageChanged stays false, so an unchanged image is not
	    // re-sent as new.
	    int logoId = messageModel.getImageId();

	    if (logoId != -1)
	    {
		messageImageUri = Uri.fromFile(ImageUtils.getImageFile(logoId));

		AsyncImageLoader.displayImage(messageImage, logoId);
		setImageVisibility(true);
	    }
	}

	tagsListView = (ListView) findViewById(R.id.tags);
	tagsListView.setOnTouchListener(new View.OnTouchListener()
	{
	    public boolean onTouch(View v, MotionEvent event)
	    {
		// Stops the scrolling parent from stealing the gesture so the list can scroll itself;
		// returning false lets the list handle the event normally.
		v.getParent().requestDisallowInterceptTouchEvent(true);
		return false;

	    }
	});

	tagsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
	{
	    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	    {
		// The adapter receives the row view; sendMessage later reads the selection from each
		// TagModel's isChecked.
		tagAdapter.clickOnItem(v);
	    }
	});

	// Visibility is applied to the list's parent, so the whole tag section appears or disappears
	// together.
	boolean isTagsVisible = !allTags.isEmpty() && tagsEnabled;

	if (isTagsVisible)
	{
	    // Marks the edited message's existing tags before the adapter is built, so they show as
	    // checked.
	    if (tagsIds != null && !tagsIds.isEmpty())
	    {
		for (TagModel tm : allTags)
		{
		    int id = tm.getId();
		    if (tagsIds.contains(id))
			tm.setChecked(true);
		}
	    }
	    tagAdapter = new TagsAdapter(this, allTags, false);
	    tagsListView.setAdapter(tagAdapter);
	    ((View) tagsListView.getParent()).setVisibility(View.VISIBLE);
	}
	else
	    ((View) tagsListView.getParent()).setVisibility(View.GONE);

	setData();
	// A camera result may reach the activity rebuilt meanwhile; it reads the photo's path.
	if (savedInstanceState != null)
	{
	    // This runs after the stored image URI was set above, so restored values take precedence
	    // over it.
	    messageImageUri = savedInstanceState.getParcelable("message_image_uri");
	    messageImageChanged = savedInstanceState.getBoolean("message_image_changed");
	}
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
	super.onSaveInstanceState(outState);
	// Keeps the camera target path and the changed flag across recreation while the camera app is
	// in front.
	outState.putParcelable("message_image_uri", messageImageUri);
	outState.putBoolean("message_image_changed", messageImageChanged);
    }

    protected void onActivityResult(int requestCode, int resultCode, final Intent data)
    {
	switch (requestCode)
	{
	    // Camera result: the photo written to messageImageUri is scaled to fit 150 by 150 and
	    // rotated by its orientation. A cancel clears the image, which also drops any image shown
	    // before.
	    case 3:
		if (resultCode == RESULT_OK)
		{
		    ImageUtils.ScaledImage scaledImage = ImageUtils.getScaledImage(new File(messageImageUri.getPath()), 150, 150);
		    this.messageImage.setImageBitmap(ImageUtils.getBitmapInCorrectOrientation(scaledImage.getScaledBitmap(), messageImageUri));
		    setImageVisibility(true);
		}
		else
		    clearMessageImageLogo();

		break;

	    // Gallery result: a resize still running is cancelled before a new one starts. A non-OK
	    // result leaves the current image as it is.
	    case 4:
		if (resultCode == RESULT_OK)
		{
		    final Uri selectedImage = data.getData();

		    if (mGetImageTask != null)
			mGetImageTask.cancel(true);
		    mGetImageTask = new GetResizedBitmapFromUri(this, 600, selectedImage);
		    mGetImageTask.execute();
		}
		break;
	}

	// When the base class reports an updated or removed result, the user header is reloaded.
	if (isResultUpdated(data) || isResultRemoved(data))
	    onPerformDiffUpdatedResult();

	super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resizes a picked image to a maximum width of 600, writes it as PNG to the external cache and
     * points messageImageUri at that file. Its blocking dialog is shown from the constructor and
     * dismissed on completion or cancel.
     */
    private class GetResizedBitmapFromUri extends AsyncTask<Void, Void, Boolean>
    {
	private Bitmap bitmap = null;
	private Context context;
	private int maxWidth;
	private Uri uri;
	private ProgressDialog dialog;

	public GetResizedBitmapFromUri(Context context, int maxWidth, Uri uri)
	{
	    this.context = context;
	    this.maxWidth = maxWidth;
	    this.uri = uri;
	    dialog = new ProgressDialog(this.context);
	    dialog.setCancelable(false);
	    dialog.setMessage(this.context.getResources().getString(R.string.splash_text));
	    dialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... arg)
	{

	    Bitmap tempBitmap = ImageUtils.getResizedBitmapFromUri(context, uri, bitmap, maxWidth);
	    if (tempBitmap == null)
	    {
		return false;
	    }

	    else
	    {
		bitmap = tempBitmap;
		// The same name is reused each time, so every pick overwrites the previous cached PNG.
		File file = new File(context.getExternalCacheDir(), "photo.png");

		try
		{
		    ByteArrayOutputStream bos = new ByteArrayOutputStream();
		    // PNG is lossless, so the quality value 0 is ignored.
		    bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
		    byte[] bitmapdata = bos.toByteArray();
		    ByteArrayInputStream inputStream = new ByteArrayInputStream(bitmapdata);

		    // For a ByteArrayInputStream, available() returns the full remaining length, so the
		    // buffer receives every compressed byte.
		    byte[] buffer = new byte[inputStream.available()];
		    inputStream.read(buffer);

		    inputStream.close();
		    FileOutputStream fileOutputStream = new FileOutputStream(file);
		    try
		    {
			fileOutputStream.write(buffer);
		    }
		    finally
		    {
			fileOutputStream.close();
		    }
		}
		catch (Exception e)
		{
		    e.printStackTrace();
		    return false;
		}

		// These fields are written on the worker thread before onPostExecute runs on the UI
		// thread.
		messageImageUri = Uri.parse("file:///" + file.getAbsolutePath());
		messageImageChanged = true;
	    }

	    return true;
	}

	@Override
	protected void onPostExecute(Boolean success)
	{
	    if (isCancelled())
	    {
		cancel();
		return;
	    }

	    if (success)
	    {
		// Orientation is read from the original picked URI, since the written PNG carries no
		// orientation data.
		messageImage.setImageBitmap(ImageUtils.getBitmapInCorrectOrientation(bitmap, uri));
		setImageVisibility(true);
	    }
	    else
		clearMessageImageLogo();

	    dialog.dismiss();
	}

	@Override
	protected void onCancelled()
	{
	    cancel();
	}

	/**
	 * Any cancel clears the image state (URI null, changed true) as well as dismissing the dialog.
	 */
	protected void cancel()
	{
	    super.onCancelled();
	    bitmap = null;
	    clearMessageImageLogo();
	    dialog.dismiss();
	}

    }

    private GetResizedBitmapFromUri mGetImageTask = null;

    /**
     * Fills the header with the user's image and name. The subtitle joins position and company:
     * position P and company C give "P, C", only C gives "C", and with neither the subtitle is
     * hidden.
     */
    private void setData()
    {
	AsyncImageLoader.displayImage(userImage, userModel.getImageId());
	userTitle.setText(userModel.getCurrentName(true));

	StringBuilder builder = new StringBuilder();
	if (!TextUtils.isEmpty(userModel.getPosition()))
	{
	    builder.append(userModel.getPosition());
	}
	String company = userModel.getCompany();
	if (!TextUtils.isEmpty(company))
	{
	    // The separator is added only when a position was already appended.
	    builder.append(builder.length() == 0 ? "" : ", ");
	    builder.append(company);
	}

	if (!TextUtils.isEmpty(builder.toString()))
	{
	    userSubTitle.setText(builder);
	    userSubTitle.setVisibility(View.VISIBLE);
	}
	else
	    userSubTitle.setVisibility(View.GONE);
    }

    /**
     * Validation runs before the progress dialog appears. Empty trimmed text sets an error on the
     * field, and no network shows a toast; both return without sending.
     */
    private void sendMessage()
    {
	String message = messageText.getText().toString().trim();
	if (message.length() == 0)
	{
	    messageText.setError(getResources().getString(R.string.message_body_empty));
	    return;
	}
	if (!Network.isNetworkAvailable(TimeLineNewMessageActivity.this))
	{
	    Toast.makeText(TimeLineNewMessageActivity.this, R.string.network_unavailable, Toast.LENGTH_LONG).show();
	    return;
	}

	final CustomProgressDialog progress = new CustomProgressDialog(this);
	progress.setCancelable(false);
	progress.show();

	// This local set shadows the field and is rebuilt from the current checkboxes, so tags
	// unchecked during editing are left out.
	final HashSet<Integer> tagsIds = new HashSet<Integer>();
	for (TagModel tm : allTags)
	{
	    boolean checked = tm.isChecked();

	    if (checked)
	    {
		int id = tm.getId();
		tagsIds.add(id);
	    }
	}

	// The progress dialog is dismissed after the base handling. On failure the screen stays open
	// with its input intact.
	SendTimeLineMessageTask sendTimeLineMessageTask = new SendTimeLineMessageTask(this, messageId, message, currentUserId, messageImageUri, messageImageChanged, tagsIds)
	{
	    @Override
	    protected void onPostExecute(Boolean success)
	    {
		super.onPostExecute(success);
		progress.dismiss();
		if (success)
		    TimeLineNewMessageActivity.this.onBackPressed();
	    }
	};
	sendTimeLineMessageTask.execute();
    }

    /**
     * A null URI together with changed true tells the send task that the image was removed.
     */
    private void clearMessageImageLogo()
    {
	this.messageImage.setImageBitmap(null);
	setImageVisibility(false);
	messageImageUri = null;
	messageImageChanged = true;
    }

    /**
     * The container, the image and the delete button are always toggled together.
     */
    private void setImageVisibility(boolean visible)
    {
	((ViewGroup) messageImage.getParent()).setVisibility(visible ? View.VISIBLE : View.GONE);
	messageImage.setVisibility(visible ? View.VISIBLE : View.GONE);

	messageImageDelete.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void showToast(final int message)
    {
	// Posted to the UI thread so it can be called from any thread.
	runOnUiThread(new Runnable()
	{
	    public void run()
	    {
		Toast.makeText(TimeLineNewMessageActivity.this, message, Toast.LENGTH_SHORT).show();
	    }
	});
    }

    private void startGalleryIntent()
    {
	Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	// The result arrives in onActivityResult as request 4.
	startActivityForResult(intent, 4);
    }

    private void startCameraIntent()
    {
	// createTempFile adds random characters after this prefix, for example
	// IMG_<date>_<digits>.jpg.
	String dateFormat = "IMG_" + DateUtils.NETWORKING_REGISTER.format(new Date()) + "_";

	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
	{
	    File root = null;
	    if (Build.VERSION.SDK_INT >= 8)
		root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CameraSample");
	    else
		root = new File(Environment.getExternalStorageDirectory() + "/dcim/CameraSample");
	    // mkdirs returns false when the folder already exists, so an error is raised only if it is
	    // still missing afterwards.
	    if (root != null && !root.mkdirs())
		if (!root.exists())
		{
		    showToast(R.string.unknown_error);
		    return;
		}

	    File file;
	    String fullUri = null;
	    try
	    {
		file = File.createTempFile(dateFormat, ".jpg", root);
		fullUri = file.getAbsolutePath();
	    }
	    catch (IOException e)
	    {
		e.printStackTrace();
		showToast(R.string.unknown_error);
		return;
	    }

	    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
	    // Stored as a bare path before launch, so request 3 and the saved state can locate the
	    // photo through getPath().
	    this.messageImageUri = Uri.parse(fullUri);
	    messageImageChanged = true;
	    startActivityForResult(intent, 3);
	}
	else
	    showToast(R.string.sdcard_error);
	return;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener()
    {
	@Override
	public void onClick(View view)
	{
	    switch (view.getId())
	    {
		case R.id.message_image_delete:
		    clearMessageImageLogo();
		    break;

		case R.id.select_image:
		    // Gallery is always item 0; camera is added as item 1 only when the device reports a
		    // camera.
		    final boolean isCameraAvailable = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);

		    final String galleryString = getString(R.string.logo_gallery_string);
		    final String cameraString = getString(R.string.logo_camera_string);
		    String[] selectorDialogItems = new String[isCameraAvailable ? 2 : 1];
		    selectorDialogItems[0] = galleryString;
		    if (isCameraAvailable)
			selectorDialogItems[1] = cameraString;

		    AlertDialog.Builder sourceSelectDialogBuilder = new AlertDialog.Builder(TimeLineNewMessageActivity.this);
		    sourceSelectDialogBuilder.setTitle(R.string.logo_source_select_text);
		    sourceSelectDialogBuilder.setItems(selectorDialogItems, new DialogInterface.OnClickListener()
		    {
			public void onClick(DialogInterface dialog, int which)
			{
			    switch (which)
			    {
				case 0:
				    startGalleryIntent();
				    break;

				case 1:
				    if (isCameraAvailable)
					startCameraIntent();
				    break;
			    }
			}
		    });
		    sourceSelectDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		    {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			    dialog.dismiss();
			}
		    });
		    sourceSelectDialogBuilder.show();
		    break;

		case R.id.send:
		    sendMessage();
		    break;

		default:
		    break;
	    }
	}
    };

    @Override
    protected void onPerformDiffUpdatedResult()
    {
	super.onPerformDiffUpdatedResult();

	// Reloads the current user and redraws the header; the redraw is skipped when the user row is
	// gone.
	SQLiteDataHelper helper = getHelperInternal(this);
	try
	{
	    userModel = helper.getMMUserDAO().queryForId(currentUserId);
	    if (userModel != null)
		setData();

	}
	finally
	{
	    if (helper != null)
		releaseHelperInternal();
	}
    }

    @Override
    public int getContentViewId()
    {
	// Layout that holds every view id looked up in onCreate.
	return R.layout.timeline_new_message_activity;
    }

    @Override
    public boolean hideKeyboard()
    {
	return false;
    }

    @Override
    public boolean isCrossNavigationProhibited()
    {
	return true;
    }

    @Override
    public boolean isSomeDetailsActivity()
    {
	return false;
    }

    @Override
    public boolean isHidingActionBar()
    {
	return false;
    }

    @Override
    public int getTopImageHeightForAbAnimation()
    {
	return 0;
    }

}
