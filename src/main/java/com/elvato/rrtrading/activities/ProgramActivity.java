/*
 * Hosts the schedule screen as tabs: the full programme list, an optional tag filter and the
 * user's favourites, plus a search fragment that covers the tabs while the action bar search field
 * is open. A tab's select listener may send the user elsewhere first. The filter tab opens the tag
 * picker when no tags are chosen, and the favourites tab opens an external login when the module
 * is not public. In both cases the tab is clicked again once that step succeeds. Results from the
 * details screen and callbacks from the list and search adapters all lead to
 * updateAllListFragments and a search refresh. A diff update checks the event again and reloads
 * every list.
 */
package com.elvato.rrtrading.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.adapters.ScheduleCursorAdapter;
import com.elvato.rrtrading.adapters.ScheduleSearchCursorAdapter;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.fragments.ExternalLoginDialogFragment;
import com.elvato.rrtrading.fragments.ScheduleDaysFragment;
import com.elvato.rrtrading.fragments.SchedulePageFragment;
import com.elvato.rrtrading.fragments.ScheduleSearchFragment;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.LabelsModel;
import com.elvato.rrtrading.tasks.BaseAsyncTask;
import com.elvato.rrtrading.tasks.FetchFavoriteSchedulesTask;
import com.elvato.rrtrading.tasks.GetMeetingsTask;
import com.elvato.rrtrading.utils.ActivityUnits;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.NetworkingUtils;
import com.elvato.rrtrading.utils.SearchViewStyle;
import com.elvato.rrtrading.widgets.CustomProgressDialog;

import java.util.Date;
import java.util.List;

public class ProgramActivity extends TabActivity implements SchedulePageFragment.SchedulePageProcessorActivity, ScheduleSearchCursorAdapter.UpdateFragmentListener, ScheduleCursorAdapter.UpdateFragmentListener {

	/**
	 * The filter fragment is created even when its tab is not added, so updateAllListFragments
	 * still reaches it.
	 */
	private ScheduleDaysFragment fullFragment, filterFragment;
	private TabActivity.FragmentTab filterTab;
	private ScheduleSearchFragment searchFragment;
	private ScheduleDaysFragment mFavoritesFragment;
	/**
	 * Set when a favourite is toggled from a search result; the favourites list reloads, and the
	 * flag clears, the next time the search frame hides.
	 */
	private boolean favoriteChangedInSearch = false;
	public static final int REQUEST_SELECT_TAGS = 103;
	private FragmentManager fragmentManager;
	private View searchEditFrame;
	/**
	 * Visibility of the search edit frame as last seen by the layout listener; it stays -1 until
	 * the first layout pass, so updateSearch forwards nothing before then.
	 */
	private int currentSearchVisibility = -1;

	private MenuItem searchItem;
	/**
	 * The inverse of the last updateSearchMenuVisibility call, kept so a menu built later starts
	 * with the same search item visibility.
	 */
	private boolean invitationsTabSelected = false;

	/**
	 * Result of the last favourites fetch; updateMeetings reloads the favourites list when it is
	 * true, even if no meetings changed.
	 */
	private boolean needUpdateAfterFetchFavorites = false;

	private int eventId;

	/**
	 * Both are read from the config in onCreate, where 1 means calendar; in calendar mode
	 * updateAllListFragments skips the date refresh for that list.
	 */
	private boolean isCalendarView = true;
	private boolean isFavoritesCalendarView = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 0 means no event; most queries below pass eventId != 0 as their in-event flag.
		eventId = getIntent().getIntExtra("event_id", 0);
		String title = getIntent().getStringExtra("title");
		SQLiteDataHelper db = getHelperInternal(this);
		try {
			// When the intent carries no title, one is read from the database; the helper is
			// released in finally either way.
			if (TextUtils.isEmpty(title)) {
				title = LFUtils.getTitle(1, db);
			}
			setTitle(title);
		} finally {
			if (db != null) {
				releaseHelperInternal();
			}
		}
		fragmentManager = getSupportFragmentManager();
		// One time scale from the config is shared by all three day fragments.
		int calendarInitialTimeScale = getConfig().getCalendarInitialTimeScale();
		fullFragment= ScheduleDaysFragment.newInstance(ScheduleDaysFragment.FULL, eventId, eventId != -1, calendarInitialTimeScale);
		FragmentTab programmsTab = new FragmentTab();
		programmsTab.setTabTitle(title);
		programmsTab.setFragment(fullFragment);
		programmsTab.setTabIndicator(createTabIndicator(R.drawable.tab_programms_selector, title));
		programmsTab.setOnSelectTabListener(new OnTabSelectedListener() {
			@Override
			public boolean onTabSelected() {
				updateSearchMenuVisibility(true);
				setSubTitle(null);
				return false;
			}
		});
		filterFragment= ScheduleDaysFragment.newInstance(ScheduleDaysFragment.FILTERS, eventId, eventId != 0, calendarInitialTimeScale);
		filterTab= new FragmentTab();
		filterTab.setFragment(filterFragment);
		filterTab.setTabTitle(getString(R.string.schedule_tab_filter));
		filterTab.setOnSelectTabListener(new OnTabSelectedListener() {
			@Override
			public boolean onTabSelected() {
				updateSearchMenuVisibility(true);
				setSubTitle(filterFragment.getSubTitle());
				SQLiteDataHelper db = getHelperInternal(ProgramActivity.this);
				try {
					// An empty set means no tag is chosen yet, so the tag picker opens and the
					// listener returns true; onActivityResult clicks this tab again once tags
					// exist.
					java.util.Set<?> tags = db.getPreparedQueries().tagsByActionType(1, null, null, eventId, eventId != 0, Global.currentLanguage, true, false, true);
					if (tags.isEmpty()) {
						Intent intent = new Intent(ProgramActivity.this, TagsListActivity.class);
						intent.putExtra("action_type", 1);
						intent.putExtra("event_id", eventId);
						startActivityForResult(intent, REQUEST_SELECT_TAGS);
					} else {
						return false;
					}
				} finally {
					if (db != null) {
						releaseHelperInternal();
					}
				}
				return true;
			}
		});
		mFavoritesFragment = ScheduleDaysFragment.newInstance(ScheduleDaysFragment.FAVORITES, eventId, eventId != 0, calendarInitialTimeScale);
		final FragmentTab favoriteTab = new FragmentTab();
		favoriteTab.setFragment(mFavoritesFragment);
		favoriteTab.setTabTitle(getString(R.string.schedule_tab_favorites));
		favoriteTab.setOnSelectTabListener(new OnTabSelectedListener() {
			@Override
			public boolean onTabSelected() {
				updateSearchMenuVisibility(true);
				SQLiteDataHelper db = getHelperInternal(ProgramActivity.this);
				try {
					// A public module needs no login; otherwise the externallyLoggedIn preference,
					// which the chat login in ProgramDetailsActivity also sets, decides whether
					// the login dialog appears.
					if (LFUtils.isModulePublic(1, db)) {
						setSubTitle(null);
						return false;
					} else {
						SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
						if (!prefs.getBoolean("externallyLoggedIn", false)) {
							ExternalLoginDialogFragment fragment = ExternalLoginDialogFragment.newInstance(true, true);
							fragment.setListener(new ExternalLoginDialogFragment.OnLoginListener() {
								@Override
								public void onSuccess(int id) {
									final SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
									// Stored before the tab is clicked again, so the repeated
									// listener run takes the logged-in branch instead of reopening
									// the dialog.
									prefs.edit().putBoolean("externallyLoggedIn", true).commit();

									SQLiteDataHelper db = OpenHelperManager.getHelper(ProgramActivity.this, SQLiteDataHelper.class);
									try {
										if (db.getConfigDAO().queryForId(0).isExternalFavoritesEnabled()) {
											// Cleared before the fetch so a true left over from an
											// earlier run does not force a reload.
											needUpdateAfterFetchFavorites = false;

											final CustomProgressDialog progress = new CustomProgressDialog(ProgramActivity.this);
											progress.setCancelable(true);
											new FetchFavoriteSchedulesTask(ProgramActivity.this, false) {
												@Override
												protected void onPostExecute(Boolean needUpdate) {
													super.onPostExecute(needUpdate);

													// isDestroyed exists only from API 17, hence the
													// version guard; a finishing or destroyed activity
													// must not touch its fragments or dialog.
													if ((Build.VERSION.SDK_INT > 16 && ProgramActivity.this.isDestroyed()) || ProgramActivity.this.isFinishing()) {
														return;
													}

													if (mFavoritesFragment != null) {
														needUpdateAfterFetchFavorites = needUpdate;
														updateMeetings();
													}

													progress.dismiss();

													// Selecting the tab again runs the listener with the
													// preference set, which calls updateMeetings and
													// clears the subtitle.
													favoriteTab.getIndicator().performClick();
												}
											}.execute();
										} else {
											favoriteTab.getIndicator().performClick();
										}
									} finally {
										if (db != null) {
											OpenHelperManager.releaseHelper();
										}
									}
								}

								@Override
								public void onCancel() {
								}
							});
							fragment.show(getSupportFragmentManager(), "LOGIN_DIALOG");
							// True only while the login dialog stands in for the tab.
							return true;
						} else {
							updateMeetings();
							setSubTitle(null);
						}
					}
				} finally {
					if (db != null) {
						releaseHelperInternal();
					}
				}
				return false;
			}
		});
		// The programme tab is always added first, the filter tab only when tags are visible for
		// this event, and favourites always last.
		addTab(programmsTab);
		db = getHelperInternal(this);
		try {
			ConfigModel config = db.getConfigDAO().queryForId(0);
			isCalendarView = config.getScheduleCalendarView() == 1;
			isFavoritesCalendarView = config.getMyScheduleCalendarView() == 1;

			if (db.getPreparedQueries().tagsIsVisible(1, eventId, eventId != 0, Global.currentLanguage, false)) {
				addTab(filterTab);
			}
			addTab(favoriteTab);
			SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
			// The welcome label appears at most once, because the key is written even when no
			// label exists.
			if (!sp.contains("schedule_firsttime")) {
				List<LabelsModel> labels = db.getLabelsDao().queryForEq("key", "Schedule_Welcome_Message");
				if (!labels.isEmpty()) {
					new AlertDialog.Builder(this).setTitle(getIntent().getStringExtra("title")).setMessage(labels.get(0).getTitle()).setPositiveButton(R.string.ok, null).show();
				}
				sp.edit().putBoolean("schedule_firsttime", true).commit();
			}
		} finally {
			if (db != null) {
				releaseHelperInternal();
			}
		}

		searchFragment = new ScheduleSearchFragment().setData(eventId, eventId != 0);
		// Added and then hidden in two transactions; the search frame's layout listener shows and
		// hides it later.
		fragmentManager.beginTransaction().add(R.id.fragment_container, searchFragment).commit();
		fragmentManager.beginTransaction().hide(searchFragment).commit();
	}

	
	@Override
	public void onScheduleItemClicked(int id) {
		Intent intent = new Intent(this, ProgramDetailsActivity.class)
				.putExtra("id", id)
				.putExtra("title", getIntent().getStringExtra("title"));
		// On back, the details screen answers with result code 10001 and the extras
		// favorite_is_changed and date, which the REQUEST_DETAILS branch below reads.
		startActivityForResult(intent, REQUEST_DETAILS);
	}

	@Override
	public void onLocationTitleClicked(int locationId) {
		SQLiteDataHelper db = getHelperInternal(this);
		try {
			// The floor map opens only when timeline locations are disabled in the config.
			if (!db.getConfigDAO().queryForId(0).isScheduleTimelineLocationEnabled()) {
				ActivityUnits.openFloorMapActivity(this, locationId);
			}
		} finally {
			if (db != null) {
				releaseHelperInternal();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_SELECT_TAGS:
		// Back from the tag picker: if tags were chosen, clicking the filter tab reruns its
		// listener, which now finds tags and lets the tab open; the filter list reloads either
		// way.
		SQLiteDataHelper db = getHelperInternal(this);
		try {
			java.util.Set<?> tags = db.getPreparedQueries().tagsByActionType(1, null, null, eventId, eventId != 0, Global.currentLanguage, true, false, true);
			if (!tags.isEmpty()) {
				filterTab.getIndicator().performClick();
			}
		} finally {
			if (db != null) {
				releaseHelperInternal();
			}
		}
		filterFragment.loadData(-1);
		break;
		case REQUEST_DETAILS:
			if (resultCode == 10001 && data.getBooleanExtra("favorite_is_changed", false)) {
				// In calendar mode the favourites list is reloaded fully here; in list mode
				// updateAllListFragments reloads it at its current item instead.
				if (isFavoritesCalendarView && mFavoritesFragment != null) {
					mFavoritesFragment.loadData(-1);
				}
				updateAllListFragments((Date) data.getSerializableExtra("date"));
				searchFragment.update();
			}
			break;
		}
		
		// Any child screen that reports an update or a removal triggers a diff update of all
		// lists, whatever the request code.
		if (isResultUpdated(data) || isResultRemoved(data)) {
			onPerformDiffUpdatedResult();
		}
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.program_activity, menu);

		// The search item stays hidden if updateSearchMenuVisibility(false) ran before the menu
		// existed.
		searchItem = menu.findItem(R.id.action_search);
		searchItem.setVisible(!invitationsTabSelected);

		SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		SearchViewStyle.on(searchView)
				.setCursorColor(Color.WHITE)
				.setTextColor(Color.WHITE)
				.setHintTextColor(Color.WHITE)
				.setCloseBtnImageResource(R.drawable.ic_cancel_white)
				.setSearchHintDrawable(R.drawable.ic_search_white);
		searchView.setOnQueryTextListener(onQueryTextListener);
		MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {

				// Collapsing passes a null query, which reaches the search fragment only if the
				// layout listener still sees the frame as visible.
				updateSearch(null);
				return true;
			}
		});
		searchEditFrame = searchView.findViewById(R.id.search_edit_frame);
		searchEditFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			// Starts at -1, which no View visibility equals, so the first layout pass always runs
			// the show or hide branch.
			int old = -1;

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {

				// The search fragment follows the edit frame's actual visibility rather than the
				// expand and collapse callbacks, and it acts only when that visibility changes.
				currentSearchVisibility = searchEditFrame.getVisibility();
				if (currentSearchVisibility != old) {
					old = currentSearchVisibility;
					if (currentSearchVisibility == View.VISIBLE) {
						fragmentManager.beginTransaction().show(searchFragment).commit();
						hideTabs();

					} else {
						fragmentManager.beginTransaction().hide(searchFragment).commit();
						// Leaving search hides the progress bar, brings the tabs back and reloads
						// favourites if one was toggled during the search.
						updateProgressBarVisibility(false);
						showTabs();
						if (favoriteChangedInSearch) {
							if (mFavoritesFragment != null) {
								mFavoritesFragment.loadData(-1);
							}
							favoriteChangedInSearch = false;
						}
					}
				}
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	private SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextSubmit(String text) {
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			// While the frame is hidden, only non-empty text gets through here, and updateSearch
			// still forwards only when the frame is visible.
			if (currentSearchVisibility == View.VISIBLE || !TextUtils.isEmpty(newText)) {
				updateSearch(newText);
			}
			return true;
		}
	};

	private void updateSearch(String newText) {
		if (currentSearchVisibility == View.VISIBLE) {
			searchFragment.updateSearch(newText);
		}
	}

	@Override
	public void updateSearchFragment(Date date) {

		// Called from search results; besides refreshing the lists, it marks favourites for a
		// reload when the search closes.
		searchFragment.update();
		favoriteChangedInSearch = true;
		updateAllListFragments(date);
	}

	@Override
	public void updateListFragments(Date date) {

		// Called from list adapters; it does the same refresh without marking favourites.
		updateAllListFragments(date);
		searchFragment.update();
	}

	private void updateAllListFragments(Date date) {

		// Example: with isCalendarView true and isFavoritesCalendarView false, only the favourites
		// list (at its current item) and the filter list are refreshed.
		if (!isCalendarView) {
			if (fullFragment != null) {
				fullFragment.updateFragmentByDate(date);
			}
		}

		if (!isFavoritesCalendarView) {
			if (mFavoritesFragment != null) {
				mFavoritesFragment.loadData(mFavoritesFragment.getCurrentItem());
			}
		}

		if (filterFragment != null) {
			filterFragment.updateFragmentByDate(date);
		}
	}

	private void updateSearchMenuVisibility(boolean visible) {

		// Remembered for onCreateOptionsMenu, because searchItem is null until the menu is built.
		invitationsTabSelected = !visible;

		if (searchItem != null) {
			searchItem.setVisible(visible);
		}
	}

	private void updateMeetings() {

		SQLiteDataHelper db = getHelperInternal(this);
		try {
			final ConfigModel config = db.getConfigDAO().queryForId(0);
			// -1 means no networking user exists, so no meetings are fetched.
			int userId = NetworkingUtils.ensureSelfUserExist(db);
			if (config.isNetworkingInvitationsEnabled() && userId != -1) {
				final CustomProgressDialog progress = new CustomProgressDialog(this);
				progress.setCancelable(true);
				new GetMeetingsTask(this, userId) {
					@Override
					protected void onPostExecute(Boolean updated) {
						super.onPostExecute(updated);

						if ((Build.VERSION.SDK_INT > 16 && ProgramActivity.this.isDestroyed()) || ProgramActivity.this.isFinishing()) {
							return;
						}

						// Either changed meetings or a pending fetch result leads to a full
						// favourites reload.
						if (mFavoritesFragment != null && (updated || needUpdateAfterFetchFavorites)) {
							mFavoritesFragment.loadData(-1);
						}

						progress.dismiss();
					}
				}.execute();
			} else if (null != mFavoritesFragment && needUpdateAfterFetchFavorites) {
				mFavoritesFragment.loadData(-1);
			}
		} finally {
			if (db != null) {
				releaseHelperInternal();
			}
		}
	}

	@Override
	protected void onPerformDiffUpdatedResult() {

		super.onPerformDiffUpdatedResult();
		diffUpdateRun = true;

		new BaseAsyncTask<Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				SQLiteDataHelper db = OpenHelperManager.getHelper(ProgramActivity.this, SQLiteDataHelper.class);
				try {
					// Returns null only when an event is set but no longer available, which sends
					// the user to another module with clear_top_flag; otherwise it returns whether
					// the tag set is empty.
					if (eventId == 0 || db.getPreparedQueries().isEventAvailable(Global.currentLanguage, eventId)) {
						return db.getPreparedQueries().tagsByActionType(1, null, null, eventId, eventId != 0, Global.currentLanguage, true, false, true).isEmpty();
					}
				} finally {
					if (db != null) {
						OpenHelperManager.releaseHelper();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Boolean showTagsHint) {
				super.onPostExecute(showTagsHint);
				// diffUpdateRun is set before the task starts and cleared when the user leaves, so
				// nothing happens after that.
				if (diffUpdateRun) {
					if (showTagsHint == null) {
						Bundle args = new Bundle();
						args.putBoolean("clear_top_flag", true);
						ActivityUnits.goToModuleByActionType(27, ProgramActivity.this, getConfig(), "", args);
					} else {
						// Every list reloads with -1; the filter list reloads only when the
						// returned flag is true.
						fullFragment.loadData(-1);
						if(filterFragment != null && showTagsHint) {
							filterFragment.loadData(-1);
						}
						if (null != mFavoritesFragment) {
							mFavoritesFragment.loadData(-1);
						}
						searchFragment.update();
					}
				}
			}
		}.execute();
	}

	/**
	 * Unlike the details screen, which reports its header height and hides the action bar, this
	 * screen reports 0 and keeps the bar.
	 */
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

		return false;
	}
}
