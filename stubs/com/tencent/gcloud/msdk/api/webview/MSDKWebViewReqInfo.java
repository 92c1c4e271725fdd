package com.tencent.gcloud.msdk.api.webview;

/**
 * Stand-in for the service's request to open a page.
 */
public class MSDKWebViewReqInfo {
    public String url;
    public int screenType;
    public boolean isFullScreen;
    public boolean isUseURLEncode;
    public boolean isBrowser;
    public String extraJson;
}
