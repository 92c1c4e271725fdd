package com.tencent.gcloud.msdk.core.policy.application;

import android.app.Application;
import android.util.Log;

public class MSDKPolicyApplication extends Application {
    private static final String MSDK_POLICY_APPLICATION_TAG = "MSDKPolicy";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(MSDK_POLICY_APPLICATION_TAG, "Using MSDKPolicyApplication");
        try {
            // Policy version check at startup. Any exception is logged and ignored so the
            // application still starts.
            MSDKPolicyApplicationUtils.checkAndPopup(this);
        } catch (Exception e) {
            Log.d(MSDK_POLICY_APPLICATION_TAG, "error and skip to continue: " + e.getMessage());
        }
    }
}
