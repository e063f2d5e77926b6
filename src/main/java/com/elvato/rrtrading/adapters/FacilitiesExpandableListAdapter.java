/*
 * Drives an expandable facilities list from a group cursor of categories, asking the supplied
 * listener for each group's child cursor of items. Group rows show the localized category title on
 * a bar coloured from the database, and child rows show an item title and an asynchronously loaded
 * logo. Group column indices are read once in the constructor, while child column indices are
 * looked up on every bind.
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
import com.elvato.rrtrading.utils.AsyncImageLoader;
import com.elvato.rrtrading.utils.LFUtils;

public class FacilitiesExpandableListAdapter extends CursorTreeAdapter {

	private LayoutInflater inflater;

	private final int categoryBarColor;
	private final int categoryTitleIndex;
	private final int categoryLogoIndex;
	
	private ChildrenCursorListener listener;
	private Mode mode;
	
	public static enum Mode {
		FACILITIES,
		HORECAS
	}
	
	public interface ChildrenCursorListener {
		Cursor getChildrenCursor(Cursor cursor);
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}
	
	public FacilitiesExpandableListAdapter(Context context, Cursor cursor, ChildrenCursorListener listener, Mode mode) {
		super(cursor, context, true);
		this.mode = mode;
		inflater = LayoutInflater.from(context);

		this.listener = listener;
		// The indices are cached from the initial cursor, so any group cursor later given to this
		// adapter must keep the same columns.
		categoryTitleIndex = cursor.getColumnIndex("localizedCategoryTitle");
		categoryLogoIndex = cursor.getColumnIndex("category_logo");

		// The helper is held only long enough to read the bar colour, and the finally block pairs
		// releaseHelper with getHelper even when reading the colour throws.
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
		// Without a listener the group reports no child cursor, which CursorTreeAdapter treats as
		// a group with no children.
		if (listener != null) {
			return listener.getChildrenCursor(groupCursor);
		}
		return null;
	}

	@Override
	protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
		
		View view = inflater.inflate(R.layout.facilities_header, parent, false);
		ParentHolder holder = new ParentHolder();
		view.setTag(holder);
		holder.title = (TextView) view.findViewById(R.id.category_header);
		holder.img = (ImageView) view.findViewById(R.id.imageView);
		holder.categoryIcon = (ImageView) view.findViewById(R.id.category_icon);
		holder.categoryIcon.setVisibility(View.GONE);
		// Every group header gets the same bar colour, fixed at construction.
		view.setBackgroundColor(categoryBarColor);
		return view;
	}

	@Override
	protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
		ParentHolder holder = (ParentHolder) view.getTag();
		String title = cursor.getString(categoryTitleIndex);
		holder.title.setText(title);
		// The expanded state is passed through the image's enabled flag, so its look can follow
		// whether the group is open.
		holder.img.setEnabled(isExpanded);
	}

	@Override
	protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
		View view = inflater.inflate(R.layout.facilities_list_row, parent, false);
		ChildHolder holder = new ChildHolder();
		view.setTag(holder);
		holder.title = (TextView) view.findViewById(R.id.facility_title);
		holder.itemIcon = (ImageView) view.findViewById(R.id.facility_item_logo);
		return view;
	}

	@Override
	protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {

		ChildHolder holder = (ChildHolder) view.getTag();

		int columnItemTitle = cursor.getColumnIndex("item_title");
		int columnItemLogo = cursor.getColumnIndex("item_logo");

		holder.title.setText(cursor.getString(columnItemTitle));
		
		// Clearing the bitmap first stops a reused child row from showing the previous item's logo
		// while the new one loads.
		holder.itemIcon.setImageBitmap(null);
		AsyncImageLoader.displayImage(holder.itemIcon, cursor.getInt(columnItemLogo));
		
	}

	private class ChildHolder {
		TextView title;
		ImageView itemIcon;
	}

	private class ParentHolder {
		TextView title;
		ImageView img;
		ImageView categoryIcon;
	}
}
