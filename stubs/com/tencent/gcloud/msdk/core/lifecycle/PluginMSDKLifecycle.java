package com.tencent.gcloud.msdk.core.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.gcloud.plugin.GCloudAppLifecycleObserver;

/**
 * Stand-in for the service's lifecycle observer, created by name by GCloudAppLifecycle: hands the
 * activity to MSDKPlatform, and the launch intent and each new intent to the login's wakeup.
 */
public class PluginMSDKLifecycle implements GCloudAppLifecycleObserver {
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        MSDKPlatform.setActivity(activity);
        MSDKLogin.wakeup(activity.getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        MSDKLogin.wakeup(intent);
    }
}
