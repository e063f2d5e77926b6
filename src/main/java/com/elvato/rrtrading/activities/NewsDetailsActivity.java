/*
 * Shows one news item from the local SQLite database, chosen by the "id" intent extra, as a
 * details screen. onCreate reads the sharing setting and the screen title, then starts
 * InitDataTask. That task runs initData off the UI thread to copy the model's fields into this
 * activity, then runs setData on the UI thread to rebuild the item rows and a sticky bar of
 * favorite and share buttons. All clickable rows share one listener that switches on the view id.
 * As a FilesLoadController delegate, the activity switches PDF row indicators while downloads run;
 * after a diff update it rechecks the item and either reloads it or finishes with a removed
 * result.
 */
package com.elvato.rrtrading.activities;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.core.FilesLoadController;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.LooknFeelImage;
import com.elvato.rrtrading.models.mainmodels.LooknFeelModel;
import com.elvato.rrtrading.models.mainmodels.NewsModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.sharing.ObjectToShare;
import com.elvato.rrtrading.sharing.TwitterModel;
import com.elvato.rrtrading.tasks.AsyncTaskCompat;
import com.elvato.rrtrading.utils.ActivityUnits;
import com.elvato.rrtrading.utils.AsyncImageLoader;
import com.elvato.rrtrading.utils.FilesUtils;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.widgets.DetailsWebView;
import com.elvato.rrtrading.widgets.DrawableAlignedButton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Registers with the FilesLoadController singleton in onCreate and unregisters in onDestroy, so
 * the download callbacks below arrive only between those two calls.
 */
public class NewsDetailsActivity extends DetailsYouTubeActivity implements FilesLoadController.Delegate {

	private View dateView;
	private ViewGroup itemsContainer, stickyContainer;
	private TextView titleView;
	/**
	 * Filled by initData on a background thread and read by setData on the UI thread, so setData
	 * is only called after initData has finished.
	 */
	private String title, fullInfo, moreInfo, date, tags, youtube;
	private ImageView image;
	private DetailsWebView fullDescriptionWebView;
	private LayoutInflater inflater;
	private int interactiveTextColor;
	/**
	 * initDataRun gates InitDataTask's onPostExecute, and mDataSet turns true only once setData
	 * has built the rows that the download callbacks search.
	 */
	private boolean initDataRun = false, mDataSet, shareEnabled, htmlEnabled = true;
	private int id;
	/**
	 * Copied from the intent in initData; the diff-update check uses them to decide whether the
	 * item still matches the list it was opened from.
	 */
	private boolean filterMode, fromSearchByTag = false;
	private NewsModel model;
	/**
	 * isFavoriteFromStart is the favorite flag as first loaded, compared on back press to report
	 * whether it changed.
	 */
	private boolean isFavoriteFromStart, isDefaultImage;
	private Button favoriteAdd, favoriteRemove;
	private InitDataTask initDataTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An empty or absent "title" extra falls back to the look-and-feel title for module 5.
		String receivedTitle = getIntent().getStringExtra("title");
		FilesLoadController.getInstance().registerDelegate(this);
		SQLiteDataHelper helper = getHelperInternal(this);
		try {
			// Config is read from the row with id 0, both here and in initData.
			ConfigModel config = helper.getConfigDAO().queryForId(0);
			shareEnabled = config.isSharingEnabled();
			setTitle(TextUtils.isEmpty(receivedTitle) ? LFUtils.getTitle(5, helper) : receivedTitle);
		} finally {
			if (helper != null) {
				releaseHelperInternal();
			}
		}
		itemsContainer = (ViewGroup) findViewById(R.id.items_container);
		stickyContainer = (ViewGroup) findViewById(R.id.sticky_container);
		titleView = (TextView) findViewById(R.id.title);
		image = (ImageView) findViewById(R.id.image);
		dateView = findViewById(R.id.date);
		inflater = LayoutInflater.from(this);
		// The task is started last because setData, which runs when it finishes, uses the views
		// looked up just above.
		initDataTask = new InitDataTask();
		initDataTask.safeExecute();
	}

	@Override
	public void onBackPressed() {
		// Clearing initDataRun makes a still-running InitDataTask skip setData in its
		// onPostExecute, so the rows are not rebuilt while the screen closes.
		if (initDataTask != null) {
			initDataRun = false;
		}
		if (model != null) {
			Intent intent = getResultIntent();
			if (intent == null) {
				intent = new Intent();
			}
			// True only when the flag now differs from its starting value, so adding and then
			// removing a favorite reports false.
			intent.putExtra("favorite_is_changed", isFavoriteFromStart != model.isFavorite());
			setResult(10001, intent);
		}
		super.onBackPressed();
	}

	@Override
	public int getContentViewId() {
		return R.layout.news_details;
	}

	@Override
	protected int getMainScrollId() {
		return R.id.scroll;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The favorite buttons exist only after setData has run, so before that there is nothing
		// to refresh; afterwards the model is re-read so favorite changes made while the activity
		// was paused are shown.
		if (favoriteAdd != null && favoriteRemove != null) {
			SQLiteDataHelper helper = getHelperInternal(this);
			try {
				model = helper.getNewsDAO().queryForId(id);
				if (model != null) {
					updateFavoritesButtons();
				}
			} finally {
				if (helper != null) {
					releaseHelperInternal();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		FilesLoadController.getInstance().unregisterDelegate(this);
	}

	private void initData() {
		SQLiteDataHelper helper = getHelperInternal(this);
		try {
			Bundle extras = getIntent().getExtras();
			// Requires the extras bundle and a news row with this id, since model.isFavorite() is
			// called on the query result without a null check.
			id = extras.getInt("id");
			filterMode = extras.getBoolean("filter_mode", false);
			fromSearchByTag = extras.getBoolean("from_search_by_tag", false);
			model = helper.getNewsDAO().queryForId(id);
			isFavoriteFromStart = model.isFavorite();
			ConfigModel config = helper.getConfigDAO().queryForId(0);
			interactiveTextColor = LFUtils.getInteractiveTextColor(helper);
			htmlEnabled = config.isNewsHtmlDescriptionEnabled();
			// Builds the tag text for this item under module type 5 in the current language.
			tags = helper.getPreparedQueries().getTagsListForDetails(Global.currentLanguage, model.getId(), 5, false);
			fullInfo = model.getFullDescription();
			moreInfo = model.getTwitterLink();
			title = model.getTitle();
			youtube = model.getYoutube();
			// The pattern is formatted in the current language's locale, then lowercased with
			// every dot removed, so a month abbreviation written with a trailing dot loses it; new
			// Date takes the stored value as milliseconds since the epoch.
			SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy", new Locale(Global.currentLanguage));
			date = formatter.format(new Date(model.getDate())).toLowerCase().replaceAll("\\.", "");
			// An item that uses the configured default news image gets no image at all in setData.
			isDefaultImage = config.getImagesDefaultNewsId() == model.getImageId();
		} finally {
			if (helper != null) {
				releaseHelperInternal();
			}
		}
	}

	private void setData() {
		// Both containers are cleared first so setData can run again after a diff-update reload
		// without adding duplicate rows.
		itemsContainer.removeAllViews();
		stickyContainer.removeAllViews();
		if (isVisible(title)) {
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.GONE);
		}
		if (isDefaultImage) {
			image.setVisibility(View.GONE);
		} else {
			AsyncImageLoader.displayImage(image, model.getImageId());
		}
		dateView.setVisibility(View.VISIBLE);
		((TextView) dateView.findViewById(R.id.text)).setText(date);
		((ImageView) dateView.findViewById(R.id.icon)).setImageDrawable(getResources().getDrawable(R.drawable.ic_date));
		// The web view's parent stays in the layout and is only made visible when there is a
		// description.
		if (isVisible(fullInfo)) {
			initWebView();
		}
		if (isVisible(moreInfo)) {
			addDivider(true);
			// The source row opens the model's twitter link value, which is held in moreInfo.
			initDetailsButton(getString(R.string.button_source), R.id.source, true, R.drawable.ic_web, onClickListener, false);
		}
		if (isVisible(tags)) {
			addDivider(true);
			// Tags are shown as a plain, non-clickable row: -1 keeps the layout's own view id and
			// no listener is attached.
			initDetailsButton(tags, -1, false, R.drawable.ic_tags, null, false);
		}
		// PDF rows are inserted after tags and before the YouTube block; createPdfs adds its own
		// leading divider only when rows exist.
		createPdfs();
		if (isVisible(youtube)) {
			addDivider(true);
			itemsContainer.addView(inflater.inflate(R.layout.youtube, itemsContainer, false));
			instantiateYoutube(youtube);
		}
		addDivider(true);
		createShareAndFavorites();
		// Set last, so the download callbacks only search the container once every PDF row has
		// been added.
		mDataSet = true;
	}

	private void createShareAndFavorites() {
		LinearLayout container = new LinearLayout(this);
		// Weight 1 with match-parent width makes the visible buttons split the row evenly.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
		// Both favorite buttons are always added, and updateFavoritesButtons keeps exactly one of
		// them visible.
		favoriteAdd = createFavorite(true);
		favoriteRemove = createFavorite(false);
		container.addView(favoriteAdd, params);
		container.addView(favoriteRemove, params);
		// The 2dp divider and the share button are added only when sharing is enabled in config.
		ImageView divider = new ImageView(this);
		divider.setBackgroundColor(getResources().getColor(R.color.background));
		if (shareEnabled) {
			container.addView(divider, new LinearLayout.LayoutParams(LFUtils.getPixelsFromDp(this, 2), ViewGroup.LayoutParams.MATCH_PARENT));
			container.addView(createShare(), params);
		}
		updateFavoritesButtons();
		stickyContainer.addView(container);
	}

	private Button createFavorite(boolean isAdd) {
		final String UID = String.valueOf(LooknFeelModel.MODULE_DET_FAV);
		Button button = new DrawableAlignedButton(this);
		SQLiteDataHelper helper = getHelperInternal(this);
		try {
			// The add button uses the module's main look-and-feel image and the remove button its
			// additional image, each picked for the screen dpi.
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
			button.setId(isAdd ? R.id.favorite_add : R.id.favorite_remove);
			button.setOnClickListener(onClickListener);
			// This starting visibility is provisional; createShareAndFavorites calls
			// updateFavoritesButtons right after, which sets it from the model.
			button.setVisibility(isAdd ? View.VISIBLE : View.GONE);
		} finally {
			if (helper != null) {
				releaseHelperInternal();
			}
		}
		return button;
	}

	private void updateFavoritesButtons() {
		favoriteAdd.setVisibility(model.isFavorite() ? View.GONE : View.VISIBLE);
		favoriteRemove.setVisibility(model.isFavorite() ? View.VISIBLE : View.GONE);
	}

	private Button createShare() {
		final String UID = String.valueOf(LooknFeelModel.MODULE_DET_SHARE);
		Button button = new DrawableAlignedButton(this);
		SQLiteDataHelper helper = getHelperInternal(this);
		try {
			button.setCompoundDrawablesWithIntrinsicBounds(LFUtils.getDrawableForImage(this, helper.getPreparedQueries().getLooknFeelImage(UID, LooknFeelImage.TYPE_MAIN_IMAGE, LFUtils.getScreenDpi(this))), null, null, null);
			button.setCompoundDrawablePadding(LFUtils.getPixelsFromDp(this, 8));
			button.setText(getString(R.string.button_share));
			button.setTextColor(getResources().getColor(R.color.share_text));
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_text_size));
			LFUtils.setBgDrawable(button, LFUtils.getMaskedSelector(helper.getPreparedQueries().getLooknFeelColor(UID, 1)));
			button.setId(R.id.share);
			button.setOnClickListener(onClickListener);
		} finally {
			if (helper != null) {
				releaseHelperInternal();
			}
		}
		return button;
	}

	/**
	 * Nothing is added for empty text; an id of -1 leaves the text view's id unchanged, and
	 * hasBottomDivider appends a thin divider after the row.
	 */
	private void initDetailsButton(String text, int id, boolean useAccentColor, int iconId, View.OnClickListener listener, boolean hasBottomDivider) {
		if (!TextUtils.isEmpty(text)) {
			ViewGroup container = (ViewGroup) inflater.inflate(R.layout.details_item, itemsContainer, false);
			((ImageView) container.findViewById(R.id.icon)).setImageResource(iconId);
			TextView textView = (TextView) container.findViewById(R.id.text);
			textView.setText(text);
			if (id != -1) {
				textView.setId(id);
			}
			if (listener != null) {
				textView.setOnClickListener(listener);
			}
			if (useAccentColor) {
				textView.setTextColor(interactiveTextColor);
				textView.setLinkTextColor(interactiveTextColor);
			} else {
				textView.setTextColor(getResources().getColor(R.color.black));
			}
			itemsContainer.addView(container);
			if (hasBottomDivider) {
				addDivider(false);
			}
		}
	}

	private void addDivider(boolean isBig) {
		// Big dividers use the full-width shadowed layout, small ones the plain details divider.
		itemsContainer.addView(inflater.inflate(isBig ? R.layout.details_divider_full_with_shadow : R.layout.details_divider, itemsContainer, false));
	}

	private boolean isVisible(String newsValue) {
		return !TextUtils.isEmpty(newsValue);
	}

	/**
	 * With HTML disabled, line breaks become <br/> before loading, in order: CRLF, then LF, then a
	 * literal backslash followed by n, so "a\r\nb" becomes "a<br/>b".
	 */
	private void initWebView() {
		fullDescriptionWebView = (DetailsWebView) findViewById(R.id.full_description_web_view);
		fullDescriptionWebView.setInteractiveTextColor(interactiveTextColor);
		((View) fullDescriptionWebView.getParent()).setVisibility(View.VISIBLE);
		// Base URL points to external storage so the description can reference local files
		fullDescriptionWebView.loadDataWithBaseURL("file://" + Environment.getExternalStorageDirectory(), htmlEnabled ? fullInfo : fullInfo.replaceAll("\r\n", "<br/>").replaceAll("\n", "<br/>").replaceAll("\\\\n", "<br/>"), "text/html", "utf-8", null);
	}

	/**
	 * One listener serves the share, source, favorite and PDF views, told apart by the view ids
	 * set when they were created.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.share:
					// The share payload carries title, description, link, date and the model's
					// image, tagged as a news entity.
					ObjectToShare object = new ObjectToShare(title, fullInfo, moreInfo, null, model.getImage());
					object.setDate(date);
					object.setEntity(ObjectToShare.Entity.NEWS);
					startActivityForResult(new Intent(NewsDetailsActivity.this, ShareActivity.class).putExtra("message_object", object).putExtra("twitter_mode", TwitterModel.SHARE_NEWS), 0);
					break;
				case R.id.source:
					ActivityUnits.goToWebSite(NewsDetailsActivity.this, moreInfo);
					break;
				case R.id.favorite_add:
					// The button is disabled during the synchronous database update and re-enabled
					// afterwards; the visible button then swaps through updateFavoritesButtons.
					v.setEnabled(false);
						model.setFavorite(true);
						SQLiteDataHelper helper = getHelperInternal(NewsDetailsActivity.this);
					try {
						helper.getNewsDAO().update(model);
					} finally {
						if (helper != null) {
							releaseHelperInternal();
						}
					}
					updateFavoritesButtons();
					v.setEnabled(true);
					break;
				case R.id.favorite_remove:
					v.setEnabled(false);
						model.setFavorite(false);
						helper = getHelperInternal(NewsDetailsActivity.this);
					try {
						helper.getNewsDAO().update(model);
					} finally {
						if (helper != null) {
							releaseHelperInternal();
						}
					}
					updateFavoritesButtons();
					v.setEnabled(true);
					break;
				case R.id.pdf:
					// The id, title and link come from the tags that createPdfButton stores on
					// each PDF row.
					tryToShowPdf((int) v.getTag(R.id.id), (String) v.getTag(R.id.title), (String) v.getTag(R.id.link));
					break;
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
				boolean exists;
				SQLiteDataHelper helper = getHelperInternal(NewsDetailsActivity.this);
				Cursor newsCursor = null;
				try {
					Set<Integer> objectIds = new HashSet<>();
					objectIds.add(id);
					Set<Integer> tagIds = null;
					if (fromSearchByTag) {
						tagIds = new HashSet<>();
						// When the screen was opened from a tag search, the checked tag ids from
						// the intent narrow the filter check.
						tagIds.addAll(getIntent().getIntegerArrayListExtra("checked_tags_ids"));
					}
					// In filter mode the item must still match the tag filter; an empty result
					// counts as removed.
					if (filterMode) {
						if (helper.getPreparedQueries().tagsByActionType(5, objectIds, tagIds, -1, false, Global.currentLanguage, !fromSearchByTag, false, false).isEmpty()) {
							return false;
						}
					}
					// The query is limited to this single id, so a count of zero means the item is
					// gone.
					newsCursor = helper.getPreparedQueries().getNews(5, false, true, Global.currentLanguage, objectIds, null, BaseColumns._ID);
					exists = newsCursor.getCount() != 0;
				} catch (SQLiteException e) {
					e.printStackTrace();
					return false;
				} finally {
					if (helper != null) {
						OpenHelperManager.releaseHelper();
					}
					if (newsCursor != null && !newsCursor.isClosed()) {
						newsCursor.close();
					}
				}
				return exists;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (diffUpdateRun) {
					// If the item still exists, a fresh InitDataTask reloads and rebuilds the
					// screen; otherwise the removed result is set and the activity finishes.
					if (result) {
						initDataTask = null;
						initDataTask = new InitDataTask();
						initDataTask.safeExecute();
					} else {
						setResultRemoved();
						model = null;
						finish();
					}
				}
			}
		}.safeExecute();
	}

	@Override
	public int getTopImageHeightForAbAnimation() {
		return 0;
	}

	private void createPdfs() {
		String[] columns = { BaseColumns._ID, "title", "pdfLink" };
		SQLiteDataHelper helper = getHelperInternal(this);
		Cursor resourceCursor = null;
		try {
			resourceCursor = helper.getPreparedQueries().getPdfs(id, 5, columns);
			// moveToFirst fails on an empty cursor, so no divider or button is added when there
			// are no PDFs.
			if (resourceCursor.moveToFirst()) {
				int pdfsCount = resourceCursor.getCount();
				addDivider(true);
				for (int i = 0; i < pdfsCount; i++) {
					createPdfButton(resourceCursor.getInt(resourceCursor.getColumnIndex(BaseColumns._ID)), resourceCursor.getString(resourceCursor.getColumnIndex("title")), resourceCursor.getString(resourceCursor.getColumnIndex("pdfLink")));
					// Dividers go between buttons, not after the last: three PDFs give one leading
					// divider and two between them.
					if (i != pdfsCount - 1) {
						addDivider(true);
					}
					resourceCursor.moveToNext();
				}
			}
		} finally {
			if (resourceCursor != null && !resourceCursor.isClosed()) {
				resourceCursor.close();
			}
			if (helper != null) {
				releaseHelperInternal();
			}
		}
	}

	/**
	 * The id parameter is the PDF file's id, not the news id held in the field of the same name.
	 */
	private void createPdfButton(int id, String title, String url) {
		ViewGroup pdfButton = (ViewGroup) inflater.inflate(R.layout.details_pdf_button, itemsContainer, false);
		final String UID = String.valueOf(LooknFeelModel.MODULE_DET_BROCHURE);
		SQLiteDataHelper helper = getHelperInternal(this);
		try {
			Drawable drawableForImage = LFUtils.getDrawableForImage(this, helper.getPreparedQueries().getLooknFeelImage(UID, LooknFeelImage.TYPE_MAIN_IMAGE, LFUtils.getScreenDpi(this)));
			LFUtils.setBgDrawable(pdfButton.findViewById(R.id.icon), drawableForImage);
			TextView text = (TextView) pdfButton.findViewById(R.id.text);
			text.setText(title);
			text.setTextColor(LFUtils.getFontColor(helper, UID));
			LFUtils.setBgDrawable(pdfButton, LFUtils.getMaskedSelector(helper.getPreparedQueries().getLooknFeelColor(UID, 1)));
		} finally {
			if (helper != null) {
				releaseHelperInternal();
			}
		}
		pdfButton.setId(R.id.pdf);
		// These tags are read back by the click listener and matched by the download callbacks.
		pdfButton.setTag(R.id.id, id);
		pdfButton.setTag(R.id.title, title);
		pdfButton.setTag(R.id.link, url);
		View fixedIndicator = pdfButton.findViewById(R.id.fixed_state_indicator);
		View animated = pdfButton.findViewById(R.id.loading_state_indicator);
		// A running download shows the animated indicator; otherwise the fixed one shows level 1
		// if the file is saved and 0 if it is not.
		if (FilesLoadController.getInstance().isTaskInProgress(id)) {
			fixedIndicator.setVisibility(View.GONE);
			animated.setVisibility(View.VISIBLE);
		} else {
			animated.setVisibility(View.GONE);
			fixedIndicator.setVisibility(View.VISIBLE);
			fixedIndicator.getBackground().setLevel(FilesUtils.isPdfFileExists(this, id) ? 1 : 0);
		}
		pdfButton.setOnClickListener(onClickListener);
		itemsContainer.addView(pdfButton);
	}

	@Override
	public void onTaskScheduled(int fileId, String fileUri) {
		// Both scheduling and starting show the loading indicator for the matching PDF row.
		setPdfButtonStateDownloading(fileId);
	}

	@Override
	public void onTaskStarted(int fileId, String fileUri) {
		setPdfButtonStateDownloading(fileId);
	}

	private void setPdfButtonStateDownloading(int fileId) {
		// Before setData has run there are no PDF rows, so the event is ignored.
		if (mDataSet) {
			for (int i = 0; i < itemsContainer.getChildCount(); i++) {
				View child = itemsContainer.getChildAt(i);
				// Rows are matched by the file id tag, and only the first match is updated.
				if (child.getId() == R.id.pdf && (int) child.getTag(R.id.id) == fileId) {
					child.findViewById(R.id.fixed_state_indicator).setVisibility(View.GONE);
					child.findViewById(R.id.loading_state_indicator).setVisibility(View.VISIBLE);
					break;
				}
			}
		}
	}

	@Override
	public void onTaskCompleted(int fileId, boolean fileSaved, String fileUri) {
		if (mDataSet) {
			for (int i = 0; i < itemsContainer.getChildCount(); i++) {
				View button = itemsContainer.getChildAt(i);
				if (button.getId() == R.id.pdf && (int) button.getTag(R.id.id) == fileId) {
					View animated = button.findViewById(R.id.loading_state_indicator);
					View fixed = button.findViewById(R.id.fixed_state_indicator);
					animated.setVisibility(View.GONE);
					fixed.setVisibility(View.VISIBLE);
					// A failed download resets the indicator to level 0 and shows a short toast.
					if (fileSaved) {
						fixed.getBackground().setLevel(1);
					} else {
						fixed.getBackground().setLevel(0);
						Toast.makeText(this, R.string.could_not_load_file, Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		}
	}

	private void tryToShowPdf(int id, String title, String url) {
		// Taps are ignored while this file is already downloading.
		if (FilesLoadController.getInstance().isTaskInProgress(id)) {
			return;
		}
		File pdf = FilesUtils.getPdfFile(this, id);
		// A saved file opens at once; otherwise a download is scheduled if the network is up, and
		// its progress comes back through the delegate callbacks.
		if (FilesUtils.isPdfFileExists(this, id)) {
			ActivityUnits.openPdfFile(this, pdf, title);
		} else if (Network.isNetworkAvailable(this)) {
			FilesLoadController.getInstance().scheduleFileLoadTask(
					new FilesLoadController.FileLoadTask(id, url, pdf));
		} else {
			Toast.makeText(this, R.string.pdf_network_unavailable, Toast.LENGTH_LONG).show();
		}
	}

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

	@Override
	public boolean isSomeDetailsActivity() {
		return true;
	}

	@Override
	public boolean isHidingActionBar() {
		return false;
	}

	/**
	 * Runs initData in the background and setData on the UI thread, keeping the data load off the
	 * UI thread.
	 */
	private class InitDataTask extends AsyncTaskCompat<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Set on the UI thread before the background work, so a back press during loading can
			// clear it.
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
			// A cleared flag means the user left during loading, so rows are not built and the
			// progress bar is not hidden.
			if (initDataRun) {
				setData();
				updateProgressBarVisibility(false);
			}
		}

	}

}
