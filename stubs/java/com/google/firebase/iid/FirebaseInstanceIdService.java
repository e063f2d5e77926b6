// Stand-in for Firebase's FirebaseInstanceIdService: an Android Service that, when started with
// the action com.google.firebase.INSTANCE_ID_EVENT, calls onTokenRefresh on a worker thread (the
// app's handler makes a blocking network call) and stops once the work is done.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseInstanceIdService extends Service {

    static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    private ExecutorService executor;

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseInstanceId.attach(this);
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final boolean tokenEvent = intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (tokenEvent) onTokenRefresh();
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    public void onTokenRefresh() {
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
