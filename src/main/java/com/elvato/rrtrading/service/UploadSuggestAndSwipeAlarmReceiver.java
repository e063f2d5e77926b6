/*
 * Restarts UploadSuggestAndSwipeService when its alarm broadcast arrives, tagging the start source
 * as alarm so the service uploads pending ratings at once and uses its 120-second retry delay.
 */
package com.elvato.rrtrading.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UploadSuggestAndSwipeAlarmReceiver extends BroadcastReceiver {

    public static final String ACTION_NAME_FOR_INTENT = "ACTION_UPLOAD_SUGGEST_AND_SWIPE_ALARM";

    public UploadSuggestAndSwipeAlarmReceiver(){}

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, UploadSuggestAndSwipeService.class);
        serviceIntent.putExtra(UploadSuggestAndSwipeService.ARG_START_SOURCE, UploadSuggestAndSwipeService.START_SOURCE_ALARM);
        context.startService(serviceIntent);
    }
}
