/*
 * Logging wrapper gated by the static printLog switch, which starts false, so nothing reaches
 * Logcat until a caller sets it to true; messages go through String.valueOf, so a null message
 * prints as "null".
 */
package com.lanrinex.tyusbsdk.pulse.util;

import android.util.Log;

/**
 * 日志工具类
 **/
public class LogUtil {
    public static boolean printLog = false;

    public static void i(String tag, Object msg) {
        if (!printLog) {
            return;
        }
        Log.i(tag, String.valueOf(msg));
    }
    public static void e(String tag, Object msg) {
        if (!printLog) {
            return;
        }
        Log.e(tag, String.valueOf(msg));
    }

    public static void w(String tag, Object msg) {
        if (!printLog) {
            return;
        }
        Log.w(tag, String.valueOf(msg));
    }
}
