/*
 * Each intent delivered to this IntentService is handled on its worker thread with an empty body.
 */
package com.elvato.rrtrading.service;

import android.app.IntentService;
import android.content.Intent;

public class UploadSuggestAndSwipeResultsService extends IntentService {
    public UploadSuggestAndSwipeResultsService() {
        super("UploadSuggestAndSwipeResultsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
