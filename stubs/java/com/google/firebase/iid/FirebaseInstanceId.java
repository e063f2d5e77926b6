// Stand-in for Firebase's FirebaseInstanceId: the install's push token. The stand-in has no
// Firebase server, so the token is a random UUID made on first use and kept in SharedPreferences,
// so it stays the same for the install. The app context comes from the first Firebase service
// (FirebaseInstanceIdService or FirebaseMessagingService) that is created.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS = "com.google.firebase.iid.standin";
    private static final String TOKEN_KEY = "token";

    private static FirebaseInstanceId instance;

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    /** Called by the Firebase service stand-ins with their application context. */
    public static synchronized void attach(Context context) {
        if (instance == null) instance = new FirebaseInstanceId(context.getApplicationContext());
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
            prefs.edit().putString(TOKEN_KEY, token).apply();
        }
        return token;
    }
}
