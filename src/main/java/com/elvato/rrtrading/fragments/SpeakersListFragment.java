/*
 * Lists speakers from the local database in a pinned-section list, grouped by the first letter of
 * either the full name or the company. Mode selects all speakers, favorites, or tag-filtered
 * speakers. In FILTERS mode a tag list may appear, and changes to it re-run the query through
 * update(). getCursor builds the query from mode, event id, search pattern and sort order, and
 * update() swaps the result into the speakers adapter that the section adapter wraps. The options
 * menu switches grouping, which replaces both the sort order and the sectionizer. setData has to
 * be called before the views are created, because mode is read in onCreateView and
 * onActivityCreated. Each database access borrows the helper and releases it in a finally block.
 */
package com.elvato.rrtrading.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.activities.BaseActivity;
import com.elvato.rrtrading.activities.SpeakerDetailsActivity;
import com.elvato.rrtrading.adapters.SpeakersCursorAdapter;
import com.elvato.rrtrading.adapters.TagsCursorAdapter;
import com.elvato.rrtrading.adapters.sectionadapter.Sectionizer;
import com.elvato.rrtrading.adapters.sectionadapter.SimpleSectionAdapter;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.TagModel;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.widgets.PinnedSectionListView;

import java.util.HashSet;
import java.util.Set;

public class SpeakersListFragment extends BaseFragment {

		public static enum Mode {
		FULL, FAVORITES, FILTERS
	};
	
	private enum GroupCriteria {
		NAME, COMPANY
	};

	
	private PinnedSectionListView pinnedListView;
	private ListView tagsList;
	private SpeakersCursorAdapter mSpeakersAdapter;
	private TagsCursorAdapter mTagsAdapter;
	private SimpleSectionAdapter<Cursor> sectionAdapter;

	private int eventId;
	private boolean isInEvent;
	private Mode mode = Mode.FULL;
	private String currentQuery;
	private String sortOrder;
	private int listHeaderColor;
	private GroupCriteria groupBy = GroupCriteria.NAME;
	private String subTitle;

	private MenuItem menuSortCompany, menuSortName;

	/**
	 * Returns this so it can be chained after construction; it sets the mode and event scope that
	 * every later query uses.
	 */
	public SpeakersListFragment setData(Mode mode, int eventId, boolean isInEvent ) {
		this.mode = mode;
		this.eventId = eventId;
		this.isInEvent = isInEvent;
		
		return this;
	}
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.pinned_list_activity, container, false);

		pinnedListView = (PinnedSectionListView) view.findViewById(R.id.list_view);
		pinnedListView.setEmptyView(view.findViewById(R.id.empty_view));
		if (mode == Mode.FILTERS)
			((TextView) view.findViewById(R.id.empty_view)).setText(getString(R.string.no_data_by_tag));
		tagsList = (ListView) view.findViewById(R.id.search_by_tags_list);

		return view;
	}

	/**
	 * Projection for the speaker query; localizedSpeakerFullName and company are also read by the
	 * two sectionizers below.
	 */
	private final String[] SPEAKERS_COLUMNS = {
		"_id",
		"localizedSpeakerFirstName", 
		"localizedSpeakerFullName",
		"localizedSpeakerBriefDescription",
		"image", 
		"company", 
		"insertion",
		"nameTitle",
		"favorite",
		"position",
	};

	/**
	 * Sorts by full name and then by first name, using SQLite's LOCALIZED collation so that the
	 * order follows the device locale.
	 */
	private final String SORT_BY_NAME = String.format("%s COLLATE LOCALIZED, %s COLLATE LOCALIZED", 
			"localizedSpeakerFullName", 
			"localizedSpeakerFirstName");
	
	// speakers without a company are placed after those with one
	private final String SORT_BY_COMPANY = String.format("CASE WHEN (%1$s IS NULL  or %1$s = '') THEN 2 ELSE 1 END ASC, %1$s COLLATE LOCALIZED, %2$s COLLATE LOCALIZED, %3$s COLLATE LOCALIZED", 
			"company",
			"localizedSpeakerFullName", 
			"localizedSpeakerFirstName");
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// The adapter row id is passed as the speaker id, and the host intent's title is
			// forwarded; the result comes back to the activity under REQUEST_DETAILS.
			getActivity().startActivityForResult(
					new Intent(getActivity(), SpeakerDetailsActivity.class)
							.putExtra("id", (int) id)
							.putExtra("filter_mode", mode == Mode.FILTERS)
							.putExtra("title", getActivity().getIntent().getStringExtra("title")),
					BaseActivity.REQUEST_DETAILS);
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		SQLiteDataHelper sqLiteDataHelper = getHelperInternal();
		try {
			if (mode == Mode.FILTERS) {
				// The third argument is true exactly when eventId is nonzero; if the tags are not
				// visible, mTagsAdapter stays null, which update() checks.
				boolean tagsVisible = sqLiteDataHelper.getPreparedQueries().tagsIsVisible(
						4, eventId, eventId != 0, Global.currentLanguage, false);

				if (tagsVisible) {
					((LinearLayout) tagsList.getParent()).setVisibility(View.VISIBLE);
					mTagsAdapter = new TagsCursorAdapter(getActivity(), getTagsCursor(sqLiteDataHelper),
							4, eventId, false);
					mTagsAdapter.setListener(tagsListener);
					tagsList.setAdapter(mTagsAdapter);
					tagsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
							mTagsAdapter.clickOnItem(view, (int) id);
						}
					});
				}
			}

			// The header color is read during the same helper borrow and then reused for the list
			// shadow and for both section adapters.
			listHeaderColor = LFUtils.getListHeaderColor(sqLiteDataHelper);
		} finally {
			if (sqLiteDataHelper != null) {
				releaseHelperInternal();
			}
		}

		pinnedListView.setShadowColor(listHeaderColor);
		// The starting sort order matches the default groupBy of NAME and the alphabetSectionizer
		// passed below.
		sortOrder = SORT_BY_NAME;
		mSpeakersAdapter = new SpeakersCursorAdapter(getActivity(), getCursor());
		sectionAdapter = new SimpleSectionAdapter<>(getActivity(), mSpeakersAdapter, R.layout.list_header, R.id.title,
				alphabetSectionizer, listHeaderColor, R.id.divider, false);
		pinnedListView.setAdapter(sectionAdapter);
		pinnedListView.setOnItemClickListener(onItemClickListener);
	}

	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        menu.findItem(R.id.action_sort).setVisible(true);
        menuSortCompany = menu.findItem(R.id.action_sort_company);
        menuSortName = menu.findItem(R.id.action_sort_name);
        
       
        // Restores the checked radio item from groupBy whenever the menu is rebuilt.
        switch (groupBy) {
		case NAME:
			if (menuSortName != null)
				menuSortName.setChecked(true);
			break;
		case COMPANY:
			menuSortCompany.setChecked(true);
			break;
		}
    }	
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		
		switch (itemId) {
		case R.id.action_sort_name:
			updateGroupBy(GroupCriteria.NAME);
			return true;
		case R.id.action_sort_company:
			updateGroupBy(GroupCriteria.COMPANY);
			return true;
		}
		
        return super.onOptionsItemSelected(item);
	}
	
	private Cursor getCursor() {
		SQLiteDataHelper sqLiteDataHelper = getHelperInternal();
		try {
			// Outside FILTERS mode, filters stays null and no tag restriction is passed. In
			// FILTERS mode, an empty tag selection clears subTitle and returns a null cursor, so
			// the empty view shows the no-data-by-tag text.
			Set<Integer> filters = null;
			if (mode == Mode.FILTERS) {
				filters = sqLiteDataHelper.getPreparedQueries()
						.tagsByActionType(4, null, null, eventId, eventId != 0,
								Global.currentLanguage, true, true, false);
				subTitle = !filters.isEmpty() ? getString(R.string.tags_filter_on) : null;
				if (filters.isEmpty())
					return null;
			}

			return sqLiteDataHelper.getPreparedQueries().getSpeakers(Global.currentLanguage, eventId, isInEvent,
					mode == Mode.FAVORITES, filters, currentQuery, sortOrder, SPEAKERS_COLUMNS);
		} finally {
			if (sqLiteDataHelper != null) {
				releaseHelperInternal();
			}
		}
	}

	private Sectionizer<Cursor> alphabetSectionizer = new Sectionizer<Cursor>() {
		@Override
		public String getSectionTitleForItem(Cursor instance) {
			// The section title is the uppercased first character, for example "maria" gives "M";
			// a null or empty name falls into a section titled "".
			String fullName = instance.getString(instance.getColumnIndex("localizedSpeakerFullName"));
			return TextUtils.isEmpty(fullName) ? "" : String.valueOf(fullName.charAt(0)).toUpperCase();
		}
	};

	private Sectionizer<Cursor> companySectionizer = new Sectionizer<Cursor>() {
		@Override
		public String getSectionTitleForItem(Cursor instance) {
			String company = instance.getString(instance.getColumnIndex("company"));
			return TextUtils.isEmpty(company) ? "" : String.valueOf(company.charAt(0)).toUpperCase();
		}
	};

	private TagsCursorAdapter.TagsListener tagsListener = new TagsCursorAdapter.TagsListener() {

		@Override
		public void onChanged() {
			// update() runs first because getCursor recomputes subTitle, which is then pushed to
			// the activity.
			update();
			((BaseActivity) getActivity()).setSubTitle(subTitle);
		}
	};

	/**
	 * Loads the tags offered for selection: a tag-id set for the same action type and event scope
	 * with all flags false, then the rows for those ids.
	 */
	private Cursor getTagsCursor(SQLiteDataHelper sqLiteDataHelper) {
		HashSet<Integer> tagsId = sqLiteDataHelper.getPreparedQueries().tagsByActionType(4,
				null, null, eventId, eventId != 0, Global.currentLanguage, false, false, false);
		return sqLiteDataHelper.getPreparedQueries().tagsByIds(Global.currentLanguage, tagsId, false,
				TagModel.TAGS_COLUMNS);
	}

	public void update() {
		// The section adapter is notified separately so that its section headers are recomputed
		// for the new cursor.
		mSpeakersAdapter.changeCursor(getCursor());
		sectionAdapter.notifyDataSetChanged();
		if (mode == Mode.FILTERS) {
			SQLiteDataHelper sqLiteDataHelper = getHelperInternal();
			try {
				if (mTagsAdapter != null) {
					boolean tagsVisible = sqLiteDataHelper.getPreparedQueries().tagsIsVisible(
							4, eventId, eventId != 0, Global.currentLanguage, false);
					if (tagsVisible) {
						mTagsAdapter.changeCursor(getTagsCursor(sqLiteDataHelper));
					}
				}
			} finally {
				if (sqLiteDataHelper != null) {
					releaseHelperInternal();
				}
			}
		}
	}

	/**
	 * A non-empty query becomes a pattern with % on both sides, for example "ann" gives "%ann%";
	 * an empty or null query clears the search.
	 */
	public void updateSearch(String query) {
		if (!TextUtils.isEmpty(query)) {
			currentQuery = "%" + query + "%";
		} else
			currentQuery = null;
		update();
	}

	public String getSubTitle() {
		return subTitle;
	}
	
	private void updateGroupBy(GroupCriteria groupCriteria) {
		// Selecting the current criterion does nothing. Otherwise a new section adapter is built,
		// because the sectionizer is fixed when the adapter is constructed, and update() reloads
		// the list with the new sort order.
		if (groupBy != groupCriteria) {
			groupBy = groupCriteria;
			switch (groupCriteria) {
			case NAME:
				menuSortName.setChecked(true);
				sortOrder = SORT_BY_NAME;
				sectionAdapter = new SimpleSectionAdapter<>(getActivity(), mSpeakersAdapter,
						R.layout.list_header, R.id.title, alphabetSectionizer, listHeaderColor, R.id.divider, false);
				break;
			case COMPANY:
				menuSortCompany.setChecked(true);
				sortOrder = SORT_BY_COMPANY;
				sectionAdapter = new SimpleSectionAdapter<>(getActivity(), mSpeakersAdapter,
						R.layout.list_header, R.id.title, companySectionizer, listHeaderColor, R.id.divider, false);
				break;
			}
			pinnedListView.setAdapter(sectionAdapter);
			update();
		}
	}

	@Override
	public void onDestroyView() {
		if (mSpeakersAdapter != null) {
			// Detaches the cursor from the adapter when the view is torn down.
			mSpeakersAdapter.changeCursor(null);
		}
		super.onDestroyView();
	}
}
