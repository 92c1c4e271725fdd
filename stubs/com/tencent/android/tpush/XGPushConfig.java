package com.tencent.android.tpush;

import android.content.Context;

/**
 * Stand-in for the push service's settings. The push of the device maker's own channel ("other
 * push") is not offered here, so its registration is reported failed with the code -1.
 */
public class XGPushConfig {
    public static String getOtherPushErrCode(Context context) {
        return "-1";
    }
}
