/*
 * Passes debug and error messages straight to android.util.Log under the caller's tag.
 */
package com.tencent.up.nb.core.utils;

import android.util.Log;

/**
 * Log wrapper over android.util.Log.
 */
public class TLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
