/*
 * Shows a grid of page previews for an already opened PDF, taking the core and the starting page
 * from the shared PDFPreviewGridActivityData holder rather than from the intent, so that holder
 * must be filled before this activity starts. onCreate builds the adapter around that core and
 * scrolls the grid to the stored page. When the base activity reports a data update, the file
 * named by the "id" extra is checked again: if it still exists the result is marked updated,
 * otherwise removed and the screen closes.
 */
package com.artifex.mupdfdemo;

import android.os.Bundle;
import android.widget.GridView;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.activities.BaseActivity;
import com.elvato.rrtrading.utils.FilesUtils;

public class PDFPreviewGridActivity extends BaseActivity {

    private MuPDFCore mCore;
    private GridView mGrid;
    private PDFPreviewGridAdapter mAdapter;

    private int mPosition;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setTitle(getIntent().getStringExtra("title"));
        mCore = PDFPreviewGridActivityData.get().core;
        mPosition = PDFPreviewGridActivityData.get().position;

        mGrid = (GridView) findViewById(R.id.preview_grid);
        mAdapter = new PDFPreviewGridAdapter(this, mCore, mPosition);
        mGrid.setAdapter(mAdapter);
        mGrid.smoothScrollToPosition(mPosition);
    }

    @Override
    protected void onPerformDiffUpdatedResult() {
        super.onPerformDiffUpdatedResult();
        String path = getIntent().getStringExtra("id");
        if (FilesUtils.isPdfFileExists(this, path)) {
            // Updated is only set when a result intent already exists, while a missing file always
            // sets removed.
            if (getResultIntent() != null)
                setResultUpdated();
        } else {
            setResultRemoved();
            finish();
        }
    }

    @Override
    public boolean isSomeDetailsActivity() {
        return false;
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
    public boolean isCrossNavigationProhibited() {
        return true;
    }

    @Override
    public int getContentViewId() {
        return R.layout.pdf_preview_grid_fragment;
    }
}
