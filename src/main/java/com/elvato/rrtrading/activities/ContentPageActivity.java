/*
 * Shows a single content page, given by the "id" extra, inside a ContentPageFragment. The
 * INFO_PAGES extra is read twice: once to build the fragment with that flag negated, and again in
 * isCrossNavigationProhibited. Back presses go to the fragment first while its full-screen mode is
 * on. When a child screen reports an update or removal, the page is looked up again in the
 * background: if it still exists the fragment refreshes, otherwise the activity marks its result
 * as removed and finishes.
 */
package com.elvato.rrtrading.activities;

import android.content.Intent;
import android.os.Bundle;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.fragments.ContentPageFragment;
import com.elvato.rrtrading.models.mainmodels.ContentPageModel;
import com.elvato.rrtrading.tasks.BaseAsyncTask;

import java.util.List;

/**
 * Activity class for show ContentPageModels
 */
public class ContentPageActivity extends BaseActivity {

    public static final String TITLE = "title";
    /**
     * Extra marking an info page; it is read in onCreate and again in isCrossNavigationProhibited.
     */
    public static final String INFO_PAGES = "prohibit_navigation";

    private ContentPageFragment fragment;
    private int id;
    private boolean infoPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = getIntent().getExtras().getString(TITLE);
        // The page id is -1 when the extra is absent, and the fragment and the later existence
        // query both use it.
        id = getIntent().getIntExtra("id", -1);
        infoPage = getIntent().getBooleanExtra(INFO_PAGES, false);
        setTitle(title);
        // The fourth argument is the negation of the info-page flag; the other flags are fixed for
        // this screen.
        fragment = new ContentPageFragment()
                .setData(id, title, false, !infoPage, false);
        getSupportFragmentManager().beginTransaction().replace(R.id.top_content_container, fragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isResultUpdated(data) || isResultRemoved(data)) {
            onPerformDiffUpdatedResult();
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.frame_container_layout;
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
    public void onBackPressed() {
        if (fragment != null) {
            // While the fragment reports full screen, back is sent to the fragment and the
            // activity stays open; otherwise normal back handling closes it.
            if (fragment.getTubeFullScreen()) {
                fragment.onBackPressed();
            } else super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean isSomeDetailsActivity() {
        return false;
    }

    @Override
    protected void onPerformDiffUpdatedResult() {
        super.onPerformDiffUpdatedResult();
        // The flag is set before the query starts, and onPostExecute acts only if it is still true
        // when the query finishes.
        diffUpdateRun = true;
        new BaseAsyncTask<Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // The helper is taken on the background thread and released in the finally block,
                // so every query is balanced by a release.
                SQLiteDataHelper helper = OpenHelperManager.getHelper(ContentPageActivity.this, SQLiteDataHelper.class);
                try {
                    List<ContentPageModel> contentPageModels = helper.getContentPagesDAO().queryForEq("_id", id);
                    // The page exists when at least one row has a matching "_id"; a null or empty
                    // result means it was removed.
                    return  contentPageModels != null && contentPageModels.size() != 0;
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
                    if (result) {
                        // The page still exists, so the fragment reloads its content in place
                        // instead of the activity closing.
                        updateContentPageFragment();
                    } else {
                        setResultRemoved();
                        finish();
                    }
                }
            }
        }.execute();
    }

    private void updateContentPageFragment() {
        if (fragment != null) {
            fragment.update();
        }
    }

    @Override
    public boolean isCrossNavigationProhibited() {
        // With no INFO_PAGES extra, the base class's default decides.
        return getIntent().getBooleanExtra(INFO_PAGES, super.isCrossNavigationProhibited());
    }
}
