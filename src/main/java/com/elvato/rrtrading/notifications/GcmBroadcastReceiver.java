/*
 * Forwards incoming push broadcasts to DoubleRGcmIntentService, but only while push notifications
 * are enabled in settings. It points the intent at that component and starts it as a wakeful
 * service, which holds a wake lock.
 */
package com.elvato.rrtrading.notifications;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.elvato.rrtrading.core.SettingsController;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (SettingsController.getInstance().isPushNotificationsEnabled()){
            final ComponentName comp = new ComponentName(context.getPackageName(), DoubleRGcmIntentService.class.getName());
            // setComponent changes the received intent itself and returns it.
            startWakefulService(context, (intent.setComponent(comp)));
        }
    }
}
