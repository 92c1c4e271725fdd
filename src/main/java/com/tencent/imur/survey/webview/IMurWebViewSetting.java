package com.tencent.imur.survey.webview;

import android.content.Context;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.io.File;

/**
 * Settings of the survey web view, and the directory that FileCache keeps its files in.
 */
public class IMurWebViewSetting {

    private static final String CACHE_DIR = "imur_survey_cache";

    /**
     * JavaScript must run, since the page talks to the game through prompt(). The page is shown at
     * the dialog's size, without zoom, and the file system stays closed to it.
     */
    public static void initX5WebViewSetting(WebView view) {
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setAllowFileAccess(false);
        // -1 is the default cache mode: cached pages are used while they are fresh.
        settings.setCacheMode(-1);
    }

    /**
     * Created on first use, because FileCache writes straight into it.
     */
    public static String getWebViewCachePath(Context ctx) {
        File dir = new File(ctx.getCacheDir(), CACHE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
