package com.tencent.gcloud.msdk.api.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.core.webview.WebViewInterface;
import com.tencent.gcloud.msdk.embedwebview.EmbedWebViewManager;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the service's web view. openUrl with isBrowser opens the page in the device's
 * browser by intent; otherwise the request goes to the in-game web view (EmbedWebViewManager),
 * with this observer's id in its extraJson ("MSDK_KEY_OBSERVER_ID"), and so does callJS. The web
 * view's results come back through IT.onPluginRetCallback to notifyWebViewRet, which hands them
 * to the game's observer later on the main looper. getEncodeUrl percent-encodes what a URL may not
 * hold as it is (spaces, non-ASCII, ...) and keeps its delimiters and escapes.
 */
public class MSDKWebView {
    /** The id the web view's results carry to reach this observer (its method ids are 4xx). */
    public static final int OBSERVER_ID = 400;
    private static final WebViewInterface webView = EmbedWebViewManager.getInstance();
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
        if (!isBrowser) {
            JSONObject extra = IT.getJsonObject(extraJson);
            try {
                extra.put("MSDK_KEY_OBSERVER_ID", OBSERVER_ID);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            reqInfo.extraJson = extra.toString();
            webView.openUrl(reqInfo, "", OBSERVER_ID);
            return;
        }
        reqInfo.extraJson = extraJson;
        try {
            MSDKPlatform.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(reqInfo.url)));
        } catch (ActivityNotFoundException e) {
            MSDKLog.e("no browser for " + reqInfo.url);
        }
    }

    public static void callJS(String jsonJsParam) {
        webView.callJS(jsonJsParam);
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
