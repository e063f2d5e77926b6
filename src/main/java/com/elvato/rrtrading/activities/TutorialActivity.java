package com.elvato.rrtrading.activities;

import android.os.Bundle;

/**
 * The tutorial module (action type 67): the content-list rows of submodule action type 67, the
 * same rows MainActivity checks for on the first start. It is started by type through the
 * look-and-feel table, which sends the title only, so the type is set here.
 */
public class TutorialActivity extends ContentListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra(ACTION_TYPE, 67);
        super.onCreate(savedInstanceState);
    }
}
