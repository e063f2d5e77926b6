/*
 * Binds rows of a schedule cursor to list rows showing title, a time line with location, speaker
 * names, a favorite star and, for meeting rows, the invitation state. Column indexes, the
 * external-favorites setting and the star colors are read once in the constructor. Speakers and
 * location are fetched by short-lived worker threads that post results to two Handlers; each
 * Handler applies a result only if the row's TextView still carries the same program id, and
 * caches it by id so later binds fill in without a thread. A star click flips the favorite in the
 * database and tells the hosting context, which must implement UpdateFragmentListener, the
 * program's start time.
 */
package com.elvato.rrtrading.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.InvitationModel;
import com.elvato.rrtrading.models.mainmodels.ProgramModel;
import com.elvato.rrtrading.utils.DateUtils;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.widgets.StarView;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class ScheduleCursorAdapter extends CursorAdapter {

	private LayoutInflater inflater;
	private Context context;

	/**
	 * Indexes come from the constructor's cursor and are reused in every bindView call, so any
	 * cursor bound later must have the same column layout.
	 */
	private final int titleIndex;
	private final int startDateIndex;
	private final int endDateIndex;
	private final int idIndex;
	private final int favoriteIndex;
	private final int usedForMeetingsIndex;
	private final int generalIndex;
	private final int stateIndex;

	private UpdateFragmentListener updateFragmentListener;

	private ProgramModel model;
	private boolean isExternalFavoritesEnabled;

	/**
	 * Keyed by program id. In speakersCache, null means not resolved yet and an empty string means
	 * resolved with no speakers.
	 */
	private final SparseArrayCompat<String> speakersCache = new SparseArrayCompat<String>();
	private final SparseArrayCompat<String> subTitleCache = new SparseArrayCompat<String>();

	/**
	 * Requested from the speakers query and read back by name in getSpeakers.
	 */
	private final String[] SPEAKER_COLUMNS = {"localizedSpeakerFirstName",
			"localizedSpeakerFullName", "insertion"};

	private int favoriteActive;
	private int favoriteInactive;

	private int invitationUnknownColor;
	private int invitationAcceptedColor;
	private int invitationDeclinedColor;

	private String invitationUnknownText;
	private String invitationAcceptedText;
	private String invitationDeclinedText;

	/**
	 * Implemented by the hosting context; called with the start time of a program whose favorite
	 * flag was just changed.
	 */
	public interface UpdateFragmentListener {
		void updateListFragments(Date date);
	}

	public ScheduleCursorAdapter(Context context, Cursor cursor) {
		// The third argument turns on auto-requery for the cursor.
		super(context, cursor, true);

		inflater = LayoutInflater.from(context);
		this.context = context;

		titleIndex = cursor.getColumnIndex("localizedProgramsTitle");
		startDateIndex = cursor.getColumnIndex("startTime");
		endDateIndex = cursor.getColumnIndex("endTime");
		idIndex = cursor.getColumnIndex(BaseColumns._ID);
		favoriteIndex = cursor.getColumnIndex("favorite");
		usedForMeetingsIndex = cursor.getColumnIndex("usedForMeetings");
		generalIndex = cursor.getColumnIndex("general");
		stateIndex = cursor.getColumnIndex("meeting_state");

		// Checked here so a context without the listener fails at construction, not at the first
		// star click.
		if (!(context instanceof UpdateFragmentListener)) {
			throw new IllegalArgumentException(
					"Activity must implement UpdateFragmentListener interface");
		}
		updateFragmentListener = (UpdateFragmentListener) context;

		SQLiteDataHelper database = OpenHelperManager.getHelper(context,
				SQLiteDataHelper.class);

		try {
			// The config row with id 0 is read once, so the favorites setting and both star colors
			// stay fixed for this adapter's lifetime.
			ConfigModel config = database.getConfigDAO().queryForId(0);
			isExternalFavoritesEnabled = config.isExternalFavoritesEnabled();
			favoriteActive = LFUtils.getFavoriteListColor(true, database, context);
			favoriteInactive = LFUtils.getFavoriteListColor(false, database, context);
		} finally {

			// Each getHelper is matched by releaseHelper in finally so the helper's use count
			// stays balanced even when a query throws.
			if (database != null) {
				OpenHelperManager.releaseHelper();
			}
		}

		invitationUnknownColor = context.getResources().getColor(R.color.invitation_pending);
		invitationAcceptedColor = context.getResources().getColor(R.color.invitation_accepted);
		invitationDeclinedColor = context.getResources().getColor(R.color.invitation_declined);

		invitationUnknownText = context.getString(R.string.invitation_pending);
		invitationAcceptedText = context.getString(R.string.invitation_accepted);
		invitationDeclinedText = context.getString(R.string.invitation_declined);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		View view = inflater.inflate(R.layout.schedule_list_row, parent, false);
		ViewHolder holder = new ViewHolder();
		// The holder rides on the row view's tag so bindView can skip findViewById on recycled
		// rows.
		view.setTag(holder);

		holder.title = (TextView) view.findViewById(R.id.title);
		holder.subTitle = (TextView) view.findViewById(R.id.sub_title);
		holder.subTitle2 = (TextView) view.findViewById(R.id.sub_title_2);
		holder.state = (TextView) view.findViewById(R.id.sub_title_3);
		holder.favorite = (StarView) view.findViewById(R.id.favorite);
		// One listener serves every row; it finds the program through the star's id and the holder
		// through its tag, both set in bindView.
		holder.favorite.setOnClickListener(onClickListener);

		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		ViewHolder holder = (ViewHolder) view.getTag();
		holder.title.setText(cursor.getString(titleIndex));

		String startDate = cursor.getString(startDateIndex);
		String endDate = cursor.getString(endDateIndex);
		int id = cursor.getInt(idIndex);

		// The star is hidden for general programs and meeting rows, and for all rows when external
		// favorites are enabled.
		if (cursor.getInt(generalIndex) > 0
				|| cursor.getInt(usedForMeetingsIndex) > 0) {
			holder.favorite.setVisibility(View.GONE);
		} else {
			if (isExternalFavoritesEnabled) {
				holder.favorite.setVisibility(View.GONE);
			} else {
				holder.favorite.setVisibility(View.VISIBLE);
				holder.favorite.setTag(holder);
				// The star's view id carries the program id so onClick can load the program with
				// view.getId().
				holder.favorite.setId(id);
				holder.favorite.setColor(cursor.getInt(favoriteIndex) > 0 ? favoriteActive : favoriteInactive);
			}
		}

		// The TextView is tagged with this row's id before any lookup starts; the Handler compares
		// the tag so a result meant for an earlier bind of a recycled view is dropped.
		holder.subTitle2.setTag(id);
		String speakers = speakersCache.get(id);

		if (null != speakers) {
			if (TextUtils.isEmpty(speakers)) {
				holder.subTitle2.setVisibility(View.GONE);
				holder.subTitle2.setText(null);
			} else {
				holder.subTitle2.setVisibility(View.VISIBLE);
				holder.subTitle2.setText(speakers);
			}
		} else {
			// Each bind of an id that isn't cached yet starts its own thread until a result
			// reaches the cache.
			new SmoothSpeakerResolver(holder.subTitle2, id).start();
		}

		String subTitle = subTitleCache.get(id);
		holder.subTitle.setTag(id);

		if (null != subTitle) {
			holder.subTitle.setText(subTitle);
		} else {
			// The time part is built here; if either date fails to parse, the error is logged and
			// the time text stays empty.
			StringBuilder builder = new StringBuilder();

			try {
				Date start = DateUtils.parseSqlDate(startDate);
				Date end = DateUtils.parseSqlDate(endDate);
				builder.append(DateUtils.PROGRAMS_TO_TIME.format(start));
				builder.append(" - ");
				builder.append(DateUtils.PROGRAMS_TO_TIME.format(end));
			} catch (Exception e) {
				e.printStackTrace();
			}
			new SmoothSubTitleResolver(holder.subTitle, id, builder.toString()).start();
		}

		if (cursor.getInt(usedForMeetingsIndex) > 0) {
			// The stored state string must match a State constant name exactly, as valueOf throws
			// otherwise.
			InvitationModel.State state = InvitationModel.State.valueOf(cursor.getString(stateIndex));
			switch (state) {
				case UNKNOWN:
					holder.state.setText(invitationUnknownText);
					holder.state.setTextColor(invitationUnknownColor);
					break;
				case ACCEPTED:
					holder.state.setText(invitationAcceptedText);
					holder.state.setTextColor(invitationAcceptedColor);
					break;
				case DECLINED:
					holder.state.setText(invitationDeclinedText);
					holder.state.setTextColor(invitationDeclinedColor);
					break;
			}
			holder.state.setVisibility(View.VISIBLE);
		} else {
			holder.state.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the current flag from the database, not from the star color, then sets the opposite
	 * color at once, stores the flipped flag and notifies the listener so fragments for that start
	 * date can refresh.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			SQLiteDataHelper database = OpenHelperManager.getHelper(context,
					SQLiteDataHelper.class);

			try {
				model = database.getProgramsDAO().queryForId(view.getId());

				// General programs are never toggled.
				if (!model.isGeneral()) {

					boolean isFavorite = model.isFavorite();
					ViewHolder holder = (ViewHolder) view.getTag();

					holder.favorite.setColor(isFavorite ? favoriteInactive : favoriteActive);
					model.setFavorite(!isFavorite);
					database.getProgramsDAO().update(model);
					updateFragmentListener.updateListFragments(model.getStartTime());
				}
			} finally {

				if (database != null) {
					OpenHelperManager.releaseHelper();
				}
			}
		}
	};

	/**
	 * Runs on a worker thread. Each speaker row becomes "first insertion full" (insertion skipped
	 * when empty) and rows are joined with ", ", so rows (F1, I1, L1) and (F2, empty, L2) give "F1
	 * I1 L1, F2 L2". On any exception the text built so far is returned, and an empty result is
	 * cached as no speakers.
	 */
	private String getSpeakers(int id) {
		StringBuilder builder = new StringBuilder();
		SQLiteDataHelper database = OpenHelperManager.getHelper(context,
				SQLiteDataHelper.class);
		Set<Integer> ids = new HashSet<Integer>();
		ids.add(id);
		Cursor cursor = null;

		try {
			cursor = database.getPreparedQueries().speakersInProgramByIds(Global.currentLanguage, ids, SPEAKER_COLUMNS);

			if (cursor.moveToFirst()) {
				do {

					if (builder.length() > 0) {
						builder.append(", ");
					}

					builder.append(cursor.getString(cursor.getColumnIndex("localizedSpeakerFirstName")));
					builder.append(' ');
					String insertion = cursor.getString(cursor.getColumnIndex("insertion"));

					if (!TextUtils.isEmpty(insertion)) {
						builder.append(insertion);
						builder.append(' ');
					}

					builder.append(cursor.getString(cursor.getColumnIndex("localizedSpeakerFullName")));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			// The cursor is closed before the helper is released, whether the query succeeded or
			// not.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

			if (database != null) {
				OpenHelperManager.releaseHelper();
			}
		}

		return builder.toString();
	}

	/**
	 * Runs on a worker thread; a null or empty result is treated by the caller as no location.
	 */
	private String getLocation(int id) {
		SQLiteDataHelper database = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);

		try {
			return database.getPreparedQueries().getLocationNameForSchedules(Global.currentLanguage, id);
		} finally {
			if (database != null) {
				OpenHelperManager.releaseHelper();
			}
		}
	}

	/**
	 * Worker that adds the location to the precomputed time text and posts it to subTitleHandler,
	 * with the id as the message's what and [view, text, id] as its payload.
	 */
	private class SmoothSubTitleResolver extends Thread {
		private TextView tv;
		private int id;
		private String time;

		private SmoothSubTitleResolver(TextView tv, int id, String time) {
			this.tv = tv;
			this.id = id;
			this.time = time;
		}

		@Override
		public void run() {
			String location = getLocation(id);
			// With time "T" and location "L" the posted text is "T, L"; without a location it is
			// just "T".
			subTitleHandler.sendMessage(subTitleHandler.obtainMessage(id,
					new Object[]{tv, TextUtils.isEmpty(location) ? time : String.format("%s, %s", time, location), id}));
		}
	}

	/**
	 * Worker that runs getSpeakers off the main thread and posts [view, names, id] to
	 * speakersHandler.
	 */
	private class SmoothSpeakerResolver extends Thread {
		private TextView tv;
		private int id;

		private SmoothSpeakerResolver(TextView tv, int id) {
			this.tv = tv;
			this.id = id;
		}

		@Override
		public void run() {
			speakersHandler.sendMessage(speakersHandler.obtainMessage(id,
					new Object[]{tv, getSpeakers(id), id}));
		}
	}

	private class ViewHolder {
		TextView title;
		TextView subTitle;
		TextView subTitle2;
		TextView state;
		StarView favorite;
	}

	/**
	 * Created during construction, so it runs on the constructing thread's looper and views are
	 * changed only there.
	 */
	private final Handler speakersHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Object[] params = (Object[]) msg.obj;

			TextView tv = (TextView) params[0];

			// The boxed id is compared with the view's tag; if the view has since been bound to
			// another id, the result is neither shown nor cached.
			if (params[2].equals(tv.getTag())) {
				String names = (String) params[1];

				if (TextUtils.isEmpty(names)) {
					tv.setVisibility(View.GONE);
					tv.setText(null);
				} else {
					tv.setVisibility(View.VISIBLE);
					tv.setText(names);
				}

				// msg.what holds the program id, set by obtainMessage in the worker.
				speakersCache.put(msg.what, names);
			}
		}
	};

	private final Handler subTitleHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Object[] params = (Object[]) msg.obj;

			TextView tv = (TextView) params[0];

			// Same stale-view check as the speakers Handler: results for a rebound view are
			// discarded.
			if (params[2].equals(tv.getTag())) {
				String subTitle = (String) params[1];
				tv.setText(subTitle);
				subTitleCache.put(msg.what, subTitle);
			}
		}
	};
}
