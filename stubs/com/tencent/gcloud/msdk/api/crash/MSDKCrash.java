/*
 * Each request is answered on the main looper after local checks only, without opening QQ or
 * WeChat or sending anything. The service hands the message to the channel's app, so a success
 * here only means that the request passed the checks below.
 */
package com.tencent.gcloud.msdk.api.crash;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.gcloud.msdk.api.MSDKPlatform;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the service's crash reports. Setting an observer installs an uncaught-exception
 * handler (once) that writes a crash record before handing the exception on to the handler that
 * was there: JSON {"thread", "exception" (stack trace), "extraMessage", "extraData" (Base64),
 * "appVersion"} under files/msdk_crash/<time>.json, also logged under the tag "MSDKCrash".
 */
public class MSDKCrash {
    private static MSDKCrashObserver observer;

    private static class Handler implements Thread.UncaughtExceptionHandler {
        final Thread.UncaughtExceptionHandler next;

        Handler(Thread.UncaughtExceptionHandler next) {
            this.next = next;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            record(thread, e);
            if (next != null) {
                next.uncaughtException(thread, e);
            }
        }
    }

    public static void setCrashObserver(MSDKCrashObserver crashObserver) {
        observer = crashObserver;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (!(current instanceof Handler)) {
            Thread.setDefaultUncaughtExceptionHandler(new Handler(current));
        }
    }

    private static void record(Thread thread, Throwable e) {
        try {
            byte[] data = observer == null ? null : observer.OnCrashExtraDataNotify();
            JSONObject record = new JSONObject().put("thread", thread.getName())
                    .put("exception", Log.getStackTraceString(e))
                    .put("extraMessage", observer == null ? null : observer.OnCrashExtraMessageNotify())
                    .put("extraData", data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP))
                    .put("appVersion", CrashReport.getAppVersion());
            Log.e("MSDKCrash", record.toString());
            Activity activity = MSDKPlatform.getActivity();
            if (activity != null) {
                File dir = new File(activity.getFilesDir(), "msdk_crash");
                dir.mkdirs();
                try (FileOutputStream out = new FileOutputStream(new File(dir, System.currentTimeMillis() + ".json"))) {
                    out.write(record.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (JSONException | IOException ex) {
            Log.e("MSDKCrash", "crash record not written: " + ex);
        }
    }
}
