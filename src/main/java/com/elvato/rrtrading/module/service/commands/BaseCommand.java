/*
 * Base for commands sent to WorkerService. Being Parcelable lets a command travel inside an
 * Intent, and each subclass implements execute to call one CommandExecutor method.
 */
package com.elvato.rrtrading.module.service.commands;

import android.os.Parcelable;
import android.os.ResultReceiver;

import com.elvato.rrtrading.module.service.executor.CommandExecutor;

public abstract class BaseCommand implements Parcelable {
    /**
     * Fixed request-code values that callers can pass along with a command. Each value is
     * distinct.
     */
    public interface Codes {
        int LOGIN = 1001;
        int LOAD_ORDERS = 1002;
        int LOAD_INVOICES = 1003;
        int MONITOR_PART = 1004;
        int SHIP_NOW = 1005;
    }

    public abstract void execute(CommandExecutor executor, ResultReceiver receiver, int requestCode);
}
