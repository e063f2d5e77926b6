/*
 * State lives in three fields: suggestions holds the unanswered part of the batch, readyForCommit
 * counts answers stored locally but not yet sent, and mFetchTask is the running load, or null when
 * idle. showCurrent redraws every view from these three fields. update refills the list and the
 * count from a FetchMMUserRatingsTask; choose writes one answer to the database and moves to the
 * next card; commit marks the answers for upload, starts the service and calls update again. A
 * null vCard means the view is gone, so task results that arrive late are ignored.
 */
package com.elvato.rrtrading.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.MMUserModel;
import com.elvato.rrtrading.models.mainmodels.MMUserRatingsModel;
import com.elvato.rrtrading.service.UploadSuggestAndSwipeService;
import com.elvato.rrtrading.tasks.FetchMMUserRatingsTask;
import com.elvato.rrtrading.utils.AsyncImageLoader;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.widgets.CircularImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Suggests other users one at a time, best rated first, in batches of argBatch. The user likes or
 * dislikes each one (buttons, or a swipe to the right or left). The choices stay local until the
 * user sends them: then they are committed, the upload service is started, the host is told how
 * many were committed and the next batch is loaded. The host activity must implement
 * OnCommitSuggestionsListener.
 */
public class SuggestAndSwipeFragment extends BaseFragment {

    private static final String ARG_USER_ID = "user_id";
    private static final String ARG_BATCH = "batch";

    public interface OnCommitSuggestionsListener {
        void onCommitted(int commitedCount);

        void onCommitFailed();
    }

    /**
     * Both values come from the arguments in onCreate, so the fragment must be made with
     * newInstance.
     */
    private int argUserId;
    private int argBatch;

    private OnCommitSuggestionsListener commitListener;

    private View vProgress;
    private View vNoData;
    private View vCard;
    private View vButtons;
    private CircularImageView vImage;
    private TextView vTitle;
    private TextView vSubTitle;
    private TextView vScore;
    private Button vCommit;

    private FetchMMUserRatingsTask mFetchTask;
    /**
     * Suggestions of the current batch not yet liked or disliked; the first one is on screen.
     */
    private List<MMUserRatingsModel> suggestions = new ArrayList<MMUserRatingsModel>();
    /**
     * Shown on the commit button. Set from the fetch result, raised by choose when the database
     * update reports success, and reset to 0 after a commit.
     */
    private int readyForCommit;
    private String scorePattern;

    public static SuggestAndSwipeFragment newInstance(int userId, int batch) {
        SuggestAndSwipeFragment fragment = new SuggestAndSwipeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_USER_ID, userId);
        args.putInt(ARG_BATCH, batch);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time, so commit can later call the listener without a null check.
        if (activity instanceof OnCommitSuggestionsListener) {
            commitListener = (OnCommitSuggestionsListener) activity;
        } else {
            throw new IllegalArgumentException("Activity must implement OnCommitSuggestionsListener interface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        argUserId = getArguments().getInt(ARG_USER_ID);
        argBatch = getArguments().getInt(ARG_BATCH);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_suggest_and_swipe, container, false);
        // Format pattern for the rating shown on the card.
        scorePattern = getString(R.string.invite_score);

        vProgress = view.findViewById(R.id.progress);
        vNoData = view.findViewById(R.id.no_data);
        vCard = view.findViewById(R.id.card);
        vButtons = view.findViewById(R.id.buttons);
        vImage = (CircularImageView) view.findViewById(R.id.image);
        vImage.setBorderColor(Color.WHITE);
        vImage.setBorderWidth(LFUtils.getPixelsFromDp(getActivity(), 2));
        vTitle = (TextView) view.findViewById(R.id.title);
        vSubTitle = (TextView) view.findViewById(R.id.sub_title);
        vScore = (TextView) view.findViewById(R.id.score);
        vCommit = (Button) view.findViewById(R.id.commit);

        view.findViewById(R.id.like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(MMUserRatingsModel.LikeDislikeStatus.LIKED);
            }
        });
        view.findViewById(R.id.dislike).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(MMUserRatingsModel.LikeDislikeStatus.DISLIKED);
            }
        });
        vCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });

        // A swipe to the right likes the user on the card, a swipe to the left dislikes him.
        final GestureDetector swipeDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Mostly vertical flings are ignored, e.g. velocityX 300 with velocityY -800
                // records no answer.
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                choose(velocityX > 0 ? MMUserRatingsModel.LikeDislikeStatus.LIKED : MMUserRatingsModel.LikeDislikeStatus.DISLIKED);
                return true;
            }
        });
        vCard.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return swipeDetector.onTouchEvent(event);
            }
        });

        // On a recreated view, suggestions and readyForCommit are still in the fields, so the
        // current card appears before any new load finishes.
        showCurrent();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        update();
    }

    @Override
    public void onDestroyView() {
        // Cancelling the load and clearing vCard stop late task callbacks from touching views that
        // no longer exist.
        super.onDestroyView();
        if (mFetchTask != null) {
            mFetchTask.cancel(true);
            mFetchTask = null;
        }
        vCard = null;
    }

    /**
     * Loads the next batch of suggestions (syncing with the server when online). Does nothing
     * while the views do not exist or a load is running.
     */
    public void update() {
        // Skips the call when there is no view yet or a load is already running, so two loads
        // never overlap.
        if (vCard == null || mFetchTask != null) {
            return;
        }
        vProgress.setVisibility(View.VISIBLE);
        mFetchTask = new FetchMMUserRatingsTask(getActivity(), argBatch, false) {
            @Override
            @SuppressWarnings("unchecked")
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                // Cleared before the view check, so a later update can start again even if the
                // view went away meanwhile.
                mFetchTask = null;
                if (vCard == null) {
                    return;
                }
                suggestions.clear();
                // Users already liked or disliked but not yet sent come back too; they are
                // counted as ready, not shown again.
                for (MMUserRatingsModel suggestion : (List<MMUserRatingsModel>) result.get(RESULT_SUGGESTIONS)) {
                    if (suggestion.getLikeStatus() == MMUserRatingsModel.LikeDislikeStatus.NOT_CHOSEN) {
                        suggestions.add(suggestion);
                    }
                }
                // The server count of answers ready to send replaces the local one, so it includes
                // the answered users skipped above.
                readyForCommit = (Integer) result.get(RESULT_N_COMMIT_READY);
                showCurrent();
            }

            @Override
            protected void onCancelled(Map<String, Object> result) {
                super.onCancelled(result);
                // onDestroyView may already have cleared the field, and a newer task may have
                // taken its place; only this task's own reference is cleared.
                if (mFetchTask == this) {
                    mFetchTask = null;
                }
                if (vCard != null) {
                    showCurrent();
                }
            }
        };
        mFetchTask.safeExecute();
    }

    private void showCurrent() {
        // The spinner shows exactly while a load is running.
        vProgress.setVisibility(mFetchTask != null ? View.VISIBLE : View.GONE);

        MMUserModel user = null;
        if (!suggestions.isEmpty()) {
            SQLiteDataHelper helper = getHelperInternal();
            try {
                // The suggestion holds only the other user's id; name, image, position and company
                // come from that user's own row.
                user = helper.getMMUserDAO().queryForId(suggestions.get(0).getOtherUserId().getId());
            } finally {
                releaseHelperInternal();
            }
        }

        // With no suggestion left, or no row found for the user, the card and buttons are hidden.
        if (user != null) {
            vImage.setImageBitmap(null);
            AsyncImageLoader.displayImage(vImage, user.getImageId());
            vTitle.setText(user.getCurrentName(true));
            StringBuilder subTitle = new StringBuilder();
            if (!TextUtils.isEmpty(user.getPosition())) {
                subTitle.append(user.getPosition());
            }
            if (!TextUtils.isEmpty(user.getCompany())) {
                // For example, position "Manager" and company "Shop" give "Manager, Shop"; either
                // one alone gives just that text, and with neither the subtitle is hidden.
                if (subTitle.length() > 0) {
                    subTitle.append(", ");
                }
                subTitle.append(user.getCompany());
            }
            vSubTitle.setText(subTitle.toString());
            vSubTitle.setVisibility(subTitle.length() > 0 ? View.VISIBLE : View.GONE);
            vScore.setText(String.format(scorePattern, suggestions.get(0).getRating()));
            vCard.setVisibility(View.VISIBLE);
            vButtons.setVisibility(View.VISIBLE);
            vNoData.setVisibility(View.GONE);
        } else {
            vCard.setVisibility(View.GONE);
            vButtons.setVisibility(View.GONE);
            // The no-data text stays hidden while a load runs, so it only appears once a load has
            // found nothing.
            vNoData.setVisibility(mFetchTask != null ? View.GONE : View.VISIBLE);
        }

        vCommit.setText(getString(R.string.suggest_and_swipe_commit, readyForCommit));
        // The button is shown only while at least one answer is waiting to be sent.
        vCommit.setVisibility(readyForCommit > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Stores the answer for the user on the card and shows the next one.
     */
    private void choose(MMUserRatingsModel.LikeDislikeStatus status) {
        if (suggestions.isEmpty()) {
            return;
        }
        // The card is removed before the database write, so the next user appears even when the
        // write reports failure; in that case only the count stays the same.
        MMUserRatingsModel suggestion = suggestions.remove(0);
        SQLiteDataHelper helper = getHelperInternal();
        try {
            if (helper.getPreparedQueries().updateLikeStatusForSuggestion(argUserId, suggestion.getOtherUserId().getId(), status)) {
                readyForCommit++;
            }
        } finally {
            releaseHelperInternal();
        }
        showCurrent();
    }

    /**
     * Commits every liked or disliked suggestion, hands them to the upload service and loads the
     * next batch.
     */
    private void commit() {
        int committed;
        SQLiteDataHelper helper = getHelperInternal();
        try {
            // A RuntimeException here tells the host of the failure and returns, leaving the count
            // unchanged and the service not started; finally still releases the helper.
            committed = helper.getPreparedQueries().commitAllPreparedSuggestion(argUserId);
        } catch (RuntimeException e) {
            e.printStackTrace();
            commitListener.onCommitFailed();
            return;
        } finally {
            releaseHelperInternal();
        }
        // The service is started with the manual start source after the answers are committed
        // locally.
        getActivity().startService(new Intent(getActivity(), UploadSuggestAndSwipeService.class)
                .putExtra(UploadSuggestAndSwipeService.ARG_START_SOURCE, UploadSuggestAndSwipeService.START_SOURCE_MANUAL));
        // The count is reset before the host is told and the views are redrawn; update then loads
        // the next batch.
        readyForCommit = 0;
        commitListener.onCommitted(committed);
        showCurrent();
        update();
    }
}
