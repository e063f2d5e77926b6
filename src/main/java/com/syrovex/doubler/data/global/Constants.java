/*
 * Holds app-wide constants: a platform code and a string key name.
 */
package com.syrovex.doubler.data.global;

public class Constants {

    // platform id
    public static final int ANDROID_OS = 1;

    public static final String ANDROID_ID = "android_id";

}
