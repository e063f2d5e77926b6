/*
 * Binds each cursor row to a facilities list row, showing its title text and a logo loaded
 * asynchronously by its numeric image id. newView inflates the row once and caches its child views
 * in a holder tag, and bindView reuses that holder on every rebind.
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

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.utils.AsyncImageLoader;

public class FacilitiesCursorAdapter extends CursorAdapter {

	private LayoutInflater inflater;
	
	public FacilitiesCursorAdapter(Context context, Cursor cursor) {
		// The final true is the autoRequery flag of this CursorAdapter constructor.
		super(context, cursor, true);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = inflater.inflate(R.layout.facilities_list_row, parent, false);
		ViewHolder viewHolder = new ViewHolder();
		view.setTag(viewHolder);
		viewHolder.title = (TextView) view.findViewById(R.id.facility_title);
		viewHolder.itemIcon = (ImageView) view.findViewById(R.id.facility_item_logo);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		ViewHolder holder = (ViewHolder) view.getTag();
		
		int columnItemTitle = cursor.getColumnIndex("item_title");
		int columnItemLogo = cursor.getColumnIndex("item_logo");
		
		holder.title.setText(cursor.getString(columnItemTitle));
		
		// Clearing the bitmap first keeps a recycled row from showing the previous row's logo
		// until the new one arrives.
		holder.itemIcon.setImageBitmap(null);
		AsyncImageLoader.displayImage(holder.itemIcon, cursor.getInt(columnItemLogo));
		

	}
	
	private class ViewHolder {
		public TextView title;
		ImageView itemIcon;
	}


}
