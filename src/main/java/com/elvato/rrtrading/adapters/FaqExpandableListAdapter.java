/*
 * Shows FAQ sections grouped by category in an expandable list, where each child row has a title,
 * a description and an arrow whose look follows the section's stored open flag. Clicking a child's
 * title or arrow reloads that section by the row id stored as the view id, closes all sections,
 * saves the clicked one with its flag flipped, and asks the hosting context to refresh. The
 * context must implement UpdateFragmentListener, and the database helper is fetched and released
 * around each use.
 */
package com.elvato.rrtrading.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.SectionModel;
import com.elvato.rrtrading.utils.LFUtils;

import java.util.HashMap;

public class FaqExpandableListAdapter extends CursorTreeAdapter{

	private LayoutInflater inflater;
	
	private SectionModel section;
	
	private ChildrenCursorListener listener;

	private final int categoryBarColor;
	private final int categoryTitleIndex;
	/**
	 * Child holders keyed by section _id; each bind stores its holder under the row's id,
	 * replacing any earlier entry for that id.
	 */
	private final HashMap<Integer, ChildHolder> childMap = new HashMap<Integer, FaqExpandableListAdapter.ChildHolder>();
	
	public interface ChildrenCursorListener {
		Cursor getChildrenFacilitiesCursor(Cursor groupCursor);
	}

	private UpdateFragmentListener updateFragmentListener;
	
	public interface UpdateFragmentListener {
		void updateFragments();
		void updateCurrentScrollPosition();
	}

	private Context context;
	
	public FaqExpandableListAdapter(Context context, Cursor cursor, ChildrenCursorListener listener) {
		super(cursor, context, true);
		
		inflater = LayoutInflater.from(context);
		this.listener = listener;
		this.context = context;
		
		categoryTitleIndex = cursor.getColumnIndex("localizedCategoryTitle");
		
		// The host check runs before the database helper is fetched, so a wrong context fails with
		// IllegalArgumentException and takes no helper.
		if(!(context instanceof UpdateFragmentListener))
			throw new IllegalArgumentException("Activity must implement UpdateFragmentListener interface");
		
		updateFragmentListener = (UpdateFragmentListener) context;
		
		SQLiteDataHelper dataHelper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);
		try {
			categoryBarColor = LFUtils.getCategoryBarColor(dataHelper);
		} finally {
			if (dataHelper != null) {
				OpenHelperManager.releaseHelper();
			}
		}

	}
	
	@Override
	protected Cursor getChildrenCursor(Cursor groupCursor) {
		// Returning null without a listener makes every group appear to have no children.
		if (listener != null) {
			return listener.getChildrenFacilitiesCursor(groupCursor);
		}
		return null;
	}

	@Override
	protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
		View view = inflater.inflate(R.layout.faq_header, parent, false);
		ParentHolder holder = new ParentHolder();
		view.setTag(holder);
		holder.title = (TextView) view.findViewById(R.id.category_header);
		holder.arrow = (ImageView )view.findViewById(R.id.imageView);
		view.setBackgroundColor(categoryBarColor);
		return view;
	}

	@Override
	protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
		ParentHolder holder = (ParentHolder) view.getTag();
		String title = cursor.getString(categoryTitleIndex);
		holder.title.setText(title);
		holder.arrow.setEnabled(isExpanded);
	}

	@Override
	protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
		View view = inflater.inflate(R.layout.faq_list_row, parent, false);
		ChildHolder holder = new ChildHolder();
		view.setTag(holder);
		holder.title = (TextView) view.findViewById(R.id.title);
		holder.title.setOnClickListener(onClickListener);
		holder.title.setTag(holder);
		holder.description = (TextView) view.findViewById(R.id.description);
		holder.arrow = (ImageView) view.findViewById(R.id.arrow);
		holder.arrow.setTag(holder);
		holder.arrow.setOnClickListener(onClickListener);
		return view;
	}

	@Override
	protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
		ChildHolder holder = (ChildHolder) view.getTag();
		
		int columnItemTitle = cursor.getColumnIndex("item_title");
		int columnId = cursor.getInt(cursor.getColumnIndex("_id"));
		
		holder.title.setText(cursor.getString(columnItemTitle));
		// Both clickable views take the row's _id as their view id, which the click listener reads
		// back as the section key.
		holder.title.setId(columnId);
		holder.arrow.setId(columnId);
		
		String description = cursor.getString(cursor.getColumnIndex("localizedSectionDescription"));
		holder.description.setText(description);
		
		int status = cursor.getInt(cursor.getColumnIndex("is_open"));
		// An is_open of 1 enables the description and sets the arrow background to level 0; any
		// other value disables it and uses level 1, so the background drawable's level picks the
		// arrow state.
		if (status == 1) {
			holder.description.setEnabled(true);
			holder.arrow.getBackground().setLevel(0);
		} else {
			holder.description.setEnabled(false);
			holder.arrow.getBackground().setLevel(1);
		}
		
		childMap.put(columnId, holder);
	}
	
	private class ParentHolder {
		public TextView title;
		ImageView arrow;
	}
	
	private class ChildHolder {
		TextView title;
		TextView description;
		ImageView arrow;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			SQLiteDataHelper databaseHelper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);
			
			try {
				// The host is told to record its scroll position before the section data changes.
				updateFragmentListener.updateCurrentScrollPosition();
				
				section = databaseHelper.getSectionsDAO().queryForId(v.getId());
				// The old flag is read before closeAllSections runs, so the toggle uses the
				// clicked section's own state rather than the reset value.
				boolean status = section.isOpen();
				
				databaseHelper.closeAllSections();
				
				section.setOpen(!status);
				databaseHelper.getSectionsDAO().createOrUpdate(section);
				updateFragmentListener.updateFragments();
			} finally {
				// releaseHelper runs in finally, pairing each getHelper even if the query or the
				// update throws.
				if (databaseHelper != null) {
					OpenHelperManager.releaseHelper();
				}
			}
		}

	};
	
}
