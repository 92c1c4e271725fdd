package com.tencent.gcloud.msdk.tools;

import android.util.Log;

/**
 * Stand-in for the service's log: writes to the Android log under the tag "MSDK".
 */
public class MSDKLog {
    public static void d(String msg) {
        Log.d("MSDK", msg);
    }

    public static void e(String msg) {
        Log.e("MSDK", msg);
    }
}
