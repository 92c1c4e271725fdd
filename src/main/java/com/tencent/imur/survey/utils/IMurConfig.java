/*
 * Holds one process-wide JSON configuration, replaced by setConfig, and exposes typed getters with
 * defaults for the survey environment, colors and display flags. The configuration starts as an
 * empty object, so every getter returns its default until setConfig supplies a value.
 */
package com.tencent.imur.survey.utils;

import android.graphics.Color;

import org.json.JSONException;
import org.json.JSONObject;

public class IMurConfig {

    private static String ENV_OVERSEA = "oversea";

    private static String ENV_PRODUCTION = "production";
    private static String ENV_TEST = "test";

    private static JSONObject config;

    private static final String TAG = "IMurConfig";

    static {
        try {
            config = new JSONObject("{}");
        } catch (JSONException e) {
            IMurLog.e(TAG, e.getMessage());
        }
    }

    /**
     * An empty string resets everything to defaults. Invalid JSON or a null argument is logged,
     * and the previous configuration stays in place.
     */
    public static void setConfig(String config) {
        try {
            String configStr = config;
            if (configStr.isEmpty()) {
                configStr = "{}";
            }
            IMurConfig.config = new JSONObject(configStr);
        } catch (Exception e) {
            IMurLog.e(TAG, e.getMessage());
        }
    }

    /**
     * A missing key, a JSON null and an empty string all yield the default d.
     */
    private static String getString(String k, String d) {
        if (config.isNull(k)) {
            return d;
        }
        String value  = config.optString(k, d);
        if (value.isEmpty()) {
            return d;
        }
        return value;
    }

    /**
     * Only "test" counts as non-production. Any other value, including "oversea" or an unknown
     * name, returns true.
     */
    public static boolean isProductionEnv() {
        String surveyEnv = getString("surveyEnv", ENV_PRODUCTION);
        if (ENV_PRODUCTION.equals(surveyEnv)) {
            return true;
        }
        return !ENV_TEST.equals(surveyEnv);
    }

    public static boolean isOverseaEnv() {
        String surveyEnv = getString("surveyEnv", ENV_PRODUCTION);
        return ENV_OVERSEA.equals(surveyEnv);
    }

    public static int getPrimaryColor() {
        return rgbaToArgb(getString("primaryColor", "#18C68AFF"));
    }

    /**
     * Color.parseColor reads eight hex digits as AARRGGBB, while config colors are written as
     * RRGGBBAA, so the low byte is moved to the top. Example: "#18C68AFF" parses to 0x18C68AFF;
     * shifting left 24 gives 0xFF000000, and unsigned shifting right 8 gives 0x0018C68A; OR-ing
     * them yields 0xFF18C68A. An unparsable string throws IllegalArgumentException.
     */
    private static int rgbaToArgb(String color) {
        int rgba = Color.parseColor(color);
        return rgba << 24 | (rgba >>> 8);
    }

    public static int getBackgroundColor() {
        return rgbaToArgb(getString("bgColor", "#FFFFFFFF"));
    }

    public static int getLoadingColor() {
        return rgbaToArgb(getString("loadingColor", "#FFFFFFFF"));
    }

    public static boolean enableMask() {
        return config.optBoolean("mask", true);
    }

    public static double getPopupHeightRatio() {
        return config.optDouble("popupHeightRatio", 0.85);
    }

    public static boolean enableCache() {
        return config.optBoolean("enableCache", false);
    }

    public static boolean enableFullScreen() {
        return config.optBoolean("enableFullScreen", true);
    }
}
