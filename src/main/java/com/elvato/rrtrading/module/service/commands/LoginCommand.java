/*
 * Carries a login, a password, a device token and a token lifetime to the executor's login call.
 * The public constructor always sets the lifetime to TOKEN_LIVE_TIME_SECONDS. The Parcel
 * constructor restores whatever value was written, so a command rebuilt in WorkerService keeps the
 * sender's lifetime. Three strings and a long are parcelled in one fixed order.
 */
package com.elvato.rrtrading.module.service.commands;

import android.os.Parcel;
import android.os.ResultReceiver;

import com.elvato.rrtrading.module.service.executor.CommandExecutor;

public class LoginCommand extends BaseCommand {
    /**
     * 86400 seconds is 24 hours (24 × 60 × 60), and the int widens to the long field without loss.
     */
    private final int TOKEN_LIVE_TIME_SECONDS = 86400;
    private String mLogin;
    private String mPassword;
    private String mDeviceToken;
    private long mTokenLiveSeconds;

    /**
     * The order here must match writeToParcel: login, password, device token, then the long
     * lifetime. Parcel stores no field names, so a mismatch shifts every later value.
     */
    private LoginCommand(Parcel parcel) {
        mLogin = parcel.readString();
        mPassword = parcel.readString();
        mDeviceToken = parcel.readString();
        mTokenLiveSeconds = parcel.readLong();
    }

    public LoginCommand(String login, String password, String deviceToken) {
        mLogin = login;
        mPassword = password;
        mDeviceToken = deviceToken;
        mTokenLiveSeconds = TOKEN_LIVE_TIME_SECONDS;
    }

    @Override
    public void execute(CommandExecutor executor, ResultReceiver receiver, int requestCode) {
        // All four values reach the executor unchanged, along with the receiver and request code.
        executor.login(mLogin, mPassword, mDeviceToken, mTokenLiveSeconds, receiver, requestCode);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mLogin);
        parcel.writeString(mPassword);
        parcel.writeString(mDeviceToken);
        parcel.writeLong(mTokenLiveSeconds);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LoginCommand> CREATOR = new Creator<LoginCommand>() {
        @Override
        public LoginCommand createFromParcel(Parcel in) {
            return new LoginCommand(in);
        }

        @Override
        public LoginCommand[] newArray(int size) {
            return new LoginCommand[size];
        }
    };
}
