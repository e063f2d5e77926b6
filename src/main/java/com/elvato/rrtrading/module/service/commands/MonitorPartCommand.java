/*
 * Carries a part number, a status id and a monitored flag to the executor's monitorPart call. The
 * flag is parcelled as a single byte through writeByte, and reading it back treats any nonzero
 * byte as true. The string, the int and the byte are written and read in the same order.
 */
package com.elvato.rrtrading.module.service.commands;

import android.os.Parcel;
import android.os.ResultReceiver;

import com.elvato.rrtrading.module.service.executor.CommandExecutor;

public class MonitorPartCommand extends BaseCommand {
    private String mPartNumber;
    private int mStatusId;
    private boolean isMonitored;

    public MonitorPartCommand(String partNumber, int statusId, boolean isMonitored) {
        mPartNumber = partNumber;
        mStatusId = statusId;
        this.isMonitored = isMonitored;
    }

    private MonitorPartCommand(Parcel parcel) {
        mPartNumber = parcel.readString();
        mStatusId = parcel.readInt();
        // Any nonzero byte counts as true, so the 1 or 0 written by writeToParcel comes back as
        // the original flag.
        isMonitored = parcel.readByte() != 0;
    }

    @Override
    public void execute(CommandExecutor executor, ResultReceiver receiver, int requestCode) {
        executor.monitorPart(mPartNumber, mStatusId, isMonitored, receiver, requestCode);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mPartNumber);
        parcel.writeInt(mStatusId);
        // Writes 1 for true and 0 for false, matching the nonzero test in the Parcel constructor.
        parcel.writeByte((byte) (isMonitored ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MonitorPartCommand> CREATOR = new Creator<MonitorPartCommand>() {
        @Override
        public MonitorPartCommand createFromParcel(Parcel in) {
            return new MonitorPartCommand(in);
        }

        @Override
        public MonitorPartCommand[] newArray(int size) {
            return new MonitorPartCommand[size];
        }
    };
}
