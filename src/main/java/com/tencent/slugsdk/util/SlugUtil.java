package com.tencent.slugsdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.RelativeLayout;

import com.tencent.slugsdk.config.SlugConfig;

public class SlugUtil {
    private static final String TAG = "SlugUtil";
    /**
     * The community SDK's messages to the game: extra "msg" is the message, "className" the
     * receiver the game named when it opened the page.
     */
    public static final String ACTION_MESSAGE = "com.tencent.slugsdk.MESSAGE";

    /**
     * Rounds to the nearest pixel: 80 dp at density 2.0 gives 160 px.
     */
    public static int dp2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5F);
    }

    public static boolean strIsEmpty(String str) {
        return str == null || str.trim().isEmpty();
    }

    public static RelativeLayout.LayoutParams getRelativeWrapLayoutParams() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    public static RelativeLayout.LayoutParams getRelativeMatchLayoutParams() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * Sends msg to the game as a broadcast inside this app only.
     */
    public static void sendLocalBroadcast(String msg, Activity activity) {
        try {
            Intent intent = new Intent(ACTION_MESSAGE);
            intent.setPackage(activity.getPackageName());
            intent.putExtra("msg", msg);
            SlugConfig config = SlugConfig.getInstance();
            intent.putExtra("className", config == null ? "" : config.getClassName());
            activity.sendBroadcast(intent);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }
}
