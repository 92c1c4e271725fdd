package com.tencent.imur.survey.utils;

import android.util.Log;

public class IMurLog {

    private static long beginTs = 0L;


    public static void begin() {
        beginTs = System.currentTimeMillis();
    }

    /**
     * Reports the time since the last begin(); without a prior begin it measures from epoch zero.
     */
    public static void end() {
        long ts = System.currentTimeMillis();
        String delta = "WebView load url Consume: " + (ts - beginTs) + "ms";
        d("performance", delta);
    }


    /**
     * Logs only the message, not the stack trace. A missing message is logged as "null", since
     * the platform logger throws on a null message.
     */
    public static void e(String tag, Exception e) {
        Log.e(tag, String.valueOf(e.getMessage()));
    }
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
