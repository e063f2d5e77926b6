/*
 * Shows one stored poll, lets the user pick an answer and vote, and switches to the poll's
 * thank-you text once a vote is known. onCreate resolves the current user id and the first stored
 * poll, wires the vote button, then calls setData. setData fills the title and description and
 * runs CheckIfVotedTask, whose result picks either the thank-you state or the answer list, enabled
 * only between the poll's start and end dates. A successful SendVoteTask marks the chosen answer
 * as checked in the database and shows the thank-you state. When a child screen reports an update
 * or removal, onPerformDiffUpdatedResult reloads the poll and either redraws or finishes with a
 * removed result.
 */
package com.elvato.rrtrading.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.adapters.PollAnswersAdapter;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.PollAnswerModel;
import com.elvato.rrtrading.models.mainmodels.PollModel;
import com.elvato.rrtrading.tasks.AsyncTaskCompat;
import com.elvato.rrtrading.tasks.CheckIfVotedTask;
import com.elvato.rrtrading.tasks.SendVoteTask;
import com.elvato.rrtrading.utils.DateUtils;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.NetworkingUtils;
import com.elvato.rrtrading.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PollActivity extends BaseActivity {

	/**
	 * Set from the first stored row in onCreate and replaced on a background thread by
	 * onPerformDiffUpdatedResult; setData and the vote callback read it.
	 */
	private PollModel pollModel;
	private ListView vAnswers;
	private TextView vTitle;
	private TextView vDescription;
	private Button vVote;
	/**
	 * Built only inside the voted check's onPostExecute, so it exists only after that task has
	 * finished.
	 */
	private PollAnswersAdapter mAnswersAdapter;
	private int currentUserId;
	private CheckIfVotedTask checkIfVotedTask;
	private String title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SQLiteDataHelper db = getHelperInternal(this);
		try {
			currentUserId = NetworkingUtils.ensureSelfUserExist(db);
			// Needs at least one stored poll, because the first row of the full query is taken.
			pollModel = db.getPollDao().queryForAll().get(0);
			String title = getIntent().getStringExtra("title");
			// A non-empty "title" extra wins; otherwise the title comes from LFUtils.getTitle(39,
			// db).
			this.title = TextUtils.isEmpty(title) ? LFUtils.getTitle(39, db) : title;
			setTitle(this.title);
			int interactiveTextColor = LFUtils.getInteractiveTextColor(db);
			
			vTitle = (TextView) findViewById(R.id.poll_title);
			vDescription = (TextView) findViewById(R.id.poll_description);
			
			vDescription.setLinkTextColor(interactiveTextColor);
			vAnswers = (ListView) findViewById(R.id.poll_answers);
			vVote = (Button) findViewById(R.id.poll_vote);
			
			vVote.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A position of -1 means nothing is checked; the range test also rejects a
					// position beyond the current answer count.
					int position = mAnswersAdapter.getCheckedPosition();
					if (position > -1 && position < mAnswersAdapter.getCount()) {						
						final PollAnswerModel answerModel = (PollAnswerModel) mAnswersAdapter.getItem(position);
						
						final int answerID = answerModel.getId();
						
						
						// Only a true result changes the screen; a null or false result leaves the
						// answers and button as they were.
						SendVoteTask voteTask = new SendVoteTask(PollActivity.this, currentUserId, pollModel.getId(), answerID) {
							protected void onPostExecute(Boolean result) {		
								super.onPostExecute(result);
								
								if (result != null) {
									if (result) {
										// A fresh helper is taken here because the one from
										// onCreate was released in its finally block long before
										// this callback runs.
										SQLiteDataHelper db = OpenHelperManager.getHelper(PollActivity.this, SQLiteDataHelper.class);
										try {
											// The answer is re-read by id so the stored row, not
											// the adapter's copy, is marked as checked.
											PollAnswerModel answerModel = db.getPollAnswerDao().queryForId(answerID);
											answerModel.setChecked(true);
											db.getPollAnswerDao().update(answerModel);											
											vTitle.setText(pollModel.getThanksTitle());
											vDescription.setText(pollModel.getThanksDescription());
											ViewUtils.setVisible(vTitle, pollModel.getThanksTitle());
											ViewUtils.setVisible(vDescription, pollModel.getThanksDescription());											
											vAnswers.setVisibility(View.GONE);
											vVote.setVisibility(View.GONE);													
										} finally {
											if (db != null) {
												OpenHelperManager.releaseHelper();
											}
										}
										
									}
								}
							};
						};
						voteTask.execute(new Void[0]);
					}
				}
			});
		} finally {
			if (db != null) {
				releaseHelperInternal();
			}
		}
		
		// Runs after the helper is released; setData's task takes its own helper when it finishes.
		setData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an updated or removed result from a child screen triggers a reload.
		if (isResultUpdated(data) || isResultRemoved(data)) {
			onPerformDiffUpdatedResult();			
		}
	}
	
	@Override
	public int getContentViewId() {
		return R.layout.poll_activity;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.regular_activity, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onPerformDiffUpdatedResult() {
		super.onPerformDiffUpdatedResult();
		
		AsyncTaskCompat<Void, Void, Boolean> initData = new AsyncTaskCompat<Void, Void, Boolean>() {
			protected Boolean doInBackground(Void... params) {
				SQLiteDataHelper db = getHelperInternal(PollActivity.this);
				try {
					List<PollModel> polls = db.getPollDao().queryForAll(); 
					
					// Passes only when exactly one poll is stored and it is visible; for example,
					// two stored polls give false, and the screen closes.
					if (polls.size() != 0 && polls.size() == 1 && polls.get(0).isVisible()) {
						pollModel = polls.get(0);
						return true;
					}
					return false;
				} finally {
					if (db != null) {
						releaseHelperInternal();
					}
				}
			};
			
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					setData();
				} else {
					// Marks the result as removed before finishing so the calling screen learns
					// the poll is gone.
					setResultRemoved();
					finish();
				}
			};
		};
		initData.safeExecute(new Void[0]);
	}

	@Override
	public int getTopImageHeightForAbAnimation() {
		return 0;
	}

	@Override
	public boolean isSomeDetailsActivity() {
		return false;
	}

	@Override
	public boolean isHidingActionBar() {
		return false;
	}

	private void setData() {
		if (pollModel != null) {
			vTitle.setText(pollModel.getTitle());
			vDescription.setText(pollModel.getDescription());
			ViewUtils.setVisible(vTitle, pollModel.getTitle());
			ViewUtils.setVisible(vDescription, pollModel.getDescription());
			if (checkIfVotedTask != null) {
				checkIfVotedTask = null;
			}	
			// The subclass's onPostExecute builds the answer list and then applies the voted
			// state.
			checkIfVotedTask = new CheckIfVotedTask(this, currentUserId, pollModel.getId()) {
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					
					SQLiteDataHelper db = PollActivity.this.getHelperInternal(PollActivity.this);
					try {						
						try {
							// The config row with id 0 supplies the events time zone used for the
							// date window below.
							ConfigModel configModel = db.getConfigDAO().queryForId(0);
							
							List<PollAnswerModel> polls = new ArrayList<PollAnswerModel>();
							
							// Answers of this poll are sorted by BY_ORDER_COMPARATOR, and only
							// visible ones go into the adapter, keeping that order.
							List<PollAnswerModel> answers = db.getPollAnswerDao().queryBuilder().where().eq("poll", pollModel.getId()).query();
                            Collections.sort(answers, PollAnswerModel.BY_ORDER_COMPARATOR);
							for (PollAnswerModel pollAnswerModel : answers) {
								if (pollAnswerModel.isVisible()) {
									polls.add(pollAnswerModel);
								}
							}
							mAnswersAdapter = new PollAnswersAdapter(PollActivity.this, polls, title);
							// A null result leaves the screen through onBackPressed without
							// showing anything.
							if (result == null) {
								onBackPressed();
							} else {
								// True means this user has already voted, so the answer list and
								// button are hidden.
								if (result) {
									vTitle.setText(pollModel.getThanksTitle());
									vDescription.setText(pollModel.getThanksDescription());
									ViewUtils.setVisible(vTitle, pollModel.getThanksTitle());
									ViewUtils.setVisible(vDescription, pollModel.getThanksDescription());											
									vAnswers.setVisibility(View.GONE);
									vVote.setVisibility(View.GONE);		
								} else {
									vAnswers.setVisibility(View.VISIBLE);
									vAnswers.setAdapter(mAnswersAdapter);
									vVote.setVisibility(View.VISIBLE);
									String eventsTimezone = configModel.getEventsTimeZone();
									// Here result is always false, so only the date window counts;
									// a poll not yet started still shows its answers, but they are
									// disabled and the button ignores clicks.
									boolean isActive = !result && DateUtils.after(eventsTimezone, pollModel.getStartDate(), false) 
											&& DateUtils.before(eventsTimezone, pollModel.getEndDate(), false);
									mAnswersAdapter.setEnabled(isActive);
									vVote.setClickable(isActive);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							onBackPressed();
						}
					} finally {
						if (db != null) {
							PollActivity.this.releaseHelperInternal();
						}
					}							
				};
				
			};
			checkIfVotedTask.execute(new Void[0]);
		}
	}
}
