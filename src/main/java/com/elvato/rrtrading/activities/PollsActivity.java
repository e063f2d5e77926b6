/*
 * Shows one poll at a time and records the user's vote on it. A loader queries the polls table,
 * first for current polls and, if none come back, once more for future polls. The first row
 * becomes currentPollId. When online, CheckIfVotedTask asks whether the user already voted: a yes
 * stores the voted flag and reloads, and a no fills the title, description and answer list. The
 * vote button marks the chosen answer checked and either sends it with SendVoteTask or, offline,
 * stores the poll as voted but not sent, then reloads. When neither query yields a row, a thanks
 * screen replaces the poll.
 */
package com.elvato.rrtrading.activities;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.adapters.PollAnswersAdapter;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.LabelsModel;
import com.elvato.rrtrading.models.mainmodels.PollAnswerModel;
import com.elvato.rrtrading.models.mainmodels.PollModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.tasks.CheckIfVotedTask;
import com.elvato.rrtrading.tasks.SendVoteTask;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.NetworkingUtils;
import com.elvato.rrtrading.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PollsActivity extends BaseActivity {

    /**
     * Built anew in setPollData for each poll shown. Before the first poll is displayed it is
     * null.
     */
    private PollAnswersAdapter mAnswersAdapter;
    private TextView vTitle;
    private TextView vDescription;
    private ListView vAnswers;
    private Button vVote;
    private String title;
    private int currentUserId;
    /**
     * Starts false and is set to true only in onLoadFinished, when the current-poll query is
     * empty. Nothing shown here sets it back. While true, answers are shown but cannot be selected
     * or voted on.
     */
    private boolean showFuture = false;

    private String thanksTitle;
    private String thanksDescription;
    /**
     * -1 means no poll is loaded, and the click listener then ignores taps. Otherwise it holds the
     * _id of the first row the loader returned.
     */
    private int currentPollId = -1;

    @Override
    public int getContentViewId() {
        return R.layout.poll_activity;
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
    public boolean isSomeDetailsActivity() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is released in finally even if a lookup throws, so every getHelperInternal
        // call is paired with a release.
        SQLiteDataHelper helper = getHelperInternal(PollsActivity.this);
        try {
            currentUserId = NetworkingUtils.ensureSelfUserExist(helper);
            String intentTitle = getIntent().getStringExtra("title");
            // A missing or empty "title" extra falls back to the title looked up through LFUtils.
            title = TextUtils.isEmpty(intentTitle) ? LFUtils.getTitle(39, helper) : intentTitle;
            setTitle(title);

            thanksTitle = LabelsModel.getLabel(helper, "pollThanksTitle");
            thanksDescription = LabelsModel.getLabel(helper, "pollThanksDescription");

            int linkColor = LFUtils.getInteractiveTextColor(helper);

            vTitle = (TextView) findViewById(R.id.poll_title);
            vDescription = (TextView) findViewById(R.id.poll_description);
            vDescription.setLinkTextColor(linkColor);
            vAnswers = (ListView) findViewById(R.id.poll_answers);
            vVote = (Button) findViewById(R.id.poll_vote);
            vVote.setOnClickListener(voteClickListener);
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }

        // The loader starts only after the views are bound, because onLoadFinished writes into
        // them. Loader id 0 is reused by every restartLoader call in this class.
        getSupportLoaderManager().initLoader(0, null, loaderCallbacks);
    }

    /**
     * Hides the answer list and the vote button, so no vote can be made once no poll is left to
     * show.
     */
    private void showThanks() {
        vTitle.setText(thanksTitle);
        vDescription.setText(thanksDescription);
        ViewUtils.setVisible(vTitle, thanksTitle);
        ViewUtils.setVisible(vDescription, thanksDescription);
        vAnswers.setVisibility(View.GONE);
        vVote.setVisibility(View.GONE);
    }

    /**
     * The cursor must already be positioned on a row; onLoadFinished calls moveToFirst before
     * passing it. The columns read here must be among those projected by MyCursorLoader.COLUMNS.
     * Any exception is only printed, and the views keep their earlier content.
     */
    private void setPollData(Cursor cursor) {
        SQLiteDataHelper helper = getHelperInternal(PollsActivity.this);
        try {
            String pollTitle = cursor.getString(cursor.getColumnIndex("title"));
            String description = cursor.getString(cursor.getColumnIndex("localizedPollDescription"));
            vTitle.setText(pollTitle);
            vDescription.setText(description);
            ViewUtils.setVisible(vTitle, pollTitle);
            ViewUtils.setVisible(vDescription, description);

            List<PollAnswerModel> answers = new ArrayList<>();
            // Answers are loaded from the DAO by poll id, not from the cursor. They are sorted by
            // their order comparator, and then hidden ones are dropped.
            List<PollAnswerModel> modelList = helper.getPollAnswerDao().queryBuilder()
                    .where().eq("poll", currentPollId).query();
            Collections.sort(modelList, PollAnswerModel.BY_ORDER_COMPARATOR);
            for (PollAnswerModel answer : modelList) {
                if (answer.isVisible()) {
                    answers.add(answer);
                }
            }
            mAnswersAdapter = new PollAnswersAdapter(this, answers, title);
            vAnswers.setVisibility(View.VISIBLE);
            vAnswers.setAdapter(mAnswersAdapter);
            vVote.setVisibility(View.VISIBLE);
            // Future polls are shown read-only: the list is disabled and the button stays visible
            // but cannot be clicked.
            mAnswersAdapter.setEnabled(!showFuture);
            vVote.setClickable(!showFuture);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }
    }

    private View.OnClickListener voteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (currentPollId == -1) return;
            int checkedAnswerPosition = mAnswersAdapter.getCheckedPosition();
            // Returns when no valid answer is checked. A position of -1, or one at or past
            // getCount(), ends the click without any change.
            if (checkedAnswerPosition <= -1 || checkedAnswerPosition >= mAnswersAdapter.getCount()) return;

            SQLiteDataHelper helper = getHelperInternal(PollsActivity.this);
            try {
                final int answerId = mAnswersAdapter.getItem(checkedAnswerPosition).getId();
                PollAnswerModel pollAnswerModel = helper.getPollAnswerDao().queryForId(answerId);
                // The chosen answer is stored as checked before any network work, so the local
                // choice is kept whether or not sending succeeds.
                pollAnswerModel.setChecked(true);
                helper.getPollAnswerDao().update(pollAnswerModel);
                if (Network.isNetworkAvailable(PollsActivity.this)) {
                    // onPostExecute runs after the outer finally has already released its helper,
                    // so the callback acquires and releases a helper of its own.
                    new SendVoteTask(PollsActivity.this, currentUserId, currentPollId, answerId) {
                        @Override
                        protected void onPostExecute(Boolean success) {
                            super.onPostExecute(success);
                            SQLiteDataHelper helper = OpenHelperManager.getHelper(PollsActivity.this, SQLiteDataHelper.class);
                            try {
                                PollModel pollModel = helper.getPollDao().queryForId(currentPollId);
                                pollModel.setVoted(true);
                                // A null or false result leaves the poll voted but flagged not
                                // sent. Only an explicit true clears that flag.
                                if (success != null && success) {
                                    pollModel.setNotSent(false);
                                } else {
                                    pollModel.setNotSent(true);
                                }
                                helper.getPollDao().createOrUpdate(pollModel);
                                // Reloads the poll query so the view reflects the stored vote.
                                getSupportLoaderManager().restartLoader(0, null, loaderCallbacks);
                            } finally {
                                if (helper != null) {
                                    OpenHelperManager.releaseHelper();
                                }
                            }
                        }
                    }.execute();
                } else {
                    // Offline, the vote is recorded locally at once as voted and not sent, with no
                    // network call.
                    PollModel pollModel = helper.getPollDao().queryForId(currentPollId);
                    pollModel.setVoted(true);
                    pollModel.setNotSent(true);
                    helper.getPollDao().createOrUpdate(pollModel);

                    getSupportLoaderManager().restartLoader(0, null, loaderCallbacks);
                }
            } finally {
                if (helper != null) {
                    releaseHelperInternal();
                }
            }
        }
    };

    @Override
    protected void onPerformDiffUpdatedResult() {
        super.onPerformDiffUpdatedResult();

        getSupportLoaderManager().restartLoader(0, null, loaderCallbacks);
    }

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The loader copies showFuture when it is created. A changed flag therefore takes
            // effect only through restartLoader, which builds a new loader.
            return new MyCursorLoader(PollsActivity.this, showFuture);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor) {

            // Only the first row is used. The cursor is final so that the async callback below can
            // still read it.
            if (cursor.moveToFirst()) {
                currentPollId = cursor.getInt(cursor.getColumnIndex("_id"));

                if (Network.isNetworkAvailable(PollsActivity.this)) {
                    new CheckIfVotedTask(PollsActivity.this, currentUserId, currentPollId) {
                        @Override
                        protected void onPostExecute(Boolean voted) {
                            super.onPostExecute(voted);
                            if (voted) {
                                // When the server reports a vote, the local poll is marked voted
                                // and the query is run again instead of showing the answers.
                                SQLiteDataHelper helper = getHelperInternal(PollsActivity.this);
                                try {
                                    PollModel pollModel = helper.getPollDao().queryForId(currentPollId);
                                    pollModel.setVoted(true);
                                    helper.getPollDao().createOrUpdate(pollModel);

                                    getSupportLoaderManager().restartLoader(0, null, loaderCallbacks);
                                } finally {
                                    if (helper != null) {
                                        releaseHelperInternal();
                                    }
                                }

                            } else {
                                setPollData(cursor);
                            }
                        }
                    }.execute();
                } else {
                    setPollData(cursor);
                }
            } else {
                // No current poll: fall back to future polls once, then show the thanks screen
                if (!showFuture) {
                    showFuture = true;
                    getSupportLoaderManager().restartLoader(0, null, loaderCallbacks);
                } else {
                    // Reset so that vote clicks on the thanks screen are ignored.
                    currentPollId = -1;
                    showThanks();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };


    /**
     * Runs the poll query on the loader's background thread. It uses its own helper from
     * OpenHelperManager, separate from the activity's helper.
     */
    private static class MyCursorLoader extends CursorLoader {

        /**
         * Projection for the query. setPollData and onLoadFinished look these names up with
         * getColumnIndex, so renaming one breaks those reads.
         */
        private final String[] COLUMNS = {
                "_id",
                "title",
                "localizedPollDescription"
        };

        private boolean showFuture;

        public MyCursorLoader(Context context, boolean showFuture) {
            super(context);
            this.showFuture = showFuture;
        }

        @Override
        public Cursor loadInBackground() {
            SQLiteDataHelper helper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);

            try {
                // The flag is passed twice, once negated, so a single query switches between
                // current and future polls depending on the value captured in the constructor.
                return helper.getPreparedQueries().getPolls(Global.currentLanguage, -1, 1, false, false, !showFuture, showFuture, COLUMNS);
            } finally {
                if (helper != null) OpenHelperManager.releaseHelper();
            }
        }
    }


}
