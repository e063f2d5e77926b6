/*
 * Shows notifications for the "event_id" extra. For a registered user, when networking invitations
 * are enabled in the config, it also shows an invitations list below them. onCreate reads the
 * config row with id 0, the title and the registration state from the database, then builds the
 * fragments. With the SHOW_CHAT extra it also forwards the whole intent to NetworkingChatActivity.
 * Any updated or removed result reruns these checks in a background task and rebuilds the
 * fragments. ReviewInviteDialog calls back through invitationsUpdated to refresh the invitations
 * list.
 */
package com.elvato.rrtrading.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.fragments.InvitationsListFragment;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.notifications.NotificationsFragment;
import com.elvato.rrtrading.tasks.AsyncTaskCompat;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.NetworkingUtils;
import com.elvato.rrtrading.widgets.ReviewInviteDialog;

import java.util.ArrayList;
import java.util.List;

public class MessagesActivity extends BaseActivity implements ReviewInviteDialog.UpdateInvitationsListener {

	public static final String OPEN_NOTIFICATIONS = "open_notifications";
	public static final String SHOW_CHAT = "ShowChat";
	
	/**
	 * Flags cached from the database. initFragments reads them, so they must be set before each
	 * call, as onCreate and onPostExecute do.
	 */
	private boolean isChatsTabEnabled;
	private boolean isUserRegistered;
	private boolean isInvitationsEnabled;
	private InvitationsListFragment invitationsFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String titleString = getIntent().getStringExtra("title");
		SQLiteDataHelper helper = getHelperInternal(this);
		try {
			final ConfigModel config = helper.getConfigDAO().queryForId(0);
			titleString = TextUtils.isEmpty(titleString) ? LFUtils.getTitle(63, helper) : titleString;
			// A return of -1 from ensureSelfUserExist counts as unregistered; any other value
			// counts as registered.
			isUserRegistered = NetworkingUtils.ensureSelfUserExist(helper) != -1;
			isChatsTabEnabled = config.isChatsTabEnabled();
			isInvitationsEnabled = config.isNetworkingInvitationsEnabled();
		} finally {
			if(helper != null) {
				releaseHelperInternal();
			}
		}
		
		initFragments();

		setTitle(titleString);
		
		if(getIntent().hasExtra(SHOW_CHAT)) {
			Intent chatIntent = new Intent(this, NetworkingChatActivity.class);
			// All extras are already copied; this re-puts the raw "title" extra, not the resolved
			// titleString.
			chatIntent.putExtras(getIntent());
			chatIntent.putExtra("title", getIntent().getStringExtra("title"));
			startActivityForResult(chatIntent, 0);
		}
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Removed results are not passed straight on here. The background recheck decides, and it
		// sets the result removed only when the user turns out to be unregistered.
		if(isResultUpdated(data) || isResultRemoved(data)) {
			onPerformDiffUpdatedResult();
		}	
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.regular_activity, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPerformDiffUpdatedResult() {
		super.onPerformDiffUpdatedResult();
		
		diffUpdateRun = true;
		new AsyncTaskCompat<Boolean, Void, List<Boolean>>() {
			
			@Override
			protected List<Boolean> doInBackground(Boolean... params) {
				SQLiteDataHelper helper = OpenHelperManager.getHelper(MessagesActivity.this, SQLiteDataHelper.class);
				try {
					List<Boolean> list = new ArrayList<>();
					// The order is fixed: onPostExecute reads the invitations flag at index 0 and the
					// registration flag at index 1.
					list.add(helper.getConfigDAO().queryForId(0).isNetworkingInvitationsEnabled()); // index 0
					list.add(NetworkingUtils.ensureSelfUserExist(helper) != -1); // index 1
					return list;
				} finally {
					if(helper != null) {
						OpenHelperManager.releaseHelper();
					}
				}
			}
			
			@Override
			protected void onPostExecute(List<Boolean> list) {
				super.onPostExecute(list);
				if(diffUpdateRun) {
					isInvitationsEnabled = list.get(0);
					isUserRegistered = list.get(1);
					// Losing registration is reported back to the caller as a removed result,
					// while this screen stays open showing notifications only.
					if(!isUserRegistered) {
						setResultRemoved();
					}
					
					initFragments();
				}
			}
		}.execute(isUserRegistered);
	}
	
	private void initFragments() {
		// Both containers use replace, so rebuilding after a recheck swaps out the earlier
		// fragments rather than adding more.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().
		replace(R.id.fragment1, new NotificationsFragment().setData(getIntent().getIntExtra("event_id", 0)));
		// The invitations to a registered user are listed below, each opening ReviewInviteDialog.
		boolean showInvitations = isInvitationsEnabled && isUserRegistered;
		// Hiding the container matters because an earlier InvitationsListFragment is not removed
		// when invitations turn off; GONE keeps it out of view.
		findViewById(R.id.fragment2).setVisibility(showInvitations ? View.VISIBLE : View.GONE);
		if (showInvitations) {
			invitationsFragment = new InvitationsListFragment();
			transaction.replace(R.id.fragment2, invitationsFragment);
		}
		transaction.commit();
	}
	
	@Override
	public int getContentViewId() {
		return R.layout.some_fragment;
	}
	
	@Override
	public int getTopImageHeightForAbAnimation() {
		return 0;
	}
	
	@Override
	public boolean isHidingActionBar() {
		return false;
	}
	
	@Override
	public void invitationsUpdated() {
		// Stays null until invitations are shown for the first time, so the refresh is skipped
		// when they never were.
		if (invitationsFragment != null) {
			invitationsFragment.update();
		}
	}
	
	@Override
	public boolean isSomeDetailsActivity() {
		return false;
	}
}
