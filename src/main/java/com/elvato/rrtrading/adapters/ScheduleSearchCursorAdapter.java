/*
 * Binds search result rows showing the program title, a date line with its start and end times, an
 * asynchronously loaded image and a favorite star. Unlike the schedule adapter, column indexes are
 * looked up on every bind, and the star is hidden only for general programs or when external
 * favorites are enabled. The config and star colors are read once in the constructor, and a star
 * click flips the favorite in the database and calls updateSearchFragment on the hosting context
 * with the program's start time.
 */
package com.elvato.rrtrading.adapters;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.ProgramModel;
import com.elvato.rrtrading.utils.AsyncImageLoader;
import com.elvato.rrtrading.utils.DateUtils;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.widgets.StarView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ScheduleSearchCursorAdapter extends CursorAdapter {

	/**
	 * Filled as date, start time, end time, giving "day month year | start - end".
	 */
	private static final String DATE_PATTERN = "%s | %s - %s";

	private LayoutInflater inflater;
	private Context context;
	private UpdateFragmentListener updateFragmentListener;
	private ProgramModel model;
	private boolean isExternalFavoritesEnabled;

	private int favoriteActive;
	private int favoriteInactive;

	public interface UpdateFragmentListener {
		void updateSearchFragment(Date date);
	}

	public ScheduleSearchCursorAdapter(Context context, Cursor cursor) {
		super(context, cursor, true);

		inflater = LayoutInflater.from(context);
		this.context = context;

		// The context must implement this adapter's own listener interface, or construction fails
		// with IllegalArgumentException.
		if (!(context instanceof UpdateFragmentListener)) {
			throw new IllegalArgumentException(
					"Activity must implement UpdateFragmentListener interface");
		}
		updateFragmentListener = (UpdateFragmentListener) context;

		SQLiteDataHelper database = OpenHelperManager.getHelper(context,
				SQLiteDataHelper.class);

		try {
			// Read once, so the favorites setting and star colors don't change for this adapter's
			// lifetime.
			ConfigModel config = database.getConfigDAO().queryForId(0);
			isExternalFavoritesEnabled = config.isExternalFavoritesEnabled();
			favoriteActive = LFUtils.getFavoriteListColor(true, database, context);
			favoriteInactive = LFUtils.getFavoriteListColor(false, database, context);
		} finally {

			if (database != null) {
				OpenHelperManager.releaseHelper();
			}
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		View view = inflater.inflate(R.layout.schedule_search_list_row, parent, false);
		ViewHolder holder = new ViewHolder();
		view.setTag(holder);

		holder.date = (TextView) view.findViewById(R.id.title);
		holder.title = (TextView) view.findViewById(R.id.sub_title);
		holder.image = (ImageView) view.findViewById(R.id.image);
		holder.favorite = (StarView) view.findViewById(R.id.favorite);
		holder.favorite.setOnClickListener(onClickListener);

		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		// Looked up on each bind, so each cursor is read by its own column names.
		int titleIndex = cursor.getColumnIndex("localizedProgramsTitle");
		int startDateIndex = cursor.getColumnIndex("startTime");
		int endDateIndex = cursor.getColumnIndex("endTime");
		int idIndex = cursor.getColumnIndex(BaseColumns._ID);
		int favoriteIndex = cursor.getColumnIndex("favorite");
		int generalIndex = cursor.getColumnIndex("general");
		int imageIndex = cursor.getColumnIndex("image");

		ViewHolder holder = (ViewHolder) view.getTag();
		holder.title.setText(cursor.getString(titleIndex));

		String startDate = cursor.getString(startDateIndex);
		String endDate = cursor.getString(endDateIndex);

		try {
			Date start = DateUtils.parseSqlDate(startDate);
			Date end = DateUtils.parseSqlDate(endDate);
			// The month name uses a Locale built from the current language and is lowercased; a
			// new formatter is created on every bind.
			String date = new SimpleDateFormat("dd MMMM yyyy", new Locale(Global.currentLanguage)).format(start)
					.toLowerCase();
			holder.date.setText(String.format(DATE_PATTERN, date,
					DateUtils.PROGRAMS_TO_TIME.format(start),
					DateUtils.PROGRAMS_TO_TIME.format(end)));
		} catch (Exception e) {
			e.printStackTrace();
		}

		int id = cursor.getInt(idIndex);

		if (cursor.getInt(generalIndex) > 0) {
			holder.favorite.setVisibility(View.GONE);
		} else {
			if (isExternalFavoritesEnabled) {
				holder.favorite.setVisibility(View.GONE);
			} else {
				holder.favorite.setVisibility(View.VISIBLE);
				holder.favorite.setTag(holder);
				// The program id travels as the star's view id and the holder as its tag, both
				// read back in onClick.
				holder.favorite.setId(id);
				holder.favorite.setColor(cursor.getInt(favoriteIndex) > 0 ? favoriteActive : favoriteInactive);
			}
		}

		// The old bitmap is cleared first so a recycled row doesn't show the previous program's
		// image while the new one loads.
		holder.image.setImageBitmap(null);
		AsyncImageLoader.displayImage(holder.image, cursor.getInt(imageIndex));
	}

	/**
	 * Flips the stored favorite for non-general programs, recolors the star at once, saves, then
	 * tells the listener the program's start time.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			SQLiteDataHelper database = OpenHelperManager.getHelper(context,
					SQLiteDataHelper.class);

			try {
				model = database.getProgramsDAO().queryForId(view.getId());

				if (!model.isGeneral()) {

					boolean isFavorite = model.isFavorite();
					ViewHolder holder = (ViewHolder) view.getTag();

					holder.favorite.setColor(isFavorite ? favoriteInactive : favoriteActive);
					model.setFavorite(!isFavorite);
					database.getProgramsDAO().update(model);
					updateFragmentListener.updateSearchFragment(model.getStartTime());
				}
			} finally {

				if (database != null) {
					OpenHelperManager.releaseHelper();
				}
			}
		}
	};

	/**
	 * Cached on the row view's tag in newView so bindView reuses the looked-up views.
	 */
	private class ViewHolder {
		TextView date;
		TextView title;
		ImageView image;
		StarView favorite;
	}
}
