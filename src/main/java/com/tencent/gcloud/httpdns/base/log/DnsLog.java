/*
 * One level for the whole process, changed by setLogLevel, decides which calls to d, i and w
 * print. The default is INFO, so d output stays hidden until the level is set to DEBUG or lower.
 */
package com.tencent.gcloud.httpdns.base.log;

import android.util.Log;

/**
 * HttpDns log: writes through android.util.Log the messages at or above its level.
 */
public final class DnsLog {
    private static final String TAG = "HttpDns";

    private static volatile int sLogLevel = Log.INFO;

    /**
     * 设置日志级别（android.util.Log 的级别）
     */
    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static void d(String format, Object... args) {
        log(Log.DEBUG, null, format, args);
    }

    public static void i(String format, Object... args) {
        log(Log.INFO, null, format, args);
    }

    public static void w(Throwable tr, String format, Object... args) {
        log(Log.WARN, tr, format, args);
    }

    private static void log(int level, Throwable tr, String format, Object... args) {
        if (level < sLogLevel) {
            return;
        }
        // With no arguments the text is printed as given, so a literal percent sign in it cannot
        // break formatting.
        String msg = args.length == 0 ? format : String.format(format, args);
        if (tr != null) {
            msg += '\n' + Log.getStackTraceString(tr);
        }
        Log.println(level, TAG, msg);
    }
}
