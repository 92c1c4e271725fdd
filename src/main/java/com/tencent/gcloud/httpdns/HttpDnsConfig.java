/*
 * Keeps the lookup settings in static volatile fields that the setters write. getConfig copies the
 * account id, the timeout and the open id into a new object whose fields never change, so a task
 * keeps the values it started with even if a setter runs during its lookup.
 */
package com.tencent.gcloud.httpdns;

import com.tencent.gcloud.httpdns.core.config.IRemoteConfigProvider;

/**
 * HttpDns 配置：init 与登录设置的值（账号、密钥、超时、openId、远程配置）。
 * getConfig 取一份解析任务所用的值交给任务；密钥与远程配置只有 HTTP DNS 服务端会用到。
 */
public final class HttpDnsConfig {
    private static volatile String sAccountId;
    private static volatile String sSecretKey;
    private static volatile String sAppKey;
    /**
     * Zero until setTimeout is called; the value is in milliseconds.
     */
    private static volatile int sTimeout;
    private static volatile String sOpenId;
    private static volatile IRemoteConfigProvider sRemoteConfigProvider;

    private final String mAccountId;
    private final int mTimeout;
    private final String mOpenId;

    /**
     * Each static field is read on its own, so a snapshot taken while setters are running may mix
     * old and new values.
     */
    private HttpDnsConfig() {
        mAccountId = sAccountId;
        mTimeout = sTimeout;
        mOpenId = sOpenId;
    }

    /**
     * 当前配置的一份快照
     */
    public static HttpDnsConfig getConfig() {
        return new HttpDnsConfig();
    }

    public static void setAccountId(String accountId) {
        sAccountId = accountId;
    }

    public static void setSecretKey(String secretKey) {
        sSecretKey = secretKey;
    }

    public static void setAppKey(String appKey) {
        sAppKey = appKey;
    }

    public static void setTimeout(int timeoutMS) {
        sTimeout = timeoutMS;
    }

    public static void setOpenId(String openId) {
        sOpenId = openId;
    }

    public static void setRemoteConfigProvider(IRemoteConfigProvider provider) {
        sRemoteConfigProvider = provider;
    }

    public String getAccountId() {
        return mAccountId;
    }

    public int getTimeout() {
        return mTimeout;
    }

    public String getOpenId() {
        return mOpenId;
    }
}
