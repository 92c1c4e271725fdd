package com.tencent.gcloud.msdk.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

/**
 * Stand-in for the service's web-view sharing: a toast with the share's result, and the page
 * opened in the device's browser by intent.
 */
public class ShareManager {
    public static void showToast(Context context, int retCode) {
        Toast.makeText(context, retCode == MSDKRet.SUCCESS ? "Shared" : "Not shared (" + retCode + ")", Toast.LENGTH_SHORT).show();
    }

    public static void shareToBrowser(Activity activity, String url) {
        if (IT.isEmpty(url)) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            MSDKLog.e("no browser for " + url);
        }
    }
}
