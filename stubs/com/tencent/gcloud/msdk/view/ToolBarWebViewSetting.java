package com.tencent.gcloud.msdk.view;

import com.tencent.gcloud.msdk.embedwebview.EmbedWebViewManager;
import com.tencent.gcloud.msdk.tools.IT;

/**
 * Stand-in for the service's web-view settings, read from the request's extraJson: "X5",
 * "X5Upload", "toolBar", "portraitBar", "landscapeBar" (each true when absent, but X5Upload),
 * "canBackPressed" (true when absent), "fullScreen" (false when absent) and "shareChannels" (the
 * tool bar's share buttons, comma-separated; all of WeChat, Moment, QQ, Qzone, Facebook and
 * Browser when absent).
 */
public class ToolBarWebViewSetting {
    public static boolean isX5Enable(String extraJson) {
        return IT.getJsonObject(extraJson).optBoolean("X5", true);
    }

    public static boolean isX5UploadEnable(String extraJson) {
        return IT.getJsonObject(extraJson).optBoolean("X5Upload", false);
    }

    public static boolean isToolBarEnable(String extraJson) {
        return IT.getJsonObject(extraJson).optBoolean("toolBar", true);
    }

    public static boolean isPortraitBarEnable(String extraJson) {
        return IT.getJsonObject(extraJson).optBoolean("portraitBar", true);
    }

    public static boolean isLandscapeBarEnable(String extraJson) {
        return IT.getJsonObject(extraJson).optBoolean("landscapeBar", true);
    }

    public static boolean isBackpressEnable(String extraJson) {
        return IT.getJsonObject(extraJson).optBoolean(EmbedWebViewManager.KEY_WEBVIEW_CAN_BACKPRESSED, true);
    }

    public static boolean isFullscreenEnable(String extraJson) {
        return IT.getJsonObject(extraJson).optBoolean("fullScreen", false);
    }

    public static String[] getShareChannels(String extraJson) {
        return IT.getJsonObject(extraJson).optString("shareChannels", "WeChat,Moment,QQ,Qzone,Facebook,Browser").split(",");
    }
}
