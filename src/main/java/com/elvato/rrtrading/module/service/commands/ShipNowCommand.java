/*
 * Carries a company id and a free-text shipping note to the executor's shipNow call, parcelled as
 * an int followed by a string. writeString accepts null, so a null note comes back as null after
 * WorkerService unpacks the command.
 */
package com.elvato.rrtrading.module.service.commands;

import android.os.Parcel;
import android.os.ResultReceiver;

import com.elvato.rrtrading.module.service.executor.CommandExecutor;

public class ShipNowCommand extends BaseCommand {
    private int companyId;
    private String shippingNote;

    public ShipNowCommand(int companyId, String shippingNote) {
        this.companyId = companyId;
        this.shippingNote = shippingNote;
    }

    /**
     * Reads the int before the string, matching the order in writeToParcel.
     */
    private ShipNowCommand(Parcel parcel) {
        companyId = parcel.readInt();
        shippingNote = parcel.readString();
    }

    @Override
    public void execute(CommandExecutor executor, ResultReceiver receiver, int requestCode) {
        // Both values go to the executor unchanged, together with the receiver and request code.
        executor.shipNow(companyId, shippingNote, receiver, requestCode);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(companyId);
        parcel.writeString(shippingNote);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShipNowCommand> CREATOR = new Creator<ShipNowCommand>() {
        @Override
        public ShipNowCommand createFromParcel(Parcel in) {
            return new ShipNowCommand(in);
        }

        @Override
        public ShipNowCommand[] newArray(int size) {
            return new ShipNowCommand[size];
        }
    };
}
