package com.tencent.gcloud.httpdns.core;

/**
 * 网络变化回调，由 HttpDnsManager.addConnectivityChangeCallback 注册
 */
public interface NetworkChangeListener {
    /**
     * @param netType HttpDnsManager.WIFI, HttpDnsManager.CELLULAR, or "none"
     */
    void onNetworkChanged(String netType);
}
