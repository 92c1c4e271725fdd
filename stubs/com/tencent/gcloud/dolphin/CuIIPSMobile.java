/*
 * Stand-in for the update engine's Java helper (the engine can't be had here): installAPK starts
 * the system's package installer for the APK at the given path.
 */
package com.tencent.gcloud.dolphin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class CuIIPSMobile {
    public static void installAPK(String path, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
