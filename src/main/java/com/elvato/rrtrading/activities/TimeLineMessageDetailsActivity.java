/*
 * Shows one timeline message: its author, text, optional image, tags, the users who cheered it and
 * its reactions, with a box for writing or editing a reaction. onCreate binds the views and fills
 * the message fields straight from the local database. It then calls setData, whose
 * GetTimeLineMessageDetailsTask rebuilds the cheers and reactions sections and re-reads the
 * message once it succeeds. The fields cheers, cheersCount and reactions hold the counter state
 * that updateCounters renders. Sending or deleting a reaction changes both that state and the
 * stored TimeLineMessageModel. The database helper is taken and then released in a finally block
 * around each query.
 */
package com.elvato.rrtrading.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.adapters.TimeLineCursorAdapter;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.interfaces.TimeLineMenuInterface;
import com.elvato.rrtrading.interfaces.UpdateInterface;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.TimeLineMessageModel;
import com.elvato.rrtrading.models.mainmodels.TimeLineMessageReactionModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.tasks.AsyncTaskCompat;
import com.elvato.rrtrading.tasks.GetTimeLineMessageDetailsTask;
import com.elvato.rrtrading.tasks.SendTimeLineReactionTask;
import com.elvato.rrtrading.utils.ActivityUnits;
import com.elvato.rrtrading.utils.AsyncImageLoader;
import com.elvato.rrtrading.utils.DateUtils;
import com.elvato.rrtrading.utils.ImageUtils;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.NetworkingUtils;
import com.elvato.rrtrading.widgets.CircularImageView;

import java.util.HashSet;
import java.util.Set;

public class TimeLineMessageDetailsActivity extends BaseActivity {

	/**
	 * Intent extra key. When true, the keyboard is not forced hidden at start, and the reaction
	 * field gets focus once the details task succeeds.
	 */
	public static final String START_WRITE_REACTION = "start_write_reaction";

	/*
	 * Pattern for "no one like"
	 */
	private String countersNoOneLikePattern;
	/*
	 * Pattern for "i like"
	 */
	private String countersILikePattern;
	/*
	 * Pattern for "i and other like"
	 */
	private String countersIAndOtherLikePattern;
	/*
	 * Pattern for "other like"
	 */
	private String countersOtherLikePattern;
	private String title;
	/**
	 * Time zone from the config row, used to format the dates of both the message and its
	 * reactions.
	 */
	private String timeZoneId;
	private GetTimeLineMessageDetailsTask getTimeLineMessageDetailsTask;
	/**
	 * Cleared by onBackPressed so that a task finishing late does not rebuild views on a screen
	 * that is closing.
	 */
	private boolean getTimeLineMessageDetailsTaskRun = false;

	/*
	 * TAGS
	 */
	private TextView tagsView;
	/**
	 * Tag list text for the message; when it is empty the whole tags block is hidden.
	 */
	private String tags;
	private View tagsParentWithShadow;

	/*
	 * Views on activity
	 */
	private int messageId;
	/**
	 * Author of the shown message, read in updateMessageDetails. It drives the flag rule for the
	 * message menu and the existence check in onPerformDiffUpdatedResult.
	 */
	private int userId;
	/**
	 * Holds the cheers header, avatar row and divider; it is emptied before each rebuild after the
	 * task.
	 */
	private ViewGroup itemsContainer;
	/**
	 * Holds the reactions header, rows and divider; createReactions empties it itself.
	 */
	private ViewGroup reactionsContainer;
	private ImageView userImage;
	private ImageView menu;
	private TextView userTitle;
	private TextView userSubTitle;
	private TextView date;
	private TextView message;
	private ImageView messageImage;
	private TextView counters;
	private ImageView send;
	private EditText reactionText;
	private ImageView cancelEditReaction;
	private ScrollView scroll;
	private LayoutInflater inflater;
	/**
	 * A value of -1 hides the reaction input row (see updateReactionViewVisibility).
	 */
	private int currentUserId;

	/*
	 * whether the current user cheered this message
	 */
	private boolean cheers;
	/**
	 * Number of users other than the current user who cheered, because updateMessageDetails
	 * subtracts the user's own cheer from the stored count.
	 */
	private int cheersCount;
	/**
	 * Reaction count shown in the counters text, adjusted locally when a reaction is added or
	 * deleted.
	 */
	private int reactions;

	private int baseMarginHalf;
	private int userImageSize;
	private int interactiveTextColor;
	private boolean startWriteReactions;

	/**
	 * When true, the next send updates reaction editedReactionId instead of creating a new one.
	 */
	private boolean editReaction = false;
	private int editedReactionId;

	/**
	 * User ids collected from every cheers row, including those without a shown avatar, and passed
	 * to the list opened by the more button. Being a set, it does not grow with duplicates across
	 * rebuilds.
	 */
	private HashSet<Integer> cheersUsersIDs = new HashSet<>();

	@Override
	public int getContentViewId() {
		return R.layout.timeline_message_details_activity;
	}

	@Override
	public int getTopImageHeightForAbAnimation() {
		return 0;
	}

	@Override
	public boolean hideKeyboard() {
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
		// The views are bound and filled from stored data first, so content shows before the
		// network task runs. The input visibility and task start come after the helper is
		// released.
		super.onCreate(savedInstanceState);

		SQLiteDataHelper helper = getHelperInternal(this);
		String titleExtra = getIntent().getStringExtra("title");
		try {
			// Reads the config row stored under id 0 for the events time zone.
			ConfigModel config = helper.getConfigDAO().queryForId(0);
			// An empty or missing "title" extra falls back to a title looked up through LFUtils.
			setTitle(TextUtils.isEmpty(titleExtra) ? LFUtils.getTitle(66, helper) : titleExtra);
			countersNoOneLikePattern = getString(R.string.timeline_counters_no_one_like);
			countersILikePattern = getString(R.string.timeline_counters_i_like);
			countersIAndOtherLikePattern = getString(R.string.timeline_counters_i_and_other_like);
			countersOtherLikePattern = getString(R.string.timeline_counters_other_like);
			currentUserId = NetworkingUtils.ensureSelfUserExist(helper);
			interactiveTextColor = LFUtils.getInteractiveTextColor(helper);
			timeZoneId = config.getEventsTimeZone();

			baseMarginHalf = (int) getResources().getDimension(R.dimen.base_margin_half);
			userImageSize = (int) getResources().getDimension(R.dimen.smaller_item_logo);

			// Defaults to -1 when the caller passes no "id" extra.
			messageId = getIntent().getIntExtra("id", -1);
			startWriteReactions = getIntent().getBooleanExtra(START_WRITE_REACTION, false);
			if (!startWriteReactions) {
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
			itemsContainer = (ViewGroup) findViewById(R.id.items_container);
			reactionsContainer = (ViewGroup) findViewById(R.id.reactions_container);
			scroll = (ScrollView) findViewById(R.id.scroll);

			inflater = LayoutInflater.from(this);

			send = (ImageView) findViewById(R.id.send);
			send.setOnClickListener(onClickListener);

			userImage = (ImageView) findViewById(R.id.user_image);
			userImage.setOnClickListener(onClickListener);

			userTitle = (TextView) findViewById(R.id.user_title);
			userSubTitle = (TextView) findViewById(R.id.user_sub_title);

			messageImage = (ImageView) findViewById(R.id.message_image);

			cancelEditReaction = (ImageView) findViewById(R.id.cancel);
			cancelEditReaction.setOnClickListener(onClickListener);

			message = (TextView) findViewById(R.id.message);
			message.setVisibility(View.VISIBLE);
			message.setLinkTextColor(interactiveTextColor);

			menu = (ImageView) findViewById(R.id.message_menu);
			menu.setOnClickListener(onClickListener);
			// The menu view carries the message id as its tag, just as reaction menus carry their
			// reaction id.
			menu.setTag(messageId);

			date = (TextView) findViewById(R.id.date);
			date.setVisibility(View.VISIBLE);

			counters = (TextView) findViewById(R.id.counters);
			counters.setVisibility(View.VISIBLE);

			reactionText = (EditText) findViewById(R.id.reaction_edit_text);
			reactionText.addTextChangedListener(reactionTextWatcher);
			final View rootView = (View) scroll.getParent();
			// Scrolls to the reactions whenever the visible frame is more than 100 px shorter than
			// the root view, treated as the keyboard being open. Example: root 1920, visible 1100,
			// difference 820, so it scrolls. The listener is never removed, so this repeats on
			// every layout pass.
			rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				public void onGlobalLayout() {
					Rect r = new Rect();
					rootView.getWindowVisibleDisplayFrame(r);
					int heightDiff = rootView.getRootView().getHeight() - (r.bottom - r.top);
					if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
						scroll.scrollTo(0, reactionsContainer.getTop());
					}
				}
			});

			View tagsContainer = findViewById(R.id.tags_view);
			tagsView = (TextView) tagsContainer.findViewById(R.id.text);
			tagsParentWithShadow = findViewById(R.id.tags_parent);
			((ImageView) tagsContainer.findViewById(R.id.icon)).setImageResource(R.drawable.ic_tags);
			tagsView.setTextColor(getResources().getColor(R.color.black));

			// Runs inside the try so the helper taken above is still held while the first fill
			// happens.
			updateMessageDetails();

		} finally {
			if (helper != null) {
				releaseHelperInternal();
			}
		}
		updateReactionViewVisibility();
		setData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 10001 is the request code used by messageMenuInterface.edit, so the message is re-read
		// after the edit screen returns.
		if (requestCode == 10001) {
			updateMessageDetails();
		}
		if (isResultUpdated(data) || isResultRemoved(data)) {
			onPerformDiffUpdatedResult();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Only the run flag is cleared; the task itself keeps running, and its onPostExecute then
		// skips the rebuild.
		if (getTimeLineMessageDetailsTask != null) {
			getTimeLineMessageDetailsTaskRun = false;
		}
		super.onBackPressed();
	}

	/*
	 * Fill texts of counters
	 */
	private void updateCounters() {
		if (cheersCount == 0 && !cheers) {
			counters.setText(String.format(countersNoOneLikePattern, reactions), BufferType.EDITABLE);
		} else if (cheersCount == 0) {
			counters.setText(Html.fromHtml(String.format(countersILikePattern, reactions)), BufferType.EDITABLE);
		} else if (cheers) {
			counters.setText(Html.fromHtml(String.format(countersIAndOtherLikePattern, cheersCount, reactions)), BufferType.EDITABLE);
		} else {
			counters.setText(Html.fromHtml(String.format(countersOtherLikePattern, cheersCount, reactions)), BufferType.EDITABLE);
		}
		// Runs after the next layout, when getLineCount reflects the new text.
		counters.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (counters.getLineCount() > 1) {
					// This runs after the first layout pass, once the line count is known. If the
					// counters wrap, Html.toHtml writes the bullet separator as "&#8226; ". That
					// separator is replaced with a bullet followed by a line break, and the
					// paragraph wrapper that toHtml adds is stripped so the text is re-parsed
					// without it.
					counters.setText(Html.fromHtml(Html.toHtml(counters.getEditableText()).replace("&#8226; ", "•<br>").replace("<p dir=\"ltr\">", "")), BufferType.EDITABLE);
				}
				// Removed after the first call, so each updateCounters call reformats at most
				// once.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					counters.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					counters.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});
	}

	/*
	 * Create cheers layout on activity
	 */
	private void createCheers() {
		// Builds a horizontal row of cheer avatars that fits one line of the screen. When the row
		// would overflow, a more button takes the last slot. An empty cursor adds nothing, not
		// even the header.
		LinearLayout container = new LinearLayout(this);
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setPadding(baseMarginHalf, baseMarginHalf, baseMarginHalf, baseMarginHalf);
		container.setBackgroundColor(getResources().getColor(R.color.white));
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(baseMarginHalf * 2, 0, baseMarginHalf * 2, 0);
		container.setLayoutParams(lp);

		String[] columns = new String[]{"_id", "image"};

		SQLiteDataHelper helper = getHelperInternal(this);
		Cursor cr = null;
		try {
			cr = helper.getPreparedQueries().getTimeLineMessageLikes(messageId, columns);
			// Available width is the window width minus eight half margins. Each avatar takes its
			// size plus a half margin on each side.
			int containerWIdth = (int) ImageUtils.getXWindowSize(this) - (8 * baseMarginHalf);
			int imageWithPadding = userImageSize + (2 * baseMarginHalf);
			if (cr.moveToFirst()) {
				// Local count of cheer rows; it shadows the field of the same name.
				int cheersCount = cr.getCount();

				// Example: width 1000 and slot 100 give 10 slots. With 10 or more cheers, 9
				// avatars plus the more button are shown. With 7 cheers, 7 avatars are shown and
				// no button.
				boolean showMoreButton = containerWIdth / imageWithPadding <= cheersCount;
				int imageCount = showMoreButton ? containerWIdth / imageWithPadding - 1 : cheersCount;

				// Header
				TextView header = (TextView) inflater.inflate(R.layout.details_timeline_header, itemsContainer, false);
				header.setText(getString(R.string.timeline_cheers));
				itemsContainer.addView(header);

				// Every row is visited so that every id reaches cheersUsersIDs, but avatars are
				// created only for the first imageCount rows.
				for (int i = 0; i < cheersCount; i++) {
					int userId = cr.getInt(cr.getColumnIndex("_id"));
					cheersUsersIDs.add(userId);
					if (i < imageCount) {
						ImageView userImage = createUserImage(userId, cr.getInt(cr.getColumnIndex("image")));
						container.addView(userImage);
					}
					cr.moveToNext();
				}
				if (showMoreButton) {
					View moreButton = createMoreButton();
					container.addView(moreButton);
				}
				itemsContainer.addView(container);
				addDivider(true, itemsContainer);
			}
		} finally {
			if (cr != null && !cr.isClosed()) {
				cr.close();
			}
			if (helper != null) {
				releaseHelperInternal();
			}
		}
	}

	/*
	 * Create user image
	 */
	private ImageView createUserImage(int userId, int imageId) {
		// Uses the id R.id.user_image and the user id as tag, so the shared click listener opens
		// that user's profile.
		ImageView userImage = new CircularImageView(this);
		LayoutParams lp = new LayoutParams(userImageSize, userImageSize);
		lp.setMargins(baseMarginHalf, baseMarginHalf, baseMarginHalf, baseMarginHalf);
		userImage.setLayoutParams(lp);
		userImage.setId(R.id.user_image);
		userImage.setTag(userId);
		AsyncImageLoader.displayImage(userImage, imageId);
		userImage.setOnClickListener(onClickListener);
		return userImage;
	}

	/*
	 * Create more button
	 */
	private View createMoreButton() {
		// The id R.id.more_info routes clicks to the module that receives the collected cheer user
		// ids.
		ImageView moreImg = new ImageView(this);
		moreImg.setId(R.id.more_info);
		moreImg.setOnClickListener(onClickListener);
		moreImg.setBackgroundResource(R.drawable.ic_time_line_more);
		LayoutParams lp = new LayoutParams(userImageSize, userImageSize);
		lp.setMargins(baseMarginHalf, baseMarginHalf, baseMarginHalf, baseMarginHalf);
		moreImg.setLayoutParams(lp);
		return moreImg;
	}

	/*
	 * Add divider (decoration)
	 */
	private void addDivider(boolean full, ViewGroup container) {
		// true adds the full-width shadowed divider that ends a section; false adds the plain
		// divider used between reaction rows.
		container.addView(inflater.inflate(full ? R.layout.details_divider_full_with_shadow_and_padding : R.layout.details_divider, container, false));
	}

	/*
	 * Fill base message information
	 */
	private void updateMessageDetails() {
		// Loads the single message row through the timeline query, using a set that holds only
		// messageId. If no row comes back, every view keeps its previous content.
		SQLiteDataHelper helper = getHelperInternal(this);
		Cursor cr = null;
		try {
			Set<Integer> idList = new HashSet<>();
			idList.add(messageId);
			cr = helper.getPreparedQueries().getTimeLineMessages(currentUserId, false, false, idList, null, TimeLineCursorAdapter.COLUMNS);
			if (cr.moveToFirst()) {

				tags = helper.getPreparedQueries().getTagsListForDetails(Global.currentLanguage, messageId, 66, true);

				tagsView.setText(tags);
				tagsParentWithShadow.setVisibility(TextUtils.isEmpty(tags) ? View.GONE : View.VISIBLE);

				userId = cr.getInt(cr.getColumnIndex("user_id"));
				// A stored value of 1 marks the message as flagged.
				boolean isFlagged = cr.getInt(cr.getColumnIndex("is_flaged")) == 1;

				userImage.setTag(userId);
				AsyncImageLoader.displayImage(userImage, cr.getInt(cr.getColumnIndex("image")));

				message.setText(cr.getString(cr.getColumnIndex("message")));

				// A value of -1 means there is no image; the image's parent is hidden and no load
				// is started.
				int messageImageId = cr.getInt(cr.getColumnIndex("messageImage"));
				ViewGroup parent = (ViewGroup) messageImage.getParent();
				parent.setVisibility(messageImageId != -1 ? View.VISIBLE : View.GONE);

				if (messageImageId != -1) {
					AsyncImageLoader.displayImage(this, messageImage, messageImageId, null);
				}

				// The menu is hidden only for a flagged message written by someone else, the same
				// rule the reaction rows use.
				menu.setVisibility(userId != currentUserId && isFlagged ? View.GONE : View.VISIBLE);

				String firstName = cr.getString(cr.getColumnIndex("first_name"));
				String lastName = cr.getString(cr.getColumnIndex("last_name"));
				String nameInsertion = cr.getString(cr.getColumnIndex("name_insertion"));
				// Without a last name, full_name is shown. Otherwise the name is built as first,
				// optional insertion, then last, e.g. "Anna", "van", "Berg" gives "Anna van Berg".
				if (TextUtils.isEmpty(lastName)) {
					userTitle.setText(cr.getString(cr.getColumnIndex("full_name")));
				} else {
					StringBuilder builder = new StringBuilder();
					builder.append(firstName);
					if (!TextUtils.isEmpty(nameInsertion)) {
						builder.append(' ');
						builder.append(nameInsertion);
					}
					if (!TextUtils.isEmpty(lastName)) {
						builder.append(' ');
						builder.append(lastName);
					}
					userTitle.setText(builder.toString());
				}
				// The subtitle joins position and company with ", " when both are present, shows
				// whichever one exists, and is hidden when both are empty.
				StringBuilder builder = new StringBuilder();
				String position = cr.getString(cr.getColumnIndex("position"));
				if (!TextUtils.isEmpty(position)) {
					builder.append(position);
				}
				String company = cr.getString(cr.getColumnIndex("company"));
				if (!TextUtils.isEmpty(company)) {
					builder.append(builder.length() != 0 ? ", " : "");
					builder.append(company);
				}
				if (!TextUtils.isEmpty(builder.toString())) {
					userSubTitle.setText(builder);
					userSubTitle.setVisibility(View.VISIBLE);
				} else {
					userSubTitle.setVisibility(View.GONE);
				}

				cheers = cr.getInt(cr.getColumnIndex("cheers")) > 0;

				date.setText(DateUtils.getTimeLineDate(this, timeZoneId, cr.getString(cr.getColumnIndex("postedAt")), true, Global.currentLanguage));
				reactions = cr.getInt(cr.getColumnIndex("reactions"));
				cheersCount = cr.getInt(cr.getColumnIndex("cheers_count"));
				if (cheers) {
					--cheersCount;
				}

				updateCounters();
			}
		} finally {
			if (cr != null && !cr.isClosed()) {
				cr.close();
			}
			if (helper != null) {
				releaseHelperInternal();
			}
		}
	}

	/*
	 * Start task in background
	 */
	private void setData() {
		// The run flag is set before the task starts; onBackPressed may clear it while the task is
		// in flight. The old task reference is dropped but not cancelled.
		getTimeLineMessageDetailsTaskRun = true;
		if (getTimeLineMessageDetailsTask != null) {
			getTimeLineMessageDetailsTask = null;
		}
		getTimeLineMessageDetailsTask = new GetTimeLineMessageDetailsTask(this, true, messageId) {
			@Override
			protected void onPostExecute(Boolean success) {
				super.onPostExecute(success);
				// On failure, or after the screen was left, nothing is rebuilt and the progress
				// bar is not hidden here.
				if (getTimeLineMessageDetailsTaskRun && success) {
					// Only the cheers container is cleared here, because createReactions clears
					// its own container.
					itemsContainer.removeAllViews();
					createCheers();
					createReactions();
					// Re-reads the message row after the rebuild so the header fields and counters
					// match the database.
					updateMessageDetails();
					if (startWriteReactions) {
						reactionText.requestFocus();
						((InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(reactionText, 0);
					}
					updateProgressBarVisibility(false);
				}
			}

		};
		getTimeLineMessageDetailsTask.execute();
	}

	/*
	 * Create reactions views
	 */
	private void createReactions() {
		// Rebuilds the reactions section from the database. Each row is followed by a plain
		// divider except the last, so 3 rows get 2 dividers, and the block ends with a full
		// divider.
		reactionsContainer.removeAllViews();
		LinearLayout reactions = new LinearLayout(this);
		reactions.setOrientation(LinearLayout.VERTICAL);
		reactions.setBackgroundColor(getResources().getColor(R.color.white));
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(baseMarginHalf * 2, 0, baseMarginHalf * 2, 0);
		reactions.setLayoutParams(lp);

		// The aliased columns are read back as "_id" and "userId" in the loop below.
		String[] columns = new String[]{"T._id", "U._id AS userId", "full_name", "first_name", "last_name", "name_insertion", "position", "company", "image", "message", "postedAt", "is_flaged"};

		SQLiteDataHelper helper = getHelperInternal(this);
		Cursor cr = null;
		try {
			cr = helper.getPreparedQueries().getTimeLineMessageReacties(messageId, columns);
			if (cr.moveToFirst()) {
				// Despite its name, this holds the number of reaction rows.
				int cheersCount = cr.getCount();
				// Header
				TextView header = (TextView) inflater.inflate(R.layout.details_timeline_header, reactionsContainer, false);
				header.setText(getString(R.string.timeline_reactions));

				reactionsContainer.addView(header);

				for (int i = 0; i < cheersCount; i++) {
					View v = createReactionRow(cr.getInt(cr.getColumnIndex("_id")), cr.getInt(cr.getColumnIndex("userId")), cr.getString(cr.getColumnIndex("full_name")), cr.getString(cr.getColumnIndex("first_name")), cr.getString(cr.getColumnIndex("last_name")), cr.getString(cr.getColumnIndex("name_insertion")), cr.getString(cr.getColumnIndex("position")), cr.getString(cr.getColumnIndex("company")), cr.getInt(cr.getColumnIndex("image")), cr.getString(cr.getColumnIndex("message")), cr.getString(cr.getColumnIndex("postedAt")), cr.getInt(cr.getColumnIndex("is_flaged")) == 1);
					reactions.addView(v);
					if (i != cr.getCount() - 1) {
						addDivider(false, reactions);
					}
					cr.moveToNext();
				}
				reactionsContainer.addView(reactions);
				addDivider(true, reactionsContainer);
			}
		} finally {
			if (cr != null && !cr.isClosed()) {
				cr.close();
			}
			if (helper != null) {
				releaseHelperInternal();
			}
		}
	}

	/*
	 * Create single reaction layout
	 */
	private View createReactionRow(int id, int userId, String fullName, String firstName, String lastName, String nameInsertion, String position, String company, int image, String comment, String postedAt, boolean isFlaged) {

		// Inflated against reactionsContainer only for layout params and not attached; the caller
		// adds it to the vertical list.
		ViewGroup reactionContainer = (ViewGroup) inflater.inflate(R.layout.timeline_reactie, reactionsContainer, false);

		ImageView userImage = (ImageView) reactionContainer.findViewById(R.id.user_image);
		userImage.setOnClickListener(onClickListener);
		userImage.setTag(userId);
		AsyncImageLoader.displayImage(userImage, image);

		TextView userTitle = (TextView) reactionContainer.findViewById(R.id.user_title);
		TextView userSubTitle = (TextView) reactionContainer.findViewById(R.id.user_sub_title);

		TextView date = (TextView) reactionContainer.findViewById(R.id.date);
		date.setVisibility(View.VISIBLE);

		ImageView reactionMenu = (ImageView) reactionContainer.findViewById(R.id.reaction_menu);
		reactionMenu.setOnClickListener(onClickListener);
		// The reaction id in the tag identifies which reaction the menu acts on.
		reactionMenu.setTag(id);
		// Same rule as the message menu: hidden only for a flagged reaction by another user.
		reactionMenu.setVisibility(userId != currentUserId && isFlaged ? View.GONE : View.VISIBLE);

		TextView message = (TextView) reactionContainer.findViewById(R.id.message);
		message.setLinkTextColor(interactiveTextColor);
		message.setText(comment);

		if (TextUtils.isEmpty(lastName)) {
			userTitle.setText(fullName);
		} else {
			StringBuilder builder = new StringBuilder();
			builder.append(firstName);
			if (!TextUtils.isEmpty(nameInsertion)) {
				builder.append(' ');
				builder.append(nameInsertion);
			}
			if (!TextUtils.isEmpty(lastName)) {
				builder.append(' ');
				builder.append(lastName);
			}
			userTitle.setText(builder.toString());
		}
		StringBuilder builder = new StringBuilder();
		if (!TextUtils.isEmpty(position)) {
			builder.append(position);
		}
		if (!TextUtils.isEmpty(company)) {
			builder.append(builder.length() != 0 ? ", " : "");
			builder.append(company);
		}
		if (!TextUtils.isEmpty(builder.toString())) {
			userSubTitle.setText(builder);
			userSubTitle.setVisibility(View.VISIBLE);
		} else {
			userSubTitle.setVisibility(View.GONE);
		}

		date.setText(DateUtils.getTimeLineDate(this, timeZoneId, postedAt, true, Global.currentLanguage));

		return reactionContainer;
	}

	/**
	 * Clears the "empty message" error set by sendReaction as soon as the user types.
	 */
	private TextWatcher reactionTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			reactionText.setError(null);
		}
	};

	private void sendReaction() {
		// Input is trimmed, so whitespace-only text counts as empty. Id -1 asks the task for a new
		// reaction; in edit mode the edited reaction's id is sent.
		String reactionTxt = reactionText.getText().toString().trim();
		if (reactionTxt.length() == 0) {
			reactionText.setError(getResources().getString(R.string.message_body_empty));
		} else if (Network.isNetworkAvailable(this)) {
			SendTimeLineReactionTask sendTimeLineReactionTask = new SendTimeLineReactionTask(this, editReaction ? editedReactionId : -1, reactionTxt, currentUserId, messageId) {
				@Override
				protected void onPostExecute(Boolean success) {
					super.onPostExecute(success);
					// On success the box is cleared, the reactions are rebuilt and the view
					// scrolls to them.
					if (success) {
						if (editReaction) {
							cancelEditReaction.setVisibility(View.GONE);
						}
						reactionText.setText("");
						createReactions();
						scroll.scrollTo(0, reactionsContainer.getTop());
						// An edit leaves the counts unchanged. A new reaction increments both the
						// on-screen count and the reactions value of the stored message.
						if (editReaction) {
							editReaction = false;
						} else {
							reactions++;
							updateCounters();
							SQLiteDataHelper helper = getHelperInternal(TimeLineMessageDetailsActivity.this);
							try {
								TimeLineMessageModel message = helper.getTimeLineMessagesDAO().queryForId(messageId);
								message.setReactions(message.getReactions() + 1);
								helper.getTimeLineMessagesDAO().createOrUpdate(message);
							} finally {
								if (helper != null) {
									releaseHelperInternal();
								}
							}
						}
					}
				}

			};
			sendTimeLineReactionTask.execute();
		} else {
			Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_LONG).show();
		}
	}

	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dispatches by view id. R.id.user_image is shared by the author image, the cheer
			// avatars and the reaction avatars, all of which carry a user id as tag.
			switch (v.getId()) {
			case R.id.more_info:
				Bundle b = new Bundle();
				b.putSerializable("ids", cheersUsersIDs);
				ActivityUnits.goToModuleByActionType(62, TimeLineMessageDetailsActivity.this, getConfig(), title, b);
				break;
			case R.id.user_image:
				// The tag is cast to int, so every view with this id must have an Integer tag set.
				startActivity(new Intent(TimeLineMessageDetailsActivity.this, NetworkingProfileActivity.class).putExtra("user_id", (int) v.getTag()).putExtra("current_user_from_list", true).putExtra("title", getIntent().getStringExtra("title")));
				break;
			case R.id.message_menu:
				NetworkingUtils.showTimeLineItemMenu(TimeLineMessageDetailsActivity.this, v, true, messageMenuInterface, userLoggedInListener);
				break;
			case R.id.reaction_menu:
				NetworkingUtils.showTimeLineItemMenu(TimeLineMessageDetailsActivity.this, v, false, reactionsMenuInterface, userLoggedInListener);
				break;
			case R.id.send:
				sendReaction();
				break;
			// Leaves edit mode and clears the text without sending anything.
			case R.id.cancel:
				reactionText.setText("");
				editReaction = false;
				cancelEditReaction.setVisibility(View.GONE);
				break;
			}
		}
	};

	/**
	 * Callbacks from the message's own menu.
	 */
	private TimeLineMenuInterface messageMenuInterface = new TimeLineMenuInterface() {

		@Override
		public void flag() {
			// After flagging, the menu stays visible only when the message belongs to the current
			// user.
			menu.setVisibility(userId != currentUserId ? View.GONE : View.VISIBLE);
		}

		@Override
		public void delete() {
			// A deleted message closes the screen by the same path as the back button, which also
			// drops any pending task result.
			onBackPressed();
		}

		@Override
		public void edit(int id) {
			// Opens the editor under request code 10001, which onActivityResult handles by
			// re-reading the message.
			startActivityForResult(new Intent(TimeLineMessageDetailsActivity.this, TimeLineNewMessageActivity.class).putExtra("id", id).putExtra("title", getIntent().getStringExtra("title")), 10001);
		}
	};

	private TimeLineMenuInterface reactionsMenuInterface = new TimeLineMenuInterface() {

		@Override
		public void flag() {
			// Rebuilds the rows so that the flagged reaction gets its menu visibility
			// recalculated.
			createReactions();
		}

		@Override
		public void delete() {
			// The delete adjusts the on-screen count, the rendered rows and the stored message
			// count together.
			reactions--;
			updateCounters();
			createReactions();
			SQLiteDataHelper helper = getHelperInternal(TimeLineMessageDetailsActivity.this);
			try {
				TimeLineMessageModel message = helper.getTimeLineMessagesDAO().queryForId(messageId);
				message.setReactions(message.getReactions() - 1);
				helper.getTimeLineMessagesDAO().createOrUpdate(message);
			} finally {
				if (helper != null) {
					releaseHelperInternal();
				}
			}
		}

		@Override
		public void edit(int id) {
			SQLiteDataHelper helper = getHelperInternal(TimeLineMessageDetailsActivity.this);
			try {
				// If the reaction is not found nothing changes. Otherwise its text is loaded, the
				// caret goes to the end, and edit mode is turned on with the cancel button shown.
				TimeLineMessageReactionModel reaction = helper.getTimeLineMessageReactiesDAO().queryForId(id);
				if (reaction != null) {
					reactionText.setText(reaction.getMessage());
					reactionText.setSelection(reactionText.getText().length());
					editReaction = true;
					reactionText.requestFocus();
					((InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(reactionText, 0);
					editedReactionId = id;
					cancelEditReaction.setVisibility(View.VISIBLE);
				}
			} finally {
				if (helper != null) {
					releaseHelperInternal();
				}
			}
		}
	};

	@Override
	protected void onPerformDiffUpdatedResult() {
		super.onPerformDiffUpdatedResult();
		diffUpdateRun = true;
		new AsyncTaskCompat<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				boolean refresh = true;
				SQLiteDataHelper helper = getHelperInternal(TimeLineMessageDetailsActivity.this);
				try {
					if (!NetworkingUtils.checkIfNetworkingUserExist(TimeLineMessageDetailsActivity.this, userId)) {
						refresh = false;
					}
				} catch (SQLiteException e) {
					e.printStackTrace();
				} finally {
					if (helper != null) {
						OpenHelperManager.releaseHelper();
					}
				}
				return refresh;
			}

			@Override
			protected void onPostExecute(Boolean refresh) {
				super.onPostExecute(refresh);
				if (diffUpdateRun) {
					if (refresh) {
						setData();
					} else {
						setResultRemoved();
						finish();
					}
				}
			}
		}.safeExecute();
	}

	/**
	 * Only update carries behaviour; the Parcelable methods are empty.
	 */
	private UpdateInterface userLoggedInListener = new UpdateInterface() {
		@Override
		public void update() {
			updateAfterLogin();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {

		}
	};

	private void updateAfterLogin() {
		// Re-resolves the current user after login, reloads the details and shows the reaction
		// input for a valid user.
		SQLiteDataHelper helper = getHelperInternal(this);
		try {
			currentUserId = NetworkingUtils.ensureSelfUserExist(helper);
			setData();
			updateReactionViewVisibility();
		} finally {
			if (helper != null) {
				releaseHelperInternal();
			}
		}
	}

	private void updateReactionViewVisibility() {
		// The reaction box's parent row is shown only when a current user id other than -1 exists.
		View reactionContainer = (View) reactionText.getParent();
		reactionContainer.setVisibility(currentUserId != -1 ? View.VISIBLE : View.GONE);
	}
}
