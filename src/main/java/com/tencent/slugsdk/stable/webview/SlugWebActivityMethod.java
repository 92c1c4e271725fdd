/*
 * Runs a web-page activity through static lifecycle hooks that a hosting Activity calls.
 * onCreateMethod reads the start URL, builds a layout with the web view, a loading view and a back
 * button, attaches the chrome and page clients, loads the URL and arms a load-timeout callback.
 * The other hooks forward activity results, context menus, permission results, configuration
 * changes and back presses to those objects. All state lives in static fields shared across calls,
 * so onCreateMethod must run first; onDestroyMethod tears the views down, clears pending handler
 * messages and nulls most fields.
 */
package com.tencent.slugsdk.stable.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.View;
import android.view.WindowManager;

import com.tencent.slugsdk.newest.webview.BackButton;
import com.tencent.slugsdk.newest.webview.LoadingView;
import com.tencent.slugsdk.newest.webview.SlugLayout;
import com.tencent.slugsdk.newest.webview.SlugWebChromeClient;
import com.tencent.slugsdk.newest.webview.SlugWebView;
import com.tencent.slugsdk.newest.webview.SlugWebViewClient;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugNotchScreen;
import com.tencent.slugsdk.util.SlugReport;
import com.tencent.slugsdk.util.SlugUtil;

public class SlugWebActivityMethod {
    private static SlugWebView webView;
    private static BackButton uiLayer;
    private static Handler handler;
    private static final String TAG = "SlugWebActivityMethod";
    private static final String KEY_INGAMEORIENT = "ingameorient";
    private static final String KEY_URL = "url";
    /**
     * Delay before the runnable posted in onCreateMethod shows the timeout dialog; 60000 ms is one
     * minute.
     */
    private static final int TIMEOUT = 60000;//ms
    /**
     * Written to the saved-state bundle under KEY_URL so a recreated activity can recover it when
     * its intent lacks the extra.
     */
    private static String homePage;//主页
    private static Activity webViewActivity = null;
    private static Context webViewContext = null;
    /**
     * Computed once in onCreateMethod; when true, onConfigurationChangedMethod re-applies the
     * layout's params to the web view.
     */
    private static boolean notchScreen = false;
    private static SlugLayout layout;
    private static SlugWebChromeClient chromeClient;

    /**
     * Any exception during setup reaches the outer catch, which logs it, reports it with the URL
     * and finishes the activity, so the caller never sees it.
     */
    public static void onCreateMethod(Intent intent, Activity activity, Context context, Bundle savedInstanceState) {
        try {
            webViewActivity = activity;
            webViewContext = context;

            // The intent extra wins and the saved bundle is read only when it is null; if both are
            // missing homePage stays null, the trim below throws, and the outer catch finishes the
            // activity.
            homePage = intent.getStringExtra(KEY_URL);
            if (homePage == null && savedInstanceState != null) {
                homePage = savedInstanceState.getString(KEY_URL);
            }
            if (homePage.trim().toLowerCase().startsWith("file:")) {
                String errorMsg = "不支持file协议，url:" + homePage;
                SlugLog.e(TAG, errorMsg);
                SlugReport.reportInNewThread("不支持file协议 url:" + homePage);
                activity.finish();
                return;
            }
            SlugLog.i(TAG, "homePage:" + homePage);
            layout = new SlugLayout(activity);
            // Notch detection runs once here and the result is reused on every configuration
            // change.
            notchScreen = SlugNotchScreen.isNotchScreen(context);
            webView = new SlugWebView(activity);
            webView.setBackgroundColor(layout.getBackgroundColor());
            layout.addViewForLayoutParams(webView);
            LoadingView loadingView = new LoadingView(activity);
            loadingView.addViewToGroup(layout);
            LoadingView.start();
            //初始化UI层，后退按钮
            uiLayer = new BackButton(context, new BackButton.Callback() {
                @Override
                public void onClick(View back) {
                    try {
                        SlugLog.i(TAG, "start BackButton onClick");
                        if (webView != null && webView.canGoBack()) {
                            SlugLog.i(TAG, "webView go back");
                            SlugUtil.sendLocalBroadcast("onBackPressed", activity);
                            webView.goBack();
                        } else {
                            SlugLog.i(TAG, "webView close");
                            activity.finish();
                        }
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            });
            uiLayer.addViewToGroup(layout);
            // The content view is set only after the web view, loading view and back button are
            // all in the layout.
            layout.setLayoutToContentView();

            // A failure to set the keep-screen-on flag is only logged and does not abort setup.
            try {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } catch (Exception e) {
                SlugLog.e(TAG, e.getMessage());
            }

            // Kept in a field because onActivityResultMethod forwards results to this client; it
            // is given the notch height along with the layout.
            chromeClient = new SlugWebChromeClient(activity, layout, SlugNotchScreen.getNotchHeight(context));
            webView.setWebChromeClient(chromeClient);
            webView.setWebViewClient(new SlugWebViewClient(activity));
            // Both clients are attached before loadUrl, so the first load already goes through
            // them.
            webView.loadUrl(homePage);

            //启动定时，在一定的时间内没有加载成功
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LoadingView.showErrorDialog("加载超时");
                }
            },TIMEOUT);
            intiOrientationListener();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            SlugReport.reportInNewThread("acvitivy onCreate error ,message: " + e.getMessage() + ";url: " + homePage);
            activity.finish();
        }
    }
    /**
     * Null bundles are ignored; the URL is stored under the same key onCreateMethod reads back.
     */
    public static void onSaveInstanceStateMethod(Bundle outState) {
        if (null != outState) {
            try {
                SlugLog.d(TAG, "onSaveInstanceStateMethod start");
                outState.putString(KEY_URL, homePage);
            }catch (Exception e) {
                SlugLog.e(TAG, e);
            }
        }
    }
    /**
     * Only logs an error when the activity or context field is null; it changes no state.
     */
    private static void intiOrientationListener() {
        try {
            if (webViewActivity == null || webViewContext == null) {
                SlugLog.e(TAG,"intiOrientationListener ERROR: webViewActivity " + webViewActivity +
                        ";webViewContext " + webViewContext);
            }
        }catch (Exception e){
            SlugLog.e(TAG, e);
        }
    }
    /**
     * Passing null to removeCallbacksAndMessages drops every pending callback and message; a null
     * handler is skipped and any failure is logged.
     */
    private static void removeHandler(Handler mHandler) {
        if (null == mHandler) return;
        try {
            mHandler.removeCallbacksAndMessages(null);
        }catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Before onCreateMethod or after onDestroyMethod chromeClient is null and the call does
     * nothing.
     */
    public static void onActivityResultMethod(int requestCode, int resultCode, Intent data) {
        try {
            if (null != chromeClient) {
                chromeClient.onActivityResult(requestCode, resultCode, data);
            }
        }catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Does nothing while webView is null, that is before setup or after destroy.
     */
    public static void onCreateContextMenuMethod(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        try {
            if (null != webView) {
                webView.onCreateContextMenu(menu, v, menuInfo);
            }
        }catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public static void onRequestPermissionsResultMethod(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (null != webView) {
                webView.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Only on notch screens, re-applies the layout's current params to the web view; newConfig
     * itself is not read.
     */
    public static void onConfigurationChangedMethod(Configuration newConfig) {
        try {
            if (notchScreen) {
                if (null != webView && null != layout) {
                    webView.setLayoutParams(layout.getLayoutParams());
                }
            }
        }catch (Exception e) {
            SlugLog.e(TAG,e);
        }
    }

    /**
     * Gives the system back press the same go-back-or-finish behavior as tapping the back button.
     */
    public static void onBackPressedMethod() {
        try {
            if (null != uiLayer) {
                uiLayer.performClick();
            }
        }catch (Exception e) {
            SlugLog.e(TAG,e);
        }
    }

    /**
     * The views are destroyed first, then pending messages on this class's handler and
     * BackButton's shared handler are cleared, and fields are nulled last so later hooks find null
     * and do nothing; handler, homePage and notchScreen are not reset.
     */
    public static void onDestroyMethod() {
        try {
            LoadingView.destroy();
            if (null != webView) {
                try {
                    webView.destroy();
                }catch (Exception e) {
                    SlugLog.e(TAG, e);
                }
            }
            if (null != handler) {
                removeHandler(handler);
            }
            if (BackButton.backButtonHandler != null) {
                //Activity onDestroy的时候清掉所有消息
                removeHandler(BackButton.backButtonHandler);
            }
            webView = null;
            uiLayer = null;
            webViewActivity = null;
            webViewContext = null;
            layout = null;
            chromeClient = null;
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }
    }

    /**
     * These three hooks have empty bodies and do nothing.
     */
    public static void onRestartMethod() {}

    public static void finishMethod() {}

    public static void onStopMethod() {}

    /**
     * Returns null before onCreateMethod or after onDestroyMethod; both return paths give the same
     * field.
     */
    public static SlugWebView getWebView() {
        try {
            SlugLog.i(TAG, "start getWebView");
            return webView;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

        return webView;
    }
}
