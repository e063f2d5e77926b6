/*
 * Shows the details of one novelty, loaded from the local SQLite database by the "id" intent
 * extra. onCreate reads the config and title, binds the views and starts InitDataTask. Its
 * background step, initData, fills the text fields and location state, and its onPostExecute calls
 * setData, which rebuilds the scrollable rows and the sticky favorite/share bar. A single click
 * listener dispatches on view ids, and those ids are set when rows and buttons are built. When a
 * child screen reports an update or removal, onPerformDiffUpdatedResult checks that the novelty
 * still exists and then reloads the screen or closes it.
 */
package com.elvato.rrtrading.activities;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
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

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.ExhibitorModel;
import com.elvato.rrtrading.models.mainmodels.LooknFeelImage;
import com.elvato.rrtrading.models.mainmodels.LooknFeelModel;
import com.elvato.rrtrading.models.mainmodels.NoveltiesModel;
import com.elvato.rrtrading.models.mainmodels.ProgramModel;
import com.elvato.rrtrading.sharing.ObjectToShare;
import com.elvato.rrtrading.tasks.AsyncTaskCompat;
import com.elvato.rrtrading.tasks.BaseAsyncTask;
import com.elvato.rrtrading.utils.ActivityUnits;
import com.elvato.rrtrading.utils.AsyncImageLoader;
import com.elvato.rrtrading.utils.DateUtils;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.ViewUtils;
import com.elvato.rrtrading.widgets.DrawableAlignedButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class NoveltyDetailsActivity extends DetailsYouTubeActivity {

	/**
	 * Request code for SelectLocationActivity; onActivityResult matches it and opens the floor map
	 * at the location the user picked.
	 */
	private static final int REQUEST_SELECT_LOCATION_FOR_FLOOR_MAP = 1854;

	private String youtube;
	private ViewGroup itemsContainer, stickyContainer;
	private LayoutInflater inflater;
	
	private Button favoriteAdd, favoriteRemove;

	/**
	 * id is the novelty id from the "id" extra and is the single key for the speaker, program and
	 * exhibitor lookups; interactiveTextColor is the look-n-feel color used for clickable text.
	 */
	private int id, interactiveTextColor;

	/**
	 * isFavoriteFromStart is captured on every initData run and compared with the current flag on
	 * back to report a favorite change; shareEnabled decides whether a share button is added.
	 */
	private boolean isFavoriteFromStart, shareEnabled;

	private NoveltiesModel model;

	private String title, moreInfo, locations, fullInfo, tags;
	private TextView titleView, fullInfoView;
	private ImageView image, fullDescriptionArrow;
	/**
	 * Distinct location ids of this novelty, replaced on each generateLocations run; together with
	 * fictiveLocations it decides whether the locations row is a link and where a tap leads.
	 */
	private HashSet<Integer> locationIDs = new HashSet<Integer>();
	private boolean isDefaultImage, fullInfoOpen = false;
	/**
	 * Set when InitDataTask starts and cleared on back, so a task that finishes after back does
	 * not build views.
	 */
	private boolean initDataRun = false;
	private InitDataTask initDataTask = null;
	/**
	 * Number of cursor rows flagged fictive in the last generateLocations run.
	 */
	private int fictiveLocations = 0;
	/**
	 * Id of the last non-fictive location seen, used to open the map directly when exactly one
	 * non-fictive location exists.
	 */
	private int notFictiveLocation = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final String ac_title = getIntent().getStringExtra("title");
		
		SQLiteDataHelper h = getHelperInternal(this);
		try {
			// The config row is read by id 0; its sharing flag is only used later, when
			// createShareAndFavorites builds the sticky bar.
			ConfigModel configModel = h.getConfigDAO().queryForId(0);
			shareEnabled = configModel.isSharingEnabled();
			
			// A non-empty "title" extra wins; otherwise the activity title comes from the
			// look-n-feel titles.
			setTitle(!TextUtils.isEmpty(ac_title) ? ac_title : LFUtils.getTitle(13, h));
		} finally {
			if(h != null) {
				releaseHelperInternal();
			}
		}
		
		itemsContainer = (ViewGroup) findViewById(R.id.items_container);
		stickyContainer = (ViewGroup) findViewById(R.id.sticky_container);

		titleView = (TextView) findViewById(R.id.title);
		image = (ImageView) findViewById(R.id.image);
		fullInfoView = (TextView) findViewById(R.id.full_description_text_view);
		fullDescriptionArrow = (ImageView) findViewById(R.id.full_description_arrow);
		// The arrow toggles the description between five lines and full length; setData makes it
		// visible only for descriptions longer than five lines.
		fullDescriptionArrow.setOnClickListener(onClickListener);

		inflater = LayoutInflater.from(this);
		// Data is loaded off the main thread, so model and the text fields stay null until
		// onPostExecute runs setData.
		initDataTask = new InitDataTask();
		initDataTask.safeExecute();
	}
	
	@Override
	public void onBackPressed() {
		
		// Clearing the flag makes a still-running InitDataTask skip setData in onPostExecute.
		if(initDataTask != null) {
			initDataRun = false;
		}
		
		// A result is only set once the model is loaded. For example, if the novelty was not a
		// favorite at load and the user added it, favorite_is_changed is true; it is also true
		// whenever the model is marked visited.
		if(model != null) {
			Intent intent = getResultIntent();
			
			if(intent == null) {
				intent = new Intent();
			}
			
			intent.putExtra("favorite_is_changed", isFavoriteFromStart != model.isFavorite() || model.isVisited());
			setResult(10001, intent);
		}
		
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The favorite buttons exist only after setData has run, so the first resume before
		// loading finishes skips this. Later resumes reload the model so that favorite changes
		// made in other screens show here.
		if(favoriteAdd != null && favoriteRemove != null) {
			SQLiteDataHelper h = getHelperInternal(this);
			try {
				model = h.getNoveltiesDAO().queryForId(getIntent().getExtras().getInt("id"));
				
				if (model != null) {
					updateFavoritesButtons();
				}
			} finally {
				if(h != null) {
					releaseHelperInternal();
				}
			}
		}
	}

	/**
	 * Runs on InitDataTask's background thread. It only reads the database and fills fields; every
	 * view work waits for setData on the UI thread.
	 */
	private void initData() {
		SQLiteDataHelper h = getHelperInternal(this);
		try {
			id = getIntent().getExtras().getInt("id");

			model = h.getNoveltiesDAO().queryForId(id);
			isFavoriteFromStart = model.isFavorite();
			interactiveTextColor = LFUtils.getInteractiveTextColor(h);

			tags = h.getPreparedQueries().getTagsListForDetails(Global.currentLanguage,
																id,
																13,
																false);

			fullInfo = model.getFullInfo();
			moreInfo = model.getLink();
			title = model.getTitle();
			youtube = model.getYoutube();
			// Besides the text, generateLocations refreshes locationIDs, fictiveLocations and
			// notFictiveLocation, which setData and the locations click read.
			locations = generateLocations();
			// The image is hidden when the novelty uses the configured default novelty image.
			isDefaultImage = getConfig().getImagesDefaultNoveltiesId() == model.getImageId();
			
		} finally {
			if(h != null) {
				releaseHelperInternal();
			}
		}
	}
	
	/**
	 * Clears both containers first, so a rerun after a diff update rebuilds the rows instead of
	 * appending duplicates; the order of the calls below is the on-screen order.
	 */
	private void setData() {
		itemsContainer.removeAllViews();
		stickyContainer.removeAllViews();

		if (isVisible(title)) {
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.GONE);
		}

		if(isDefaultImage) {
			image.setVisibility(View.GONE);
		} else {
			AsyncImageLoader.displayImage(image, model.getImageId());
		}

		if(model.getRange() != null) {
			((TextView) findViewById(R.id.range_text)).setText(model.getRange().getTitle());
			AsyncImageLoader.displayImage((ImageView) findViewById(R.id.range_icon), model.getRange().getImage());
			((View) findViewById(R.id.range_text).getParent()).setVisibility(View.VISIBLE);
		} else {
			((View)findViewById(R.id.range_text).getParent()).setVisibility(View.GONE);
		}

		if(isVisible(fullInfo)) {
			// Collapse long descriptions once the text has been laid out
			fullInfoView.post(new Runnable(){
				@Override
				public void run() {

					// For example, text wrapping to 8 lines is clamped to 5 and gets the down
					// arrow; text of 4 lines is shown in full with no arrow.
					if(fullInfoView.getLineCount() > 5) {
						fullInfoView.setMaxLines(5);

						fullDescriptionArrow
								.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down_black));
						fullDescriptionArrow.setVisibility(View.VISIBLE);
					}
					((View)fullInfoView.getParent()).setBackgroundColor(getResources().getColor(R.color.white));
					fullInfoView.setVisibility(View.VISIBLE);
				}
			});

			// Kept invisible until the posted runnable has measured and possibly clamped it, so
			// the full text never flashes before collapsing; INVISIBLE still lets it be laid out.
			fullInfoView.setVisibility(View.INVISIBLE);
			fullInfoView.setText(fullInfo);
			ViewUtils.setWebUrlPattern(fullInfoView);
			fullInfoView.setLinkTextColor(interactiveTextColor);
		}

		createSpeakers();
		createPrograms();
		createExhibitors();

		// One full divider goes before the locations/tags block when either of them will be shown.
		if (isVisible(locations) || isVisible(tags)) {
			addDivider(true);
		}

		// The locations row is a clickable link only when at least one location is non-fictive;
		// the small divider after it is added only when a tags row follows.
		initDetailsButton(locations,
						  R.id.locations,
						  locationIDs.size() != fictiveLocations,
						  R.drawable.ic_map,
						  onClickListener, isVisible(tags));

		// The tags row keeps its layout id, has no click listener and uses plain black text.
		initDetailsButton(tags, -1, false, R.drawable.ic_tags, null, false);

		if (isVisible(moreInfo)) {
			addDivider(true);
			createMoreInfo();
		}
		
		if(isVisible(youtube)){
			addDivider(true);
			
			itemsContainer.addView(inflater.inflate(R.layout.youtube, itemsContainer, false));
			instantiateYoutube(youtube);
		}

		addDivider(true);
		// The favorite/share bar goes into the sticky container, outside the scrolling items.
		createShareAndFavorites();
	}
	
	/**
	 * Exactly one of the two buttons is visible, matching the model's favorite flag.
	 */
	private void updateFavoritesButtons() {
		favoriteAdd.setVisibility(model.isFavorite() ? View.GONE : View.VISIBLE);
		favoriteRemove.setVisibility(model.isFavorite() ? View.VISIBLE : View.GONE);
	}
	
	private void createShareAndFavorites() {
		LinearLayout l = new LinearLayout(this);
		// Weight 1 splits the width equally among the visible buttons; the GONE favorite button
		// takes no space, so favorite and share each get half.
		LinearLayout.LayoutParams weightsLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

		favoriteAdd = createFavorite(true);
		favoriteRemove = createFavorite(false);
		l.addView(favoriteAdd, weightsLP);
		l.addView(favoriteRemove, weightsLP);

		View v = new ImageView(this);
		v.setBackgroundColor(getResources().getColor(R.color.background));

		if (shareEnabled) {
			// A 2dp separator with weight 0 keeps its fixed width between the favorite and share
			// buttons.
			LinearLayout.LayoutParams dividerLP = new LinearLayout.LayoutParams(LFUtils.getPixelsFromDp(this, 2), LinearLayout.LayoutParams.MATCH_PARENT, 0);
			l.addView(v, dividerLP);
			l.addView(createShare(), weightsLP);
		}

		updateFavoritesButtons();
		stickyContainer.addView(l);
	}

	/**
	 * add=true builds the add button with the main look-n-feel image and a look-n-feel background;
	 * add=false builds the remove button with the additional image and a fixed color. Visibility
	 * is set here and then corrected by updateFavoritesButtons.
	 */
	private Button createFavorite(boolean add) {
		final String lookNFeelKey = String.valueOf(LooknFeelModel.MODULE_DET_FAV);
		Button b = new DrawableAlignedButton(this);

		SQLiteDataHelper h = getHelperInternal(this);

		try {
			b.setCompoundDrawablesWithIntrinsicBounds(LFUtils.getDrawableForImage(this, h.getPreparedQueries()
					.getLooknFeelImage(lookNFeelKey,
							add ? LooknFeelImage.TYPE_MAIN_IMAGE : LooknFeelImage.TYPE_ADDITIONAL_IMAGE,
							LFUtils.getScreenDpi(this))), null, null, null);

			b.setCompoundDrawablePadding(LFUtils.getPixelsFromDp(this, 8));
			b.setText(getString(add ? R.string.button_favorite_add : R.string.button_favorite));
			b.setTextColor(getResources().getColor(add ? R.color.favorite_add_text : R.color.favorite_delete_text));
			b.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_text_size));

			if(add) {
				LFUtils.setBgDrawable(b, LFUtils.getMaskedSelector(h.getPreparedQueries().getLooknFeelColor(lookNFeelKey,
						1)));
			} else {
				b.setBackgroundColor(getResources().getColor(R.color.favorite_delete));
			}

			// These ids are the keys onClickListener switches on.
			b.setId(add ? R.id.favorite_add : R.id.favorite_remove);
			b.setOnClickListener(onClickListener);

			b.setVisibility(add ? View.VISIBLE : View.GONE);
		} finally {
			if (h != null) {
				releaseHelperInternal();
			}
		}
		return b;
	}

	private Button createShare() {
		final String lookNFeelKey = String.valueOf(LooknFeelModel.MODULE_DET_SHARE);
		Button b = new DrawableAlignedButton(this);

		SQLiteDataHelper h = getHelperInternal(this);

		try {
			b.setCompoundDrawablesWithIntrinsicBounds(LFUtils.getDrawableForImage(this, h.getPreparedQueries()
					.getLooknFeelImage(lookNFeelKey, LooknFeelImage.TYPE_MAIN_IMAGE, LFUtils.getScreenDpi(this))), null, null, null);

			b.setCompoundDrawablePadding(LFUtils.getPixelsFromDp(this, 8));
			b.setText(getString(R.string.button_share));
			b.setTextColor(getResources().getColor(R.color.share_text));
			b.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_text_size));

			LFUtils.setBgDrawable(b, LFUtils.getMaskedSelector(h.getPreparedQueries().getLooknFeelColor(lookNFeelKey,
					1)));

			b.setId(R.id.share);
			b.setOnClickListener(onClickListener);
		} finally {
			if (h != null) {
				releaseHelperInternal();
			}
		}
		return b;
	}

	/**
	 * Builds one line per location ("floor, location" when the database has more than one floor,
	 * otherwise just the location title), joined by newlines. For example, with two floors:
	 * "Ground, Hall A\nFirst, Hall B".
	 */
	private String generateLocations() {
		SQLiteDataHelper h = getHelperInternal(this);
		Cursor c = null;
		StringBuilder builder = new StringBuilder();
		// Recount from scratch, this runs again after every diff update
		HashSet<Integer> newLocationIDs = new HashSet<Integer>();
		int newFictiveLocations = 0;
		// Starts from the previous value, so if no non-fictive row is found the earlier id is
		// kept.
		int newNotFictiveLocation = notFictiveLocation;
		try {
			boolean addFloorTitles = h.getFloorsDAO().countOf() > 1;
			String[] columns = new String[5];
			columns[0] = String.format("NLOC.%s", "title");
			columns[1] = String.format("L.%s", "_id");
			columns[2] = String.format("L.%s", "fictive");
			columns[3] = String.format("LLOC.%s", "localizedLocationTitle");
			columns[4] = String.format("FLOC.%s", "localizedFloorTitle");

			c = h.getPreparedQueries().getLocationsForNovelty(Global.currentLanguage, model.getId(), -1, true, columns);
			if (c.moveToFirst()) {
				do {
					// The set drops repeated ids, while the fictive counter below counts every
					// fictive row.
					int locationId = c.getInt(c.getColumnIndex("_id"));

					newLocationIDs.add(locationId);

					if (c.getInt(c.getColumnIndex("fictive")) == 1) {
						newFictiveLocations ++;
					} else {
						newNotFictiveLocation = locationId;
					}

					if (addFloorTitles) {
						builder.append(c.getString(c.getColumnIndex("localizedFloorTitle")));
						builder.append(", ");
					}

					builder.append(c.getString(c.getColumnIndex("localizedLocationTitle")));

					// A newline goes between entries only, never after the last one.
					if (!c.isLast()) {
						builder.append("\n");
					}
				} while (c.moveToNext());
			}
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			if (h != null) {
				releaseHelperInternal();
			}
		}
		// Assigned after the finally block, so the fields change only when the query completed
		// without throwing.
		locationIDs = newLocationIDs;
		fictiveLocations = newFictiveLocations;
		notFictiveLocation = newNotFictiveLocation;
		return builder.toString();
	}

	/**
	 * The more-info button opens the novelty link in WebViewActivity; its text color comes from
	 * the look-n-feel font color of the brochure module.
	 */
	private void createMoreInfo() {
		final String lookNFeelKey = String.valueOf(LooknFeelModel.MODULE_DET_BROCHURE);
		Button b = new DrawableAlignedButton(this);

		SQLiteDataHelper h = getHelperInternal(this);

		try {
			b.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_download_event), null, null, null);

			b.setCompoundDrawablePadding(LFUtils.getPixelsFromDp(this, 8));
			b.setText(getString(R.string.button_rapport));
			b.setTextColor(LFUtils.getFontColor(h, lookNFeelKey));
			b.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_text_size));

			LFUtils.setBgDrawable(b, LFUtils.getMaskedSelector(h.getPreparedQueries().getLooknFeelColor(lookNFeelKey,
					1)));

			b.setId(R.id.more_info);
			b.setOnClickListener(onClickListener);
		} finally {
			if (h != null) {
				releaseHelperInternal();
			}
		}

		itemsContainer.addView(b);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.share:
				// The share payload carries the title, the full info and the image, with the link
				// passed as the PDF url.
				ObjectToShare share = new ObjectToShare(title, fullInfo, null, null, model.getImage());
				
				share.setPdfUrl(moreInfo);
				
				startActivityForResult(new Intent(NoveltyDetailsActivity.this, ShareActivity.class)
						.putExtra("message_object", share)
						.putExtra("quickshare", true)
						.putExtra("mode", ShareActivity.SHARE_NOVELTY), 0);
				break;

			case R.id.favorite_add:
				// The favorite flag is written to the database synchronously on the UI thread,
				// then the visible button is swapped.
				v.setEnabled(false);
				model.setFavorite(true);

				SQLiteDataHelper h = getHelperInternal(NoveltyDetailsActivity.this);

				try {
					h.getNoveltiesDAO().update(model);
				} finally {
					if (h != null) {
						releaseHelperInternal();
					}
				}
				updateFavoritesButtons();
				v.setEnabled(true);
				break;

			case R.id.favorite_remove:
				v.setEnabled(false);
				model.setFavorite(false);

				h = getHelperInternal(NoveltyDetailsActivity.this);

				try {
					h.getNoveltiesDAO().update(model);
				} finally {
					if (h != null) {
						releaseHelperInternal();
					}
				}
				updateFavoritesButtons();
				v.setEnabled(true);
				break;

			// Speaker, program and exhibitor rows store the target entity id as their tag when
			// they are built.
			case R.id.speaker:
				startActivityForResult(new Intent(NoveltyDetailsActivity.this, SpeakerDetailsActivity.class)
						.putExtra("id", (Integer) v.getTag()), 0);
				break;

			case R.id.program:
				startActivityForResult(new Intent(NoveltyDetailsActivity.this, ProgramDetailsActivity.class)
						.putExtra("id", (Integer) v.getTag()), 0);
				break;

			case R.id.exhibitor:
				startActivityForResult(new Intent(NoveltyDetailsActivity.this, ExhibitorDetailsActivity.class)
						.putExtra("id", (Integer) v.getTag()), 0);
				break;

			case R.id.locations:
				// Example: ids {3,7,9} with 7 fictive gives 3-1=2 non-fictive, so the selection
				// screen opens; ids {3,7} with 7 fictive gives 1, so the map opens at
				// notFictiveLocation (3).
				if(locationIDs.size() != fictiveLocations) {
					ArrayList<Integer> ids = new ArrayList<Integer>(locationIDs.size());
					ids.addAll(locationIDs);

					if (locationIDs.size() - fictiveLocations == 1) {
						ActivityUnits.openFloorMapActivity(NoveltyDetailsActivity.this, notFictiveLocation);
					} else if (ids.size() == 1) {
						ActivityUnits.openFloorMapActivity(NoveltyDetailsActivity.this, ids.get(0));
					} else if(ids.size() > 1) {
						startActivityForResult(new Intent(NoveltyDetailsActivity.this, SelectLocationActivity.class)
								.putIntegerArrayListExtra("location_ids", ids), REQUEST_SELECT_LOCATION_FOR_FLOOR_MAP);
					}
				}
				break;

			case R.id.more_info:
				startActivityForResult(new Intent(NoveltyDetailsActivity.this, WebViewActivity.class)
						.putExtra("url", moreInfo)
						.putExtra("title", title), 0);
				break;

			case R.id.full_description_arrow:
				if(fullInfoOpen) {
					fullInfoView.setMaxLines(5);
					fullDescriptionArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down_black));
				} else {
					fullInfoView.setMaxLines(Integer.MAX_VALUE);
					fullDescriptionArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_up_black));
				}
				fullInfoOpen = !fullInfoOpen;
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
			case REQUEST_SELECT_LOCATION_FOR_FLOOR_MAP:
				if(resultCode == RESULT_OK) {
					// The location id defaults to -1 when the result has no "selected_location_id"
					// extra.
					ActivityUnits.openFloorMapActivity(this, data.getIntExtra("selected_location_id", -1));
				}
				break;
		}

		// Any returning child that reports an update or removal triggers the existence re-check,
		// whatever the request code.
		if(isResultUpdated(data) || isResultRemoved(data)) {
			onPerformDiffUpdatedResult();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Adds nothing for empty text. A textViewId of -1 keeps the layout's own id on the text view;
	 * isLink applies the interactive color; addDivider appends a small divider after the row.
	 */
	private void initDetailsButton(String text, int textViewId, boolean isLink, int iconResId, View.OnClickListener clickListener, boolean addDivider) {
		if (!TextUtils.isEmpty(text)) {

			ViewGroup l = (ViewGroup) inflater.inflate(R.layout.details_item, itemsContainer, false);
			((ImageView) l.findViewById(R.id.icon)).setImageResource(iconResId);

			TextView tv = (TextView) l.findViewById(R.id.text);
			tv.setText(text);

			if(textViewId != -1) {
				tv.setId(textViewId);
			}

			if(clickListener != null) {
				tv.setOnClickListener(clickListener);
			}

			if(isLink) {
				tv.setTextColor(interactiveTextColor);
				tv.setLinkTextColor(interactiveTextColor);
			} else {
				tv.setTextColor(getResources().getColor(R.color.black));
			}

			itemsContainer.addView(l);

			if(addDivider) {
				addDivider(false);
			}
		}
	}
	
	/**
	 * full picks the full-width divider with shadow used between sections; otherwise the plain
	 * divider used between rows inside a section.
	 */
	private void addDivider(boolean full) {
		itemsContainer.addView(inflater.inflate(full ? R.layout.details_divider_full_with_shadow : R.layout.details_divider, itemsContainer, false));
	}
	
	private boolean isVisible(String text) {
		return !TextUtils.isEmpty(text);
	}
	
	/**
	 * The background step only loads data. onPostExecute builds the views only if initDataRun is
	 * still true, because back clears the flag.
	 */
	private class InitDataTask extends AsyncTaskCompat<Void, Void, Void> {
		
		@Override
		protected void onPreExecute() {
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
			if(initDataRun) {
				setData();
				updateProgressBarVisibility(false);
			}
		}
	}

	@Override
	protected void onPerformDiffUpdatedResult() {
		super.onPerformDiffUpdatedResult();

		// The inherited diffUpdateRun flag is checked in onPostExecute before the screen is
		// reloaded or closed.
		diffUpdateRun = true;
		new BaseAsyncTask<Boolean>() {

			@Override
			protected Boolean doInBackground(Void... v) {
				// The helper is obtained through OpenHelperManager directly and released in the
				// same finally block.
				SQLiteDataHelper h = OpenHelperManager.getHelper(NoveltyDetailsActivity.this, SQLiteDataHelper.class);
				Cursor c = null;
				try {
					Set<Integer> set = new HashSet<Integer>();
					set.add(id);

					c = h.getPreparedQueries().getNovelties(Global.currentLanguage, false, null, set, null, null, "_id");

					// The novelty counts as existing when the filtered query returns any row. A
					// SQLiteException falls through to false and is treated as removed.
					return c.getCount() != 0;
				} catch (SQLiteException e) {
					e.printStackTrace();
				} finally {
					if (h != null) {
						OpenHelperManager.releaseHelper();
					}

					if (c != null && !c.isClosed()) {
						c.close();
					}
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean isExisted) {
				super.onPostExecute(isExisted);

				if(diffUpdateRun) {
					// Existing: a new InitDataTask reloads the data and rebuilds the views. Gone:
					// the removal is reported to the caller and the screen closes.
					if(isExisted) {
						initDataTask = null;
						initDataTask = new InitDataTask();
						initDataTask.safeExecute();
					} else {
						setResultRemoved();
						finish();
					}
				}
			}

		}.execute();
	}

	/**
	 * Adds a speakers section only when the query returns rows: full divider, header, then one row
	 * per speaker with small dividers between rows and none after the last.
	 */
	private void createSpeakers() {

		final String[] columns = new String[7];
		columns[0] = "localizedSpeakerFirstName";
		columns[1] = "localizedSpeakerFullName";
		columns[2] = "insertion";
		columns[3] = "_id";
		columns[4] = "image";
		columns[5] = "company";
		columns[6] = "position";

		Set<Integer> favoriteIDs = new HashSet<Integer>();
		favoriteIDs.add(id);

		SQLiteDataHelper h = getHelperInternal(this);
		Cursor c = null;
		try {
			c = h.getPreparedQueries().speakersInNovelty(Global.currentLanguage, favoriteIDs, columns);
			if (c.moveToFirst()) {
				int itemsCount = c.getCount();

				addDivider(true);

				ViewGroup l = (ViewGroup) inflater.inflate(R.layout.details_header, itemsContainer, false);
				((TextView) l.findViewById(R.id.title)).setText(LFUtils.getTitle(4, h));

				itemsContainer.addView(l);

				for (int i = 0; i < itemsCount; i++) {
					itemsContainer.addView(createSpeakerRow(
							c.getInt(c.getColumnIndex("_id")),
							c.getString(c.getColumnIndex("localizedSpeakerFirstName")),
							c.getString(c.getColumnIndex("localizedSpeakerFullName")),
							c.getString(c.getColumnIndex("insertion")),
							c.getString(c.getColumnIndex("position")),
							c.getString(c.getColumnIndex("company")),
							c.getInt(c.getColumnIndex("image"))));

					if (i != itemsCount - 1) {
						addDivider(false);
					}

					c.moveToNext();
				}
			}
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			if (h != null) {
				releaseHelperInternal();
			}
		}
	}

	/**
	 * The title reads "<full name>, <insertion> <first name>", and the insertion part is skipped
	 * when empty. The row id and tag route taps to SpeakerDetailsActivity.
	 */
	private View createSpeakerRow(int id, String first_name, String full_name, String insertion, String position, String company, int image) {

		ViewGroup l = (ViewGroup) inflater.inflate(R.layout.details_speaker_list_row, itemsContainer, false);

		l.setId(R.id.speaker);
		l.setTag(id);
		l.setOnClickListener(onClickListener);

		StringBuilder fullName = new StringBuilder();
		fullName.append(full_name);
		fullName.append(", ");

		if (!TextUtils.isEmpty(insertion)) {
			fullName.append(insertion);
			fullName.append(' ');
		}

		fullName.append(first_name);
		((TextView) l.findViewById(R.id.title)).setText(fullName.toString());

		StringBuilder subTitle = new StringBuilder();
		if (isVisible(position)) {
			subTitle.append(position);
		}

		if(isVisible(company)) {
			// The comma is added only when a position precedes: position and company give
			// "position, company", company alone gives "company", and with neither the subtitle
			// stays hidden.
			subTitle.append(subTitle.length() != 0 ? ", " : "");
			subTitle.append(company);
		}

		if(isVisible(subTitle.toString())) {
			TextView sub_title = ((TextView) l.findViewById(R.id.sub_title));

			sub_title.setText(subTitle.toString());
			sub_title.setVisibility(View.VISIBLE);
		}

		AsyncImageLoader.displayImage((ImageView) l.findViewById(R.id.image), image);
		return l;
	}

	/**
	 * Same section pattern as createSpeakers; each program row loads its own details by id.
	 */
	private void createPrograms() {
		final String[] columns = new String[] {
				"_id",
				"localizedProgramsTitle",
				"startTime",
				"endTime"};

		SQLiteDataHelper h = getHelperInternal(this);

		Set<Integer> favoriteIDs = new HashSet<Integer>();
		favoriteIDs.add(id);

		Cursor c = null;
		try {
			c = h.getPreparedQueries().programsInNovelty(Global.currentLanguage, favoriteIDs, columns);
			if (c.moveToFirst()) {
				int itemsCount = c.getCount();

				addDivider(true);

				ViewGroup headerViewGroup = (ViewGroup) inflater.inflate(R.layout.details_header, itemsContainer, false);
				TextView headerTitle = (TextView) headerViewGroup.findViewById(R.id.title);
				headerTitle.setText(LFUtils.getTitle(1, h));
				itemsContainer.addView(headerViewGroup);

				for (int i = 0; i < itemsCount; i++) {
					itemsContainer.addView(createProgramRow(c.getInt(c.getColumnIndex("_id"))));

					if (i != itemsCount - 1) {
						addDivider(false);
					}

					c.moveToNext();
				}
			}
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			if (h != null) {
				releaseHelperInternal();
			}
		}
	}

	/**
	 * Builds a program row from its model and speakers. Exceptions are caught and printed, so a
	 * failing lookup returns the row only partly filled instead of aborting setData.
	 */
	private View createProgramRow(int itemId) {
		ViewGroup l = (ViewGroup) inflater.inflate(R.layout.details_sessions_list_row, itemsContainer, false);

		SQLiteDataHelper h = getHelperInternal(this);
		Cursor c = null;
		try {
			final String[] columns = new String[] {
					"localizedSpeakerFirstName",
					"localizedSpeakerFullName",
					"insertion"};

			ProgramModel model = h.getProgramsDAO().queryForId(itemId);

			l.setId(R.id.program);
			l.setTag(itemId);
			l.setOnClickListener(onClickListener);

			TextView title = (TextView) l.findViewById(R.id.title);
			title.setText(model.getTitle());

			TextView date = (TextView) l.findViewById(R.id.date);
			// The date is formatted as day, full month name and year in the current language,
			// lowercased, followed by " | start - end" using DateUtils.PROGRAMS_TO_TIME.
			date.setText(String.format("%s | %s - %s",
					new SimpleDateFormat("dd MMMM yyyy", new Locale(Global.currentLanguage)).format(model.getStartTime()).toLowerCase(),
					DateUtils.PROGRAMS_TO_TIME.format(model.getStartTime()),
					DateUtils.PROGRAMS_TO_TIME.format(model.getEndTime())));

			StringBuilder speakers = new StringBuilder();

			Set<Integer> programsSet = new HashSet<Integer>();
			programsSet.add(itemId);

			c = h.getPreparedQueries().speakersInProgramByIds(Global.currentLanguage, programsSet, columns);

			if (c.moveToFirst()) {
				do {
					// Speakers are joined by ", ", and each one reads "<first> <insertion> <full>"
					// with the insertion skipped when empty.
					if (speakers.length() > 0) {
						speakers.append(", ");
					}

					speakers.append(c.getString(c.getColumnIndex("localizedSpeakerFirstName")));
					speakers.append(' ');

					String insertion = c.getString(c.getColumnIndex("insertion"));
					if (isVisible(insertion)) {
						speakers.append(insertion);
						speakers.append(' ');
					}
					speakers.append(c.getString(c.getColumnIndex("localizedSpeakerFullName")));
				} while (c.moveToNext());
			}

			if (isVisible(speakers.toString())) {
				TextView speakersView = ((TextView) l.findViewById(R.id.speakers));
				speakersView.setText(speakers);
				speakersView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			if (h != null) {
				releaseHelperInternal();
			}
		}
		return l;
	}

	/**
	 * Same section pattern for exhibitors; the rows show the title, the image and the exhibitor's
	 * location text.
	 */
	private void createExhibitors() {

		final String[] columns = new String[3];
		columns[0] = "_id";
		columns[1] = "image";
		columns[2] = "title";

		SQLiteDataHelper h = getHelperInternal(this);

		Set<Integer> favoriteIDs = new HashSet<Integer>();
		favoriteIDs.add(id);

		Cursor c = null;
		try {
			c = h.getPreparedQueries().exhibitorsInNovelty(Global.currentLanguage, favoriteIDs, columns);
			if (c.moveToFirst()) {
				int itemsCount = c.getCount();

				addDivider(true);

				ViewGroup l = (ViewGroup) inflater.inflate(R.layout.details_header, itemsContainer, false);
				((TextView) l.findViewById(R.id.title)).setText(LFUtils.getTitle(2, h));

				itemsContainer.addView(l);

				for (int i = 0; i < itemsCount; i++) {
					itemsContainer.addView(createExhibitorRow(c.getInt(c.getColumnIndex("_id")),
							c.getInt(c.getColumnIndex("image")),
							c.getString(c.getColumnIndex("title"))));

					if (i != itemsCount - 1) {
						addDivider(false);
					}

					c.moveToNext();
				}
			}
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			if (h != null) {
				releaseHelperInternal();
			}
		}
	}

	private View createExhibitorRow(int id, int image, String title) {
		ViewGroup l = (ViewGroup) inflater.inflate(R.layout.details_exhibitor_list_row, itemsContainer, false);

		l.setId(R.id.exhibitor);
		l.setTag(id);
		l.setOnClickListener(onClickListener);

		((TextView) l.findViewById(R.id.title)).setText(title);

		// The location subtitle is shown only when ExhibitorModel.getLocations returns non-empty
		// text.
		String loc_exhibitors = ExhibitorModel.getLocations(this, id);

		TextView sub_title = ((TextView) l.findViewById(R.id.sub_title));
		if (!TextUtils.isEmpty(loc_exhibitors)) {
			sub_title.setText(loc_exhibitors);
			sub_title.setVisibility(View.VISIBLE);
		} else {
			sub_title.setVisibility(View.GONE);
		}

		AsyncImageLoader.displayImage((ImageView) l.findViewById(R.id.image), image);
		return l;
	}

	/**
	 * Hooks read by the details base class: the layout to inflate and the id of the scroll view.
	 */
	@Override
	public int getContentViewId() {
		return R.layout.novelty_details;
	}

	@Override
	protected int getMainScrollId() {
		return R.id.scroll;
	}

	@Override
	public boolean isSomeDetailsActivity() {
		return true;
	}

	@Override
	public boolean isHidingActionBar() {
		return false;
	}

	/**
	 * Zero, because this screen has no top image to animate the action bar against.
	 */
	@Override
	public int getTopImageHeightForAbAnimation() {
		return 0;
	}

	/**
	 * View ids inside the inflated youtube layout, used by the base class when instantiateYoutube
	 * runs.
	 */
	@Override
	protected int getYoutubePreviewImageId() {
		return R.id.youtube_preview;
	}

	@Override
	protected int getYoutubeFrameContainerId() {
		return R.id.youtube_frame_container;
	}

	@Override
	protected int getYoutubeStartButtonId() {
		return R.id.youtube_start;
	}
}
