/*
 * Contract for a name lookup service: call init once with the app id, the debug flag and the
 * timeout in milliseconds, then resolve names.
 */
package com.tencent.gcloud.httpdns;

import android.content.Context;

/**
 * HttpDns 服务接口。解析结果为 "ipv4;ipv6"，某一类地址没有结果时为 "0"。
 */
public interface IHttpDnsService {
    void init(Context context, String appId, boolean debug, int timeoutMS);

    String getAddrByName(String host);

    String getAddrByName(String host, String netChannel);

    void setOpenId(String openId);
}
