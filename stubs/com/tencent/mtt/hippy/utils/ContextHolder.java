// Stand-in for the page host's holder of the application context, set by the host at start.
package com.tencent.mtt.hippy.utils;

import android.content.Context;

public class ContextHolder {
    private static Context sAppContext;

    public static void initAppContext(Context context) {
        sAppContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
