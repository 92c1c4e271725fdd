package com.tencent.gcloud.msdk.api.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.tools.MSDKTools;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;
import com.tencent.tauth.Tencent;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the service's login. Channel "QQ" (channelID 2) or "WeChat" (channelID 1) signs in
 * the device's player of that channel: the openID is the MD5 of "channel:package", each login
 * gets a token derived from the openID and a login count, and the login is kept in the app's
 * preferences for autoLogin and getLoginRet until logout. "WeChat" needs its app installed unless
 * the login asks for a QR code ({"QRCode":true}); "QQ" needs tauth.Tencent's permission flag. A
 * launch intent with extras is a wakeup (119, extraJson {"params":{extras}}); one whose "openid"
 * names another account than the one signed in answers 1013, and switchUser then chooses.
 */
public class MSDKLogin {
    public static final int LOGIN = 111;
    public static final int AUTO_LOGIN = 112;
    public static final int LOGIN_UI = 113;
    public static final int SWITCH_USER = 114;
    public static final int LOGOUT = 117;
    public static final int WAKEUP = 119;
    static final String WECHAT_PACKAGE = "com.tencent.mm";

    private static MSDKLoginObserver observer;
    private static String pendingChannel;
    private static String pendingOpenID;

    public static void setLoginObserver(MSDKLoginObserver loginObserver) {
        observer = loginObserver;
    }

    public static void login(final String channel, String permissions, String subChannel, String extraJson) {
        boolean qrCode = false;
        try {
            qrCode = extraJson != null && new JSONObject(extraJson).optBoolean("QRCode", false);
        } catch (JSONException e) {
            MSDKLog.e("login extraJson is not JSON: " + extraJson);
        }
        final boolean withoutApp = qrCode;
        MSDKPlatform.post(() -> notifyLogin(signIn(LOGIN, channel, withoutApp, null)));
    }

    /** Lets the player choose the channel in a dialog; cancelling it answers CANCEL. */
    public static void loginUI(String extraJson) {
        MSDKPlatform.post(() -> {
            final String[] channels = {"QQ", "WeChat"};
            new AlertDialog.Builder(MSDKPlatform.getActivity())
                    .setTitle("Sign in")
                    .setItems(channels, (dialog, which) -> notifyLogin(signIn(LOGIN_UI, channels[which], false, null)))
                    .setOnCancelListener(dialog -> notifyLogin(new MSDKLoginRet(LOGIN_UI, MSDKRet.CANCEL, "login cancelled")))
                    .show();
        });
    }

    public static void autoLogin() {
        MSDKPlatform.post(() -> {
            MSDKLoginRet kept = getLoginRet();
            notifyLogin(kept == null ? new MSDKLoginRet(AUTO_LOGIN, MSDKRet.NEED_LOGIN, "no login kept")
                    : signIn(AUTO_LOGIN, kept.channel, true, kept.openID));
        });
    }

    public static void logout(String channel, String extraJson, boolean channelOnly) {
        MSDKPlatform.post(() -> {
            MSDKPlatform.prefs().edit().remove("login").apply();
            pendingChannel = pendingOpenID = null;
            if (observer != null) {
                observer.onBaseRetNotify(new MSDKRet(LOGOUT, MSDKRet.SUCCESS, "logout"));
            }
        });
    }

    /**
     * After a wakeup answered 1013: signs in the wakeup's account (useNewAccount) or the current
     * one again, and answers true. Without such a wakeup there is nothing to switch: false.
     */
    public static boolean switchUser(boolean useNewAccount, String extraJson) {
        if (pendingOpenID == null) {
            return false;
        }
        MSDKLoginRet kept = getLoginRet();
        final String openID = useNewAccount || kept == null ? pendingOpenID : kept.openID;
        final String channel = pendingChannel;
        pendingChannel = pendingOpenID = null;
        MSDKPlatform.post(() -> notifyLogin(signIn(SWITCH_USER, channel, true, openID)));
        return true;
    }

    /** The kept login, or null when nobody is signed in. */
    public static MSDKLoginRet getLoginRet() {
        String json = MSDKPlatform.prefs().getString("login", null);
        try {
            return json == null ? null : new MSDKLoginRet(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /** Called by the lifecycle observer with the launch intent and with each new intent. */
    public static void wakeup(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || extras.isEmpty()) {
            return;
        }
        final MSDKRet ret = new MSDKRet(WAKEUP, MSDKRet.SUCCESS, "wakeup");
        try {
            JSONObject params = new JSONObject();
            for (String key : extras.keySet()) {
                params.put(key, String.valueOf(extras.get(key)));
            }
            ret.extraJson = new JSONObject().put("params", params).toString();
            MSDKLoginRet kept = getLoginRet();
            String openID = params.optString("openid", "");
            if (kept != null && !openID.isEmpty() && !openID.equals(kept.openID)) {
                ret.retCode = MSDKRet.NEED_SELECT_ACCOUNT;
                ret.retMsg = "wakeup with another account";
                pendingChannel = kept.channel;
                pendingOpenID = openID;
            }
        } catch (JSONException e) {
            MSDKLog.e("wakeup: " + e);
        }
        MSDKPlatform.post(() -> {
            if (observer != null) {
                observer.onBaseRetNotify(ret);
            }
        });
    }

    private static void notifyLogin(MSDKLoginRet ret) {
        if (observer != null) {
            observer.onLoginRetNotify(ret);
        }
    }

    private static MSDKLoginRet signIn(int methodNameID, String channel, boolean withoutApp, String openID) {
        int channelID = "WeChat".equals(channel) ? 1 : "QQ".equals(channel) ? 2 : 0;
        if (channelID == 0) {
            return new MSDKLoginRet(methodNameID, MSDKRet.NOT_SUPPORT, "unknown channel: " + channel);
        }
        if (channelID == 1 && !withoutApp && !MSDKTools.isAppInstalled(WECHAT_PACKAGE)) {
            return new MSDKLoginRet(methodNameID, MSDKRet.APP_NOT_INSTALLED, "WeChat is not installed");
        }
        if (channelID == 2 && !Tencent.isPermissionGranted()) {
            return new MSDKLoginRet(methodNameID, MSDKRet.NO_PERMISSION, "QQ permission not granted");
        }
        SharedPreferences prefs = MSDKPlatform.prefs();
        int count = prefs.getInt("loginCount", 0) + 1;
        Set<String> accounts = new HashSet<>(prefs.getStringSet("accounts", new HashSet<String>()));
        MSDKLoginRet ret = new MSDKLoginRet(methodNameID, MSDKRet.SUCCESS, "login success");
        ret.channel = channel;
        ret.channelID = channelID;
        ret.openID = openID != null ? openID : IT.md5(channel + ":" + MSDKPlatform.getActivity().getPackageName());
        ret.token = IT.md5(ret.openID + ":" + count);
        ret.pf = channel + "-" + channelID + "-android";
        ret.pfKey = IT.md5(ret.pf + ":" + ret.token);
        ret.userName = channel + "_" + ret.openID.substring(0, Math.min(8, ret.openID.length()));
        ret.pictureUrl = "";
        ret.birthdate = "";
        ret.regChannelDis = IT.getConfigChannelID("");
        ret.firstLogin = accounts.add(ret.openID) ? 1 : 0;
        prefs.edit().putInt("loginCount", count).putStringSet("accounts", accounts)
                .putString("login", ret.toString()).apply();
        return ret;
    }
}
