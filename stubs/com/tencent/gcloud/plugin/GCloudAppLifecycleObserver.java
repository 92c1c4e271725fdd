package com.tencent.gcloud.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the engine's lifecycle observer: a plug-in's class that GCloudAppLifecycle creates
 * by name takes the activity's lifecycle calls it needs.
 */
public interface GCloudAppLifecycleObserver {
    default void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    default void onStart() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onStop() {
    }

    default void onDestroy() {
    }

    default void onRestart() {
    }

    default void onNewIntent(Intent intent) {
    }

    default void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
