/*
 * Lists tags from the local database and lets the user change them through TagsCursorAdapter. The
 * screen title comes from the "title" extra, or from the look'n'feel record when that extra is
 * empty. The first change the adapter reports reveals a save button, which closes the screen
 * through the delayed back handler. When a diff update result arrives, a background query decides
 * whether to reload the list or mark the result removed and finish. Each database access takes a
 * helper and releases it in a finally block.
 */
package com.elvato.rrtrading.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.adapters.TagsCursorAdapter;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.LooknFeelModel;
import com.elvato.rrtrading.models.mainmodels.TagModel;
import com.elvato.rrtrading.tasks.BaseAsyncTask;

import java.util.HashSet;

/**
 * Activity for displaying tags or used to change subscribe to tag properties.  
 *
 */
public class TagsListActivity extends BaseActivity {

    public static final String ACTION_TYPE = "action_type";
    
    private int actionType;

    private int eventId;

    private TagsCursorAdapter mTagsAdapter;

    private Button save;
    
    private boolean isSaveVisible = false;
    
    private TagsCursorAdapter.TagsListener tagsListener = new TagsCursorAdapter.TagsListener() {
        
        @Override
        public void onChanged() {
            // The flag makes only the first onChanged call show the button; later changes do
            // nothing.
            if(!isSaveVisible) {
                save.setVisibility(View.VISIBLE);
                isSaveVisible = true;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // The helper is released in finally, so it is freed even if the title query throws.
        SQLiteDataHelper helper = getHelperInternal(this);
        try {
            String title = intent.getStringExtra("title");
            if (TextUtils.isEmpty(title)) {
                // fall back to the look'n'feel title of the tags screen
                title = helper.getLooknFeelDAO().queryForId(LooknFeelModel.BUTTON_TAGS).getTitle();
            }
            setTitle(title);
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }

        // A missing ACTION_TYPE extra gives -1, and a missing "event_id" gives 0, which getCursor
        // treats as not an event.
        actionType = intent.getIntExtra(ACTION_TYPE, -1);
        eventId = intent.getIntExtra("event_id", 0);

        ListView list = (ListView) findViewById(R.id.tags_list);
        save = (Button) findViewById(R.id.tags_save);
        // Clearing the transformation method shows the label text as given, with no capitalisation
        // applied.
        save.setTransformationMethod(null);
        save.setTypeface(Typeface.DEFAULT);
        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Saving closes the screen through the same delayed onBackPressed as the back key.
                onBackPressed();
            }
        });

        mTagsAdapter = new TagsCursorAdapter(this, getCursor(), actionType, eventId, false);
        mTagsAdapter.setListener(tagsListener);
        list.setAdapter(mTagsAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id is narrowed to int, and the adapter handles the click for that row.
                mTagsAdapter.clickOnItem(view, (int)id);
            }
        });
    }

    /**
     * Get fetched tags cursor.
     */
    private Cursor getCursor() {
        SQLiteDataHelper helper = getHelperInternal(this);
        try {
            // With eventId 0, isEvent is false. Separately, the last argument is true only when
            // actionType is 1.
            boolean isEvent = eventId != 0;

            HashSet<Integer> visibleTags = helper.getPreparedQueries().tagsByActionType(
                    actionType, null, null, eventId, isEvent, Global.currentLanguage,
                    false, false, actionType == 1);

            // The ids returned by the first query are turned into a cursor holding TAGS_COLUMNS.
            // The helper is released after the return value is computed.
            return helper.getPreparedQueries().tagsByIds(
                    Global.currentLanguage, visibleTags, false, TagModel.TAGS_COLUMNS);
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }
    }

    /**
     * Add some delay before finishing activity.
     */
    @Override
    public void onBackPressed() {
        // Finishing waits 400 ms. Each back press or save click posts another runnable.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TagsListActivity.super.onBackPressed();
            }
        }, 400);
    }

    @Override
    protected void onDestroy() {
        if (mTagsAdapter != null) {
            // CursorAdapter.changeCursor(null) closes the current cursor before the activity is
            // destroyed.
            mTagsAdapter.changeCursor(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onPerformDiffUpdatedResult() {
        super.onPerformDiffUpdatedResult();
        // onPostExecute acts only while diffUpdateRun is still true when the task completes.
        diffUpdateRun = true;

        new BaseAsyncTask<Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                // The background thread takes its own helper from OpenHelperManager and releases
                // it once the query ends.
                SQLiteDataHelper helper = OpenHelperManager.getHelper(TagsListActivity.this, SQLiteDataHelper.class);
                try {
                    return helper.getPreparedQueries().allTagsIsVisible(Global.currentLanguage);
                } finally {
                    if (helper != null) {
                        OpenHelperManager.releaseHelper();
                    }
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (diffUpdateRun) {
                    // True swaps in a fresh cursor, and the adapter closes the old one. False sets
                    // the removed result and closes the screen.
                    if (result) {
                        mTagsAdapter.changeCursor(getCursor());
                    } else {
                        setResultRemoved();
                        finish();
                    }
                }
            }
        }.execute();
    }

    @Override
    public boolean isCrossNavigationProhibited() {
        return true;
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
    public int getContentViewId() {
        return R.layout.tags_list_activity;
    }

    @Override
    public boolean isSomeDetailsActivity() {
        return false;
    }
}
