/*
 * Lets the user rate one program from 1 to 10 stars and sends that rating. onCreateDialog loads
 * the program by the id given to newInstance, shows its title, and fills a row with ten star views
 * whose tags hold their values. Tapping a star calls setRating, which stores the value and
 * recolors the stars. When a star is chosen, the send button runs SendScheduleRatingTask. On an OK
 * result the rating is saved to the local program record, and the listener set through
 * setListener, if any, is told. Each helper taken from OpenHelperManager is released in a finally
 * block.
 */
package com.elvato.rrtrading.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.RequestResult;
import com.elvato.rrtrading.models.mainmodels.ProgramModel;
import com.elvato.rrtrading.tasks.SendScheduleRatingTask;
import com.elvato.rrtrading.widgets.StarView;

public class ScheduleRatingDialogFragment extends DialogFragment {

    private int scheduleId;
    private OnRatingSentListener listener;
    /**
     * Current selection; 0 means no star is chosen, which keeps the send button from making a
     * request.
     */
    private int rating = 0;
    private LinearLayout ratingContainer;
    private int ratingActiveColor;
    private int ratingInActiveColor;
    /**
     * Tags are boxed Integers set in onCreateDialog, so the cast unboxes the star's value of 1 to
     * 10.
     */
    private View.OnClickListener mOnStarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setRating((int) v.getTag());
        }
    };

    public static ScheduleRatingDialogFragment newInstance(int itemId) {
        ScheduleRatingDialogFragment dialogFragment = new ScheduleRatingDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("scheduleId", itemId);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scheduleId = getArguments().getInt("scheduleId");
    }

    /**
     * Returns this so the call can be chained after newInstance. The listener is kept in a plain
     * field, not in the arguments.
     */
    public ScheduleRatingDialogFragment setListener(OnRatingSentListener listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The colors are read before the stars are built because setRating, called during
        // creation, uses them.
        ratingActiveColor = getResources().getColor(R.color.rating_active);
        ratingInActiveColor = getResources().getColor(R.color.rating_inactive);
        SQLiteDataHelper helper = OpenHelperManager.getHelper(getActivity(), SQLiteDataHelper.class);
        try {
            ProgramModel program = helper.getProgramsDAO().queryForId(scheduleId);

            View ratingView = getActivity().getLayoutInflater().inflate(R.layout.dialog_rating, null);
            ((TextView)ratingView.findViewById(R.id.rating_item_title)).setText(program.getTitle());
            ratingContainer = ((LinearLayout)ratingView.findViewById(R.id.rating_container));
            // Makes each star a square whose side is the inner width split evenly. Example: 330 px
            // wide with 15 px padding on each side and 10 stars gives 30 px each. The listener
            // stays registered and lays the row out again only when that side changes.
            ratingContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int starsCount = ratingContainer.getChildCount();
                    // With no children the size is 0, which avoids dividing by zero.
                    int size = starsCount == 0 ? 0 : (ratingContainer.getWidth() - ratingContainer.getPaddingLeft() - ratingContainer.getPaddingRight()) / starsCount;
                    // The check on the first star's width ends the cycle: requestLayout fires this
                    // listener again, and once the width matches, nothing is changed.
                    if (starsCount > 0 && ratingContainer.getChildAt(0).getLayoutParams().width != size) {
                        for (int i = 0; i < starsCount; i++) {
                            View star = ratingContainer.getChildAt(i);
                            ViewGroup.LayoutParams params =  star.getLayoutParams();
                            params.width = size;
                            params.height = size;
                        }
                        // The params are changed in place rather than set anew, so a layout pass
                        // has to be requested for the new size to appear.
                        ratingContainer.requestLayout();
                    }
                }
            });
            // One LayoutParams object with weight 1 is shared by all ten stars, so the resize loop
            // writes the same object each time.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            for (int i = 0; i < 10; i++) {
                StarView star = new StarView(getActivity());
                // Tag i+1 gives the stars the values 1 to 10 from left to right.
                star.setTag(i+1);
                star.setOnClickListener(mOnStarClickListener);
                ratingContainer.addView(star, params);
            }
            // Shows the stored rating; a program with rating 0 starts with every star inactive.
            setRating(program.getRating());
            int padding = (int) getResources().getDimension(R.dimen.base_margin);

            TextView titleView = new TextView(getActivity());
            titleView.setText(R.string.rating_dialog_title);
            titleView.setPadding(padding, padding, padding, 0);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.details_title));
            titleView.setTypeface(null, Typeface.BOLD);
            // The custom title view replaces the default title. The negative button has no handler
            // and only closes the dialog.
            return new AlertDialog.Builder(getActivity())
                    .setCustomTitle(titleView)
                    .setView(ratingView)
                    .setPositiveButton(R.string.rating_dialog_send, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // With no star chosen, the button just closes the dialog and nothing
                            // is sent.
                            if (rating > 0) {
                                new SendScheduleRatingTask(getActivity(), rating, scheduleId) {
                                    @Override
                                    protected void onPostExecute(RequestResult requestResult) {
                                        super.onPostExecute(requestResult);
                                        // Only a successful request updates the database or calls
                                        // the listener; any other status leaves the stored rating
                                        // as it was.
                                        if (requestResult.getStatus() == RequestResult.Status.OK) {
                                            SQLiteDataHelper helper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);
                                            try {
                                                // The program is loaded again through a new helper,
                                                // because the helper used to build the dialog was
                                                // released when onCreateDialog returned.
                                                ProgramModel program = helper.getProgramsDAO().queryForId(ScheduleRatingDialogFragment.this.scheduleId);
                                                program.setRating(ScheduleRatingDialogFragment.this.rating);
                                                helper.getProgramsDAO().update(program);
                                                if (ScheduleRatingDialogFragment.this.listener != null) {
                                                    ScheduleRatingDialogFragment.this.listener.onSuccess(ScheduleRatingDialogFragment.this.rating);
                                                }
                                            } finally {
                                                if (helper != null) {
                                                    OpenHelperManager.releaseHelper();
                                                }
                                            }
                                        }
                                    }
                                }.execute();
                            }
                        }
                    })
                    .setNegativeButton(R.string.rating_dialog_cancel, null)
                    .create();
        } finally {
            // The helper is released once the dialog is built; by then the program loaded here has
            // only been read for its title and initial rating.
            if (helper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
    }

    /**
     * Lights the first rating stars and dims the rest. For rating 3, stars at indices 0, 1 and 2
     * take the active color and indices 3 to 9 the inactive one.
     */
    private void setRating(int rating) {
        this.rating = rating;
        int starsCount = ratingContainer.getChildCount();
        for (int i = 0; i < starsCount; i++) {
            ((StarView)ratingContainer.getChildAt(i)).setColor(rating > i ? ratingActiveColor : ratingInActiveColor);
        }
        ratingContainer.requestLayout();
    }

    public interface OnRatingSentListener {

        void onSuccess(int rating);
    }
}
