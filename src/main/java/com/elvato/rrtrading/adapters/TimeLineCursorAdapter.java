/*
 * Binds timeline message rows from a joined cursor into list items showing the author, date, text,
 * an optional image, cheers buttons and counters. newView inflates a row once and caches its views
 * in a ViewHolder, and bindView refills them from the current cursor row each time a row is shown
 * or recycled. One shared click listener picks the action by view id and reads the message or user
 * id from that view's tag. Cheers and reaction actions first check an external-login flag in
 * shared preferences; after a successful login the timeline is refetched and the action resumes.
 * The hosting context must implement UpdateFragmentListener and is cast to BaseActivity to show
 * the login dialog.
 */
package com.elvato.rrtrading.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.activities.BaseActivity;
import com.elvato.rrtrading.activities.NetworkingProfileActivity;
import com.elvato.rrtrading.activities.TimeLineMessageDetailsActivity;
import com.elvato.rrtrading.activities.TimeLineNewMessageActivity;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.fragments.ExternalLoginDialogFragment;
import com.elvato.rrtrading.fragments.ExternalLoginDialogFragment.OnLoginListener;
import com.elvato.rrtrading.interfaces.TimeLineMenuInterface;
import com.elvato.rrtrading.interfaces.UpdateInterface;
import com.elvato.rrtrading.models.mainmodels.LabelsModel;
import com.elvato.rrtrading.models.mainmodels.TimeLineMessageModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.tasks.GetTimeLineMessagesTask;
import com.elvato.rrtrading.tasks.SendTimeLineCheersTask;
import com.elvato.rrtrading.utils.AsyncImageLoader;
import com.elvato.rrtrading.utils.DateUtils;
import com.elvato.rrtrading.utils.ImageUtils;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.NetworkingUtils;
import com.elvato.rrtrading.widgets.CustomProgressDialog;

public class TimeLineCursorAdapter extends CursorAdapter {

	/**
	 * Projection over a message table aliased T joined with a user table aliased U; bindView looks
	 * columns up by name, so the aliases matter: T._id becomes "_id" (which CursorAdapter also
	 * needs), the message image becomes "messageImage", and U.image is read as "image".
	 */
	public static final String[] COLUMNS = { "T._id", "user_id", "message", "cheers", "T.image AS messageImage", "postedAt", "cheers_count", "cheers_count", "reactions", "is_flaged", "full_name", "first_name", "last_name", "name_insertion", "position", "company", "U.image" };

	/**
	 * Caches the row's child views so bindView does not repeat findViewById on every recycle.
	 */
	static class ViewHolder {
		ImageView userImage, menu, messageImage;
		TextView userTitle, userSubTitle, date, message, counters;
		Button cheers, unCheers, reaction;
		ProgressBar progress;
	}

	/**
	 * Called with true after a flag or a cheers change and with false after a delete.
	 */
	public interface UpdateFragmentListener {
		void updateFragments(boolean fromTimeline);
	}

	private LayoutInflater inflater;
	private Context context;
	private String title;
	private UpdateInterface userLoggedInListener;

	/**
	 * Format strings loaded once from resources; the counters patterns take the like count and
	 * reaction count as format arguments.
	 */
	private final String messagePattern;
	private final String countersNoOneLikePattern;
	private final String countersILikePattern;
	private final String countersIAndOtherLikePattern;
	private final String countersOtherLikePattern;

	/**
	 * Number of characters cut from a truncated message before the "more" pattern is appended,
	 * computed once in the constructor.
	 */
	private int moreLength;
	private String timeZoneId;

	private int interactiveTextColor;

	private String cheersText;
	private String unCheersText;

	private LinearLayout.LayoutParams messageImageParentParams;
	private FrameLayout.LayoutParams messageImageParams;

	private UpdateFragmentListener updateFragmentListener;

	private int greyColor;

	/**
	 * Passing true enables auto-requery. The context is checked first and must implement
	 * UpdateFragmentListener, otherwise construction fails with IllegalArgumentException.
	 */
	public TimeLineCursorAdapter(Context context, Cursor c, String title, UpdateInterface userLoggedInListener) {
		super(context, c, true);
		if (context instanceof UpdateFragmentListener)
			updateFragmentListener = (UpdateFragmentListener) context;
		else
			throw new IllegalArgumentException("Activity must implement UpdateFragmentListener interface");
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.title = title;
		this.userLoggedInListener = userLoggedInListener;

		messagePattern = context.getResources().getString(R.string.timeline_message_pattern);
		countersNoOneLikePattern = context.getString(R.string.timeline_counters_no_one_like);
		countersILikePattern = context.getString(R.string.timeline_counters_i_like);
		countersIAndOtherLikePattern = context.getString(R.string.timeline_counters_i_and_other_like);
		countersOtherLikePattern = context.getString(R.string.timeline_counters_other_like);

		greyColor = context.getResources().getColor(R.color.grey);

		// Pattern length without its two-character placeholder, plus 8; a 12-character pattern
		// gives 12 - 2 + 8 = 18.
		moreLength = messagePattern.length() - 2 + 8;

		// The helper is acquired and always released in finally; the time zone is read from the
		// config row with id 0, and the interactive color and button labels also come from the
		// database.
		SQLiteDataHelper dh = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);
		try {
			timeZoneId = dh.getConfigDAO().queryForId(0).getEventsTimeZone();

			interactiveTextColor = LFUtils.getInteractiveTextColor(dh);

			cheersText = LabelsModel.getLabel(dh, "Timeline_Cheers");
			unCheersText = LabelsModel.getLabel(dh, "Timeline_Uncheers");
		} finally {
			if (dh != null)
				OpenHelperManager.releaseHelper();
		}

		// Message images use a 16:9 box across the available width
		int margin = (int) context.getResources().getDimension(R.dimen.base_margin);
		// Worked example: window width 1080 and margin 16 give (1080 - 64) * 9 / 16 = 571.5,
		// truncated to 571 pixels.
		int height = (int) (9.0 * (ImageUtils.getXWindowSize(context) - margin * 4) / 16.0);
		messageImageParentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		messageImageParentParams.setMargins(0, margin, 0, 0);
		messageImageParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.timeline_item, parent, false);
		// Buttons inside the row would otherwise take focus and stop the list row itself from
		// receiving item clicks.
		view.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		ViewHolder holder = new ViewHolder();
		holder.userImage = (ImageView) view.findViewById(R.id.user_image);
		holder.userImage.setOnClickListener(onClickListener);
		holder.userTitle = (TextView) view.findViewById(R.id.user_title);
		holder.userSubTitle = (TextView) view.findViewById(R.id.user_sub_title);
		holder.date = (TextView) view.findViewById(R.id.date);
		holder.date.setVisibility(View.VISIBLE);
		holder.menu = (ImageView) view.findViewById(R.id.message_menu);
		holder.menu.setOnClickListener(onClickListener);
		holder.message = (TextView) view.findViewById(R.id.message);
		holder.message.setVisibility(View.VISIBLE);
		// Caps the visible height at five lines; the layout listener in bindView trims the text
		// itself when the layout reports more than five lines.
		holder.message.setMaxLines(5);
		holder.message.setLinkTextColor(interactiveTextColor);
		holder.messageImage = (ImageView) view.findViewById(R.id.message_image);
		holder.messageImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		((ViewGroup) holder.messageImage.getParent()).setLayoutParams(messageImageParentParams);
		holder.messageImage.setLayoutParams(messageImageParams);
		holder.counters = (TextView) view.findViewById(R.id.counters);
		holder.counters.setVisibility(View.VISIBLE);
		holder.cheers = (Button) view.findViewById(R.id.cheers);
		holder.cheers.setOnClickListener(onClickListener);
		holder.cheers.setText(cheersText);
		holder.unCheers = (Button) view.findViewById(R.id.uncheers);
		holder.unCheers.setOnClickListener(onClickListener);
		holder.unCheers.setText(unCheersText);
		holder.reaction = (Button) view.findViewById(R.id.reaction);
		holder.reaction.setOnClickListener(onClickListener);
		((ViewGroup) holder.reaction.getParent()).setVisibility(View.VISIBLE);
		holder.progress = (ProgressBar) view.findViewById(R.id.progress);
		view.findViewById(R.id.buttons_divider).setVisibility(View.VISIBLE);
		view.setTag(holder);

		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final ViewHolder holder = (ViewHolder) view.getTag();

		// Ids are stored in view tags below so the shared click listener can tell which message or
		// user a tapped view belongs to.
		final int id = cursor.getInt(cursor.getColumnIndex("_id"));
		int user_id = cursor.getInt(cursor.getColumnIndex("user_id"));
		// Normalizes any non-1 value to 0, so only an exact 1 counts as flagged.
		int isFlagged = cursor.getInt(cursor.getColumnIndex("is_flaged")) == 1 ? 1 : 0;

		holder.userImage.setTag(user_id);
		// Clears the image first so a recycled row doesn't show the previous author's picture
		// while the new one loads.
		holder.userImage.setImageBitmap(null);
		int userImageId = cursor.getInt(cursor.getColumnIndex("image"));
		AsyncImageLoader.displayImage(holder.userImage, userImageId);

		holder.reaction.setTag(id);

		// A new listener is added on every bind; it removes itself after its first layout pass, so
		// it only handles the text set just below.
		holder.message.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Cut long messages after the fifth line and grey out the appended suffix
				if (holder.message.getLineCount() > 5) {
					try {
						// Offset where the fifth line ends (line index 4).
						int index = holder.message.getLayout().getLineEnd(4);
						// The cut keeps index - moreLength characters unless moreLength >= index,
						// then the whole index is kept; with index 200 and moreLength 18 the first
						// 182 characters go into the pattern.
						holder.message.setText(String.format(messagePattern, holder.message.getText().toString().substring(0, index - (moreLength >= index ? 0 : moreLength))));
						// The grey span starts pattern.length() - 2 characters before the end, so
						// it covers only the appended pattern text and not the message part.
						Spannable spannable = (Spannable) holder.message.getLayout().getText();
						spannable.setSpan(new ForegroundColorSpan(greyColor), spannable.length() - messagePattern.length() + 2, spannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						holder.message.setText(spannable);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// API 16 introduced removeOnGlobalLayoutListener; older versions only have the
				// deprecated removeGlobalOnLayoutListener.
				if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					holder.message.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					holder.message.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});
		// Set after the listener is registered so the next layout pass measures the full text;
		// SPANNABLE buffering keeps the later cast to Spannable valid.
		holder.message.setText(cursor.getString(cursor.getColumnIndex("message")), BufferType.SPANNABLE);

		// An id of -1 means the message has no image, and the image's parent frame is hidden.
		int messageImageId = cursor.getInt(cursor.getColumnIndex("messageImage"));
		((ViewGroup) holder.messageImage.getParent()).setVisibility(messageImageId != -1 ? View.VISIBLE : View.GONE);
		holder.messageImage.setImageBitmap(null);
		if (messageImageId != -1)
			AsyncImageLoader.displayImage(context, holder.messageImage, messageImageId, holder.progress);

		SQLiteDataHelper dh = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);
		try {
			// Own user id, used to decide menu visibility for this row.
			int selfUserId = NetworkingUtils.ensureSelfUserExist(dh);

			// The menu is hidden only when another user's message is already flagged; on the
			// user's own messages it is always shown.
			holder.menu.setVisibility(user_id != selfUserId && isFlagged != 0 ? View.GONE : View.VISIBLE);
			holder.menu.setTag(id);
		} finally {
			if (dh != null)
				OpenHelperManager.releaseHelper();
		}

		String firstName = cursor.getString(cursor.getColumnIndex("first_name"));
		String lastName = cursor.getString(cursor.getColumnIndex("last_name"));
		String nameInsertion = cursor.getString(cursor.getColumnIndex("name_insertion"));
		// With no last name the stored full_name is shown; otherwise the title is built as first
		// name, optional name insertion, and last name, separated by spaces.
		if (TextUtils.isEmpty(lastName))
			holder.userTitle.setText(cursor.getString(cursor.getColumnIndex("full_name")));
		else {
			StringBuilder title = new StringBuilder();
			title.append(firstName);
			if (!TextUtils.isEmpty(nameInsertion))
				title.append(' ').append(nameInsertion);
			if (!TextUtils.isEmpty(lastName))
				title.append(' ').append(lastName);
			holder.userTitle.setText(title.toString());
		}

		// Subtitle is "position, company", either part alone when the other is empty, and the view
		// is hidden when both are empty.
		StringBuilder subTitle = new StringBuilder();
		String position = cursor.getString(cursor.getColumnIndex("position"));
		if (!TextUtils.isEmpty(position))
			subTitle.append(position);
		String company = cursor.getString(cursor.getColumnIndex("company"));
		if (!TextUtils.isEmpty(company))
			subTitle.append(subTitle.length() != 0 ? ", " : "").append(company);
		if (!TextUtils.isEmpty(subTitle.toString())) {
			holder.userSubTitle.setText(subTitle);
			holder.userSubTitle.setVisibility(View.VISIBLE);
		} else {
			holder.userSubTitle.setVisibility(View.GONE);
		}

		// A positive cheers value means the current user has cheered, so only the un-cheer button
		// is shown, and vice versa.
		boolean cheers = cursor.getInt(cursor.getColumnIndex("cheers")) > 0 ? true : false;
		holder.cheers.setTag(id);
		holder.unCheers.setTag(id);
		holder.cheers.setVisibility(!cheers ? View.VISIBLE : View.GONE);
		holder.unCheers.setVisibility(cheers ? View.VISIBLE : View.GONE);

		holder.date.setText(DateUtils.getTimeLineDate(context, timeZoneId, cursor.getString(cursor.getColumnIndex("postedAt")), true, Global.currentLanguage));

		// cheers_count includes the current user when they have cheered, so one is subtracted to
		// count only others.
		int reactionsCount = cursor.getInt(cursor.getColumnIndex("reactions"));
		int otherLikeCount = cursor.getInt(cursor.getColumnIndex("cheers_count"));
		if (cheers)
			otherLikeCount = otherLikeCount - 1;
		if (otherLikeCount == 0 && !cheers)
			holder.counters.setText(String.format(countersNoOneLikePattern, reactionsCount), BufferType.EDITABLE);
		else if (otherLikeCount == 0)
			holder.counters.setText(Html.fromHtml(String.format(countersILikePattern, reactionsCount)), BufferType.EDITABLE);
		else if (cheers)
			holder.counters.setText(Html.fromHtml(String.format(countersIAndOtherLikePattern, otherLikeCount, reactionsCount)), BufferType.EDITABLE);
		else
			holder.counters.setText(Html.fromHtml(String.format(countersOtherLikePattern, otherLikeCount, reactionsCount)), BufferType.EDITABLE);

		// Counters are set EDITABLE so getEditableText returns text here. When they wrap past one
		// line, the HTML form is rebuilt with each "bullet-space" turned into a bullet plus line
		// break and the paragraph wrapper stripped, then parsed back.
		holder.counters.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Break the counters onto separate lines when they don't fit on one
				if (holder.counters.getLineCount() > 1)
					holder.counters.setText(Html.fromHtml(Html.toHtml(holder.counters.getEditableText()).replace("&#8226; ", "\u2022<br>").replace("<p dir=\"ltr\">", "")), BufferType.EDITABLE);
				if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					holder.counters.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					holder.counters.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});
	}

	/**
	 * A single listener serves every row; the view id selects the action and the view's tag
	 * supplies the message or user id set in bindView.
	 */
	private final View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.cheers:
				cheersClick((Integer) v.getTag(), true);
				break;
			case R.id.uncheers:
				cheersClick((Integer) v.getTag(), false);
				break;
			case R.id.reaction:
				SQLiteDataHelper dh = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);
				final int messageId = ((Integer) v.getTag()).intValue();
				try {
					SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
					// Reactions need the external login; without it the login dialog is shown
					// instead of opening the details screen.
					boolean isLoggedIn = preferences.getBoolean("externallyLoggedIn", false);
					if (!isLoggedIn) {
						ExternalLoginDialogFragment fragment = ExternalLoginDialogFragment.newInstance(true, true);
						fragment.setListener(new OnLoginListener() {

							@Override
							public void onSuccess(int userId) {
								SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
								// commit writes the flag synchronously, and the stored timeline
								// timestamp is removed before messages are fetched again for the
								// logged-in user.
								preferences.edit().putBoolean("externallyLoggedIn", true).commit();

								preferences.edit().remove("time_line_messages_timestamp").apply();
								new GetTimeLineMessagesTask(context, true, false) {
									@Override
									protected void onPostExecute(Boolean success) {
										super.onPostExecute(success);
										if (userLoggedInListener != null)
											userLoggedInListener.update();
										// Runs only after the refetch finishes, then opens the
										// details screen for the captured message id with reaction
										// writing started.
										context.startActivity(new Intent(context, TimeLineMessageDetailsActivity.class).putExtra("id", messageId).putExtra("title", title).putExtra("start_write_reaction", true));
									}
								}.execute();
							}

							@Override
							public void onCancel() {
							}
						});
						fragment.show(((BaseActivity) context).getSupportFragmentManager(), "LOGIN_DIALOG");
					} else
						context.startActivity(new Intent(context, TimeLineMessageDetailsActivity.class).putExtra("id", ((Integer) v.getTag()).intValue()).putExtra("title", title).putExtra("start_write_reaction", true));
				} finally {
					if (dh != null)
						OpenHelperManager.releaseHelper();
				}
				break;
			case R.id.user_image:
				// The user image tag holds the author's user id from bindView.
				context.startActivity(new Intent(context, NetworkingProfileActivity.class).putExtra("user_id", ((Integer) v.getTag()).intValue()).putExtra("current_user_from_list", true).putExtra("title", title));
				break;
			case R.id.message_menu:
				// Menu actions report back through menuInterface, which refreshes fragments or
				// opens the editor.
				NetworkingUtils.showTimeLineItemMenu(context, v, true, menuInterface, userLoggedInListener);
				break;
			}
		}
	};

	/**
	 * Without the external login, this shows the login dialog and, on success, refetches the
	 * timeline and calls itself again with the same arguments; because the flag was committed
	 * synchronously, the second call takes the logged-in branch. When logged in and online, it
	 * sends the change to the server and mirrors it in the local message row.
	 */
	private void cheersClick(final int id, final boolean cheers) {
		SQLiteDataHelper dh = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);
		try {
			SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			boolean isLoggedIn = preferences.getBoolean("externallyLoggedIn", false);

			if (!isLoggedIn) {
				ExternalLoginDialogFragment fragment = ExternalLoginDialogFragment.newInstance(true, true);
				fragment.setListener(new OnLoginListener() {

					@Override
					public void onSuccess(int userId) {
						SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
						// Must be stored before the recursive cheersClick so that call sees the
						// user as logged in rather than showing the dialog again.
						preferences.edit().putBoolean("externallyLoggedIn", true).commit();

						preferences.edit().remove("time_line_messages_timestamp").apply();
						new GetTimeLineMessagesTask(context, true, false) {
							@Override
							protected void onPostExecute(Boolean success) {
								super.onPostExecute(success);
								if (updateFragmentListener != null)
									updateFragmentListener.updateFragments(true);
								cheersClick(id, cheers);
							}
						}.execute();
					}

					@Override
					public void onCancel() {
					}
				});
				fragment.show(((BaseActivity) context).getSupportFragmentManager(), "LOGIN_DIALOG");
			} else {
				if (Network.isNetworkAvailable(context)) {
					// The non-cancelable progress dialog blocks further taps until the send task's
					// onPostExecute dismisses it.
					final CustomProgressDialog progress = new CustomProgressDialog(context);
					progress.setCancelable(false);
					progress.show();

					int selfUserId = NetworkingUtils.ensureSelfUserExist(dh);

					new SendTimeLineCheersTask(context, id, selfUserId, cheers) {
						@Override
						protected void onPostExecute(Boolean success) {
							super.onPostExecute(success);
							progress.dismiss();
							// On failure only the dialog is dismissed and local state stays
							// unchanged.
							if (success) {
								SQLiteDataHelper dh = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);
								try {
									TimeLineMessageModel timeLineMessage = dh.getTimeLineMessagesDAO().queryForId(id);
									// Applies the requested value to the locally stored state,
									// changing the count only when the state changes.
									boolean isCheers = timeLineMessage.isCheers();
									// Example: stored cheered with count 4 and a request to
									// un-cheer gives 3; a repeated cheer on an already cheered
									// message keeps 4.
									int cheersCount = timeLineMessage.getCheersCount();
									if (isCheers && !cheers)
										cheersCount--;
									else if (!isCheers && cheers)
										cheersCount++;
									timeLineMessage.setCheersCount(cheersCount);
									timeLineMessage.setCheers(cheers);
									dh.getTimeLineMessagesDAO().update(timeLineMessage);

									// Refreshes the hosting fragments so the list rebinds with the
									// updated row.
									updateFragmentListener.updateFragments(true);
								} finally {
									if (dh != null)
										OpenHelperManager.releaseHelper();
								}
							}
						}
					}.execute();
				} else
					Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_LONG).show();
			}
		} finally {
			// This releases the helper taken at the top; the task's onPostExecute runs later and
			// acquires its own helper.
			if (dh != null)
				OpenHelperManager.releaseHelper();
		}
	}

	/**
	 * Flag refreshes with fromTimeline true, delete refreshes with false, and edit opens the
	 * new-message screen for the given id with the adapter's title.
	 */
	private TimeLineMenuInterface menuInterface = new TimeLineMenuInterface() {

		@Override
		public void flag() {
			updateFragmentListener.updateFragments(true);
		}

		@Override
		public void delete() {
			updateFragmentListener.updateFragments(false);
		}

		@Override
		public void edit(int id) {
			context.startActivity(new Intent(context, TimeLineNewMessageActivity.class).putExtra("id", id).putExtra("title", title));
		}
	};
}
