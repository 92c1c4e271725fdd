package com.tencent.gcloud.msdk.core.webview;

import com.tencent.gcloud.msdk.api.webview.MSDKWebViewReqInfo;

/**
 * Stand-in for the service's in-game web view interface, which MSDKWebView hands its requests to.
 */
public interface WebViewInterface {
    void openUrl(MSDKWebViewReqInfo wbInfo, String thridAppKey, int observerID);

    void callJS(String jsonJsPara);

    void onShareCallback(String jsonMSDKRet);

    void close();
}
