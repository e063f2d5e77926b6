/*
 * Shows one schedule day, loading that day's items and location titles through SchedulePageLoader
 * and drawing them in a ScheduleView. Creation arguments fix the date, mode, event, tag set,
 * initial focus and hours on screen, and the focus decides the time the view first scrolls to.
 * Clicks on items and titles go by index to the host activity, which must implement
 * SchedulePageProcessorActivity or attaching throws.
 */
package com.elvato.rrtrading.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.loaders.SchedulePageLoader;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.ProgramModel;
import com.elvato.rrtrading.widgets.ScheduleView;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

/**
 * Fragment shows schedules items in schedule view
 */
public class SchedulePageFragment extends BaseFragment {

	/**
	 * Argument keys; the same bundle also serves as the loader's arguments in onActivityCreated.
	 */
	public static final String ARG_CURRENT_DATE = "currentDate";
	public static final String ARG_MODE = "mode";
	public static final String ARG_EVENT_ID = "eventId";
	public static final String ARG_IS_IN_EVENT = "isInEvent";
	public static final String ARG_PROGRAM_TAGS_IDS = "program_tags_ids";
	public static final String ARG_INITIAL_FOCUS_TYPE = "initial_focus";
	private static final String ARG_HOURS_ON_SCREEN = "nHoursOnScreen";
	private ScheduleView mSchedule;
	private View mEmpty;

	private int nHoursOnScreenInitially;
	/**
	 * Parsed in onCreate from ARG_INITIAL_FOCUS_TYPE; used in onLoadFinished to choose the
	 * starting scroll time.
	 */
	private SchedulePageFocus mInitialFocusType;

	public enum SchedulePageFocus {
		FOCUS_FIRST_ITEM,
		FOCUS_LAST_ITEM,
		FOCUS_CURRENT_TIME
	}

	private SchedulePageProcessorActivity mActivity;

	/**
	 * A null focus leaves its key out, so onCreate falls back to FOCUS_FIRST_ITEM; the tag set may
	 * be null outside filter mode.
	 */
	public static SchedulePageFragment newInstance(int mEventId,
			boolean mIsInEvent,
			Date date, int mode, SchedulePageFocus initialFocusType,
			HashSet<Integer> programTagsIds, int nHoursScreen) {
		SchedulePageFragment instance = new SchedulePageFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_CURRENT_DATE, date);
		args.putInt(ARG_MODE, mode);
		args.putInt(ARG_EVENT_ID, mEventId);
		args.putBoolean(ARG_IS_IN_EVENT, mIsInEvent);
		if (initialFocusType != null) {
			args.putString(ARG_INITIAL_FOCUS_TYPE, initialFocusType.toString());
		}
		args.putSerializable(ARG_PROGRAM_TAGS_IDS, programTagsIds);
		args.putInt(ARG_HOURS_ON_SCREEN, nHoursScreen);
		instance.setArguments(args);
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		nHoursOnScreenInitially = getArguments().getInt(ARG_HOURS_ON_SCREEN);

		try {
			// valueOf throws on a missing (null) or unknown name; both cases are caught and give
			// FOCUS_FIRST_ITEM.
			mInitialFocusType = SchedulePageFocus.valueOf(getArguments()
					.getString(ARG_INITIAL_FOCUS_TYPE));
		} catch (Exception e) {
			mInitialFocusType = SchedulePageFocus.FOCUS_FIRST_ITEM;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.schedule_page, container, false);
		mSchedule = (ScheduleView) root.findViewById(R.id.schedule_schedule);
		// Values below 1, including a missing argument read as 0, are replaced by 1.
		mSchedule.setInitialNumHoursOnScreen((nHoursOnScreenInitially > 0) ? nHoursOnScreenInitially : 1 );

		mSchedule
				.setOnItemClickListener(new ScheduleView.OnItemClickListener() {
					@Override
					public void onItemClicked(int itemIndex) {
						// mActivity is set in onAttach and cleared in onDetach; the index is the
						// one ScheduleView reports.
						mActivity.onScheduleItemClicked(itemIndex);
					}

					@Override
					public void onTitleClicked(int titleIndex) {
						mActivity.onLocationTitleClicked(titleIndex);
					}
				});
		mEmpty = root.findViewById(R.id.schedule_page_empty);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loader id 0 with the fragment arguments as loader arguments; initLoader reuses an
		// existing loader with this id instead of starting a new one.
		getLoaderManager().initLoader(0, getArguments(), mLoaderCallbacks);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Enforces the host contract before casting.
		if (!(activity instanceof SchedulePageProcessorActivity)) {
			throw new IllegalArgumentException(
					"Activity must implement SchedulePageProcessorActivity interface");
		}
		mActivity = (SchedulePageProcessorActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the detached fragment no longer refers to the activity.
		mActivity = null;
	}

	private LoaderManager.LoaderCallbacks<SchedulePageLoader.Result> mLoaderCallbacks = new LoaderManager.LoaderCallbacks<SchedulePageLoader.Result>() {

		@Override
		public Loader<SchedulePageLoader.Result> onCreateLoader(int id,
				Bundle arg1) {
			// Shown here and hidden in onLoadFinished or onLoaderReset.
			getActivity().setProgressBarIndeterminateVisibility(true);
			// Date, event id and in-event flag are read from the loader bundle, while mode and
			// tags are read from getArguments; both are the same bundle passed in
			// onActivityCreated.
			return new SchedulePageLoader(getActivity(),
					(Date) arg1.getSerializable(ARG_CURRENT_DATE), getArguments()
					.getInt(ARG_MODE), (HashSet<Integer>) getArguments()
					.getSerializable(ARG_PROGRAM_TAGS_IDS), arg1.getInt(
					ARG_EVENT_ID, 0), arg1.getBoolean(ARG_IS_IN_EVENT));
		}

		@Override
		public void onLoadFinished(Loader<SchedulePageLoader.Result> arg0,
				SchedulePageLoader.Result result) {
			// A null result shows the empty view and leaves the schedule untouched.
			if (result != null) {
				SQLiteDataHelper mHelper = getHelperInternal();
				try {
					// Config row 0 provides the event time zone for the scroll time and the view.
					ConfigModel config = mHelper.getConfigDAO().queryForId(0);
					mEmpty.setVisibility(View.GONE);
					Date date = (Date) getArguments().getSerializable(
                            ARG_CURRENT_DATE);
                    List<ProgramModel> models = result.getSchedules();
                    // Sorted in place so that the first and last indexes below follow the models'
                    // own ordering.
                    Collections.sort(models);
					// page date is used when there are no items
					Date scrollTime =  new Date(date.getTime());
					// The focus only matters when there are items; otherwise the page date is
					// kept.
					if(models.size()>0){
						switch (mInitialFocusType){
							case FOCUS_FIRST_ITEM:
								// Scrolls to the first item that starts on the page date or is
								// still running more than a minute into it.
								scrollTime = models.get(getIndexFirstItemToBeShown(models,date)).getStartTime();
								break;
							case FOCUS_LAST_ITEM:
								// The last item in sorted order.
								scrollTime = models.get(models.size()-1).getStartTime();
								break;
							case FOCUS_CURRENT_TIME:{
								Calendar cal = Calendar.getInstance();
								long time = cal.getTime().getTime();
								int offset = cal.getTimeZone().getOffset(
										cal.getTimeInMillis());
								// Same shift as in ScheduleDaysFragment: device offset out, event
								// offset in, so the scroll time reads as the event wall clock.
								scrollTime = new Date(time - offset + TimeZone.getTimeZone(config.getEventsTimeZone()).getOffset(time));
								break;
							}
						}
					}
					// The flag tells the view whether the focus is the current time; the event
					// zone ID is passed along with the data.
					mSchedule.setData(date, result.getTitles(),
                            result.getSchedules(), scrollTime, mInitialFocusType == SchedulePageFocus.FOCUS_CURRENT_TIME,config.getEventsTimeZone());
				} finally {
					if (mHelper != null)
					{
						releaseHelperInternal();
					}
				}
			} else {
				mEmpty.setVisibility(View.VISIBLE);
			}
			if(getActivity()!=null)
				getActivity().setProgressBarIndeterminateVisibility(false);
		}

		@Override
		public void onLoaderReset(Loader<SchedulePageLoader.Result> arg0) {
			// mEmpty may be null when the view is gone.
			if(mEmpty!=null)
				mEmpty.setVisibility(View.VISIBLE);
			if(getActivity()!=null)
				getActivity().setProgressBarIndeterminateVisibility(false);
		}
	};

	/**
	 * Interface that must implement all Activities that use
	 * SchedulePageFragment
	 */
	public interface SchedulePageProcessorActivity {

		public void onScheduleItemClicked(int index);

		public void onLocationTitleClicked(int index);
	}

    /**
     * Returns the first index whose item starts at or after valueDate, or started before it and
     * ends more than 60000 ms later, otherwise 0. For example, with midnight as valueDate, an item
     * running from 23:30 to 00:30 is chosen, but one ending at 00:00:30 is skipped.
     */
    private int getIndexFirstItemToBeShown(List<ProgramModel> prModel, Date valueDate){
        for (int i=0; i<prModel.size(); i++){
            if(prModel.get(i).getStartTime().getTime()>=valueDate.getTime()){
                return i;
            }else{
                if(prModel.get(i).getStartTime().before(valueDate)){
                    if((prModel.get(i).getEndTime().getTime() - valueDate.getTime()) > 60*1000){
                        return i;
                    }
                }
            }
        }
        return 0;
    }
}
