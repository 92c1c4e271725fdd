/*
 * Builds the survey container: a RelativeLayout that stacks the web view, a centred loading
 * spinner and an inflated error page, which is drawn on top because it is added last. The
 * constructor runs the setup steps in a fixed order. The layout must exist before views are added,
 * and the error view must exist before its buttons are wired. The spinner then starts straight
 * away. The show and close methods change one layer's visibility each, so callers combine them,
 * for example closeLoading plus showError when a load fails. Each setup step catches and logs its
 * own exceptions, so a failed step leaves the fields after it null.
 */
package com.tencent.imur.survey.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.imur.survey.utils.IMurConfig;
import com.tencent.imur.survey.utils.IMurLog;
import com.tencent.imur.survey.utils.Res;
import com.tencent.imur.survey.webview.IMurWebView;
import com.tencent.imur.survey.webview.WebViewManager;

public class IMurLayout {

    /**
     * 日志
     */
    private final static String TAG = "IMurLayout";

    /**
     * 当前activity
     */
    private Activity activity;

    /**
     * 用于承载WebView的viewgroup
     */
    private RelativeLayout layout;

    /**
     * 用于承载webview
     */
    private IMurWebView webView;

    /**
     * 加载动画
     */
    private LoadingView loadingView;

    /**
     * 错误页面
     */
    private View errorView;

    public IMurLayout(Activity activity, IMurWebView view) {
        this.activity = activity;
        this.webView = view;
        // initView needs the layout from initLayout, and initEvent needs errorView from initView,
        // so this order must be kept.
        initLayout();
        initView();
        initEvent();
        showLoading();
    }

    /**
     * 初始化基本布局
     */
    private void initLayout() {
        try {
            layout = new RelativeLayout(activity);
        } catch (Exception e) {
            IMurLog.e(TAG, e);
        }
    }

    /**
     * 初始化基本视图，加入webview和loaingview
     */
    private void initView() {
        try {
            // The web view fills the whole container and gets a transparent background, so the
            // container behind it shows through.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            webView.setBackgroundColor(Color.TRANSPARENT);
            layout.addView(webView, layoutParams);

            loadingView = new LoadingView(activity);
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // A fixed 45dp square, converted to pixels for the current screen density.
            layoutParams1.width = this.dp2px(activity, 45);
            layoutParams1.height = this.dp2px(activity, 45);
            // Passing 1 here is the same as RelativeLayout.TRUE, which centres the spinner in both
            // directions.
            layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
            layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL, 1);
            loadingView.setColor(IMurConfig.getLoadingColor());
            layout.addView(loadingView, layoutParams1);

            LayoutInflater inflater = LayoutInflater.from(activity);
            errorView = inflater.inflate(Res.getLayoutId(activity, "imur_survey_error_tips"), null);
            errorView.setBackgroundColor(IMurConfig.getBackgroundColor());
            final int primaryColor = IMurConfig.getPrimaryColor();

            Button webCloseBtn = errorView.findViewById(Res.getId(activity, "imur_web_close_btn"));
            // The cast requires the button background in the layout resource to be a shape
            // drawable; any other type throws here, and the rest of the error-view setup is
            // skipped.
            GradientDrawable drawable1 = (GradientDrawable) webCloseBtn.getBackground();
            drawable1.setColor(primaryColor);

            Button webRefreshBtn = errorView.findViewById(Res.getId(activity, "imur_web_refresh_btn"));
            GradientDrawable drawable2 = (GradientDrawable) webRefreshBtn.getBackground();
            drawable2.setColor(primaryColor);

            webCloseBtn.setText(Res.getStringId(activity, "imur_webview_close_text"));
            webRefreshBtn.setText(Res.getStringId(activity, "imur_webview_refresh_text"));
            TextView textView = errorView.findViewById(Res.getId(activity, "imur_web_tip_text"));
            textView.setText(Res.getStringId(activity, "imur_webview_loading_failed_text"));

            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layout.addView(errorView, layoutParams2);
            // The error page starts hidden and is only revealed through showError.
            closeError();
        } catch (Exception e) {
            IMurLog.e(TAG, e);
        }


    }

    /**
     * Rounds to the nearest pixel: 45dp at density 2.0 gives 45*2+0.5 = 90.5, which truncates to
     * 90.
     */
    private int dp2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5F);
    }

    /**
     * 初始化事件监听
     */
    private void initEvent() {
        try {
            Button btn1 = this.errorView.findViewById(Res.getId(this.activity, "imur_web_close_btn"));
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both buttons go through WebViewManager rather than this layout, so closing
                    // and reloading act on whatever web view the manager currently holds.
                    WebViewManager.close();
                }
            });


            Button btn2 = this.errorView.findViewById(Res.getId(this.activity, "imur_web_refresh_btn"));
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewManager.reload();
                }
            });

        } catch (Exception e) {
            IMurLog.e(TAG, e);
        }

    }

    /**
     * 返回整个视图
     */
    public ViewGroup getView() {
        return layout;
    }

    /**
     * 显示Web视图
     */
    public void showWebView() {
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * 关闭Web视图
     */
    public void closeWebView() {
        // INVISIBLE keeps the view's space in the layout, so the other layers do not move.
        webView.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示网络错误视图
     */
    public void showError() {
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * 关闭网络错误视图
     */
    public void closeError() {
        errorView.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示正在加载视图
     */
    public void showLoading() {
        try {
            loadingView.start();
        } catch (Exception e) {
            IMurLog.e(TAG, e);
        }
    }

    /**
     * 关闭正在加载视图
     */
    public void closeLoading() {
        try {
            loadingView.stop();
        } catch (Exception e) {
            IMurLog.e(TAG, e);
        }
    }
}
