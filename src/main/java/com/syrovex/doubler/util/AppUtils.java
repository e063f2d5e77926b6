package com.syrovex.doubler.util;

import android.content.Context;
import android.provider.Settings;

import com.syrovex.doubler.data.global.Constants;

public class AppUtils {

    /**
     * The device's ANDROID_ID, sent with the login. Null when the system has none.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Constants.ANDROID_ID);
    }
}
