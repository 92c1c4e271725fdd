package com.tencent.gcloud.httpdns.core;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.gcloud.httpdns.base.log.DnsLog;
import com.tencent.gcloud.httpdns.DeviceInfoCollector;
import com.tencent.gcloud.httpdns.core.config.IRemoteConfigProvider;
import com.tencent.gcloud.httpdns.HttpDnsConfig;
import com.tencent.gcloud.httpdns.DnsResolveTask;
import com.tencent.gcloud.httpdns.ReportHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * DnsManager
 */

public final class HttpDnsManager {
    /**
     * Set to true only after init has run every step without an exception. Nothing here resets it.
     */
    public static volatile boolean sInited = false;

    private static Context sAppContext;
    private static ConnectivityChangeReceiver sReceiver;

    public static final String WIFI = "wifi";
    public static final String CELLULAR = "cellular";


    /**
     * 初始化HttpDns（不设置secretKey和appKey）
     */
    public static void init(Context context, String accountId,
                            boolean debuggable, int timeoutMS) {
        // Same as the full init, with a null secret key and a null app key.
        init(context, accountId, null, null, debuggable, timeoutMS);
    }

    /**
     * 初始化HttpDns
     */
    public static synchronized void init(Context context, String accountId, String secretKey, String appKey,
                                         boolean debuggable, int timeoutMS) {
        try {
            // Runs first because it sets sAppContext. Until a non-null context has passed through
            // here, getAddrByName returns {"0", "0"} and reportDns does nothing.
            initConnectivityChangeReceiver(context);
            if (debuggable) {
                DnsLog.setLogLevel(Log.DEBUG);
            }

            HttpDnsConfig.setAccountId(accountId);
            HttpDnsConfig.setSecretKey(secretKey);
            HttpDnsConfig.setAppKey(appKey);

            HttpDnsConfig.setTimeout(timeoutMS);

            DnsLog.i("GCloudDns init(%s, %s) called, " +
                            "timeout:%d, ver:%s, revision:%s",
                    context, accountId, timeoutMS, "1.3.02.177", "17f36fb");

            // Any exception above is swallowed, so a failed init leaves sInited false and gives
            // the caller no other signal.
            sInited = true;
        } catch(Exception e) {
        }
    }

    /**
     * 注册网络变化回调
     */
    public static synchronized void addConnectivityChangeCallback(NetworkChangeListener listener) {
        // If no receiver is registered yet (init not called, or called with a null context), the
        // listener is dropped without notice.
        if(sReceiver != null) {
            sReceiver.addListener(listener);
        }
    }

    /**
     * 直接获取APP上下文
     */
    public static Context getAppContext() {
        return sAppContext;
    }

    /**
     * Dns 域名解析接口
     * @param name  域名
     */
    public static String[] getAddrByName(String name, String appid) {
        if (sAppContext == null || TextUtils.isEmpty(name)) {
            // {"0", "0"} is the failure result, used both for an empty name and for a missing app
            // context.
            return new String[]{"0", "0"};
        }

        try {
            String nameTrim = name.trim();
            DnsResolveTask task = new DnsResolveTask(sAppContext, HttpDnsConfig.getConfig(), nameTrim, appid);
            task.run();

            // Reporting runs before the result is returned, so its cost adds to the caller's wait.
            // Cached results are filtered out inside reportDns.
            reportDns(nameTrim, task.toString(), task.getDuration(), task.getExtraInfo());

            return task.getResult();
        } catch (Throwable e) {
            DnsLog.w(e, "GetAddrByName failed");
        }

        return new String[]{"0", "0"};
    }

    /**
     * 停止网络监听
     */
    private static void stopConnectivityChangeListener() {
        if (sReceiver == null || sAppContext == null) {
            return;
        }

        try {
            sAppContext.unregisterReceiver(sReceiver);
            sReceiver = null;
        } catch(Exception e) {
        }
    }

    /**
     * 开始网络监听
     */
    public static synchronized void initConnectivityChangeReceiver(Context context) {
        if (context == null) {
            return;
        }

        // Registration happens only once per process; later calls keep the first receiver and the
        // first app context.
        if (sReceiver != null) {
            return;
        }

        DnsLog.i("initConnectivityChangeReceiver");

        sAppContext = context.getApplicationContext();
        stopConnectivityChangeListener();
        sReceiver = new ConnectivityChangeReceiver();
        sAppContext.registerReceiver(sReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static void reportDns(String domain, String result, long duration, Map<String, String> extraInfo) {
        if (sAppContext == null) {
            return;
        }

        if (extraInfo == null) {
            extraInfo = new HashMap<>();
        }

        DnsLog.d("GCloudDns version: %s(%s), Try to report %s",
                "1.3.02.177", "17f36fb", "HDNSGetHostByName");
        // putAll overwrites keys that are already present, so collected device info wins over task
        // info with the same key.
        extraInfo.putAll(new DeviceInfoCollector(sAppContext).collect());

        for (Map.Entry<String, String> entry: extraInfo.entrySet()) {
            DnsLog.d("%s: %s", entry.getKey(), entry.getValue());
        }

        // Cache hits ("1" or "true") are logged but send neither the HDNSGetHostByName report nor
        // the monitor report.
        if (extraInfo.containsKey("isCache")) {
            String isCache = extraInfo.get("isCache");
            if ("1".equals(isCache) || "true".equals(isCache)) {
                DnsLog.d("Report::: not report for is cache");
                return;
            }
        }

        DnsLog.d("Report::: do report");
        ReportHelper.report(0x02, 0x03, "HDNSGetHostByName", extraInfo);
        reportMonitor(domain, result, duration);
    }

    private static void reportMonitor(String domain, String result, long duration) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("componentName", "HTTPDNS");
        paramMap.put("componentVersion", "1.3.02.177");
        paramMap.put("methodName", "getAddrByName");
        paramMap.put("methodParams", domain);

        // Only an exact "0;0" from the task's toString gives resultCode "0". Every other string
        // gives "1".
        if ("0;0".equals(result)) {
            paramMap.put("resultCode", "0");
        } else {
            paramMap.put("resultCode", "1");
        }

        paramMap.put("resultData", result);
        paramMap.put("methodType", "1");
        paramMap.put("duration", String.valueOf(duration));

        ReportHelper.report(0x02, 0x03, "monitor", paramMap);
    }

    /**
     * 设置openId
     */
    public static void setOpenId(String openId) {
        HttpDnsConfig.setOpenId(openId);
    }

    /**
     * 设置远程配置
     */
    public static void setRemoteConfigProvider(IRemoteConfigProvider provider) {
        HttpDnsConfig.setRemoteConfigProvider(provider);
    }
}
