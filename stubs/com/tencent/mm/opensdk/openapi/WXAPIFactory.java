package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

/**
 * Stand-in for the chat app's API factory. The handle's sendReq opens the mini program by an
 * intent to the app (package com.tencent.mm, ACTION_VIEW, extras appId, userName, path,
 * miniprogramType) and answers true; it answers false when the app is not installed, the request
 * names no mini program or nothing takes the intent.
 */
public class WXAPIFactory {
    static final String PACKAGE = "com.tencent.mm";

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(WXLaunchMiniProgram.Req req) {
                if (req == null || req.userName == null || !installed(context)) {
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW).setPackage(PACKAGE)
                        .putExtra("appId", appId).putExtra("userName", req.userName)
                        .putExtra("path", req.path).putExtra("miniprogramType", req.miniprogramType);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                try {
                    context.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }
        };
    }

    private static boolean installed(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
