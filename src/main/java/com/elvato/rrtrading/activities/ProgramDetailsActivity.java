/*
 * Shows one schedule item, looked up by the intent's id, with its time, meeting state, location,
 * organiser, tags and rating, plus a sticky bar for favourite, share and chat. InitDataTask runs
 * initData in the background to read the model and config into fields. setData then rebuilds both
 * containers from those fields on the main thread. The same task runs again after a diff update
 * that finds the item still present. Favourite toggles are written straight to the database, and
 * on back the screen reports to its caller whether the flag differs from the first load, along
 * with the start time. Every click listener set here is the one onClickListener, which dispatches
 * on view id.
 */
package com.elvato.rrtrading.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.fragments.ExternalLoginDialogFragment;
import com.elvato.rrtrading.fragments.ScheduleRatingDialogFragment;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.InvitationModel;
import com.elvato.rrtrading.models.mainmodels.LocationModel;
import com.elvato.rrtrading.models.mainmodels.LooknFeelImage;
import com.elvato.rrtrading.models.mainmodels.LooknFeelModel;
import com.elvato.rrtrading.models.mainmodels.ProgramModel;
import com.elvato.rrtrading.sharing.ObjectToShare;
import com.elvato.rrtrading.tasks.AsyncTaskCompat;
import com.elvato.rrtrading.utils.ActivityUnits;
import com.elvato.rrtrading.utils.AsyncImageLoader;
import com.elvato.rrtrading.utils.DateUtils;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.NetworkingUtils;
import com.elvato.rrtrading.utils.ViewUtils;
import com.elvato.rrtrading.widgets.DrawableAlignedButton;
import com.elvato.rrtrading.widgets.StarView;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ProgramDetailsActivity extends BaseActivity {

	private static final int REQUEST_SELECT_LOCATION_FOR_FLOOR_MAP = 1854;
	private static final int REQUEST_SELECT_LOCATION_FOR_INDOORS = 1855;
	public static final int REQUEST_NETWORKING_LOGIN = 1853;
	public static final String ARG_DATE = "date";

	private ImageView image;
	private TextView titleView, fullInfoView;
	private String fullInfo, dateAndTime, timeZone, organization, time, title, locations, tags;
	private Button favoriteRemove, vBtnChat, favoriteAdd;
	private int id;
	/**
	 * mDataSet stays false until the first setData, so only the first initData records
	 * isFavoriteFromStart; later reloads keep that baseline for the back-press result.
	 */
	private boolean mDataSet, isDefaultImage, started, filterMode, isFavoriteFromStart, shareEnabled, isUsedForMeetings;
	/**
	 * Holds at most one id, because initData clears it and then adds the item's location when one
	 * is found.
	 */
	private HashSet<Integer> locationIDs = new HashSet<>();
	private LinearLayout locationsView, timeView, ratingContainer, header;
	private ProgramModel model;
	private LayoutInflater inflater;
	private ViewGroup itemsContainer;
	private ViewGroup stickyContainer;
	private ImageView fullDescriptionArrow;
	private boolean fullInfoOpen = false;
	/**
	 * Set by InitDataTask before loading and cleared on back press, so a load that finishes after
	 * the user leaves builds no views.
	 */
	private boolean initDataRun = false;
	/**
	 * A fictive location row is drawn in plain colour, and tapping it opens no floor map.
	 */
	private boolean isLocationFictive = false;
	private int interactiveTextColor;
	private InvitationModel.State state;
	private boolean fromSearchByTag = false;
	private boolean isRatingOpen;
	/**
	 * The program's virtual networking user, whom the chat button writes to; 0 when there is none.
	 */
	private int chatUserId;
	/**
	 * Texts and colours of a meeting's invitation state, in the order of InvitationModel.State.
	 */
	private static final int[] STATE_TEXTS = {R.string.invitation_pending, R.string.invitation_accepted, R.string.invitation_declined};
	private static final int[] STATE_COLORS = {R.color.invitation_pending, R.color.invitation_accepted, R.color.invitation_declined};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String receivedTitle = getIntent().getStringExtra("title");
		SQLiteDataHelper helper = getHelperInternal(this);
		try {
			setTitle(TextUtils.isEmpty(receivedTitle) ? LFUtils.getTitle(1, helper) : receivedTitle);
		} finally {
			if (helper != null) {
				releaseHelperInternal();
			}
		}
		ViewUtils.setDetailsHeaderImage(this, findViewById(R.id.header));
		itemsContainer = (ViewGroup) findViewById(R.id.items_container);
		stickyContainer = (ViewGroup) findViewById(R.id.sticky_container);
		titleView = (TextView) findViewById(R.id.title);
		image = (ImageView) findViewById(R.id.image);
		// The header is the title's parent; its height feeds getTopImageHeightForAbAnimation.
		header = (LinearLayout) titleView.getParent();
		fullInfoView = (TextView) findViewById(R.id.full_description_text_view);
		fullDescriptionArrow = (ImageView) findViewById(R.id.full_description_arrow);
		fullDescriptionArrow.setOnClickListener(onClickListener);
		inflater = LayoutInflater.from(this);
		// The views are looked up first because setData fills them after the background load.
		new InitDataTask().safeExecute();
	}

	@Override
	public void onBackPressed() {
		initDataRun = false;
		if (model != null) {
			// ProgramActivity refreshes its lists for this date when the favourite flag changed.
			setResult(10001, new Intent().putExtra("favorite_is_changed", isFavoriteFromStart != model.isFavorite())
					.putExtra(ARG_DATE, model.getStartTime()));
		}
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child screen that reports an update or a removal makes this item be checked again.
		if (isResultUpdated(data) || isResultRemoved(data)) {
			onPerformDiffUpdatedResult();
		}
	}

	private void initData() {
		// Runs in doInBackground, so it only fills fields; views are touched later, in setData.
		SQLiteDataHelper helper = getHelperInternal(this);
		try {
			id = getIntent().getIntExtra("id", 0);
			filterMode = getIntent().getBooleanExtra(ARG_FILTER_MODE, false);
			fromSearchByTag = getIntent().getBooleanExtra(ARG_FROM_SEARCH_BY_TAG, false);
			model = helper.getProgramsDAO().queryForId(id);
			if (!mDataSet) {
				isFavoriteFromStart = model.isFavorite();
			}
			ConfigModel config = helper.getConfigDAO().queryForId(0);
			interactiveTextColor = LFUtils.getInteractiveTextColor(helper);
			title = model.getTitle();
			fullInfo = model.getFullInfo();
			organization = model.getOrganization();
			tags = helper.getPreparedQueries().getTagsListForDetails(Global.currentLanguage, id, 1, false);
			isUsedForMeetings = model.isUsedForMeetings();
			state = model.getState();
			shareEnabled = config.isSharingEnabled();
			// Rating needs the event's and the item's consent, and stays open until the days limit
			// (api.schedulesRatingDaysLimit, -1 for none) has passed since the item's end.
			int daysLimit = config.getRateScheduleHoursLimit();
			// Example: daysLimit 2 keeps rating open until two days after the end time, daysLimit
			// 0 closes it at the end time, and -1 never closes it.
			isRatingOpen = config.isScheduleRatingEnabled() && model.isRatingEnabled() && (daysLimit < 0
					|| System.currentTimeMillis() < model.getEndTime().getTime() + TimeUnit.DAYS.toMillis(daysLimit));
			// Chats turned off in the config also give 0, and then createFavorites leaves out the
			// chat button.
			chatUserId = config.isChatsTabEnabled() && model.getVirtualUser() != null ? model.getVirtualUser().getId() : 0;
			// The result has the shape "dd month yyyy | start - end", with the month name in the
			// current language and the date part lowercased.
			time = String.format("%s | %s - %s",
					new SimpleDateFormat("dd MMMM yyyy", new Locale(Global.currentLanguage)).format(model.getStartTime()).toLowerCase(),
					DateUtils.PROGRAMS_TO_TIME.format(model.getStartTime()),
					DateUtils.PROGRAMS_TO_TIME.format(model.getEndTime()));
			// Reset before the lookup, so a reload after the location is gone shows no stale
			// location row.
			locationIDs.clear();
			locations = null;
			if (model.getLocation() != null) {
				LocationModel location = helper.getLocationModelDAO().queryForId(model.getLocation().getId());
				if (location != null) {
					locationIDs.add(location.getId());
					isLocationFictive = location.isFictive();
					locations = location.getTitle();
				}
			}
			// An item whose image is the config's default schedule image has its image view
			// hidden.
			isDefaultImage = config.getImagesDefaultSchedulesId() == model.getImageId();
		} finally {
			if (helper != null) {
				releaseHelperInternal();
			}
		}
	}

	private void setData() {
		// Both containers are emptied first because setData runs again after each diff update and
		// would otherwise stack duplicate rows.
		itemsContainer.removeAllViews();
		stickyContainer.removeAllViews();
		titleView.setText(title);
		if (isDefaultImage) {
			image.setVisibility(View.GONE);
		} else {
			AsyncImageLoader.displayImage(image, model.getImageId());
		}
		if (!TextUtils.isEmpty(fullInfo)) {
			// Long descriptions collapse to 5 lines once laid out; the arrow toggles them.
			fullInfoView.post(new Runnable() {
				@Override
				public void run() {
					// Runs after layout, when the line count is known; the view was made INVISIBLE
					// below, so it is laid out but not seen until now. Example: 8 lines collapse
					// to 5 with a down arrow, while 4 lines stay in full with no arrow.
					if (fullInfoView.getLineCount() > 5) {
						fullInfoView.setMaxLines(5);
						fullDescriptionArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down_black));
						fullDescriptionArrow.setVisibility(View.VISIBLE);
					}
					((View) fullInfoView.getParent()).setBackgroundColor(getResources().getColor(R.color.white));
					fullInfoView.setVisibility(View.VISIBLE);
				}
			});
			fullInfoView.setVisibility(View.INVISIBLE);
			fullInfoView.setText(fullInfo);
			ViewUtils.setWebUrlPattern(fullInfoView);
			fullInfoView.setLinkTextColor(interactiveTextColor);
		}
		addDivider(true);
		// Rows follow in this order, each after a divider: time, meeting state, location,
		// organiser, tags, then the rating block. The sticky bar is built last.
		timeView = initDetailsButton(time, View.NO_ID, false, R.drawable.ic_date, null);
		if (isUsedForMeetings && state != null) {
			addDivider(false);
			TextView stateView = (TextView) initDetailsButton(getString(STATE_TEXTS[state.ordinal()]), View.NO_ID, false, R.drawable.ic_status, null).findViewById(R.id.text);
			stateView.setTextColor(getResources().getColor(STATE_COLORS[state.ordinal()]));
		}
		if (!TextUtils.isEmpty(locations)) {
			addDivider(false);
			// Only the location row gets an id and the shared listener; it takes the interactive
			// colour unless the location is fictive.
			locationsView = initDetailsButton(locations, R.id.locations, !isLocationFictive, R.drawable.ic_map, onClickListener);
		}
		if (!TextUtils.isEmpty(organization)) {
			addDivider(false);
			initDetailsButton(organization, View.NO_ID, false, R.drawable.ic_person, null);
		}
		if (!TextUtils.isEmpty(tags)) {
			addDivider(false);
			initDetailsButton(tags, View.NO_ID, false, R.drawable.ic_tags, null);
		}
		if (isRatingOpen) {
			addDivider(true);
			createRating();
		}
		addDivider(true);
		createFavorites();
		mDataSet = true;
	}

	private LinearLayout initDetailsButton(String text, int id, boolean isInteractive, int icon, View.OnClickListener listener) {
		// Inflated against itemsContainer without attaching, so the container's layout params
		// apply; the view is then added explicitly below.
		LinearLayout container = (LinearLayout) inflater.inflate(R.layout.details_item, itemsContainer, false);
		((ImageView) container.findViewById(R.id.icon)).setImageResource(icon);
		TextView textView = (TextView) container.findViewById(R.id.text);
		textView.setText(text);
		// The id is changed only when one is given, which is how onClickListener recognises the
		// location text.
		if (id != View.NO_ID) {
			textView.setId(id);
		}
		if (listener != null) {
			textView.setOnClickListener(listener);
		}
		textView.setTextColor(isInteractive ? interactiveTextColor : getResources().getColor(R.color.black));
		itemsContainer.addView(container);
		return container;
	}

	private void addDivider(boolean isBig) {
		// Big dividers with a shadow separate sections, and small ones separate rows within the
		// details block.
		itemsContainer.addView(inflater.inflate(isBig ? R.layout.details_divider_full_with_shadow : R.layout.details_divider, itemsContainer, false));
	}

	private void createFavorites() {
		LinearLayout container = new LinearLayout(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
		// Both favourite buttons are always built, and updateFavoritesButtons shows exactly one of
		// them by the model's flag.
		favoriteAdd = createFavorite(true);
		favoriteRemove = createFavorite(false);
		container.addView(favoriteAdd, params);
		container.addView(favoriteRemove, params);
		// Share and chat keep their labels' width and the bar's height; the favourite button takes the rest.
		LinearLayout.LayoutParams addedParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		if (shareEnabled) {
			addStickyButton(container, createShare(), addedParams);
		}
		if (chatUserId > 0) {
			vBtnChat = createChat();
			addStickyButton(container, vBtnChat, addedParams);
		}
		updateFavoritesButtons();
		stickyContainer.addView(container);
	}

	private Button createFavorite(boolean isAdd) {
		// Both buttons use the favourite look-and-feel entry, the main image for add and the
		// additional image for remove; only add takes its masked colour selector.
		final String UID = String.valueOf(LooknFeelModel.MODULE_DET_FAV);
		Button button = new DrawableAlignedButton(this);
		SQLiteDataHelper helper = getHelperInternal(this);
		try {
			button.setCompoundDrawablesWithIntrinsicBounds(LFUtils.getDrawableForImage(this, helper.getPreparedQueries().getLooknFeelImage(UID, isAdd ? LooknFeelImage.TYPE_MAIN_IMAGE : LooknFeelImage.TYPE_ADDITIONAL_IMAGE, LFUtils.getScreenDpi(this))), null, null, null);
			button.setCompoundDrawablePadding(LFUtils.getPixelsFromDp(this, 8));
			button.setText(getString(isAdd ? R.string.button_favorite_add : R.string.button_favorite));
			button.setTextColor(getResources().getColor(isAdd ? R.color.favorite_add_text : R.color.favorite_delete_text));
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_text_size));
			if (isAdd) {
				LFUtils.setBgDrawable(button, LFUtils.getMaskedSelector(helper.getPreparedQueries().getLooknFeelColor(UID, 1)));
			} else {
				button.setBackgroundColor(getResources().getColor(R.color.favorite_delete));
			}
			// These ids route clicks to setFavorite(true) or setFavorite(false).
			button.setId(isAdd ? R.id.favorite_add : R.id.favorite_remove);
			button.setOnClickListener(onClickListener);
		} finally {
			if (helper != null) {
				releaseHelperInternal();
			}
		}
		return button;
	}

	/**
	 * Adds a button after a 2dp divider in the background colour.
	 */
	private void addStickyButton(LinearLayout container, Button button, LinearLayout.LayoutParams params) {
		View divider = new View(this);
		divider.setBackgroundColor(getResources().getColor(R.color.background));
		// Weight 0 keeps the divider at its fixed width, while the weighted favourite buttons take
		// the spare space.
		container.addView(divider, new LinearLayout.LayoutParams(LFUtils.getPixelsFromDp(this, 2), ViewGroup.LayoutParams.MATCH_PARENT, 0));
		container.addView(button, params);
	}

	private Button createShare() {
		// Styled like the add button, but from the share look-and-feel entry and without a second
		// image.
		final String UID = String.valueOf(LooknFeelModel.MODULE_DET_SHARE);
		Button button = new DrawableAlignedButton(this);
		SQLiteDataHelper helper = getHelperInternal(this);
		try {
			button.setCompoundDrawablesWithIntrinsicBounds(LFUtils.getDrawableForImage(this, helper.getPreparedQueries().getLooknFeelImage(UID, LooknFeelImage.TYPE_MAIN_IMAGE, LFUtils.getScreenDpi(this))), null, null, null);
			button.setCompoundDrawablePadding(LFUtils.getPixelsFromDp(this, 8));
			LFUtils.setBgDrawable(button, LFUtils.getMaskedSelector(helper.getPreparedQueries().getLooknFeelColor(UID, 1)));
		} finally {
			if (helper != null) {
				releaseHelperInternal();
			}
		}
		button.setText(getString(R.string.button_share));
		button.setTextColor(getResources().getColor(R.color.share_text));
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_text_size));
		button.setId(R.id.share);
		button.setOnClickListener(onClickListener);
		return button;
	}

	/**
	 * The chat button has the favourite button's colours and no image.
	 */
	private Button createChat() {
		Button button = new DrawableAlignedButton(this);
		SQLiteDataHelper helper = getHelperInternal(this);
		try {
			LFUtils.setBgDrawable(button, LFUtils.getMaskedSelector(helper.getPreparedQueries().getLooknFeelColor(String.valueOf(LooknFeelModel.MODULE_DET_FAV), 1)));
		} finally {
			if (helper != null) {
				releaseHelperInternal();
			}
		}
		button.setText(getString(R.string.networking_chat));
		button.setTextColor(getResources().getColor(R.color.favorite_add_text));
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_text_size));
		button.setId(R.id.chat);
		button.setOnClickListener(onClickListener);
		return button;
	}

	/**
	 * Ten stars under a heading show the item's rating; a tap on the row opens the rating dialog.
	 */
	private void createRating() {
		ViewGroup heading = (ViewGroup) inflater.inflate(R.layout.details_header, itemsContainer, false);
		((TextView) heading.findViewById(R.id.title)).setText(R.string.rating_dialog_title);
		itemsContainer.addView(heading);
		ratingContainer = new LinearLayout(this);
		int padding = (int) getResources().getDimension(R.dimen.base_margin);
		ratingContainer.setPadding(padding, padding, padding, padding);
		ratingContainer.setId(R.id.rating);
		ratingContainer.setOnClickListener(onClickListener);
		for (int i = 0; i < 10; i++) {
			StarView star = new StarView(this);
			// The row takes the tap.
			star.setClickable(false);
			ratingContainer.addView(star);
		}
		itemsContainer.addView(ratingContainer);
		// Starts from the model's stored rating; the dialog callback updates it later.
		showRating(model.getRating());
	}

	/**
	 * Colours the first `rating` stars active, as the rating dialog does.
	 */
	private void showRating(int rating) {
		// Example: rating 3 colours stars 0 to 2 active and stars 3 to 9 inactive, and rating 0
		// leaves all ten inactive.
		for (int i = 0; i < ratingContainer.getChildCount(); i++) {
			((StarView) ratingContainer.getChildAt(i)).setColor(getResources().getColor(rating > i ? R.color.rating_active : R.color.rating_inactive));
		}
	}

	/**
	 * The chat needs a networking user: without one the login dialog comes first and the chat
	 * opens after a successful login.
	 */
	private void openChat() {
		SQLiteDataHelper helper = getHelperInternal(this);
		int selfUserId;
		try {
			// -1 means no networking user exists yet.
			selfUserId = NetworkingUtils.ensureSelfUserExist(helper);
		} finally {
			if (helper != null) {
				releaseHelperInternal();
			}
		}
		if (selfUserId == -1) {
			ExternalLoginDialogFragment login = ExternalLoginDialogFragment.newInstance(true, true);
			login.setListener(new ExternalLoginDialogFragment.OnLoginListener() {
				@Override
				public void onSuccess(int userId) {
					// ProgramActivity's favourites tab checks the same preference, so logging in
					// here also skips its login dialog; mode 0 is MODE_PRIVATE.
					getSharedPreferences(getPackageName(), 0).edit().putBoolean("externallyLoggedIn", true).commit();
					// Calls itself again, so the user check reruns and the chat opens once the
					// user exists.
					openChat();
				}

				@Override
				public void onCancel() {
				}
			});
			login.show(getSupportFragmentManager(), "LOGIN_DIALOG");
		} else {
			// The chat is opened with the item's virtual user, not the signed-in user.
			startActivityForResult(new Intent(this, NetworkingChatActivity.class)
					.putExtra(NetworkingChatActivity.ARG_USER_ID, chatUserId)
					.putExtra("title", title), NetworkingChatActivity.REQUEST_CHAT);
		}
	}

	private void updateFavoritesButtons() {
		favoriteAdd.setVisibility(model.isFavorite() ? View.GONE : View.VISIBLE);
		favoriteRemove.setVisibility(model.isFavorite() ? View.VISIBLE : View.GONE);
	}

	private void setFavorite(boolean isFavorite) {
		// The flag is set on the model and the whole model is written back before the buttons
		// swap; isFavoriteFromStart is left alone so onBackPressed can compare against it.
		model.setFavorite(isFavorite);
		SQLiteDataHelper helper = getHelperInternal(this);
		try {
			helper.getProgramsDAO().update(model);
		} finally {
			if (helper != null) {
				releaseHelperInternal();
			}
		}
		updateFavoritesButtons();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.favorite_add:
					setFavorite(true);
					break;
				case R.id.favorite_remove:
					setFavorite(false);
					break;
				case R.id.locations:
					if (!isLocationFictive) {
						// The locations row exists only when initData added an id, so the set
						// holds exactly one id here.
						ActivityUnits.openFloorMapActivity(ProgramDetailsActivity.this, locationIDs.iterator().next());
					}
					break;
				case R.id.rating:
					ScheduleRatingDialogFragment.newInstance(id).setListener(new ScheduleRatingDialogFragment.OnRatingSentListener() {
						@Override
						public void onSuccess(int rating) {
							// Kept in the model too, so a later favourite update does not write
							// the old rating back.
							model.setRating(rating);
							showRating(rating);
						}
					}).show(getSupportFragmentManager(), "RATING_DIALOG");
					break;
				case R.id.share:
					// The share carries the formatted time string and the location title built in
					// initData.
					ObjectToShare share = new ObjectToShare(title, fullInfo, null, null, model.getImage());
					share.setDate(time);
					share.setLocation(locations);
					startActivityForResult(new Intent(ProgramDetailsActivity.this, ShareActivity.class)
							.putExtra("message_object", share)
							.putExtra("quickshare", true), 0);
					break;
				case R.id.chat:
					openChat();
					break;
				case R.id.full_description_arrow:
					if (fullInfoOpen) {
						fullInfoView.setMaxLines(5);
						fullDescriptionArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down_black));
					} else {
						// Integer.MAX_VALUE lifts the line limit so the whole text shows.
						fullInfoView.setMaxLines(Integer.MAX_VALUE);
						fullDescriptionArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_up_black));
					}
					fullInfoOpen = !fullInfoOpen;
					break;
			}
		}
	};

	/**
	 * After a diff update the item is shown again, or the screen closes as removed when the item
	 * is gone or, in filter mode, no longer carries one of the filter's tags (the tags checked in
	 * the tag search when it was opened from there).
	 */
	@Override
	protected void onPerformDiffUpdatedResult() {
		super.onPerformDiffUpdatedResult();
		diffUpdateRun = true;
		new AsyncTaskCompat<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				// Runs off the main thread and reads the program again, since the diff update may
				// have changed or removed it.
				SQLiteDataHelper helper = getHelperInternal(ProgramDetailsActivity.this);
				try {
					ProgramModel program = helper.getProgramsDAO().queryForId(id);
					if (program == null || !program.isVisible()) {
						return false;
					}
					Set<Integer> ids = new HashSet<>();
					ids.add(id);
					// When the screen was opened from the tag search, the checked_tags_ids extra
					// must be present, because it is copied into a new set.
					Set<Integer> checkedTags = fromSearchByTag ? new HashSet<>(getIntent().getIntegerArrayListExtra("checked_tags_ids")) : null;
					// Outside filter mode, an existing visible item always counts; in filter mode
					// it counts only if the tag query for its id returns at least one tag.
					return !filterMode || !helper.getPreparedQueries().tagsByActionType(1, ids, checkedTags, program.getEventId(),
							program.isInEvent(), Global.currentLanguage, !fromSearchByTag, false, false).isEmpty();
				} finally {
					if (helper != null) {
						releaseHelperInternal();
					}
				}
			}

			@Override
			protected void onPostExecute(Boolean exists) {
				if (diffUpdateRun) {
					if (exists) {
						new InitDataTask().safeExecute();
					} else {
						// Reports the item as removed to the caller before closing.
						setResultRemoved();
						finish();
					}
				}
			}
		}.safeExecute();
	}

	/**
	 * Used on creation and again after a diff update that finds the item still present.
	 */
	private class InitDataTask extends AsyncTaskCompat<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the main thread, so the flag and the progress bar are set
			// before loading starts.
			initDataRun = true;
			updateProgressBarVisibility(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			initData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Skipped when onBackPressed cleared the flag during loading, so a closing screen
			// builds no views.
			if (initDataRun) {
				setData();
				updateProgressBarVisibility(false);
			}
		}
	}

	@Override
	public int getContentViewId() {
		return R.layout.program_details;
	}

	@Override
	public boolean isHidingActionBar() {
		return true;
	}

	@Override
	public int getTopImageHeightForAbAnimation() {
		// The header, which is the title's parent, gives the height used for the action bar
		// animation on this screen, which also hides the action bar.
		return header.getHeight();
	}

	@Override
	public boolean isSomeDetailsActivity() {
		return true;
	}

}
