/*
 * Receives the favorites alarm broadcast that FavoritesSendService schedules and starts that
 * service again. Each start sends the favorites and then re-arms or cancels the alarm.
 */
package com.elvato.rrtrading.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FavoritesAlarmReceiver extends BroadcastReceiver {
    public static final String ACTION_SEND_FAVORITES_ALARM = "ACTION_SEND_FAVORITES_ALARM";

    public FavoritesAlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, FavoritesSendService.class));
    }
}
