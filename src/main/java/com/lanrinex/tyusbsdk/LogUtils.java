/*
 * Sends debug messages to Logcat under one fixed tag.
 */
package com.lanrinex.tyusbsdk;

import android.util.Log;

// SDK 日志
public class LogUtils {
    private static final String TAG = "TYUsbSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
