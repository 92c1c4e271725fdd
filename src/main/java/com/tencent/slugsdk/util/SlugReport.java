package com.tencent.slugsdk.util;

import android.os.Build;

import com.tencent.slugsdk.config.SlugConfig;

import org.json.JSONObject;

public class SlugReport {
    private static final String TAG = "SlugReport";

    /**
     * Posts the error to the community server's "report" on a new thread, with the game, SDK
     * version and device. Without a configured server the error is only logged.
     */
    public static void reportInNewThread(final String message) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SlugConfig config = SlugConfig.getInstance();
                    if (config == null || SlugUtil.strIsEmpty(config.getServerUrl())) {
                        SlugLog.e(TAG, "no community server, not reported: " + message);
                        return;
                    }
                    JSONObject body = new JSONObject();
                    body.put("gameId", config.getGameId());
                    body.put("sdkVersion", config.getSdkVersion());
                    body.put("model", SlugDevice.getModel());
                    body.put("osVersion", Build.VERSION.RELEASE);
                    body.put("message", message);
                    SlugNetWork.request(config.getServerUrl() + "report", body.toString());
                } catch (Exception e) {
                    SlugLog.e(TAG, e);
                }
            }
        }, "SlugReport").start();
    }
}
