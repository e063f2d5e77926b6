/*
 * Starts LocationTrackingService with argument 2 whenever a broadcast arrives, reading nothing
 * from the intent.
 */
package com.elvato.rrtrading.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocationTrackingAlarmReceiver extends BroadcastReceiver {

    public static final String ACTION_NAME_FOR_INTENT = "ACTION_LOCATION_TRACKING_ALARM";

    @Override
    public void onReceive(Context context, Intent intent) {
        // just start the service and do nothing else
        LocationTrackingService.startIt(context, 2);
    }
}
