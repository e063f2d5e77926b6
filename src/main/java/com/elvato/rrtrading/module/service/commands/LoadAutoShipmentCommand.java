/*
 * Carries no data. writeToParcel writes nothing and the Parcel constructor reads nothing, so the
 * two stay in step, and CREATOR rebuilds the command when WorkerService unpacks the Intent.
 */
package com.elvato.rrtrading.module.service.commands;

import android.os.Parcel;
import android.os.ResultReceiver;

import com.elvato.rrtrading.module.service.executor.CommandExecutor;

public class LoadAutoShipmentCommand extends BaseCommand {
    public LoadAutoShipmentCommand() {
    }

    /**
     * Reads nothing because writeToParcel writes nothing. Any field added later must be read here
     * in the same order it is written.
     */
    private LoadAutoShipmentCommand(Parcel parcel) {
    }

    @Override
    public void execute(CommandExecutor executor, ResultReceiver receiver, int requestCode) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }

    /**
     * Android finds this static CREATOR field by name when it rebuilds the command from the Intent
     * extra.
     */
    public static final Creator<LoadAutoShipmentCommand> CREATOR = new Creator<LoadAutoShipmentCommand>() {
        @Override
        public LoadAutoShipmentCommand createFromParcel(Parcel in) {
            return new LoadAutoShipmentCommand(in);
        }

        @Override
        public LoadAutoShipmentCommand[] newArray(int size) {
            return new LoadAutoShipmentCommand[size];
        }
    };
}
