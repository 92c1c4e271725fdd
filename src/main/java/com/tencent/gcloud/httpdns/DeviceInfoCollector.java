/*
 * Collects device and network details for a lookup report. collect() takes the package name, the
 * maker, the model and the OS release from Build, and the network type that getNetType reads from
 * the active connection when it is called.
 */
package com.tencent.gcloud.httpdns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.tencent.gcloud.httpdns.core.HttpDnsManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 收集本机信息，随解析上报
 */
public class DeviceInfoCollector {
    private final Context mContext;

    public DeviceInfoCollector(Context context) {
        mContext = context;
    }

    public Map<String, String> collect() {
        // The map is new on each call, so a caller may change it freely. The network type is read
        // now, not when the collector was made.
        Map<String, String> info = new HashMap<>();
        info.put("packageName", mContext.getPackageName());
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("deviceModel", Build.MODEL);
        info.put("osVersion", Build.VERSION.RELEASE);
        info.put("netType", getNetType(mContext));
        return info;
    }

    /**
     * 当前网络：HttpDnsManager.WIFI、HttpDnsManager.CELLULAR，无网络为 "none"，其他为 "other"
     */
    public static String getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No connectivity service, no active network, or a network that is not yet connected all
        // count as "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return HttpDnsManager.WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return HttpDnsManager.CELLULAR;
        }
        return "other";
    }
}
