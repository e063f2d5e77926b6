/*
 * Binds invitation rows from a cursor into list rows with a person image, a formatted name, a date
 * and time range, an optional location line and an optional score. The constructor fixes whether
 * scores are shown, whether floor titles join the location, and the score format string; bindView
 * applies them to each row. newView caches the row's child views in a holder so each rebind only
 * sets values.
 */
package com.elvato.rrtrading.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.utils.AsyncImageLoader;
import com.elvato.rrtrading.utils.DateUtils;

import java.util.Date;

public class InvitationsCursorAdapter extends CursorAdapter {

	private LayoutInflater inflater;
	private boolean scoreEnabled;
	private String scorePattern;
	private boolean showFloors;

	public InvitationsCursorAdapter(Context context, Cursor cursor, boolean scoreEnabled, boolean showFloors) {
		super(context, cursor, true);
		this.scoreEnabled = scoreEnabled;
		this.showFloors = showFloors;
		inflater = LayoutInflater.from(context);
		scorePattern = context.getString(R.string.invite_score);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = inflater.inflate(R.layout.invitations_list_row, parent, false);
		ViewHolder viewHolder = new ViewHolder();
		view.setTag(viewHolder);
		viewHolder.title = (TextView) view.findViewById(R.id.title);
		viewHolder.subTitle = (TextView) view.findViewById(R.id.sub_title);
		viewHolder.subTitle2 = (TextView) view.findViewById(R.id.sub_title_2);
		viewHolder.score = (TextView) view.findViewById(R.id.score);
		viewHolder.image = (ImageView) view.findViewById(R.id.image);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		ViewHolder holder = (ViewHolder) view.getTag();

		int columnStartTime = cursor.getColumnIndex("startTime");
		int columnEndTime = cursor.getColumnIndex("endTime");
		int columnRating = cursor.getColumnIndex("rating");
		int columnImageId = cursor.getColumnIndex("image");
		int columnLocationTitle = cursor.getColumnIndex("localizedLocationTitle");
		int columnFloorTitle = cursor.getColumnIndex("localizedFloorTitle");

		// The old image is cleared before the asynchronous load so a recycled row does not briefly
		// show another person's picture.
		holder.image.setImageBitmap(null);
		AsyncImageLoader.displayImage(holder.image, cursor.getInt(columnImageId));

		String firstName = cursor.getString(cursor.getColumnIndex("first_name"));
		String lastName = cursor.getString(cursor.getColumnIndex("last_name"));
		String nameInsertion = cursor.getString(cursor.getColumnIndex("name_insertion"));

		// Without a last name the full_name column is shown as is; otherwise the name reads last
		// name, then a comma only if an insertion or first name follows, then insertion and first
		// name, e.g. L, I F or just L.
		if (TextUtils.isEmpty(lastName)) {
			holder.title.setText(cursor.getString(cursor.getColumnIndex("full_name")));
		} else {
			StringBuilder builder = new StringBuilder();
			builder.append(lastName);
			if (!TextUtils.isEmpty(nameInsertion) || !TextUtils.isEmpty(firstName)) {
				builder.append(", ");
			}
			if (!TextUtils.isEmpty(nameInsertion)) {
				builder.append(nameInsertion).append(' ');
			}
			if (!TextUtils.isEmpty(firstName)) {
				builder.append(firstName);
			}
			holder.title.setText(builder.toString());
		}

		if (scoreEnabled) {
			int rating = cursor.getInt(columnRating);
			// The rating is inserted into the invite_score string resource as a format argument;
			// when scores are off the score view's visibility is left unchanged.
			String score = String.format(scorePattern, rating);
			holder.score.setText(score);
			holder.score.setVisibility(View.VISIBLE);
		}

		String startTimeSrc = cursor.getString(columnStartTime);
		String endTimeSrc = cursor.getString(columnEndTime);
		// Parse failures are logged and the subtitle is cleared, so a recycled row shows no
		// stale date.
		try {
			Date startTime = DateUtils.parseSqlDate(startTimeSrc);
			Date endTime = DateUtils.parseSqlDate(endTimeSrc);
			// The date part comes from the start time only, followed by the two clock times, so a
			// range crossing midnight shows only the start day.
			String subtitle = String.format("%s | %s - %s", DateUtils.PROGRAMS_TO_DATE.format(startTime),
					DateUtils.PROGRAMS_TO_TIME.format(startTime), DateUtils.PROGRAMS_TO_TIME.format(endTime));
			holder.subTitle.setText(subtitle);

		} catch (Exception e) {
			e.printStackTrace();
			holder.subTitle.setText(null);
		}

		String localizedLocationTitle = cursor.getString(columnLocationTitle);
		if (!TextUtils.isEmpty(localizedLocationTitle)) {
			String floorTitle = cursor.getString(columnFloorTitle);
			String subtitle;
			// With floors enabled and a floor title present, the line reads floor, location;
			// otherwise it is the location alone.
			if (showFloors) {
				subtitle = TextUtils.isEmpty(floorTitle) ? localizedLocationTitle : String.format("%s, %s", floorTitle, localizedLocationTitle);
			} else {
				subtitle = localizedLocationTitle;
			}
			holder.subTitle2.setText(subtitle);
			holder.subTitle2.setVisibility(View.VISIBLE);
		} else {
			// An empty location hides the second subtitle, so rows without a location take no
			// space for it.
			holder.subTitle2.setVisibility(View.GONE);
		}
	}

	private class ViewHolder {
		TextView title;
		TextView subTitle;
		TextView subTitle2;
		TextView score;
		ImageView image;
	}

}
