/*
 * Shows a centred modal dialog for one invitation: it reads the invitee's name, photo, company,
 * position, sector, expertise, rating, time slot and description from the local database and
 * offers accept and decline buttons. The constructor stores the invitation id and calls show(),
 * which runs onCreate to fill the views from a single cursor row. A tap on either button starts a
 * ReviewInviteTask with the stored invitation and user ids. When the task reports success, the
 * host activity is told through UpdateInvitationsListener and the dialog closes.
 */
package com.elvato.rrtrading.widgets;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.tasks.ReviewInviteTask;
import com.elvato.rrtrading.utils.AsyncImageLoader;
import com.elvato.rrtrading.utils.DateUtils;
import com.elvato.rrtrading.utils.ImageUtils;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.NetworkingUtils;
import com.elvato.rrtrading.utils.ViewUtils;

import java.util.Date;

public class ReviewInviteDialog extends ProgressDialog
{
	/**
	 * Callback the hosting context must implement; it is invoked once the server has accepted or
	 * declined the invitation.
	 */
	public interface UpdateInvitationsListener
	{
		void invitationsUpdated();
	}
	
	/**
	 * Projection passed to getInvitations. Values are later read by unqualified names through
	 * getColumnIndex, so the order of entries does not matter, but each name read in onCreate must
	 * be produced by this list.
	 */
	private final String[] COLUMNS = new String[] {
			"I._id",
			"M.title",
			"startTime",
			"endTime",
			"rating",
			"position",
			"company",
			"full_name",
			"first_name",
			"last_name",
			"name_insertion",
			"U._id",
			"U.image",
			"sector",
			"expertise",
			"I.description"
		};
	
	/**
	 * Resolved in onCreate and reused by reviewInvite, so a button tap always sends the same user
	 * id the row was queried for.
	 */
	private int currentUserId;
	private int invitationId;
	
	/**
	 * Format strings read once in onCreate: the score pattern takes the integer rating, and the
	 * date pattern takes date, start time and end time.
	 */
	private String scorePattern;
	private String datePattern;
	
	private TextView score;
	private TextView titleView;
	private CircularImageView image;
	
	private LinearLayout companyView;
	private LinearLayout positionView;
	private LinearLayout sectorView;
	private LinearLayout expertiseView;
	
	private UpdateInvitationsListener reviewListener;

	//========================================================================================
	// INTERNAL METHODS
	//========================================================================================
	
	private void init(Context context, int invitationId)
	{
		// Fails fast in the constructor, before anything is shown, so the cast in onPostExecute
		// can never fail later.
		if (context instanceof UpdateInvitationsListener)
			reviewListener = (UpdateInvitationsListener) context;
		else
			throw new IllegalArgumentException("Activity must implement interface");
		
		// Must be assigned before show(), because the first show() runs onCreate, which queries by
		// this id.
		this.invitationId = invitationId;
		show();
		
		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		
		layoutParams.gravity = Gravity.CENTER;
		
		// Dialog width is the window width minus one base margin on each side; for example, 1080
		// px with a 16 px margin gives 1048 px. The cast to Activity means the context must also
		// be an Activity.
		layoutParams.width = (int) ImageUtils.getXWindowSize((Activity) context) - (((int) context.getResources().getDimension(R.dimen.base_margin)) * 2);
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		
		// y offsets the dialog from the centre set by the gravity above by one base margin.
		layoutParams.y = (int) context.getResources().getDimension(R.dimen.base_margin);
		
		window.setAttributes(layoutParams);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.review_invite_dialog);
		
		scorePattern = getContext().getString(R.string.invite_score);
		// Inserts a three-slot pattern into the invite_for string, giving a format that later
		// takes the date, the start time and the end time, as in "<date> | 10:00 - 11:00".
		datePattern = String.format(getContext().getString(R.string.invite_for), "%s | %s - %s");
		
		ViewUtils.setDetailsHeaderImage(getContext(), findViewById(R.id.header));
		
		titleView = (TextView) findViewById(R.id.title);
		image = (CircularImageView) findViewById(R.id.image);
		
		companyView = (LinearLayout) findViewById(R.id.company);
		positionView = (LinearLayout) findViewById(R.id.position);
		sectorView = (LinearLayout) findViewById(R.id.sector);
		expertiseView = (LinearLayout) findViewById(R.id.expertise);
		
		// The helper obtained here is released in the finally block so each getHelper is matched
		// by one releaseHelper.
		SQLiteDataHelper helper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);
		Cursor cursor = null;
		
		try {
			// The config row with id 0 supplies the flag that decides whether the score is shown.
			ConfigModel config = helper.getConfigDAO().queryForId(0);
			currentUserId = NetworkingUtils.ensureSelfUserExist(helper);
			
			cursor = helper.getPreparedQueries().getInvitations(Global.currentLanguage, invitationId, currentUserId, COLUMNS);
			
			// With no matching row nothing is filled in and the yes/no listeners are never
			// attached, so the buttons stay inert.
			if (cursor.moveToFirst()) {
				int startTimeIndex = cursor.getColumnIndex("startTime");
				int endTimeIndex = cursor.getColumnIndex("endTime");
				int ratingIndex = cursor.getColumnIndex("rating");
				int imageIndex = cursor.getColumnIndex("image");
				int positionIndex = cursor.getColumnIndex("position");
				int companyIndex = cursor.getColumnIndex("company");
				int sectorIndex = cursor.getColumnIndex("sector");
				int expertiseIndex = cursor.getColumnIndex("expertise");
				
				String firstName = cursor.getString(cursor.getColumnIndex("first_name"));
				String lastName = cursor.getString(cursor.getColumnIndex("last_name"));
				String nameInsert = cursor.getString(cursor.getColumnIndex("name_insertion"));
				
				// Without a last name the stored full_name is shown; otherwise the name is built
				// from parts, e.g. "Anna", "van", "Berg" gives "Anna van Berg", and an empty
				// insertion is skipped.
				if (TextUtils.isEmpty(lastName))
					titleView.setText(cursor.getString(cursor.getColumnIndex("full_name")));
				
				else {
					StringBuilder name = new StringBuilder();
					name.append(firstName);
					
					if (!TextUtils.isEmpty(nameInsert))
						name.append(' ').append(nameInsert);
					
					if (!TextUtils.isEmpty(lastName))
						name.append(' ').append(lastName);
					
					titleView.setText(name.toString());
				}
				
				image.setBorderColor(Color.WHITE);
				image.setBorderWidth(LFUtils.getPixelsFromDp(getContext(), 2));
				AsyncImageLoader.displayImage(image, cursor.getInt(imageIndex));
				
				String companyText = cursor.getString(companyIndex);
				// Each detail row is shown only when its text is non-empty; its arrow is hidden
				// because the rows here are not clickable.
				if (isVisible(companyText)) {
					((TextView) companyView.findViewById(R.id.text)).setText(companyText);
					((ImageView) companyView.findViewById(R.id.icon)).setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_company_white));
					companyView.findViewById(R.id.arrow).setVisibility(View.GONE);
					companyView.setVisibility(View.VISIBLE);
				} else
					companyView.setVisibility(View.GONE);
				
				
				String positionText = cursor.getString(positionIndex);
				if (isVisible(positionText)) {
					((TextView) positionView.findViewById(R.id.text)).setText(positionText);
					((ImageView) positionView.findViewById(R.id.icon)).setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_position_white));
					positionView.findViewById(R.id.arrow).setVisibility(View.GONE);
					positionView.setVisibility(View.VISIBLE);
				} else
					positionView.setVisibility(View.GONE);
				
				String sectorText = cursor.getString(sectorIndex);
				if (isVisible(sectorText)) {
					((TextView) sectorView.findViewById(R.id.text)).setText(sectorText);
					((ImageView) sectorView.findViewById(R.id.icon)).setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_sector_white));
					sectorView.findViewById(R.id.arrow).setVisibility(View.GONE);
					sectorView.setVisibility(View.VISIBLE);
				} else
					sectorView.setVisibility(View.GONE);
				
				String expText = cursor.getString(expertiseIndex);
				if (isVisible(expText)) {
					((TextView) expertiseView.findViewById(R.id.text)).setText(expText);
					((ImageView) expertiseView.findViewById(R.id.icon)).setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_expertise_white));
					expertiseView.findViewById(R.id.arrow).setVisibility(View.GONE);
					expertiseView.setVisibility(View.VISIBLE);
				} else
					expertiseView.setVisibility(View.GONE);
				
				score = (TextView) findViewById(R.id.score);
				// The rating is formatted as an integer; the visibility below depends only on the
				// config flag, not on the rating value.
				score.setText(String.format(scorePattern, cursor.getInt(ratingIndex)));
				score.setVisibility(config.isScoreEnabled() ? View.VISIBLE : View.GONE);
				
				String startTime = cursor.getString(startTimeIndex);
				String endTime = cursor.getString(endTimeIndex);
				// A parse or format failure is only logged, leaving the date view with whatever
				// text the layout gave it.
				try {
					Date start = DateUtils.parseSqlDate(startTime);
					Date end = DateUtils.parseSqlDate(endTime);
					
					((TextView) findViewById(R.id.date)).setText(String.format(datePattern,
							DateUtils.PROGRAMS_TO_DATE.format(start),
							DateUtils.PROGRAMS_TO_TIME.format(start),
							DateUtils.PROGRAMS_TO_TIME.format(end)
							));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
				TextView description = (TextView) findViewById(R.id.description);
				String descriptionText = cursor.getString(cursor.getColumnIndex("description"));
				
				// An empty description leaves the view at its layout visibility.
				if (!TextUtils.isEmpty(descriptionText)) {
					description.setVisibility(View.VISIBLE);
					description.setText(descriptionText);
				}
				
				findViewById(R.id.yes).setOnClickListener(onClickListener);
				findViewById(R.id.no).setOnClickListener(onClickListener);
			}
		} catch (Throwable e) {
			// Rethrows the original throwable unchanged, checked or not, without wrapping it or
			// declaring it.
			throw rethrow(e);
		} finally {
			// Runs on success and on failure, so the cursor is closed and the helper released even
			// when the query throws.
			if (cursor != null) cursor.close();
			if (helper != null) OpenHelperManager.releaseHelper();
		}
	}
	
	//========================================================================================
	// CONSTRUCTORS
	//========================================================================================
	
	public ReviewInviteDialog(Context context, int invitationId)
	{
		super(context);
		init(context, invitationId);
	}
	
	//========================================================================================
	// EVENTS
	//========================================================================================
	
	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Only the two button ids are handled; any other view id is ignored.
			switch (v.getId()) {
				case R.id.yes:
					reviewInvite(true);
					break;
				case R.id.no:
					reviewInvite(false);
					break;
			}
		}
	};
	
	//========================================================================================
	// PRIVATE METHODS
	//========================================================================================
	
	private void reviewInvite(final boolean accept)
	{
		// Without a network connection the task is never started and the dialog stays open.
		if (!Network.isNetworkAvailable(getContext())) {
			Toast.makeText(getContext(), getContext().getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
			return;
		}
		
		final CustomProgressDialog pd = new CustomProgressDialog(getContext());
		// The progress dialog cannot be cancelled by the user; it is dismissed only from
		// onPostExecute.
		pd.setCancelable(false);
		
		new ReviewInviteTask(getContext(), invitationId, currentUserId, accept)
		{
			@Override
			protected void onPostExecute(Boolean r)
			{
				super.onPostExecute(r);
				
				// On a false result the dialog stays open and the listener is not called, so the
				// user can try again.
				if (r) {
					// Notify the listener, then dismiss
					reviewListener.invitationsUpdated();
					ReviewInviteDialog.this.dismiss();
					
					String successMessage = getContext().getString(R.string.send_review_invite_success);
					Toast.makeText(getContext(), successMessage, Toast.LENGTH_LONG).show();
				}
				
				pd.dismiss();
			}
		}.execute();
	}
	
	private boolean isVisible(String text)
	{
		// True for any non-null, non-empty string; whitespace-only text counts as visible.
		return !TextUtils.isEmpty(text);
	}
	
	// Rethrows any throwable unchecked
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// Type erasure turns this cast into a no-op, so a checked exception escapes without being
		// declared; the RuntimeException return type only lets callers write "throw rethrow(e)".
		throw (T) thrown;
	}
}
