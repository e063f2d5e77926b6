// Stand-in for Firebase's FirebaseMessagingService: an Android Service that, when started with
// the action com.google.firebase.MESSAGING_EVENT, builds a RemoteMessage from the intent's extras
// and hands it to onMessageReceived on a worker thread, then stops once the work is done.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessagingService extends Service {

    static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    private ExecutorService executor;

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseInstanceId.attach(this);
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final RemoteMessage message = intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())
                ? new RemoteMessage(intent.getExtras() != null ? intent.getExtras() : new Bundle())
                : null;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (message != null) onMessageReceived(message);
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }
}
