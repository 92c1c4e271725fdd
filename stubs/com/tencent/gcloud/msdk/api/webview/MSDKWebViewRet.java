package com.tencent.gcloud.msdk.api.webview;

import com.tencent.gcloud.msdk.api.MSDKRet;

/**
 * Stand-in for the service's web-view result.
 */
public class MSDKWebViewRet extends MSDKRet {
    public int msgType;
    public String msgJsonData;
    public int embedProgress;
    public String embedUrl;
}
