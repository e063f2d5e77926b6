/*
 * Lists FAQ sections in a flat list where each row shows a title, a description and an arrow
 * reflecting the section's is_open column. A click on the title or arrow toggles that section in
 * the database through the helper and then asks the hosting context, which must implement
 * UpdateFragmentListener, to refresh. Row views are inflated once with their child views cached in
 * a holder, and bindView refreshes text, ids and open state on each reuse.
 */
package com.elvato.rrtrading.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.SectionModel;

public class FaqListAdapter extends CursorAdapter {

	private LayoutInflater inflater;
	
	private SectionModel section;
	
	private Context context;
	
	private UpdateFragmentListener updateFragmentListener;
	
	public interface UpdateFragmentListener {
		void updateFragments();
		void updateCurrentScrollPosition();
	}
	
	public FaqListAdapter(Context context, Cursor cursor) {
		super(context, cursor, true);
		inflater = LayoutInflater.from(context);
		this.context = context;
		
		// A context that does not implement the listener interface is rejected with
		// IllegalArgumentException at construction.
		if(!(context instanceof UpdateFragmentListener))
			throw new IllegalArgumentException("Activity must implement UpdateFragmentListener interface");
		
		updateFragmentListener = (UpdateFragmentListener) context;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = inflater.inflate(R.layout.faq_list_row, parent, false);
		ViewHolder viewHolder = new ViewHolder();
		view.setTag(viewHolder);
		viewHolder.title = (TextView) view.findViewById(R.id.title);
		viewHolder.title.setOnClickListener(onClickListener);
		viewHolder.title.setTag(viewHolder);
		viewHolder.description = (TextView) view.findViewById(R.id.description);
		viewHolder.arrow = (ImageView) view.findViewById(R.id.arrow);
		viewHolder.arrow.setTag(viewHolder);
		viewHolder.arrow.setOnClickListener(onClickListener);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();
		
		int columnItemTitle = cursor.getColumnIndex("item_title");
		int columnId = cursor.getInt(cursor.getColumnIndex("_id"));
		
		holder.title.setText(cursor.getString(columnItemTitle));
		// The row's _id becomes the view id of both the title and the arrow, and onClick reads it
		// back as the section id to load.
		holder.title.setId(columnId);
		holder.arrow.setId(columnId);
		
		String description = cursor.getString(cursor.getColumnIndex("localizedSectionDescription"));
		holder.description.setText(description);
		
		int status = cursor.getInt(cursor.getColumnIndex("is_open"));
		// Open rows (is_open 1) enable the description and set the arrow background level to 0;
		// closed rows disable it and use level 1.
		if (status == 1) {
			holder.description.setEnabled(true);
			holder.arrow.getBackground().setLevel(0);
		} else {
			holder.description.setEnabled(false);
			holder.arrow.getBackground().setLevel(1);
		}
		
	}
	
	private class ViewHolder {
		TextView title;
		TextView description;
		ImageView arrow;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			SQLiteDataHelper databaseHelper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);
			
			try {
				updateFragmentListener.updateCurrentScrollPosition();
				
				section = databaseHelper.getSectionsDAO().queryForId(v.getId());
				boolean status = section.isOpen();
				
				// Every section is closed first, then the clicked one is saved with the inverse of
				// its earlier flag, so clicking an open section leaves it closed.
				databaseHelper.closeAllSections();
				
				section.setOpen(!status);
				databaseHelper.getSectionsDAO().createOrUpdate(section);
				updateFragmentListener.updateFragments();
			} finally {
				if (databaseHelper != null) {
					OpenHelperManager.releaseHelper();
				}
			}
		}

	};
}
