/*
 * Drives one spinner through static calls. The constructor stores itself in the static field,
 * addViewToGroup centres it in the SlugLayout, and start and stop set both the loading flag and
 * the visibility. showErrorDialog acts only while that flag is set: it stops the spinner and
 * offers a retry that reloads the web view and calls start again. destroy stops the spinner,
 * dismisses the dialog, detaches the view and clears the field.
 */
package com.tencent.slugsdk.newest.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;
import com.tencent.smtt.sdk.WebView;

/**
 * The spinner shown while the page loads. One page is served at a time, so the newest
 * LoadingView is kept in a static field and driven through the static methods.
 */
public class LoadingView extends ProgressBar {
    private static final String TAG = "LoadingView";
    /**
     * Holds the last constructed instance; every static method does nothing to the view while this
     * is null.
     */
    private static LoadingView loadingView;
    /**
     * Kept so that destroy can dismiss a dialog that is still on screen.
     */
    private static AlertDialog errorDialog;
    private Activity activity;
    private SlugLayout layout;
    /**
     * Kept apart from visibility. isLoading reads only this flag, so showErrorDialog needs start
     * to have been called.
     */
    private boolean loading;

    public LoadingView(Activity activity) {
        super(activity);
        this.activity = activity;
        setIndeterminate(true);
        // Stays hidden until start().
        setVisibility(GONE);
        // Replaces any earlier instance, so later static calls act on this one.
        loadingView = this;
    }

    public void addViewToGroup(SlugLayout layout) {
        this.layout = layout;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(SlugUtil.dp2px(activity, 45), SlugUtil.dp2px(activity, 45));
        params.gravity = Gravity.CENTER;
        layout.addView(this, params);
    }

    public static void start() {
        if (loadingView != null) {
            loadingView.loading = true;
            loadingView.setVisibility(VISIBLE);
        }
    }

    public static void stop() {
        if (loadingView != null) {
            loadingView.loading = false;
            loadingView.setVisibility(GONE);
        }
    }

    private static boolean isLoading() {
        return loadingView != null && loadingView.loading;
    }

    public static void destroy() {
        try {
            // Clears the flag and hides the spinner before the view is removed.
            stop();
            if (errorDialog != null) {
                errorDialog.dismiss();
                errorDialog = null;
            }
            // Removes the view from whatever parent holds it; addViewToGroup put it in the
            // SlugLayout's FrameLayout.
            if (loadingView != null && loadingView.getParent() != null) {
                ((ViewGroup) loadingView.getParent()).removeView(loadingView);
            }
            loadingView = null;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Shown only while the page is loading, so the load timeout says nothing once the page has
     * finished or failed. Retry loads the page again; close finishes the activity.
     */
    public static void showErrorDialog(String message) {
        try {
            // isLoading is false when there is no instance, so the view used below is never null
            // here.
            if (!isLoading()) {
                return;
            }
            SlugLog.e(TAG, "showErrorDialog:" + message);
            // Clearing the flag here means a second error or timeout during the same load returns
            // at the check above instead of stacking dialogs.
            stop();
            // Captured so the buttons act on this instance even if loadingView is later replaced
            // or cleared.
            final LoadingView view = loadingView;
            errorDialog = new AlertDialog.Builder(view.activity)
                    .setTitle("提示")
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry reloads only when the content view is the web view. Otherwise
                            // the dialog just closes and the spinner stays off.
                            if (view.layout != null && view.layout.getContentView() instanceof WebView) {
                                ((WebView) view.layout.getContentView()).reload();
                                // Sets the flag again, so an error on the reload can show the
                                // dialog anew.
                                start();
                            }
                        }
                    })
                    .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            view.activity.finish();
                        }
                    })
                    .show();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }
}
