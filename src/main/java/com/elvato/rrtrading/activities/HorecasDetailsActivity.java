/*
 * Shows the detail screen for one horeca record, loaded from the local database by the "id" extra.
 * An InitDataTask runs initData in its background step to fill the model and the derived strings,
 * then runs setData afterwards to build the title, image, collapsible HTML description, map row
 * and share button. The fields written by initData are the shared state that setData reads, so
 * setData must only run after initData has finished. When an updated result comes back, a
 * background check decides whether the record and its group still exist: if they do, the data is
 * reloaded, and if not, the screen reports removal and finishes.
 */
package com.elvato.rrtrading.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.HorecasModel;
import com.elvato.rrtrading.models.mainmodels.LooknFeelImage;
import com.elvato.rrtrading.models.mainmodels.LooknFeelModel;
import com.elvato.rrtrading.sharing.ObjectToShare;
import com.elvato.rrtrading.tasks.AsyncTaskCompat;
import com.elvato.rrtrading.tasks.BaseAsyncTask;
import com.elvato.rrtrading.utils.ActivityUnits;
import com.elvato.rrtrading.utils.AsyncImageLoader;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.widgets.DetailsWebView;
import com.elvato.rrtrading.widgets.DrawableAlignedButton;

import java.util.HashSet;
import java.util.Set;

public class HorecasDetailsActivity extends BaseActivity {
	/**
	 * Extra key for the group; initData reads it with a default of -1, and the update check uses
	 * it to confirm that the group still exists.
	 */
	public static final String GROUP_ID = "group_id";

	/**
	 * Set in onPreExecute and cleared by onBackPressed; onPostExecute binds views only while it is
	 * true, so a task that ends after a back press leaves the UI alone.
	 */
	private boolean initDataRun = false;
	private InitDataTask initDataTask = null;

	/**
	 * Pixel height above which the description is collapsed, computed in initData; for example, a
	 * 14px default text size gives (int) 96.6 = 96px.
	 */
	private int maxFullInfoHeight;
	private int horecasId;
	private int groupId;
	private HorecasModel model;
	private String location;
	private String title;
	private String fullInfo;
	private boolean shareEnabled;
	/**
	 * True when the model's image id equals the configured default horeca image id; setData then
	 * hides the image instead of loading it.
	 */
	private boolean isDefaultImage;

	/**
	 * UI
	 */
	private ImageView fullDescriptionArrow;
	private DetailsWebView fullDescriptionWebView;
	private TextView titleView;
	private ImageView image;
	private LayoutInflater inflater;
	private ViewGroup itemsContainer;
	private ViewGroup stickyContainer;
	private int interactiveTextColor;

	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.full_description_arrow:
				// Toggles between collapsed and expanded. Both height reads see the old height
				// because layout has not run yet, so an expanded view (taller than the cap)
				// collapses and gets the down arrow, while a collapsed view (exactly the cap)
				// expands and gets the up arrow.
				fullDescriptionWebView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
						fullDescriptionWebView.getHeight() > maxFullInfoHeight ? maxFullInfoHeight : LayoutParams.WRAP_CONTENT));
				fullDescriptionArrow.setImageDrawable(getResources().getDrawable(
						fullDescriptionWebView.getHeight() > maxFullInfoHeight ? R.drawable.ic_arrow_down_black : R.drawable.ic_arrow_up_black));
				break;
			case R.id.locations:
				ActivityUnits.openFloorMapActivity(HorecasDetailsActivity.this, model.getLocation().getId());
				break;
			case R.id.share:
				ObjectToShare objectToShare = new ObjectToShare(model.getTitle(),
						model.getFullInfo(), null,
						model.getTitle(), "");
				// Request code 0; any result comes back through onActivityResult, which may
				// trigger the update check.
				startActivityForResult(
						new Intent(HorecasDetailsActivity.this, ShareActivity.class).putExtra("quickshare", true).putExtra("message_object", objectToShare),
						0);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing or empty title extra falls back to LFUtils.getTitle(30, helper).
		String title = getIntent().getStringExtra("title");
		SQLiteDataHelper helper = getHelperInternal(this);
		try {
			// Reads the config row with id 0 once, here, so that setData later knows whether to
			// add the share button.
			shareEnabled = helper.getConfigDAO().queryForId(0).isSharingEnabled();
			setTitle(TextUtils.isEmpty(title) ? LFUtils.getTitle(30, helper) : title);
		} finally {
			if (helper != null) {
				// Every getHelperInternal call in this class is paired with releaseHelperInternal
				// in a finally block, so the helper is released even when a query throws.
				releaseHelperInternal();
			}
		}

		itemsContainer = (ViewGroup) findViewById(R.id.items_container);
		stickyContainer = (ViewGroup) findViewById(R.id.sticky_container);
		titleView = (TextView) findViewById(R.id.title);
		image = (ImageView) findViewById(R.id.image);
		fullDescriptionArrow = (ImageView) findViewById(R.id.full_description_arrow);
		// The arrow stays hidden until onGlobalLayout finds the description taller than the cap.
		fullDescriptionArrow.setOnClickListener(onClickListener);
		inflater = LayoutInflater.from(this);

		// Started after all the view lookups, because setData in onPostExecute uses those views.
		initDataTask = new InitDataTask();
		initDataTask.safeExecute();
	}

	@Override
	public void onBackPressed() {
		// Only the flag is cleared and the task is not cancelled, so its pending onPostExecute
		// skips setData.
		if (null != initDataTask) {
			initDataRun = false;
		}
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (isResultUpdated(data)) {
			onPerformDiffUpdatedResult();
		}
	}

	private void initData() {
		SQLiteDataHelper helper = getHelperInternal(this);
		try {
			Bundle extras = getIntent().getExtras();
			// Bundle.getInt returns 0 when "id" is absent.
			horecasId = extras.getInt("id");
			groupId = extras.getInt(GROUP_ID, -1);
			model = helper.getHorecasDao().queryForId(horecasId);

			// The description cap equals 6.9 default text sizes in pixels.
			maxFullInfoHeight = (int) (6.9 * getResources().getDimension(R.dimen.default_text_size));
			interactiveTextColor = LFUtils.getInteractiveTextColor(helper);

			title = model.getTitle();
			fullInfo = model.getFullInfo();
			// Null unless the location passes every check in getFloor.
			location = getFloor();
			isDefaultImage = getConfig().getImagesDefaultHorecaId() == model.getImageId();
		} finally {
			if (helper != null) {
				releaseHelperInternal();
			}
		}
	}

	private void setData() {
		// Clears both containers so that a reload after an update does not duplicate rows,
		// dividers or the share bar.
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

		if (isVisible(fullInfo)) {
			//Setup WebView
			initWebView();
		}

		// The map row's text gets the id R.id.locations, so the shared listener routes its taps to
		// the floor map.
		if (isVisible(location)) {
			addDivider(true);
			initDetailsButton(getString(R.string.view_on_map), R.id.locations, true, R.drawable.ic_map, onClickListener, false);
		}

		if (shareEnabled) {
			addDivider(true);
			createShareView();
		}
	}

	/**
	 * Returns the location title only when a location exists, has a floor, is visible and is not
	 * fictive; otherwise it returns null, which isVisible treats as hidden.
	 */
	private String getFloor() {
		String location = null;
		if (model.getLocation() != null && model.getLocation().getFloor() != null && model.getLocation().isVisible()
				&& !model.getLocation().isFictive()) location = model.getLocation().getTitle();
		return location;
	}

	/**
	 * Wraps the share button full width (weight 1) in a bar tinted with the MODULE_DET_SHARE
	 * look-and-feel color, placed in the sticky container rather than the scrolling items.
	 */
	private void createShareView() {
		LinearLayout linearLayout = new LinearLayout(this);
		LayoutParams param1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
		linearLayout.addView(createShare(), param1);
		SQLiteDataHelper helper = getHelperInternal(this);
		try {
			linearLayout.setBackgroundColor(helper.getPreparedQueries().getLooknFeelColor(String.valueOf(LooknFeelModel.MODULE_DET_SHARE), 1));
		} finally {
			if (helper != null) {
				releaseHelperInternal();
			}
		}
		stickyContainer.addView(linearLayout);
	}

	/**
	 * Uses the look-and-feel main image at the screen dpi as the icon. Text size is given in
	 * COMPLEX_UNIT_PX because getDimension already returns scaled pixels. The id R.id.share routes
	 * clicks through the shared listener.
	 */
	private Button createShare() {
		String looknFeelId = String.valueOf(LooknFeelModel.MODULE_DET_SHARE);
		Button share = new DrawableAlignedButton(HorecasDetailsActivity.this);
		SQLiteDataHelper helper = getHelperInternal(this);
		try {
			Drawable image = LFUtils.getDrawableForImage(HorecasDetailsActivity.this, helper.getPreparedQueries().getLooknFeelImage(
					looknFeelId,
					LooknFeelImage.TYPE_MAIN_IMAGE, LFUtils.getScreenDpi(HorecasDetailsActivity.this)));
			share.setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);
			share.setCompoundDrawablePadding(LFUtils.getPixelsFromDp(HorecasDetailsActivity.this, 8));
			share.setText(getString(R.string.button_share));
			share.setTextColor(getResources().getColor(R.color.share_text));
			share.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_text_size));
			LFUtils.setBgDrawable(
					share,
					LFUtils.getMaskedSelector(helper.getPreparedQueries().getLooknFeelColor(looknFeelId, 1)));
			share.setId(R.id.share);
			share.setOnClickListener(onClickListener);
		} finally {
			if (helper != null) {
				releaseHelperInternal();
			}
		}
		return share;
	}

	/**
	 * Adds nothing when the text is empty. An id of -1 keeps the inflated view's id. Interactive
	 * rows use the look-and-feel color for text and links, and addDivider appends a thin divider
	 * after the row.
	 */
	private void initDetailsButton(String text, int id, boolean isInteractive, int drawable, OnClickListener listener, boolean addDivider) {
		if (!TextUtils.isEmpty(text)) {
			ViewGroup itemView = (ViewGroup) inflater.inflate(R.layout.details_item, itemsContainer, false);
			ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
			icon.setImageResource(drawable);
			TextView textView = (TextView) itemView.findViewById(R.id.text);
			textView.setText(text);
			if (id != -1) textView.setId(id);
			if (listener != null) textView.setOnClickListener(listener);
			if (isInteractive) {
				textView.setTextColor(interactiveTextColor);
				textView.setLinkTextColor(interactiveTextColor);
			} else {
				textView.setTextColor(getResources().getColor(R.color.black));
			}
			itemsContainer.addView(itemView);
			if (addDivider) addDivider(false);
		}
	}

	/**
	 * isFull picks the full-width divider with shadow; otherwise the plain divider is used.
	 */
	private void addDivider(boolean isFull) {
		// Divider
		itemsContainer.addView(inflater.inflate(isFull ? R.layout.details_divider_full_with_shadow : R.layout.details_divider, itemsContainer, false));
	}

	private boolean isVisible(String text) {
		return !TextUtils.isEmpty(text);
	}

	/**
	 * Shows the description's parent, installs a one-shot layout listener, then loads the HTML,
	 * which triggers the layout passes the listener watches.
	 */
	private void initWebView() {
		fullDescriptionWebView = (DetailsWebView) findViewById(R.id.full_description_web_view);
		fullDescriptionWebView.setInteractiveTextColor(interactiveTextColor);
		((View) fullDescriptionWebView.getParent()).setVisibility(View.VISIBLE);
		fullDescriptionWebView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Layout passes with zero height are ignored. The first measured pass collapses an
				// over-tall description and shows the down arrow, then removes the listener so
				// later toggles are not undone by further layouts.
				if (fullDescriptionWebView.getHeight() > 0) {
					if (fullDescriptionWebView.getHeight() > maxFullInfoHeight) {
						fullDescriptionWebView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, maxFullInfoHeight));
						fullDescriptionArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down_black));
						fullDescriptionArrow.setVisibility(View.VISIBLE);
					}
					// removeOnGlobalLayoutListener exists from API 16; older devices use the older
					// method name.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						fullDescriptionWebView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						fullDescriptionWebView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				}
			}
		});
		// Relative paths in the HTML resolve against the external storage directory.
		fullDescriptionWebView.loadDataWithBaseURL("file://" + Environment.getExternalStorageDirectory(), fullInfo, "text/html", "utf-8", null);
	}

	@Override
	protected void onPerformDiffUpdatedResult() {
		super.onPerformDiffUpdatedResult();
		// onPostExecute acts only while this inherited flag is still true.
		diffUpdateRun = true;
		new BaseAsyncTask<Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				SQLiteDataHelper helper = OpenHelperManager.getHelper(HorecasDetailsActivity.this, SQLiteDataHelper.class);
				Cursor groupCursor = null;
				Cursor cursor = null;
				try {
					Set<Integer> categories = new HashSet<Integer>();
					categories.add(groupId);
					// The group must still have a localized category in the current language; an
					// empty cursor means the record is treated as removed.
					groupCursor = helper.getPreparedQueries().categoriesInHorecas(Global.currentLanguage, categories, null,
							new String[] { "localizedCategoryTitle" });
					if (groupCursor.getCount() == 0) {
						return false;
					}

					Set<Integer> horecas = new HashSet<Integer>();
					horecas.add(horecasId);
					// Then this horeca must still be listed under that group.
					cursor = helper
							.getPreparedQueries().horecasByCategory(Global.currentLanguage, groupId, horecas, null);
					if (cursor.getCount() == 0) {
						return false;
					}
				} finally {
					if (helper != null) {
						OpenHelperManager.releaseHelper();
					}
					if (groupCursor != null && !groupCursor.isClosed()) {
						groupCursor.close();
					}
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean dataExists) {
				super.onPostExecute(dataExists);
				if (diffUpdateRun) {
					// If both checks pass, a fresh InitDataTask reloads everything; otherwise the
					// screen reports removal to its caller and closes.
					if (dataExists) {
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
	 * Shows the progress bar, loads the fields through initData, then binds the views and hides
	 * the progress bar unless a back press cleared initDataRun.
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
			if (initDataRun) {
				setData();
				updateProgressBarVisibility(false);
			}
		}
	}

	@Override
	public int getContentViewId() {
		// This layout must contain every view id that onCreate and initWebView look up.
		return R.layout.tourist_details;
	}

	@Override
	public int getTopImageHeightForAbAnimation() {
		return 0;
	}

	@Override
	public boolean isHidingActionBar() {
		return false;
	}

	@Override
	public boolean isSomeDetailsActivity() {
		return true;
	}
}
