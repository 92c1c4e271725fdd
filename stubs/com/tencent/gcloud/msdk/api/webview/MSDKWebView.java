package com.tencent.gcloud.msdk.api.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the service's web view. openUrl with isBrowser opens the page in the device's
 * browser by intent; the in-game view is not joined here, so such a request and callJS are only
 * logged. getEncodeUrl percent-encodes what a URL may not hold as it is (spaces, non-ASCII, ...)
 * and keeps its delimiters. notifyWebViewRet hands a result to the game's observer later on the
 * main looper.
 */
public class MSDKWebView {
    private static MSDKWebViewObserver observer;

    public static void setWebViewObserver(MSDKWebViewObserver webViewObserver) {
        observer = webViewObserver;
    }

    public static void openUrl(String url, int screenType, boolean isFullScreen, boolean isUseURLEncode, String extraJson, boolean isBrowser) {
        MSDKWebViewReqInfo reqInfo = new MSDKWebViewReqInfo();
        reqInfo.url = isUseURLEncode ? getEncodeUrl(url) : url;
        reqInfo.screenType = screenType;
        reqInfo.isFullScreen = isFullScreen;
        reqInfo.isUseURLEncode = isUseURLEncode;
        reqInfo.isBrowser = isBrowser;
        reqInfo.extraJson = extraJson;
        if (!isBrowser) {
            MSDKLog.e("no in-game web view for " + reqInfo.url);
            return;
        }
        try {
            MSDKPlatform.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(reqInfo.url)));
        } catch (ActivityNotFoundException e) {
            MSDKLog.e("no browser for " + reqInfo.url);
        }
    }

    public static void callJS(String jsonJsParam) {
        MSDKLog.e("no in-game web view to call: " + jsonJsParam);
    }

    public static String getEncodeUrl(String url) {
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xff);
            if (c < 0x80 && (Character.isLetterOrDigit(c) || "-_.!~*'();/?:@&=+$,#%".indexOf(c) >= 0)) {
                sb.append(c);
            } else {
                sb.append(String.format("%%%02X", b & 0xff));
            }
        }
        return sb.toString();
    }

    public static void notifyWebViewRet(final MSDKWebViewRet ret) {
        MSDKPlatform.post(() -> {
            if (observer != null) {
                observer.onWebViewOptNotify(ret);
            }
        });
    }
}
