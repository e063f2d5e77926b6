/*
 * Pages a list of dates, creating for each one either a calendar-style SchedulePageFragment or a
 * list-style SchedulePageListFragment depending on the calendar flag, both built with the same
 * event, mode and tag-filter arguments. Fragments are tracked by position between instantiateItem
 * and destroyItem so updateFragmentByPosition can refresh a live list page.
 * setSchedulePageFocusArgument affects only calendar pages created after it is called.
 */
package com.elvato.rrtrading.adapters;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.elvato.rrtrading.fragments.BaseFragment;
import com.elvato.rrtrading.fragments.SchedulePageFragment;
import com.elvato.rrtrading.fragments.SchedulePageListFragment;
import com.elvato.rrtrading.utils.DateUtils;

import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class SchedulePageAdapter extends FragmentStatePagerAdapter {

	private FragmentManager mManager;
	private List<Date> mDates;
	/**
	 * Live fragments by position; filled in instantiateItem and cleared in destroyItem.
	 */
	private SparseArray<BaseFragment> mFragments;
	private int mode;
	private boolean calendarView;
	private int nHoursOnScreenInitial;
	/**
	 * Read only when getItem builds a calendar page, so changing it doesn't affect pages already
	 * created.
	 */
	SchedulePageFragment.SchedulePageFocus argPageFocusType;
	private HashSet<Integer> programWithTagsIds;

	private boolean isInEvent;
	private int eventId;

	public SchedulePageAdapter(FragmentManager manager, List<Date> dates, int mode,
							   HashSet<Integer> programWithTagsIds, int eventId, boolean isInEvent,
							   boolean isCalendarView, int nHoursOnScreenInitial) {
		super(manager);
		mManager = manager;
		mDates = dates;
		mFragments = new SparseArray<BaseFragment>();
		this.mode = mode;
		this.programWithTagsIds = programWithTagsIds;
		this.isInEvent = isInEvent;
		this.eventId = eventId;
		this.calendarView = isCalendarView;
		this.nHoursOnScreenInitial = nHoursOnScreenInitial;
	}

	public void setSchedulePageFocusArgument(SchedulePageFragment.SchedulePageFocus pageFocusType) {
		argPageFocusType = pageFocusType;
	}

	public Date getDate(int position) {
		// Returns null when there is no date list; otherwise position must be within the list.
		return mDates == null ? null : mDates.get(position);
	}

	@Override
	public Fragment getItem(int position) {

		if (calendarView) {
			return SchedulePageFragment.newInstance(
					eventId, isInEvent, mDates.get(position), mode,
					argPageFocusType, programWithTagsIds, nHoursOnScreenInitial);
		} else {
			return SchedulePageListFragment.newInstance(
					eventId, isInEvent, mDates.get(position), mode,
					programWithTagsIds);
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (position >= 0 || position <= mDates.size() - 1) {
			return DateUtils.PROGRAMS_TO_DATE.format(mDates.get(position));
		}
		return "";
	}

	@Override
	public int getCount() {
		return mDates.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
		mFragments.put(position, fragment);
		return fragment;
	}

	@Override
	public Parcelable saveState() {
		// No state is saved, so this adapter passes no saved fragment states to a later restore.
		return null;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The fragment is removed with its own committed transaction before the superclass handles
		// the page.
		mManager.beginTransaction().remove(mFragments.get(position)).commit();
		mFragments.remove(position);
		super.destroyItem(container, position, object);
	}

	public void updateFragmentByPosition(int position) {
		BaseFragment fragment = mFragments.get(position);
		// Only list pages are refreshed; for calendar pages the call does nothing.
		if (fragment != null && !calendarView) {
			((SchedulePageListFragment) fragment).update();
		}
	}
}
