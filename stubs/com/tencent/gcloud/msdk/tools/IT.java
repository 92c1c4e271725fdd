package com.tencent.gcloud.msdk.tools;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.webview.MSDKWebView;
import com.tencent.gcloud.msdk.api.webview.MSDKWebViewRet;
import com.tencent.gcloud.msdk.core.MSDKInnerCallback;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the service's internal tools: the build's channel id (the application's meta-data
 * "MSDK_CHANNEL_ID"), MD5 for the ids the stand-in derives, and JSON to and from the public
 * fields of its result and request classes, values read from a JSON text (extraJson), images
 * decoded from files, and plug-in results handed to the observer whose id they carry.
 */
public class IT {
    /** The configured channel id, or fallback when the manifest names none. */
    public static String getConfigChannelID(String fallback) {
        try {
            ApplicationInfo info = MSDKPlatform.getActivity().getPackageManager().getApplicationInfo(
                    MSDKPlatform.getActivity().getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null && meta.get("MSDK_CHANNEL_ID") != null) {
                return String.valueOf(meta.get("MSDK_CHANNEL_ID"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            MSDKLog.e("no package info: " + e);
        }
        return fallback;
    }

    public static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static JSONObject toJSON(Object o) {
        JSONObject json = new JSONObject();
        for (Field f : o.getClass().getFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                try {
                    json.put(f.getName(), JSONObject.wrap(f.get(o)));
                } catch (IllegalAccessException | JSONException e) {
                    MSDKLog.e("field " + f.getName() + ": " + e);
                }
            }
        }
        return json;
    }

    /** Sets each public int, long, double, boolean or String field that json names. */
    public static void fill(Object o, JSONObject json) {
        for (Field f : o.getClass().getFields()) {
            Class<?> t = f.getType();
            if (Modifier.isStatic(f.getModifiers()) || !json.has(f.getName())) {
                continue;
            }
            try {
                if (t == int.class) {
                    f.setInt(o, json.getInt(f.getName()));
                } else if (t == long.class) {
                    f.setLong(o, json.getLong(f.getName()));
                } else if (t == double.class) {
                    f.setDouble(o, json.getDouble(f.getName()));
                } else if (t == boolean.class) {
                    f.setBoolean(o, json.getBoolean(f.getName()));
                } else if (t == String.class) {
                    f.set(o, json.getString(f.getName()));
                }
            } catch (IllegalAccessException | JSONException e) {
                MSDKLog.e("field " + f.getName() + ": " + e);
            }
        }
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNonEmpty(String s) {
        return !isEmpty(s);
    }

    /** The JSON object json holds; an empty one when it is empty or no JSON object. */
    public static JSONObject getJsonObject(String json) {
        try {
            return isEmpty(json) ? new JSONObject() : new JSONObject(json);
        } catch (JSONException e) {
            MSDKLog.e("not a JSON object: " + json);
            return new JSONObject();
        }
    }

    public static int getJsonInt(String json, String key) {
        return getJsonObject(json).optInt(key);
    }

    public static boolean getJsonBoolean(String json, String key) {
        return getJsonObject(json).optBoolean(key);
    }

    public static String getJsonString(String json, String key) {
        return getJsonObject(json).optString(key);
    }

    /** Decodes each image file off the main thread: onNotify gets them by path, onResult a failure. */
    public static void queryBitmap(final MSDKInnerCallback<HashMap<String, Bitmap>> callback, final String... paths) {
        new Thread(() -> {
            HashMap<String, Bitmap> bitmaps = new HashMap<>();
            for (String path : paths) {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap == null) {
                    callback.onResult(new MSDKRet(0, MSDKRet.NOT_FOUND, "no image at " + path));
                    return;
                }
                bitmaps.put(path, bitmap);
            }
            callback.onNotify(bitmaps);
        }, "queryBitmap").start();
    }

    /** Hands a plug-in's result to the observer observerID names: the web view's only, here. */
    public static void onPluginRetCallback(int observerID, MSDKRet ret, String seqID) {
        if (observerID == MSDKWebView.OBSERVER_ID && ret instanceof MSDKWebViewRet) {
            MSDKWebView.notifyWebViewRet((MSDKWebViewRet) ret);
        } else {
            MSDKLog.e("no observer " + observerID + " for " + ret);
        }
    }
}
