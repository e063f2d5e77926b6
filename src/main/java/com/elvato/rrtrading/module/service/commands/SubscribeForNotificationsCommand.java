/*
 * Carries one token string and passes it to the executor's updateDeviceToken call when
 * WorkerService runs the command. That single string is the whole parcelled state, so
 * writeToParcel and the Parcel constructor each handle exactly one readString or writeString and
 * stay in step.
 */
package com.elvato.rrtrading.module.service.commands;

import android.os.Parcel;
import android.os.ResultReceiver;

import com.elvato.rrtrading.module.service.executor.CommandExecutor;

public class SubscribeForNotificationsCommand extends BaseCommand {
    private String mGcmToken;

    public SubscribeForNotificationsCommand(String gcmToken) {
        mGcmToken = gcmToken;
    }

    private SubscribeForNotificationsCommand(Parcel parcel) {
        // Reads the one string that writeToParcel writes. A null token written there comes back as
        // null.
        mGcmToken = parcel.readString();
    }

    @Override
    public void execute(CommandExecutor executor, ResultReceiver receiver, int requestCode) {
        executor.updateDeviceToken(mGcmToken, receiver, requestCode);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mGcmToken);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Android to rebuild the command from the Intent extra before WorkerService calls
     * execute.
     */
    public static final Creator<SubscribeForNotificationsCommand> CREATOR = new Creator<SubscribeForNotificationsCommand>() {
        @Override
        public SubscribeForNotificationsCommand createFromParcel(Parcel in) {
            return new SubscribeForNotificationsCommand(in);
        }

        @Override
        public SubscribeForNotificationsCommand[] newArray(int size) {
            return new SubscribeForNotificationsCommand[size];
        }
    };
}
