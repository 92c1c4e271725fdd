/*
 * Drives one in-game web page activity through static hooks that the hosting Activity calls from
 * its own lifecycle callbacks. onCreateMethod reads the URL, builds the layout, web view, loading
 * view and back button, loads the page and arms a load timeout. The later hooks forward results,
 * menus, permission answers, back presses and configuration changes to those objects, and
 * onDestroyMethod tears them down. All state sits in static fields, so only one such activity can
 * be served at a time; most hooks null-check the fields, so they do nothing before onCreateMethod
 * or after onDestroyMethod.
 */
package com.tencent.slugsdk.newest.webview;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tencent.slugsdk.shortvideo.ShortVideoView;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugNotchScreen;
import com.tencent.slugsdk.util.SlugReport;
import com.tencent.slugsdk.util.SlugUtil;

public class SlugWebActivityMethod {
    private static final String KEY_INGAMEORIENT = "ingameorient";
    private static final String KEY_URL = "url";
    private static final String TAG = "SlugWebActivityMethod";
    /**
     * Load timeout in milliseconds: 60000 ms is 60 seconds. The error dialog appears at that point
     * unless onDestroyMethod has already cleared the handler.
     */
    private static final int TIMEOUT = 60000;
    /**
     * Static state shared by all hooks and set in onCreateMethod. onDestroyMethod resets webView,
     * webViewActivity, chromeClient and layout to null, but the handler only has its callbacks
     * removed.
     */
    private static SlugWebChromeClient chromeClient;
    private static Handler handler;
    private static String homePage;
    private static SlugLayout layout;
    private static boolean notchScreen;
    private static BackButton uiLayer;
    private static SlugWebView webView;
    private static Activity webViewActivity;

    public static void finishMethod() {
    }

    /**
     * Must run first, from the activity's onCreate; the bundle is the saved instance state and may
     * be null. Any exception during setup is logged, reported together with the URL, and finishes
     * the activity.
     */
    public static void onCreateMethod(Intent intent, final Activity activity, Bundle bundle) {
        try {
            webViewActivity = activity;
            homePage = intent.getStringExtra(KEY_URL);
            // The intent extra wins. The saved bundle is consulted only when the intent carries no
            // URL, which is how a recreated activity gets back the URL that
            // onSaveInstanceStateMethod wrote.
            if (homePage == null && bundle != null) {
                homePage = bundle.getString(KEY_URL);
            }
            if (homePage.trim().toLowerCase().startsWith("file:")) {
                SlugLog.e(TAG, "不支持file协议，url:" + homePage);
                SlugReport.reportInNewThread("不支持file协议 url:" + homePage);
                activity.finish();
                return;
            }
            SlugLog.i(TAG, "homePage:" + homePage);
            layout = new SlugLayout(activity);
            // Cached because onConfigurationChangedMethod reapplies layout params only on notch
            // screens.
            notchScreen = SlugNotchScreen.isNotchScreen(activity.getApplicationContext());
            webView = new SlugWebView(activity);
            webView.setBackgroundColor(layout.getBackgroundColor());
            layout.addViewForLayoutParams(webView);
            LoadingView loadingView = new LoadingView(activity);
            loadingView.addViewToGroup(layout);
            LoadingView.start();
            // With no history, or with the web view already gone after onDestroyMethod, the
            // callback closes the activity. Otherwise it sends a local "onBackPressed" broadcast
            // and then steps back one page.
            uiLayer = new BackButton(activity.getApplicationContext(), new BackButton.Callback() {
                @Override
                public void onClick(View view) {
                    try {
                        SlugLog.i(SlugWebActivityMethod.TAG, "start BackButton onClick");
                        if (SlugWebActivityMethod.webView == null || !SlugWebActivityMethod.webView.canGoBack()) {
                            SlugLog.i(SlugWebActivityMethod.TAG, "webView close");
                            activity.finish();
                            return;
                        }
                        SlugLog.i(SlugWebActivityMethod.TAG, "webView go back");
                        SlugUtil.sendLocalBroadcast("onBackPressed", activity);
                        SlugWebActivityMethod.webView.goBack();
                    } catch (Exception e) {
                        SlugLog.e(SlugWebActivityMethod.TAG, e);
                    }
                }
            });
            uiLayer.addViewToGroup(layout);
            layout.setLayoutToContentView();
            try {
                // The screen stays on while the page is open.
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } catch (Exception e) {
                SlugLog.e(TAG, e.getMessage());
            }
            // The chrome client also receives onActivityResultMethod calls, so it must exist
            // before any activity result arrives.
            chromeClient = new SlugWebChromeClient(activity, layout, SlugNotchScreen.getNotchHeight(activity.getApplicationContext()));
            webView.setWebChromeClient(chromeClient);
            webView.setWebViewClient(new SlugWebViewClient(activity));
            // Loading starts only after both clients are set, so the first navigation already goes
            // through them.
            webView.loadUrl(homePage);
            // Show a timeout error if loading takes too long
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LoadingView.showErrorDialog("加载超时");
                }
            }, TIMEOUT);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            SlugReport.reportInNewThread("acvitivy onCreate error ,message: " + e.getMessage() + ";url: " + homePage);
            activity.finish();
        }
    }

    /**
     * Stores the current URL under the same key that onCreateMethod reads from the bundle. A null
     * bundle is ignored.
     */
    public static void onSaveInstanceStateMethod(Bundle bundle) {
        if (bundle != null) {
            try {
                SlugLog.d(TAG, "onSaveInstanceStateMethod start");
                bundle.putString(KEY_URL, homePage);
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
        }
    }

    /**
     * Passing a null token to removeCallbacksAndMessages matches everything, so every pending
     * callback and message is dropped. Exceptions are logged, not thrown.
     */
    private static void removeHandler(Handler handler) {
        if (handler != null) {
            try {
                handler.removeCallbacksAndMessages(null);
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
        }
    }

    /**
     * Forwards activity results to the chrome client. Before onCreateMethod or after
     * onDestroyMethod that client is null, and the result is dropped.
     */
    public static void onActivityResultMethod(int requestCode, int resultCode, Intent intent) {
        try {
            SlugWebChromeClient slugWebChromeClient = chromeClient;
            if (slugWebChromeClient != null) {
                slugWebChromeClient.onActivityResult(requestCode, resultCode, intent);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Lets the web view fill the context menu; nothing is added when the web view is null.
     */
    public static void onCreateContextMenuMethod(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        try {
            if (webView != null) {
                webView.onCreateContextMenu(contextMenu, view, contextMenuInfo);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Passes permission results to the web view, which acts only on its own storage request code.
     */
    public static void onRequestPermissionsResultMethod(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (webView != null) {
                webView.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Only on notch screens does a configuration change reapply the layout's current params to the
     * web view. Other screens keep whatever params the web view already has.
     */
    public static void onConfigurationChangedMethod(Configuration configuration) {
        try {
            if (notchScreen && webView != null && layout != null) {
                webView.setLayoutParams(layout.getLayoutParams());
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Routes the system back key through the back button layer's performClick. When uiLayer is
     * null the press is ignored.
     */
    public static void onBackPressedMethod() {
        try {
            if (uiLayer != null) {
                uiLayer.performClick();
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Pauses the shared short video view when the activity stops. onRestartMethod starts it again,
     * and both do nothing if no such view exists.
     */
    public static void onStopMethod() {
        try {
            if (ShortVideoView.shortVideoView != null) {
                ShortVideoView.shortVideoView.sVideoPaused();
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public static void onRestartMethod() {
        try {
            if (ShortVideoView.shortVideoView != null) {
                ShortVideoView.shortVideoView.sVideoStart();
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Tears down in this order: loading view, back button, web view, pending handler work. Last,
     * it drops the remaining static references so they no longer hold the activity.
     */
    public static void onDestroyMethod() {
        try {
            LoadingView.destroy();
            // uiLayer is removed and set to null only while it still has a parent; a detached
            // button keeps its reference.
            if (!(uiLayer == null || uiLayer.getParent() == null)) {
                ((ViewGroup) uiLayer.getParent()).removeView(uiLayer);
                uiLayer = null;
            }
            if (webView != null) {
                try {
                    // The web view is detached before destroy(). Its own try block means a failure
                    // here still lets the handlers below be cleared.
                    if (webView.getParent() != null) {
                        ((ViewGroup) webView.getParent()).removeView(webView);
                    }
                    webView.destroy();
                    webView = null;
                } catch (Exception e) {
                    SlugLog.e(TAG, e);
                }
            }
            // Clearing this handler cancels the 60-second timeout, so the error dialog cannot
            // appear for a destroyed activity.
            if (handler != null) {
                removeHandler(handler);
            }
            // The back button's static handler is cleared the same way.
            if (BackButton.backButtonHandler != null) {
                removeHandler(BackButton.backButtonHandler);
            }
            webViewActivity = null;
            chromeClient = null;
            layout = null;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Returns the current web view, which is null before onCreateMethod and after onDestroyMethod.
     * The catch only guards the log call.
     */
    public static SlugWebView getWebView() {
        try {
            SlugLog.i(TAG, "start getWebView");
            return webView;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            return webView;
        }
    }
}
