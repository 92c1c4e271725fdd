package com.tencent.slugsdk.util;

import android.util.Log;

public class SlugLog {

    /**
     * Logs the exception's class and message, not the stack trace.
     */
    public static void e(String tag, Exception e) {
        Log.e(tag, String.valueOf(e));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
