/*
 * Sends a load-orders request through the executor with the caller's receiver and request code.
 * Its one int field survives the Parcel round trip because writeToParcel and the Parcel
 * constructor handle it in the same way.
 */
package com.elvato.rrtrading.module.service.commands;

import android.os.Parcel;
import android.os.ResultReceiver;

import com.elvato.rrtrading.module.service.executor.CommandExecutor;

public class LoadOrdersCommand extends BaseCommand {

    private int mAddTokenLifeSeconds;

    public LoadOrdersCommand(int addTokenLifeSeconds) {
        mAddTokenLifeSeconds = addTokenLifeSeconds;
    }

    /**
     * Reads back the single int that writeToParcel writes. A field added to one side must be added
     * to the other in the same position.
     */
    private LoadOrdersCommand(Parcel parcel) {
        mAddTokenLifeSeconds = parcel.readInt();
    }

    @Override
    public void execute(CommandExecutor executor, ResultReceiver receiver, int requestCode) {
        executor.loadOrders(receiver, requestCode);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mAddTokenLifeSeconds);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Android to rebuild the command from the Intent extra inside WorkerService.
     */
    public static final Creator<LoadOrdersCommand> CREATOR = new Creator<LoadOrdersCommand>() {
        @Override
        public LoadOrdersCommand createFromParcel(Parcel in) {
            return new LoadOrdersCommand(in);
        }

        @Override
        public LoadOrdersCommand[] newArray(int size) {
            return new LoadOrdersCommand[size];
        }
    };
}
