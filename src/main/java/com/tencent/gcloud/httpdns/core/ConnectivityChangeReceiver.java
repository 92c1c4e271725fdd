/*
 * For each connectivity broadcast, works out the current network type once and passes that same
 * string to every listener, in the order the listeners were added.
 */
package com.tencent.gcloud.httpdns.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.gcloud.httpdns.DeviceInfoCollector;
import com.tencent.gcloud.httpdns.base.log.DnsLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 网络变化监听：把每次连接变化告诉已注册的 NetworkChangeListener
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {
    /**
     * A copy-on-write list lets listeners be added while onReceive is going through them. A
     * listener added twice is called twice.
     */
    private final List<NetworkChangeListener> mListeners = new CopyOnWriteArrayList<>();

    public void addListener(NetworkChangeListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String netType = DeviceInfoCollector.getNetType(context);
        DnsLog.d("Connectivity changed: %s", netType);
        for (NetworkChangeListener listener : mListeners) {
            listener.onNetworkChanged(netType);
        }
    }
}
