// Stand-in for Firebase's FirebaseInstanceId: the install's push token. The stand-in has no
// Firebase server, so the token is a random UUID made on first use and kept in SharedPreferences,
// so it stays the same for the install. As Firebase does, a newly made token is handed to the app
// by starting its instance-id service (action com.google.firebase.INSTANCE_ID_EVENT), whose
// onTokenRefresh then reads it. The app context comes from FirebaseInitProvider at the process
// start or from the first Firebase service that is created.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import java.util.List;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS = "com.google.firebase.iid.standin";
    private static final String TOKEN_KEY = "token";

    private static FirebaseInstanceId instance;

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    /** Called by FirebaseInitProvider and the Firebase service stand-ins with a context of the app. */
    public static synchronized void attach(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) instance = new FirebaseInstanceId(app);
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) throw new IllegalStateException("No Firebase service has been created in this process");
        return instance;
    }

    public synchronized String getToken() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(TOKEN_KEY, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(TOKEN_KEY, token).commit();
            sendTokenRefresh();
        }
        return token;
    }

    private void sendTokenRefresh() {
        Intent intent = new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (!services.isEmpty()) {
            context.startService(intent.setClassName(context, services.get(0).serviceInfo.name));
        }
    }
}
