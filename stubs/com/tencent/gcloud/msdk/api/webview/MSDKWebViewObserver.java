package com.tencent.gcloud.msdk.api.webview;

/**
 * Stand-in for the service's web-view observer: closing (411), messages from the page (413, 414)
 * and progress (416).
 */
public interface MSDKWebViewObserver {
    void onWebViewOptNotify(MSDKWebViewRet webViewRet);
}
