package com.tencent.gcloud.msdk.api.tools;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.tencent.gcloud.msdk.api.MSDKPlatform;

/**
 * Stand-in for the service's tools: whether an app is installed, from the package manager.
 */
public class MSDKTools {
    public static boolean isAppInstalled(String packageName) {
        Activity activity = MSDKPlatform.getActivity();
        try {
            return activity != null && activity.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
