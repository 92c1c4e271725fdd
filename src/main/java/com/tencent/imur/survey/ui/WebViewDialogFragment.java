/*
 * Shows a given root view in a centred dialog whose size is fixed by a height ratio and a 1.74
 * width-to-height shape, capped at 70% of the screen width on narrower screens. The size is
 * recomputed on every resume and every configuration change, and the dialog cannot be cancelled.
 * An optional full-screen mode hides the navigation bar while the dialog is shown. Activity
 * results reach the dialog and are forwarded to the chrome client set through setClient.
 */
package com.tencent.imur.survey.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.imur.survey.utils.IMurConfig;
import com.tencent.imur.survey.utils.IMurLog;
import com.tencent.imur.survey.utils.NavigationBarUtil;
import com.tencent.imur.survey.webview.IMurWebChromeClient;

public class WebViewDialogFragment extends DialogFragment {
    private final static String TAG = "WebViewDialogFragment";

    private View mRootView;
    private IMurWebChromeClient client;

    private boolean mFullScreen;

    private double heightRadio = 0;

    public static WebViewDialogFragment newInstance(View view, double heightRadio, boolean fullScreen) {

        WebViewDialogFragment ret = new WebViewDialogFragment();
        ret.setRootView(view);
        ret.heightRadio = heightRadio;
        ret.mFullScreen = fullScreen;

        // Ratios outside (0, 1] fall back to 0.85 of the screen height.
        if (ret.heightRadio <= 0 || ret.heightRadio > 1) {
            ret.heightRadio = 0.85;
        }

        return ret;
    }

    public void setClient(IMurWebChromeClient client) {
        this.client = client;
    }

    public void setRootView(View rootView) {
        this.mRootView = rootView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Dialog dialog = getDialog();

        if (dialog != null) {
            // The no-title feature has to be requested before the dialog's content is set, which
            // is why it happens while the view is being created.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        Window window = dialog.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

            if (mFullScreen) {
                try {
                    // The flag change is made before show and cleared after the navigation bar has
                    // been hidden, so the window is full screen when it appears.
                    NavigationBarUtil.focusNotAle(window);

                    dialog.show();
                    // 隐藏虚拟按键, 并且全屏
                    NavigationBarUtil.hideNavigationBar(window);
                    NavigationBarUtil.clearFocusNotAle(window);
                } catch (Exception e) {
                    IMurLog.e(TAG, "show dialog fullscreen type fail: " + e.getMessage());
                }
            }
        }

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        configWindowSize();

        // 禁用监听隐藏
        this.setCancelable(false);
    }

    private void configWindowSize() {
        Dialog dialog = getDialog();
        if (dialog == null) return;

        Window window = dialog.getWindow();
        if (window == null) return;

        // 去除统一的背景色
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
        if (IMurConfig.enableMask()) {
            // 设置灰色背景色
            window.setDimAmount(0.7F);
        } else {
            // 移除灰色背景色
            window.setDimAmount(0.0F);
        }
        // 禁用弹出动画
        window.setWindowAnimations(0);

        float screenWidth  = getResources().getDisplayMetrics().widthPixels;
        float screenHeight = getResources().getDisplayMetrics().heightPixels;
        double savingArea = 0.7; // 屏幕宽高比小于 1.74 时最多占用 70% 宽度

        // 设置固定高度
        int h = (int) (screenHeight * heightRadio);
        // 保持长宽比例固定，
        int dialogW = (int) (h * 1.74);

        // On a 2400x1080 screen with ratio 0.85, h = 918 and width = 1597, which fits. On a
        // 1920x1200 screen (aspect 1.6) the width is capped at 1344 and h becomes 772.
        if (screenWidth / screenHeight < 1.74) {
            dialogW = (int) (screenWidth * savingArea);
            h = (int) (dialogW / 1.74);
            IMurLog.d(TAG, "width is out of 70% screen width" + h + ", " + dialogW);
        }

        window.setLayout(dialogW, h);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // If no client was set, this call throws; the exception is logged and the result is
            // dropped.
            this.client.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            IMurLog.e(TAG, e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Screen dimensions change on rotation, so the dialog size is worked out again from the
        // new values.
        configWindowSize();
    }
}
