/*
 * Carries a day period and an extra token lifetime in seconds to the executor's loadInvoices call.
 * Both ints are parcelled and read back in the same order, token lifetime first, and the two sides
 * must keep matching.
 */
package com.elvato.rrtrading.module.service.commands;

import android.os.Parcel;
import android.os.ResultReceiver;

import com.elvato.rrtrading.module.service.executor.CommandExecutor;

public class LoadInvoicesCommand extends BaseCommand {
    private int mAddTokenLifeSeconds;
    private int mDaysPeriod;

    public LoadInvoicesCommand(int addTokenLifeSeconds, int daysPeriod) {
        mAddTokenLifeSeconds = addTokenLifeSeconds;
        mDaysPeriod = daysPeriod;
    }

    /**
     * Reads in exactly the order writeToParcel writes: token lifetime, then day period. Because
     * both values are ints, swapping the order on either side would exchange them with no error.
     */
    private LoadInvoicesCommand(Parcel parcel) {
        mAddTokenLifeSeconds = parcel.readInt();
        mDaysPeriod = parcel.readInt();
    }

    @Override
    public void execute(CommandExecutor executor, ResultReceiver receiver, int requestCode) {
        // The executor takes the day period first, which is the reverse of the constructor's
        // argument order.
        executor.loadInvoices(mDaysPeriod, mAddTokenLifeSeconds, receiver, requestCode);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mAddTokenLifeSeconds);
        parcel.writeInt(mDaysPeriod);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LoadInvoicesCommand> CREATOR = new Creator<LoadInvoicesCommand>() {
        @Override
        public LoadInvoicesCommand createFromParcel(Parcel in) {
            return new LoadInvoicesCommand(in);
        }

        @Override
        public LoadInvoicesCommand[] newArray(int size) {
            return new LoadInvoicesCommand[size];
        }
    };
}
