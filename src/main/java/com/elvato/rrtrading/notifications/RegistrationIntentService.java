/*
 * Runs the push subscription on the IntentService worker thread, where a network request is
 * allowed. It builds a GooglePlayServicesHelper from the application context, with no activity,
 * and calls getRegisterTokenAndSubscribe.
 */
package com.elvato.rrtrading.notifications;

import android.app.IntentService;
import android.content.Intent;

import com.elvato.rrtrading.core.CoreApplication;

public class RegistrationIntentService extends IntentService {
    private static final String TAG = RegistrationIntentService.class.getSimpleName();

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        GooglePlayServicesHelper playServicesHelper = new GooglePlayServicesHelper(CoreApplication.getStaticAppContext());
        playServicesHelper.getRegisterTokenAndSubscribe();
    }

}
