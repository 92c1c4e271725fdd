package com.tencent.gcloud.msdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the sign-in and social service's platform entry. It holds the game's activity
 * (handed over by the service's lifecycle observer, PluginMSDKLifecycle) and runs every answer
 * later on the main looper, as the service does. What the service would keep on its servers (the
 * last login, accounts, groups, push registrations, reported locations) is kept in the app's
 * preferences.
 */
public class MSDKPlatform {
    private static Activity activity;

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity activity) {
        MSDKPlatform.activity = activity;
    }

    public static void post(Runnable answer) {
        postDelayed(answer, 0);
    }

    public static void postDelayed(Runnable answer, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(answer, delayMillis);
    }

    public static SharedPreferences prefs() {
        return activity.getApplicationContext().getSharedPreferences("msdk_stand_in", Context.MODE_PRIVATE);
    }
}
