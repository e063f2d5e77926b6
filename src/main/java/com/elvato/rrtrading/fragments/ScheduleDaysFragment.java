/*
 * Builds a tabbed pager of schedule days for one of three modes: the full program, favourites, or
 * tag filters. loadData starts a background task that queries distinct start days and end days,
 * merges and sorts them, and wraps them in a SchedulePageAdapter. On the UI thread the result
 * either shows the pager and tab strip or shows the empty view. The page to open is chosen by
 * comparing today, shifted into the event's time zone, with the page dates, and that choice
 * becomes each page's initial focus. subTitle is set while loading in filter mode and read by the
 * host through getSubTitle; updateFragmentByDate refreshes the page for a given calendar day.
 */
package com.elvato.rrtrading.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.activities.BaseActivity;
import com.elvato.rrtrading.activities.ProgramActivity;
import com.elvato.rrtrading.activities.TagsListActivity;
import com.elvato.rrtrading.adapters.SchedulePageAdapter;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.fragments.SchedulePageFragment.SchedulePageFocus;
import com.elvato.rrtrading.models.mainmodels.LooknFeelModel;
import com.elvato.rrtrading.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

/**
 * Fragment shows schedule days as pages with tabs
 */
public class ScheduleDaysFragment extends BaseFragment {
	/**
	 * Tab strip bound to mPages after each successful load; it is hidden together with the pager
	 * when there are no days.
	 */
	private PagerSlidingTabStrip mTitles;
	private ViewPager mPages;
	/**
	 * Shown instead of the pager and tabs when loading returns no adapter or an adapter with zero
	 * pages.
	 */
	private View mEmpty;

	/**
	 * Mode values stored under MODE; they choose the query flags in doInBackground and are passed
	 * on to SchedulePageAdapter.
	 */
	public static final int FULL = 1007;
	public static final int FAVORITES = 1008;
	public static final int FILTERS = 1009;
	private static final String MODE = "mode";
	private static final String EVENT_ID = "event_id";
	private static final String IS_IN_EVENT = "isInEvent";

	/**
	 * Hours-on-screen value passed unchanged to every page through the adapter.
	 */
	private static final String ARG_HOURS_ON_SCREEN = "nHoursOnScreen";
	private int nHoursOnScreenInitial;

	/**
	 * All four values go into the fragment arguments so that they survive recreation of the
	 * fragment by the framework.
	 */
	public static ScheduleDaysFragment newInstance(int mode, int eventId,
			boolean isInEvent, int nHoursOnScreen) {
		ScheduleDaysFragment instance = new ScheduleDaysFragment();
		Bundle args = new Bundle();
		args.putInt(MODE, mode);
		args.putInt(EVENT_ID, eventId);
		args.putBoolean(IS_IN_EVENT, isInEvent);
		args.putInt(ARG_HOURS_ON_SCREEN, nHoursOnScreen);
		instance.setArguments(args);
		return instance;
	}

	// sql expression to get days: start date - "yyyy-MM-dd 00:00:00.000",
	// finish date - "yyyy-MM-dd 00:00:00.000"
	private final String START_TIME = String
			.format("distinct substr(%s, 1, 10) || ' 00:00:00.000'",
					"startTime");
	/**
	 * Same expression as START_TIME but on endTime, so days on which an item only finishes also
	 * become pages; the first 10 characters of the stored value are kept and given a midnight
	 * time.
	 */
	private final String END_TIME = String
			.format("distinct substr(%s, 1, 10) || ' 00:00:00.000'",
					"endTime");

    /**
     * Shown by the host as its subtitle; only onProgressUpdate changes it, so it stays null unless
     * a FILTERS load found active tags.
     */
    private String subTitle = null;

    @Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read in onCreate so the value is ready before any DataLoaderTask builds the adapter.
		nHoursOnScreenInitial = getArguments().getInt(ARG_HOURS_ON_SCREEN);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.schedule_days, container, false);
		mPages = (ViewPager) root.findViewById(R.id.schedule_days_pages);
		mTitles = (PagerSlidingTabStrip) root
				.findViewById(R.id.schedule_days_titles);
		mEmpty = root.findViewById(R.id.schedule_days_empty);
		// Needed for onCreateOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true);
		return root;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mTitles.setBackgroundColor(getResources()
				.getColor(R.color.tab_background));
		mTitles.setDividerColor(getResources().getColor(R.color.tab_divider));
		mTitles.setTextColor(getResources().getColor(R.color.tab_text));
		mTitles.setIndicatorColor(getResources().getColor(R.color.tab_indicator));
        // -1 means no requested page, so onPostExecute opens the page chosen from today's date.
        loadData(-1);
	}

	/**
	 * moveToItem is the page index to open after loading, or -1 for the automatic choice; nothing
	 * happens while the fragment has no activity.
	 */
	public void loadData(int moveToItem){
        if(getActivity()!= null){
            SQLiteDataHelper helper = OpenHelperManager.getHelper(getActivity(),
                    SQLiteDataHelper.class);
            try {
                // The mode comes from the fragment arguments; execute returns at once and the
                // queries run off the UI thread.
                new DataLoaderTask(helper, getArguments().getInt(MODE),moveToItem)
                        .execute();
            } finally {
                if (helper != null) {
                    OpenHelperManager.releaseHelper();
                }
            }
        }
	}

	/**
	 * Background load of the day list; its single progress value is whether any tag filter is
	 * active.
	 */
	private class DataLoaderTask extends
			AsyncTask<Long, Boolean, SchedulePageAdapter> {

		private SQLiteDataHelper mHelper;
		private int mode;
		private int moveToCurrentItem;

		public DataLoaderTask(SQLiteDataHelper helper, int mode, int moveToCurrentItem) {
			mHelper = helper;
			this.mode = mode;
            this.moveToCurrentItem = moveToCurrentItem;
		}

		@Override
		protected void onPreExecute() {
			// Progress indicator stays visible until onPostExecute hides it.
			activity.updateProgressBarVisibility(true);
		}

		@Override
		protected void onProgressUpdate(Boolean... values) {
            // Runs on the UI thread; a non-empty tag set gives the "filter on" subtitle, otherwise
            // it is cleared.
            subTitle = values[0] ? getString(R.string.tags_filter_on)
                    : null;
		}

		@Override
		protected SchedulePageAdapter doInBackground(Long... arg0) {
            try {
                List<Date> days = new ArrayList<Date>();
                // An event id of 0 is used when the argument is missing.
                int eventId = getArguments().getInt(EVENT_ID, 0);
                boolean isInEvent = getArguments().getBoolean(IS_IN_EVENT);
                Cursor firstDaysCursor = null, lastDaysCursor = null;
                HashSet<Integer> tagsIds = null;
                // The three modes differ only in the flags and the tag set passed to programDays;
                // the second-to-last argument is false for these start-day queries and true for
                // the end-day queries below.
                switch (mode) {
                    case FULL:
                        firstDaysCursor = mHelper.getPreparedQueries()
                                .programDays(Global.currentLanguage, eventId,
                                        isInEvent, false, false, null, false, START_TIME);
                        break;

                    case FAVORITES:
                        firstDaysCursor = mHelper.getPreparedQueries()
                                .programDays(Global.currentLanguage, eventId,
                                        isInEvent, true, null, null, false, START_TIME);
                        break;

                    case FILTERS:
                        // Tag ids for action type 1, limited to the event when eventId is not 0;
                        // FILTERS reuses this set for both day queries and for the adapter.
                        tagsIds = mHelper.getPreparedQueries()
                                .tagsByActionType(
                                        1,
                                        null,
                                        null,
                                        eventId,
                                        eventId != 0,
                                        Global.currentLanguage,
                                        true, true, true);

                        // Published before the day query, so the subtitle is set on the UI thread
                        // before onPostExecute reads it.
                        publishProgress(!tagsIds.isEmpty());

                        firstDaysCursor = mHelper.getPreparedQueries()
                                .programDays(Global.currentLanguage, eventId,
                                        isInEvent, false, null, tagsIds, false, START_TIME);
                        break;
                }
                // unknown mode gives no days
                if (firstDaysCursor == null) {
                    return null;
                }
                try {
                    if (firstDaysCursor.moveToFirst()) {
                        do {
                            // Each row has a single column, the day string built by START_TIME,
                            // which is parsed into a Date at midnight.
                            days.add(DateUtils.parseSqlDate(firstDaysCursor
                                    .getString(0)));
                        } while (firstDaysCursor.moveToNext());
                    }

                } finally {
                    // Closed in finally so that a parse failure does not leave the cursor open.
                    firstDaysCursor.close();
                }
                // Second pass on end days, so an item running past midnight adds the day on which
                // it finishes.
                switch (mode) {
                    case FULL:
                        lastDaysCursor = mHelper.getPreparedQueries().programDays(
                                Global.currentLanguage, eventId, isInEvent,
                                false, false, null, true, END_TIME);
                        break;

                    case FAVORITES:
                        lastDaysCursor = mHelper.getPreparedQueries().programDays(
                                Global.currentLanguage, eventId, isInEvent,
                                true, null, null, true, END_TIME);
                        break;

                    case FILTERS:
                        lastDaysCursor = mHelper.getPreparedQueries().programDays(
                                Global.currentLanguage, eventId, isInEvent,
                                false, null, tagsIds, true, END_TIME);
                        break;
                }
                try {
                    if (lastDaysCursor != null && lastDaysCursor.moveToFirst()) {
                        do {
                            Date currentDate = DateUtils
                                    .parseSqlDate(lastDaysCursor.getString(0));
                            // contains compares Date values by milliseconds, so a day already
                            // found among the start days is not added twice.
                            if (!days.contains(currentDate))
                                days.add(currentDate);
                        } while (lastDaysCursor.moveToNext());
                    }
                } finally {
                    lastDaysCursor.close();
                }
                // Ascending order makes the page order chronological, and onPostExecute relies on
                // getDate(0) and getDate(count - 1) being the first and last days.
                Collections.sort(days);
                boolean isTwoModeAllowed = false;
                // FILTERS never gets the two-mode view; otherwise config row 0 must hold 1 in the
                // flag for this mode, with FAVORITES reading the my-schedule flag.
                if( mode != FILTERS) {
                    boolean allowCalendarView = false;
                    if( mode == FAVORITES ) {
                        allowCalendarView = mHelper.getConfigDAO().queryForId(0).getMyScheduleCalendarView() == 1;
                    } else {
                        allowCalendarView = mHelper.getConfigDAO().queryForId(0).getScheduleCalendarView() == 1;
                    }
                    if(allowCalendarView){
                        isTwoModeAllowed = true;
                    }
                }
                // Pages are created through the child fragment manager, so they belong to this
                // fragment.
                return new SchedulePageAdapter(getChildFragmentManager(),
                        days, mode, tagsIds, eventId, isInEvent, isTwoModeAllowed , nHoursOnScreenInitial);
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
		}

		@Override
		protected void onPostExecute(SchedulePageAdapter adapter) {
            // The fragment was detached while the task ran, so views and resources are left alone.
            if (getActivity() == null) {
                return;
            }
            if(adapter != null && adapter.getCount() > 0){
                // The subtitle is only pushed while this fragment is visible.
                if(!isHidden()) {
                    ((BaseActivity) getActivity()).setSubTitle(subTitle);
                }
                mEmpty.setVisibility(View.GONE);
                mPages.setVisibility(View.VISIBLE);
                mTitles.setVisibility(View.VISIBLE);

                //searching index of current time
                SchedulePageFocus focus = SchedulePageFocus.FOCUS_CURRENT_TIME;
                // Defaults: page 0 with focus on the current time.
                int index = 0;

                // Shift now into the event's wall clock. Subtract the device offset, which
                // includes DST, and add the event zone's offset, which also includes DST. For example, with the device
                // at +2h and the event zone at -5h, the shift is -7h. Calendar fields then read as
                // event-local time.
                if(adapter.getCount() > 1) {
                    Calendar cal = Calendar.getInstance();
                    long time = cal.getTime().getTime();
                    int offset = cal.getTimeZone().getOffset(
                            cal.getTimeInMillis());
                    boolean foundCurrentDay = false;
                    // Config row 0 supplies the event time zone ID used in the shift below.
                    SQLiteDataHelper helper = getHelperInternal();
                    try {
                        time = time - offset + TimeZone.getTimeZone(
                                helper.getConfigDAO().queryForId(0).getEventsTimeZone()).getOffset(cal.getTimeInMillis());
                        cal.setTime(new Date(time));
                    } finally {
                        if (helper != null) {
                            releaseHelperInternal();
                        }
                    }
                    // Truncating to midnight in the shifted clock makes today comparable with the
                    // page dates, which are parsed at midnight; for example 14:37:12.500 becomes
                    // 00:00:00.000 of the same day.
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    time = cal.getTimeInMillis();
                    Date todayDate = cal.getTime();
                    // Today is before the first day: open page 0 focused on its first item.
                    if (todayDate.getTime() < adapter.getDate(0).getTime()) {
                        focus = SchedulePageFocus.FOCUS_FIRST_ITEM;
                    } else if (todayDate.getTime() > adapter.getDate(adapter.getCount() - 1).getTime()) {
                        focus = SchedulePageFocus.FOCUS_LAST_ITEM;
                        index = adapter.getCount() - 1;
                    } else {
                        // An exact match keeps FOCUS_CURRENT_TIME on today's page.
                        for (int i = 0; i < adapter.getCount(); i++) {
                            if (adapter.getDate(i).getTime() == todayDate.getTime()) {
                                index = i;
                                foundCurrentDay = true;
                                break;
                            }
                        }

                        // Today lies inside the range but has no page. Open the next later day at
                        // its first item; for example, with pages for days 1, 2 and 5 and today
                        // day 3, the index is 2. Such a later day always exists here, because
                        // today is not after the last page.
                        if (!foundCurrentDay) {
                            for (int i = 0; i < adapter.getCount(); i++) {
                                //go to first day after current day
                                if (adapter.getDate(i).getTime() > todayDate.getTime()) {
                                    index = i;
                                    focus = SchedulePageFocus.FOCUS_FIRST_ITEM;
                                    break;
                                }
                            }
                        }
                    }
                } else if (adapter.getCount() == 1) {
                    // With a single page no date comparison is made, and focus goes to its first
                    // item.
                    focus = SchedulePageFocus.FOCUS_FIRST_ITEM;
                }
                // The focus is handed to the adapter before setAdapter attaches it to the pager.
                adapter.setSchedulePageFocusArgument(focus);
                mPages.setAdapter(adapter);
                // setViewPager reads the pager's adapter, so it must come after setAdapter.
                mTitles.setViewPager(mPages);
                // -1 uses the computed index; otherwise the requested page is kept when it is in
                // range.
                if (moveToCurrentItem == -1) {
                    mPages.setCurrentItem(index);
                } else {
                    int count = mPages.getAdapter().getCount();
                    // For example, with 5 pages and a requested item of 7, the computed index is
                    // used instead.
                    if ( count == 0 || moveToCurrentItem > count) {
                        mPages.setCurrentItem(index);
                    } else {
                        mPages.setCurrentItem(moveToCurrentItem);
                    }
                }
            } else {
                mEmpty.setVisibility(View.VISIBLE);
                mPages.setVisibility(View.GONE);
                mTitles.setVisibility(View.GONE);
            }
            // The progress indicator is hidden on both the pages path and the empty path.
            if(activity!=null) {
                activity.updateProgressBarVisibility(false);
            }
		}
	}

    /**
     * Null unless the latest FILTERS load found active tags.
     */
    public String getSubTitle() {
        return subTitle;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The helper is released in finally even if a query throws.
        SQLiteDataHelper mHelper = getHelperInternal();
        try {
            // The event id comes from the host activity's intent, not from the fragment arguments.
            int eventId = getActivity().getIntent().getIntExtra(EVENT_ID, 0);
            // The tag menu is added only in FILTERS mode and when tagsIsVisible reports visible
            // tags for action type 1.
            if (getArguments().getInt(MODE) == FILTERS
                    && mHelper.getPreparedQueries().tagsIsVisible(
                    1, eventId,
                    eventId != 0, Global.currentLanguage, true)) {
                inflater.inflate(R.menu.filter_activity, menu);
                // The item title comes from the look-and-feel row BUTTON_TAGS.
                menu.findItem(R.id.action_search_tags).setTitle(
                        mHelper
                                .getLooknFeelDAO().queryForId(
                                LooknFeelModel.BUTTON_TAGS)
                                .getTitle());

            }
        } finally {
            if (mHelper != null) {
                releaseHelperInternal();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search_tags:
                // Started from the activity, so the result with REQUEST_SELECT_TAGS goes to the
                // activity rather than to this fragment.
                getActivity().startActivityForResult(new Intent(getActivity(), TagsListActivity.class)
                        .putExtra("action_type", 1)
                        .putExtra(EVENT_ID, getActivity().getIntent().getIntExtra(EVENT_ID, 0)), ProgramActivity.REQUEST_SELECT_TAGS);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns -1 before the view has been created.
     */
    public int getCurrentItem() {
        return mPages != null ? mPages.getCurrentItem() : -1;
    }

    /**
     * Matches pages by the first 10 characters of formatSqlDate, so the time of day in
     * calendarDate is ignored; nothing happens before the view or adapter exist.
     */
    public void updateFragmentByDate(Date calendarDate) {
        if(mPages == null) {
            return;
        }
        PagerAdapter adapter = mPages.getAdapter();
        if(adapter == null) {
            return;
        }
        String calendarDateStr = DateUtils.formatSqlDate(calendarDate).substring(0, 10);
        SchedulePageAdapter schedulePageAdapter = (SchedulePageAdapter)adapter;
        for(int i = 0; i < schedulePageAdapter.getCount(); i++) {
            String currentSchedulePageDateStr = DateUtils.formatSqlDate(
                    schedulePageAdapter.getDate(i)).substring(0, 10);
            if(currentSchedulePageDateStr.equals(calendarDateStr)) {
                // to update schedule page fragment
                schedulePageAdapter.updateFragmentByPosition(i);
                // Only the first matching page is refreshed; a date with no page changes nothing.
                return;
            }
        }
    }
}
