package com.elvato.rrtrading.activities;

import android.os.Bundle;

/**
 * The filter alert module (action type 49): the content-list rows of submodule action type 49. It
 * is started by type through the look-and-feel table, which sends the title only, so the type is
 * set here.
 */
public class FilterAlertActivity extends ContentListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra(ACTION_TYPE, 49);
        super.onCreate(savedInstanceState);
    }
}
