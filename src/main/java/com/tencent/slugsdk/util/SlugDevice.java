package com.tencent.slugsdk.util;

import android.os.Build;

public class SlugDevice {

    /**
     * The device's model as its maker names it, e.g. "ONEPLUS A6000".
     */
    public static String getModel() {
        return Build.MODEL;
    }
}
