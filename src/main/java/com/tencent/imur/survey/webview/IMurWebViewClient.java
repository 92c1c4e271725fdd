/*
 * Connects WebView loading events to WebViewManager and FileCache. A finished page clears the load
 * timeout, and a main-frame error shows the error view. When caching is enabled, each resource
 * request is offered to FileCache before going to the network. Navigations the page starts by
 * itself are not loaded.
 */
package com.tencent.imur.survey.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.tencent.imur.survey.utils.FileCache;
import com.tencent.imur.survey.utils.IMurConfig;
import com.tencent.imur.survey.utils.IMurLog;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class IMurWebViewClient extends WebViewClient {

    private Context ctx;

    private static final String TAG = "IMurWebViewClient";


    /**
     * The context is used only by FileCache, to find the cache directory.
     */
    public  IMurWebViewClient(Context context) {
        this.ctx = context;
    }

    /**
     * Returning true cancels each navigation the page starts, such as link clicks, so the view
     * stays on the URL given to loadUrl. The URL is only logged.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        IMurLog.d(TAG, "loading url:" + url);
        return true;
    }

    @SuppressLint("WebViewApiAvailability")
    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        String progress = "" + webView.getProgress();
        IMurLog.d(TAG, "onPageFinished：" + url + ", process: " + progress);
        String hardwareResult = webView.isHardwareAccelerated() ? "open" : "closed";
        String hardwareInfo = "Imur webview hardware accelerated: " + hardwareResult;
        IMurLog.i(TAG, hardwareInfo);
        // Cancels the load timeout and hides the loading view.
        WebViewManager.onLoadFinished();
    }

    @Override
    public void onPageStarted (WebView webView, String url, Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);
        IMurLog.d(TAG, "onPageStarted");
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        try {
            // From API 23 (M) on, this legacy callback is skipped, and errors are left to the
            // request-based overload below, which can tell main-frame failures apart.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return ;
            }
            onLoadError(String.valueOf(errorCode));
        } catch (Exception e) {
            IMurLog.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError webError) {
        super.onReceivedError(webView, request, webError);
        try {
            // Only main-frame failures show the error view; a failing image or script inside the
            // page is ignored.
            if (request.isForMainFrame()) {
                onLoadError(String.valueOf(webError.getErrorCode()));
            }
        } catch (Exception e) {
            IMurLog.e(TAG, e.getMessage());
        }
    }


    private void onLoadError(String error) {
        IMurLog.e(TAG, error);
        try {
           WebViewManager.onLoadError();
        } catch (Exception e) {
            IMurLog.e(TAG, e);
        }
    }

    @SuppressLint("WebViewApiAvailability")
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        IMurLog.d(TAG, "intercept: " + url);
        try {
            // Returning null lets the WebView load the resource itself. That is the result
            // whenever caching is off, the extension is not cached, or anything throws.
            if (!IMurConfig.enableCache()) {
                return null;
            }
            return FileCache.cacheRequest(ctx, url);
        } catch (Exception e) {
           IMurLog.e(TAG, e.getMessage() + ";" + "shouldInterceptRequest error");
        }
        return null;
    }


    /**
     * Reduces the request to its URL string so both API paths share one cache decision. The
     * request's method and headers play no part.
     */
    @SuppressLint("WebViewApiAvailability")
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
        String url = request.getUrl().toString();
        return shouldInterceptRequest(webView, url);
    }
}
