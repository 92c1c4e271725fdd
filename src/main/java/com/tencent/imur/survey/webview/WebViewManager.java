/*
 * Runs one survey WebView at a time, using static state that every call shares. openURL marks the
 * manager as opened and, on the UI thread, builds the WebView, its layout container and the dialog
 * fragment, wires the page clients, shows the dialog, starts a load timeout and loads the URL.
 * Callbacks from the clients then hide the loading view or show the error view. reload restarts
 * the page and the timeout, and close tears everything down and clears the opened flag so a later
 * openURL can run.
 */
package com.tencent.imur.survey.webview;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;

import com.tencent.imur.survey.ui.IMurLayout;
import com.tencent.imur.survey.ui.WebViewDialogFragment;
import com.tencent.imur.survey.utils.IMurConfig;
import com.tencent.imur.survey.utils.IMurLog;
import com.tencent.imur.survey.utils.StringUtil;

public class WebViewManager {

    private static final String TAG = "WebViewManager";

    private static IMurWebView imurWebView;

    private static IMurLayout container;

    private static WebViewDialogFragment dialogFragment;

    /**
     * Hosts the dialog, and its UI thread runs the view work. It is set by openURL and cleared by
     * close.
     */
    private static Activity currentActivity;

    private static Handler handler;

    /**
     * Blocks a second openURL while a survey is showing; only close clears it.
     */
    private static boolean opened;


    private static void showWithDialogFragment() {
        try {
            // The WebView is built with the application context, while the container and the web
            // view client get the activity itself.
            imurWebView = new IMurWebView(currentActivity.getApplicationContext());
            container = new IMurLayout(currentActivity, imurWebView);
            dialogFragment = WebViewDialogFragment.newInstance(container.getView(),
                    IMurConfig.getPopupHeightRatio(),
                    IMurConfig.enableFullScreen());
            IMurWebViewSetting.initX5WebViewSetting(imurWebView);
            imurWebView.setWebViewClient (new IMurWebViewClient(currentActivity));
            // The chrome client starts file pickers through the dialog fragment. setClient gives
            // the fragment the client whose onActivityResult must receive the picker results.
            IMurWebChromeClient webChromeClient = new IMurWebChromeClient(dialogFragment);
            imurWebView.setWebChromeClient(webChromeClient);
            dialogFragment.setClient(webChromeClient);
            dialogFragment.show(currentActivity.getFragmentManager(), "IMur Survey");
            // Runs inside the runOnUiThread block of openURL, so the timeout Handler binds to the
            // main thread's looper.
            startProtectTicker();
        } catch (Exception e) {
           IMurLog.e(TAG, e);
        }
    }

    /**
     * If onLoadFinished does not cancel it within 20000 ms (20 s), the error view is shown. Each
     * call cancels the previous timeout, creates a new Handler and replaces the field.
     */
    private static void startProtectTicker() {
        int maxDelay = 20000;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (container != null ) {
                    container.showError();
                }
            }
        }, maxDelay);
    }

    public  static void openURL(Activity activity, final String url) {
        try {
            // A second call while a survey is open is ignored, even with a different URL.
            if (opened) {
                return;
            }
            IMurLog.begin();
            // The activity is stored before the null check below. An empty URL or a null activity
            // returns without setting opened, so a later call can still open a survey.
            currentActivity = activity;
            IMurLog.d(TAG, "open url start");
            if (StringUtil.strIsEmpty(url)) {
                IMurLog.e(TAG, "url should not be empty");
                return;
            }
            if (null  == currentActivity) {
                IMurLog.e(TAG, "activity can not be null");
                return;
            }
            // Set on the calling thread before the UI work is posted, so a quick second call is
            // rejected even before the dialog exists.
            opened = true;
            IMurLog.d(TAG, "start "+ currentActivity);
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IMurLog.d(TAG, "open url with dialog fragment");
                    showWithDialogFragment();
                    IMurLog.d(TAG, "open url: " + url);
                    imurWebView.loadUrl(url);
                }
            });
        } catch (Exception e) {
            IMurLog.e(TAG, e);
        }
    }

    public static void reload() {
        try {
            IMurLog.d(TAG, "reload web view");
            // Shows the loading view and hides the error view before reloading. The timeout then
            // restarts, so another stalled load shows the error again after 20 s.
            if (null != container) {
                container.showLoading();
                container.closeError();
            }
            if (null != imurWebView) {
                imurWebView.reload();
            }
            startProtectTicker();
        } catch (Exception e) {
           IMurLog.e(TAG, e);
        }
    }

    public static void close() {
        try {
            // Cleared first, so openURL is allowed again even if the teardown below throws.
            opened = false;
            IMurLog.d(TAG, "close web view");
            if (null != currentActivity) {
                // View teardown must run on the UI thread. The runnable reads the static fields
                // when it runs, not when it is posted.
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (imurWebView != null) {
                            ViewGroup parent = (ViewGroup) imurWebView.getParent();
                            if (parent != null) {
                                parent.removeView(imurWebView);
                            }
                            imurWebView.stopLoading();
                            imurWebView.clearHistory();
                            imurWebView.clearCache(true);
                            imurWebView.getSettings().setJavaScriptEnabled(false);
                            imurWebView.removeAllViews();
                            imurWebView.removeAllViewsInLayout();
                            // Both clients are removed before destroy, so later page events no
                            // longer reach this manager.
                            imurWebView.setWebChromeClient(null);
                            imurWebView.setWebViewClient(null);
                            imurWebView.destroy();
                            imurWebView = null;
                        }
                        if (dialogFragment != null) {
                            dialogFragment.dismiss();
                            dialogFragment = null;
                        }
                    }
                });
            } else {
               // With no activity, nothing is posted, and container and handler are left as they
               // are.
               IMurLog.e(TAG, "EmbedWebView is already destroyed");
               return;
            }
            if (container != null) {
                container =null;
            }
            // Cancels a pending timeout, so it cannot show the error view of a survey opened next.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            currentActivity = null;
        } catch (Exception e) {
          IMurLog.e(TAG, e);
        }
    }

    /**
     * IMurLog.end logs the time since the begin mark set in openURL. The handler is kept and only
     * its pending timeout is removed.
     */
    public static void onLoadFinished() {
        try {
            IMurLog.end();
            if (handler != null) {
                IMurLog.d(TAG, "remove load error ticker");
                handler.removeCallbacksAndMessages(null);
            }
            if (null != container) {
                container.closeLoading();
            }
        } catch (Exception e) {
          IMurLog.e(TAG, e);
        }
    }

    /**
     * Reached from IMurWebViewClient on main-frame load errors. After close has cleared the
     * container, it does nothing.
     */
    public static void onLoadError() {
        try {
            if (null != container) {
                container.showError();
            }
        } catch (Exception e) {
           IMurLog.e(TAG, e);
        }
    }
}
