/*
 * Shows one auction's image, loaded by id from the local database. A tap on the image opens the
 * exhibitor or facility the auction belongs to, or simply closes this screen when it was itself
 * opened from those details. When a child screen reports an update, an async task reloads the
 * auction; if the auction no longer matches the auction query, this screen reports itself removed
 * and finishes. A removal reported by a child is passed straight up. The diffUpdateRun flag ties
 * the async reload to this screen's lifetime, so its result is dropped once back is pressed.
 */
package com.elvato.rrtrading.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.AuctionModel;
import com.elvato.rrtrading.tasks.BaseAsyncTask;
import com.elvato.rrtrading.utils.AsyncImageLoader;
import com.elvato.rrtrading.utils.LFUtils;

import java.util.HashSet;
import java.util.Set;

public class AuctionDetails extends BaseActivity {

    /**
     * Intent extra key. When true, tapping the image finishes this screen instead of opening the
     * owner's details, so details screens do not stack endlessly.
     */
    public static final String FROM_DETAILS = "from_details";

    private int mAuctionId;

    private ImageView mImagePreview;
    private String mTitle;

    private boolean launchFromDetails;

    private AuctionModel model;
    private boolean diffUpdateRun = false;

    /**
     * Chooses the owner screen: the exhibitor if the model has one, otherwise the facility. Both
     * get the same title and the from_auctions flag, and both start with REQUEST_DETAILS so that
     * onActivityResult sees their outcome.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (launchFromDetails) {
                finish();
            } else if (model.getExhibitor() != null) {
                startActivityForResult(new Intent(AuctionDetails.this, ExhibitorDetailsActivity.class).putExtra("id", model.getExhibitor().getId())
                        .putExtra("title", mTitle).putExtra("from_auctions", true), REQUEST_DETAILS);
            } else {
                startActivityForResult(new Intent(AuctionDetails.this, FacilityDetailsActivity.class).putExtra("id", model.getFacility().getId())
                        .putExtra("title", mTitle).putExtra("from_auctions", true), REQUEST_DETAILS);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The helper is borrowed only for the synchronous loads below and is released in finally,
        // even if a query throws.
        SQLiteDataHelper dataHelper = getHelperInternal(this);
        try {
            Intent intent = getIntent();
            launchFromDetails = intent.getBooleanExtra(FROM_DETAILS, false);
            // The "id" extra is read through getExtras(), so the starting intent must carry
            // extras; AuctionsListActivity puts it as an int.
            mAuctionId = intent.getExtras().getInt("id");
            model = dataHelper.getAuctionDAO().queryForId(mAuctionId);
            mTitle = intent.getStringExtra("title");
            // When the intent carries no title, the title comes from LFUtils.getTitle with key 9
            // and the open helper.
            setTitle(TextUtils.isEmpty(mTitle) ? LFUtils.getTitle(9, dataHelper) : mTitle);

            mImagePreview = (ImageView) findViewById(R.id.image);
            AsyncImageLoader.displayImage(mImagePreview, model.getImageId());

            mImagePreview.setOnClickListener(onClickListener);

            // Auction with only the default image: jump straight to its owner's details
            if (getConfig().getImagesDefaultAuctionsId() == model.getImageId()) {
                mImagePreview.performClick();
                // After the click, this screen leaves through onBackPressed so it does not stay
                // under the opened owner screen; that also clears diffUpdateRun.
                onBackPressed();
            }
        } finally {
            if (dataHelper != null) {
                releaseHelperInternal();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Clearing the flag makes a still-running reload's onPostExecute do nothing after the
        // screen is left.
        diffUpdateRun = false;
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An update from a child triggers a reload here. A removal is reported upward and this
        // screen closes, because the list also needs to refresh.
        if (isResultUpdated(data)) {
            onPerformDiffUpdatedResult();
        } else if (isResultRemoved(data)) {
            setResultRemoved();
            finish();
        }
    }

    @Override
    protected void onPerformDiffUpdatedResult() {
        super.onPerformDiffUpdatedResult();
        // Set before the task starts. If back is pressed before onPostExecute, the flag is
        // cleared again and the result is ignored.
        diffUpdateRun = true;
        new BaseAsyncTask<Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                SQLiteDataHelper dataHelper = OpenHelperManager.getHelper(AuctionDetails.this, SQLiteDataHelper.class);

                Cursor mAuctionsCursor = null;
                try {
                    // A one-element id set restricts getAuctions to this auction. A non-zero row
                    // count means the auction still passes the query for Global.currentLanguage,
                    // and it is then re-read through the DAO. Zero rows leave model null, which
                    // onPostExecute treats as removed.
                    Set<Integer> auctionIds = new HashSet<>();
                    auctionIds.add(mAuctionId);
                    mAuctionsCursor = dataHelper.getPreparedQueries().getAuctions(Global.currentLanguage, auctionIds, null, null, AuctionsListActivity.AUCTION_ID_COLUMN);

                    model = (mAuctionsCursor.getCount() != 0) ? dataHelper.getAuctionDAO().queryForId(mAuctionId) : null;
                } finally {
                    // The helper is released and the cursor closed in finally, so both are freed
                    // even if the query throws.
                    if (dataHelper != null) {
                        OpenHelperManager.releaseHelper();
                    }
                    if (mAuctionsCursor != null && !mAuctionsCursor.isClosed()) {
                        mAuctionsCursor.close();
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // Only acts if the screen is still waiting for this reload. A found model
                // refreshes the preview; a null model reports removal and closes.
                if (diffUpdateRun) {
                    if (model != null) {
                        AsyncImageLoader.displayImage(mImagePreview, model.getImage());
                    } else {
                        setResultRemoved();
                        finish();
                    }
                    diffUpdateRun = false;
                }
            }
        }.execute();
    }

    @Override
    public int getContentViewId() {
        return R.layout.auction_details;
    }

    @Override
    public boolean isHidingActionBar() {
        return false;
    }

    @Override
    public int getTopImageHeightForAbAnimation() {
        return 0;
    }

    @Override
    public boolean isSomeDetailsActivity() {
        return true;
    }
}
