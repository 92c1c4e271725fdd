package com.tencent.gcloud.msdk.core.policy.application;

import android.util.Log;

import androidx.multidex.MultiDexApplication;

public class MSDKPolicyMultidexApplication extends MultiDexApplication {
    private static final String MSDK_POLICY_APPLICATION_TAG = "MSDKPolicy";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(MSDK_POLICY_APPLICATION_TAG, "Using MSDKPolicyMultidexApplication");
        try {
            // Same startup check as MSDKPolicyApplication, for apps that need MultiDexApplication.
            // Errors are logged and skipped.
            MSDKPolicyApplicationUtils.checkAndPopup(this);
        } catch (Exception e) {
            Log.d(MSDK_POLICY_APPLICATION_TAG, "error and skip to continue: " + e.getMessage());
        }
    }
}
