package com.tencent.slugsdk.newest.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugReport;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class SlugWebViewClient extends WebViewClient {
    private static final String TAG = "SlugWebViewClient";
    private Activity activity;

    public SlugWebViewClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * Web links load in the page. Any other scheme (another app's link) goes to the app that
     * takes ACTION_VIEW, as downloads do.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        SlugLog.i(TAG, "onPageFinished:" + url);
        LoadingView.stop();
    }

    /**
     * Only a failed page shows the error; a broken image or script does not.
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (!request.isForMainFrame()) {
            return;
        }
        String message = "page error, code:" + error.getErrorCode() + ";url:" + request.getUrl();
        SlugLog.e(TAG, message);
        SlugReport.reportInNewThread(message);
        LoadingView.showErrorDialog("加载失败");
    }
}
