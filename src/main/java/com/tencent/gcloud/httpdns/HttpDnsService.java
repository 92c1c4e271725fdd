package com.tencent.gcloud.httpdns;

import android.content.Context;

import com.tencent.gcloud.httpdns.base.log.DnsLog;
import com.tencent.gcloud.httpdns.core.HttpDnsManager;

/**
 * IHttpDnsService over HttpDnsManager; the app id given to init is the account id and the app id
 * of every lookup.
 */
public class HttpDnsService implements IHttpDnsService {
    private String mAppId;

    @Override
    public void init(Context context, String appId, boolean debug, int timeoutMS) {
        mAppId = appId;
        HttpDnsManager.init(context, appId, debug, timeoutMS);
    }

    @Override
    public String getAddrByName(String host) {
        String[] ips = HttpDnsManager.getAddrByName(host, mAppId);
        return ips[0] + ";" + ips[1];
    }

    /**
     * The system resolver answers over the default network, so the channel is only logged.
     */
    @Override
    public String getAddrByName(String host, String netChannel) {
        DnsLog.d("getAddrByName(%s) in channel %s", host, netChannel);
        return getAddrByName(host);
    }

    @Override
    public void setOpenId(String openId) {
        HttpDnsManager.setOpenId(openId);
    }
}
