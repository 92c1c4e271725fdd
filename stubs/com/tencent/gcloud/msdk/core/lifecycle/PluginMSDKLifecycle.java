package com.tencent.gcloud.msdk.core.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.gcloud.msdk.embedwebview.EmbedWebViewManager;
import com.tencent.gcloud.plugin.GCloudAppLifecycleObserver;

/**
 * Stand-in for the service's lifecycle observer, created by name by GCloudAppLifecycle: hands the
 * activity to MSDKPlatform, the launch intent and each new intent to the login's wakeup, and the
 * activity's lifecycle and results to the in-game web view.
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

    @Override
    public void onResume() {
        EmbedWebViewManager.getInstance().onResume();
    }

    @Override
    public void onPause() {
        EmbedWebViewManager.getInstance().onPause();
    }

    @Override
    public void onStop() {
        EmbedWebViewManager.getInstance().onStop();
    }

    @Override
    public void onDestroy() {
        EmbedWebViewManager.getInstance().onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        EmbedWebViewManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
