package com.tencent.gcloud.msdk.tools;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.gcloud.msdk.api.MSDKPlatform;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the service's internal tools: the build's channel id (the application's meta-data
 * "MSDK_CHANNEL_ID"), MD5 for the ids the stand-in derives, and JSON to and from the public
 * fields of its result and request classes.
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
}
