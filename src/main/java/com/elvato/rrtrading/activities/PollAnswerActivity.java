/*
 * Shows one poll answer's title, optional image and HTML description, loaded by an id from the
 * intent extras. onCreate sets the screen title, configures the WebView and starts InitDataTask.
 * That task reads the answer in the background and then either fills the views through setData or
 * finishes with a removed result when the answer or its poll is missing. The initDataRun flag is
 * set before each load and cleared by onBackPressed or after a successful fill; it decides whether
 * a finished load is applied. onPerformDiffUpdatedResult starts a fresh load in the same way.
 */
package com.elvato.rrtrading.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.PollAnswerModel;
import com.elvato.rrtrading.tasks.AsyncTaskCompat;
import com.elvato.rrtrading.utils.ActivityUnits;
import com.elvato.rrtrading.utils.AsyncImageLoader;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.ViewUtils;

public class PollAnswerActivity extends BaseActivity {

	/**
	 * Extra key for the answer id; Bundle.getInt returns 0 when the key is absent.
	 */
	public static final String ANSWER_ID = "id";

	private PollAnswerModel model;
	private WebView vDescription;
	private TextView vTitle;
	private int mAnswerId;

	private InitDataTask mInitDataTask;

	/**
	 * When false, a finished InitDataTask neither fills the views nor finishes the activity.
	 */
	private boolean initDataRun;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		mAnswerId = extras.getInt(ANSWER_ID);

		SQLiteDataHelper db = getHelperInternal(this);
		try {
			String title = extras.getString("title");
			setTitle(TextUtils.isEmpty(title) ? LFUtils.getTitle(39, db) : title);
		} finally {
			if (db != null) {
				releaseHelperInternal();
			}
		}

		vTitle = (TextView) findViewById(R.id.title);

		initWebView();

		initDataRun = true;
		mInitDataTask = new InitDataTask();
		mInitDataTask.safeExecute(new Void[0]);
	}

	@Override
	public int getContentViewId() {
		return R.layout.poll_answer_activity;
	}

	private void setData() {
		// Nothing at all is filled when the description is empty, not even the title.
		if (!TextUtils.isEmpty(model.getDescription())) {
			if (model.getImage() != null) {
                int id = model.getImageId();
                // The image is skipped when its id equals the config's default content page image
                // id.
                if (id != getConfig().getImagesDefaultContentPageId()) {
					ImageView image = (ImageView) findViewById(R.id.image);
                    AsyncImageLoader.displayImage(image, id);
                }
			}

			vTitle.setText(model.getTitle());
			// Relative references in the HTML resolve against the external storage directory.
			vDescription.loadDataWithBaseURL("file://" + Environment.getExternalStorageDirectory(),
					model.getDescription(), "text/html", "utf-8", null);

			// The WebView's parent is shown or hidden, so its whole container follows the
			// description.
			ViewUtils.setVisible((View) vDescription.getParent(), model.getDescription());
			ViewUtils.setVisible(vTitle, model.getTitle());
		}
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
	public boolean isHidingActionBar() {
		return false;
	}

	private void initWebView() {
		vDescription = (WebView) findViewById(R.id.description);

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		float density = displayMetrics.density;
		// text size in points, derived from the default text size in pixels
		int sizeInPt = (int) (getResources().getDimension(R.dimen.default_text_size) * 72.0F / (density * 160.0F));

		WebSettings settings = vDescription.getSettings();
		// Worked example: a 32 px default size at density 2.0 gives 32 * 72 / 320 = 7.2, cut to 7
		// pt, and 7 / 0.41 ≈ 17.07, cut to a font size of 17.
		settings.setDefaultFontSize((int) (sizeInPt / 0.41));
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAppCacheEnabled(false);
		settings.setLoadsImagesAutomatically(true);
		settings.setSaveFormData(false);

		vDescription.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("mailto:")) {
					Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,Uri.parse(url));
					startActivityForResult(intent, 0);
				} else if (url.startsWith("tel:")) {
					ActivityUnits.makeCall(PollAnswerActivity.this, url);
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivityForResult(intent, 0);
				}
				return true;
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Clearing the flag makes a load that finishes after back is pressed skip both setData and
		// finish.
		if (mInitDataTask != null) {
			initDataRun = false;
		}
		super.onBackPressed();
	}

	@Override
	protected void onPerformDiffUpdatedResult() {
		super.onPerformDiffUpdatedResult();
		mInitDataTask = null;
		// Set before the new task starts so its result is applied.
		initDataRun = true;
		mInitDataTask = new InitDataTask();
		mInitDataTask.safeExecute(new Void[0]);
	}

	private class InitDataTask extends AsyncTaskCompat<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			SQLiteDataHelper db = OpenHelperManager.getHelper(PollAnswerActivity.this, SQLiteDataHelper.class);
			try {
				// Assigned on the background thread; setData reads it on the UI thread only after
				// this method returns true.
				model = db.getPollAnswerDao().queryForId(mAnswerId);
				// A missing answer, or an answer with no poll, counts as removed.
				if (model == null || model.getPoll() == null) {
					return false;
				}
			} finally {
				if (db != null) {
					OpenHelperManager.releaseHelper();
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean valid) {
			super.onPostExecute(valid);
			// Results are ignored when back was pressed after the load was queued.
			if (initDataRun) {
				if (valid) {
					setData();
					initDataRun = false;
				} else {
					setResultRemoved();
					finish();
				}
			}
		}
	}
}
