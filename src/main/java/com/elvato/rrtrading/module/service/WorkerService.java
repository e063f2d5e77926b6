/*
 * Runs parcelled commands off the main thread. A caller puts a BaseCommand, a ResultReceiver and a
 * request code into an Intent under the three TAG_ keys. onHandleIntent unpacks them and hands the
 * injected CommandExecutor to the command. IntentService handles intents one at a time on its
 * worker thread, so commands run in the order they arrive, and onCreate injects the executor
 * before any intent is handled.
 */
package com.elvato.rrtrading.module.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;

import com.elvato.rrtrading.core.CoreApplication;
import com.elvato.rrtrading.module.service.commands.BaseCommand;
import com.elvato.rrtrading.module.service.executor.CommandExecutor;

import javax.inject.Inject;

public class WorkerService extends IntentService {
    private static final String TAG = WorkerService.class.getSimpleName();

    public static final String TAG_COMMAND = "command";
    public static final String TAG_RECEIVER = "receiver";
    public static final String TAG_REQUEST_CODE = "request_code";

    @Inject
    CommandExecutor mExecutor;

    public WorkerService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Injection happens here rather than in the constructor because the service has no context
        // until it is created, and mExecutor stays null until this line runs.
        CoreApplication.from(this).inject(this);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        BaseCommand command = intent.getParcelableExtra(TAG_COMMAND);
        ResultReceiver receiver = intent.getParcelableExtra(TAG_RECEIVER);
        // A missing request code defaults to 0.
        int requestCode = intent.getIntExtra(TAG_REQUEST_CODE, 0);

        // The command subclass chooses which executor method to call, and the receiver and request
        // code are passed along unchanged.
        command.execute(mExecutor, receiver, requestCode);
    }
}
