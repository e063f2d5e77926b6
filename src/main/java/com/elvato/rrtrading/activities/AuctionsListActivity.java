/*
 * Lists every auction from the local database in the current language and opens AuctionDetails for
 * a tapped row. The cursor comes from the prepared auction query with COLUMNS and is handed to
 * AuctionsAdapter. When a details screen reports an update or a removal, a fresh cursor replaces
 * the old one through changeCursor. The title comes from the intent or falls back to LFUtils, and
 * the intent's title is forwarded to the details screen.
 */
package com.elvato.rrtrading.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.adapters.AuctionsAdapter;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.utils.LFUtils;

public class AuctionsListActivity extends BaseActivity {

    /**
     * Public so that AuctionDetails can pass it as its projection for the existence check. It is
     * qualified with the A alias because the query also uses the E and F aliases.
     */
    public static final String AUCTION_ID_COLUMN = "A._id";

    /**
     * The aliases exhibitorImage and facilityImage give the two joined image columns distinct
     * names in the cursor.
     */
    private final String[] COLUMNS = new String[]{AUCTION_ID_COLUMN, "localizedAuctionTitle", "localizedAuctionDescription",
            "E.image AS exhibitorImage", "F.image AS facilityImage"};

    private AuctionsAdapter mAuctionsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = getIntent().getStringExtra("title");
        SQLiteDataHelper dataHelper = getHelperInternal(this);
        try {
            setTitle(TextUtils.isEmpty(title) ? LFUtils.getTitle(9, dataHelper) : title);
        } finally {
            if (dataHelper != null) {
                releaseHelperInternal();
            }
        }

        ListView listView = (ListView) findViewById(R.id.list_view);
        // The empty view is shown in place of the list when the cursor has no rows.
        listView.setEmptyView(findViewById(R.id.empty_view));

        mAuctionsAdapter = new AuctionsAdapter(this, getCursor());
        listView.setAdapter(mAuctionsAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id is cast to int because AuctionDetails reads the "id" extra with
                // getInt, which would not find a long value.
                startActivityForResult(new Intent(AuctionsListActivity.this, AuctionDetails.class).putExtra("id", (int) id)
                        .putExtra("title", getIntent().getStringExtra("title")), REQUEST_DETAILS);
            }
        });
    }

    /**
     * Passing null for the id set and the next two arguments queries all auctions. The caller owns
     * the returned cursor.
     */
    private Cursor getCursor() {
        SQLiteDataHelper dataHelper = getHelperInternal(this);
        try {
            return dataHelper.getPreparedQueries().getAuctions(Global.currentLanguage, null, null, null, COLUMNS);
        } finally {
            if (dataHelper != null) {
                releaseHelperInternal();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both updates and removals are handled by requerying, since the list must also drop rows
        // that were removed.
        if (isResultUpdated(data) || isResultRemoved(data)) {
            onPerformDiffUpdatedResult();
        }
    }

    @Override
    protected void onPerformDiffUpdatedResult() {
        super.onPerformDiffUpdatedResult();
        // Swaps in a fresh query result so that edits and deletions from the details screens
        // appear in the list.
        mAuctionsAdapter.changeCursor(getCursor());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.regular_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public int getContentViewId() {
        return R.layout.list_activity;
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
        return false;
    }
}
