package com.tencent.bugly.crashreport;

import android.content.Context;

/**
 * Stand-in for the crash-report service: keeps the app version that MSDKCrash's crash records
 * carry.
 */
public class CrashReport {
    private static String appVersion;

    public static void setAppVersion(Context context, String version) {
        appVersion = version;
    }

    public static String getAppVersion() {
        return appVersion;
    }
}
