/*
 * Crash records stay on this device and in the log, and nothing is uploaded, whereas the service
 * sends its crash reports to its servers. The handler sees only uncaught Java exceptions on the
 * JVM side.
 */
package com.tencent.gcloud.msdk.api.friend;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.gcloud.msdk.api.tools.MSDKTools;
import com.tencent.gcloud.msdk.embedwebview.EmbedWebViewManager;
import com.tencent.gcloud.msdk.tools.IT;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the service's sharing and friend messages. Each request is answered through the
 * observer (share 211, sendMessage 212, addFriend 214): channel "QQ" or "WeChat" only; the fields
 * its type needs (an image type needs an existing image file); sending and adding friends need a
 * login; everything but the silent invite (sent by the service) needs the channel's app. A request
 * whose extraJson says "isToastShow" (one from the in-game web view) also goes to that web view.
 */
public class MSDKFriend {
    public static final int SHARE = 211;
    public static final int SEND_MESSAGE = 212;
    public static final int ADD_FRIEND = 214;

    private static MSDKFriendObserver observer;

    public static void setFriendObserver(MSDKFriendObserver friendObserver) {
        observer = friendObserver;
    }

    public static void share(MSDKFriendReqInfo reqInfo, String channel) {
        deliver(SHARE, reqInfo, channel);
    }

    public static void sendMessage(MSDKFriendReqInfo reqInfo, String channel) {
        deliver(SEND_MESSAGE, reqInfo, channel);
    }

    public static void addFriend(MSDKFriendReqInfo reqInfo, String channel) {
        deliver(ADD_FRIEND, reqInfo, channel);
    }

    private static void deliver(final int methodNameID, final MSDKFriendReqInfo reqInfo, final String channel) {
        MSDKPlatform.post(() -> {
            MSDKRet ret = answer(methodNameID, reqInfo, channel);
            if (observer != null) {
                observer.onDeliverMessageNotify(ret);
            }
            if (IT.getJsonBoolean(reqInfo.extraJson, "isToastShow")) {
                EmbedWebViewManager.getInstance().onShareCallback(ret.toString());
            }
        });
    }

    private static MSDKRet answer(int methodNameID, MSDKFriendReqInfo req, String channel) {
        String app = "QQ".equals(channel) ? "com.tencent.mobileqq" : "WeChat".equals(channel) ? "com.tencent.mm" : null;
        if (app == null) {
            return new MSDKRet(methodNameID, MSDKRet.NOT_SUPPORT, "unknown channel: " + channel);
        }
        String missing = missing(methodNameID, req);
        if (missing != null) {
            return new MSDKRet(methodNameID, MSDKRet.INVALID_ARGUMENT, "type " + req.type + " needs " + missing);
        }
        if (methodNameID != SHARE && MSDKLogin.getLoginRet() == null) {
            return new MSDKRet(methodNameID, MSDKRet.NEED_LOGIN, "not logged in");
        }
        if (req.type != 20003 && !MSDKTools.isAppInstalled(app)) {
            return new MSDKRet(methodNameID, MSDKRet.APP_NOT_INSTALLED, channel + " is not installed");
        }
        String to = empty(req.user) ? "" : " to " + req.user;
        return new MSDKRet(methodNameID, MSDKRet.SUCCESS, "type " + req.type + to + " via " + channel);
    }

    /** The field that the request's type needs and lacks, or null. */
    private static String missing(int methodNameID, MSDKFriendReqInfo req) {
        if (methodNameID == ADD_FRIEND || req.type == 20003) {
            return empty(req.user) ? "user" : null;
        }
        switch (req.type) {
            case 10000:
                return empty(req.desc) ? "desc" : null;
            case 10001:
            case 10005:
                return empty(req.link) ? "link" : null;
            case 10002:
            case 10010:
                return req.imagePath == null || !new File(req.imagePath).isFile() ? "an image file" : null;
            case 10003:
                return null;
            case 10004:
                return empty(req.mediaPath) ? "mediaPath" : null;
            case 10006:
                return empty(req.link) ? "link" : json(req.extraJson) == null ? "extraJson" : null;
            case 10007:
                JSONObject extra = json(req.extraJson);
                return extra == null || extra.optString("weapp_id").isEmpty() ? "weapp_id" : null;
            case 10008:
                return json(req.extraJson) == null ? "extraJson" : null;
            default:
                return "a known type";
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static JSONObject json(String s) {
        try {
            return s == null ? null : new JSONObject(s);
        } catch (JSONException e) {
            return null;
        }
    }
}
