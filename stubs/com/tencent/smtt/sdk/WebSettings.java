// Stand-in for the browser engine's web settings. It keeps every setting it is given; the engine
// stand-in reads javaScriptEnabled and userAgentString, and get(name) answers any setting by name.
package com.tencent.smtt.sdk;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Each setter stores its value under its own name without "set" and does nothing more, whereas the
 * engine's settings change how its pages load and run.
 */
public class WebSettings {
    public enum LayoutAlgorithm { NORMAL, SINGLE_COLUMN, NARROW_COLUMNS }

    public enum PluginState { ON, ON_DEMAND, OFF }

    public enum RenderPriority { NORMAL, HIGH, LOW }

    private final Map<String, Object> values = new HashMap<>();

    WebSettings() {
        values.put("javaScriptEnabled", false);
        // The default user agent here is a short string built only from the Android release, not
        // the engine's own default.
        values.put("userAgentString", "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + ") Mobile");
    }

    /** A setting by its setter's name without "set", e.g. get("domStorageEnabled"); null if never set. */
    public Object get(String name) {
        return values.get(name);
    }

    public String getUserAgentString() {
        return (String) values.get("userAgentString");
    }

    public void setUserAgentString(String ua) {
        values.put("userAgentString", ua);
    }

    public void setJavaScriptEnabled(boolean flag) {
        values.put("javaScriptEnabled", flag);
    }

    public void setCacheMode(int mode) {
        values.put("cacheMode", mode);
    }

    public void setAllowFileAccess(boolean allow) {
        values.put("allowFileAccess", allow);
    }

    public void setLayoutAlgorithm(LayoutAlgorithm l) {
        values.put("layoutAlgorithm", l);
    }

    public void setSupportZoom(boolean support) {
        values.put("supportZoom", support);
    }

    public void setBuiltInZoomControls(boolean enabled) {
        values.put("builtInZoomControls", enabled);
    }

    public void setDisplayZoomControls(boolean enabled) {
        values.put("displayZoomControls", enabled);
    }

    public void setUseWideViewPort(boolean use) {
        values.put("useWideViewPort", use);
    }

    public void setLoadWithOverviewMode(boolean overview) {
        values.put("loadWithOverviewMode", overview);
    }

    public void setSupportMultipleWindows(boolean support) {
        values.put("supportMultipleWindows", support);
    }

    public void setAppCacheEnabled(boolean flag) {
        values.put("appCacheEnabled", flag);
    }

    public void setAppCacheMaxSize(long appCacheMaxSize) {
        values.put("appCacheMaxSize", appCacheMaxSize);
    }

    public void setAppCachePath(String appCachePath) {
        values.put("appCachePath", appCachePath);
    }

    public void setDatabaseEnabled(boolean flag) {
        values.put("databaseEnabled", flag);
    }

    public void setDatabasePath(String databasePath) {
        values.put("databasePath", databasePath);
    }

    public void setDomStorageEnabled(boolean flag) {
        values.put("domStorageEnabled", flag);
    }

    public void setGeolocationEnabled(boolean flag) {
        values.put("geolocationEnabled", flag);
    }

    public void setGeolocationDatabasePath(String databasePath) {
        values.put("geolocationDatabasePath", databasePath);
    }

    public void setPluginState(PluginState state) {
        values.put("pluginState", state);
    }

    public void setRenderPriority(RenderPriority priority) {
        values.put("renderPriority", priority);
    }

    public void setSavePassword(boolean save) {
        values.put("savePassword", save);
    }

    public void setMixedContentMode(int mode) {
        values.put("mixedContentMode", mode);
    }
}
