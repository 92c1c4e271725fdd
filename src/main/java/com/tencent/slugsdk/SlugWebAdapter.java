package com.tencent.slugsdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;

import net.cyrinex.gusdk.GUCommon;

import org.json.JSONObject;

/**
 * Joins the game to the community SDK: the settings come from the game's settings (SlugGameId,
 * SlugServerUrl), the page opens in SlugWebActivity, and the SDK's messages reach the game as the
 * callback "onSlugTeamMsg" {"className", "msg"}.
 */
public class SlugWebAdapter {
    private static final String TAG = "SlugWebAdapter";
    private static final String KEY_URL = "url";
    private static final String KEY_INGAMEORIENT = "ingameorient";
    private static Context registeredContext;

    /**
     * The stable SDK, without the video player.
     */
    public static void initSlugSDKConfig(Activity activity) {
        SlugConfig.init(GUCommon.getConfig("SlugGameId"), GUCommon.getConfig("SlugServerUrl"), null, 0, null);
    }

    /**
     * The newest SDK, whose pages play videos with the player's key, platform and source.
     */
    public static void initSlugSDKConfig(Activity activity, String appKey, int platId, String stdform) {
        SlugConfig.init(GUCommon.getConfig("SlugGameId"), GUCommon.getConfig("SlugServerUrl"), appKey, platId, stdform);
    }

    public static void openIngameCommunityByUrl(Activity activity, String url, int orientation, String qqAppId,
                                                String wxAppId, String className, boolean needNotify, String bgColor) {
        try {
            SlugLog.i(TAG, "openIngameCommunityByUrl:" + url);
            // Without SlugGameId the SDK was never set up: the page opens with the defaults.
            if (SlugConfig.getInstance() != null) {
                SlugConfig.getInstance().setPageOptions(className, needNotify, bgColor);
            }
            registerReceiver(activity.getApplicationContext());
            Intent intent = new Intent(activity, SlugWebActivity.class);
            intent.putExtra(KEY_URL, url);
            intent.putExtra(KEY_INGAMEORIENT, orientation);
            activity.startActivity(intent);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    private static void registerReceiver(Context context) {
        // One receiver for the application's life.
        if (context == registeredContext) {
            return;
        }
        registeredContext = context;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    JSONObject params = new JSONObject();
                    params.put("className", intent.getStringExtra("className"));
                    params.put("msg", intent.getStringExtra("msg"));
                    GUCommon.cmnCallback("onSlugTeamMsg", params);
                } catch (Exception e) {
                    SlugLog.e(TAG, e);
                }
            }
        };
        IntentFilter filter = new IntentFilter(SlugUtil.ACTION_MESSAGE);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
