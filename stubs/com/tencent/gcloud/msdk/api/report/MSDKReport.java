package com.tencent.gcloud.msdk.api.report;

import android.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the service's event reports: with no report server to send to, each event is
 * written as one JSON line ({"event", "params", "channels", "realTime"}) to the Android log under
 * the tag "MSDKReport". The channels are the event's own or else those given to init.
 */
public class MSDKReport {
    private static String channels = "";

    public static void init(String reportChannels) {
        channels = reportChannels;
    }

    public static void reportEvent(String eventName, Map<String, String> params, String spChannel, boolean isRealTime, String extraJson) {
        try {
            JSONObject record = new JSONObject().put("event", eventName).put("params", new JSONObject(params))
                    .put("channels", spChannel == null || spChannel.isEmpty() ? channels : spChannel).put("realTime", isRealTime);
            Log.i("MSDKReport", record.toString());
        } catch (JSONException e) {
            Log.e("MSDKReport", e.toString());
        }
    }
}
