/*
 * Resolves one host name per task and keeps good answers in a map that all tasks share. run() uses
 * a cache entry that has not expired; otherwise it calls resolve(), which does the lookup on its
 * own daemon thread and waits at most the snapshot's timeout. The result, the elapsed time and the
 * cache flag are valid only after run() returns.
 */
package com.tencent.gcloud.httpdns;

import android.content.Context;

import com.tencent.gcloud.httpdns.base.log.DnsLog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * 域名解析任务。The HTTP DNS server can't be reached here, so the name goes to the system's
 * resolver, given at most the config's timeout. The result is {ipv4, ipv6}, several addresses of one
 * family joined by ",", "0" for a family with none. An answer is kept for CACHE_TTL_MS and a kept
 * answer is marked isCache "1" in the extra info.
 */
public class DnsResolveTask implements Runnable {
    private static final long CACHE_TTL_MS = 60 * 1000;
    /**
     * Keyed by host name. Each value pairs the result array with its expiry time on the
     * System.nanoTime clock.
     */
    private static final Map<String, Object[]> sCache = new ConcurrentHashMap<>();

    private final HttpDnsConfig mConfig;
    private final String mName;
    private final String mAppId;
    private String[] mResult = new String[]{"0", "0"};
    private boolean mIsCache;
    private long mDuration;

    public DnsResolveTask(Context context, HttpDnsConfig config, String name, String appId) {
        mConfig = config;
        mName = name;
        mAppId = appId;
    }

    @Override
    public void run() {
        long start = System.nanoTime();
        // {String[] result, Long expiry in nanoTime}
        Object[] cached = sCache.get(mName);
        // The check compares by subtraction, so it stays correct if nanoTime wraps. An expired
        // entry stays in the map until the next answer that finds an address replaces it.
        if (cached != null && (Long) cached[1] - start > 0) {
            mResult = (String[]) cached[0];
            mIsCache = true;
        } else {
            mResult = resolve();
            // An answer with no address in either family is not cached, so the next task for that
            // name tries again.
            if (!"0;0".equals(toString())) {
                sCache.put(mName, new Object[]{mResult, start + TimeUnit.MILLISECONDS.toNanos(CACHE_TTL_MS)});
            }
        }
        mDuration = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
    }

    private String[] resolve() {
        FutureTask<InetAddress[]> lookup = new FutureTask<>(() -> InetAddress.getAllByName(mName));
        Thread thread = new Thread(lookup, "DnsResolveTask");
        // As a daemon, a lookup that hangs past the timeout cannot keep the process alive.
        thread.setDaemon(true);
        thread.start();
        InetAddress[] addrs;
        try {
            // A timeout, an unknown host and an interruption all land in the catch. A timeout of 0
            // or less gives up at once unless the lookup has already finished.
            addrs = lookup.get(mConfig.getTimeout(), TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            lookup.cancel(true);
            DnsLog.d("Resolve %s failed: %s", mName, e);
            return new String[]{"0", "0"};
        }
        StringBuilder ipv4 = new StringBuilder();
        StringBuilder ipv6 = new StringBuilder();
        for (InetAddress addr : addrs) {
            StringBuilder family = addr instanceof Inet4Address ? ipv4 : ipv6;
            // Example: IPv4 answers A and B and an IPv6 answer C give {"A,B", "C"}, which toString
            // shows as "A,B;C".
            family.append(family.length() == 0 ? "" : ",").append(addr.getHostAddress());
        }
        return new String[]{ipv4.length() == 0 ? "0" : ipv4.toString(), ipv6.length() == 0 ? "0" : ipv6.toString()};
    }

    public String[] getResult() {
        return mResult;
    }

    public long getDuration() {
        return mDuration;
    }

    public Map<String, String> getExtraInfo() {
        Map<String, String> info = new HashMap<>();
        info.put("domain", mName);
        info.put("appId", mAppId);
        info.put("accountId", mConfig.getAccountId());
        info.put("openId", mConfig.getOpenId());
        info.put("isCache", mIsCache ? "1" : "0");
        return info;
    }

    /**
     * "ipv4;ipv6"
     */
    @Override
    public String toString() {
        return mResult[0] + ";" + mResult[1];
    }
}
