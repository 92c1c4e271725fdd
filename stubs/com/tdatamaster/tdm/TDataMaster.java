package com.tdatamaster.tdm;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the GCloud engine's data report component: there is no report server here, so
 * every call it gets is kept, in order, in {@link #calls} as {method name, arguments...}.
 */
public class TDataMaster {
    private static final TDataMaster sInstance = new TDataMaster();

    public final List<Object[]> calls = new CopyOnWriteArrayList<>();

    public static TDataMaster getInstance() {
        return sInstance;
    }

    public void initialize(Context context) {
        calls.add(new Object[]{"initialize", context});
    }

    public void enableDeviceInfo(boolean enable) {
        calls.add(new Object[]{"enableDeviceInfo", enable});
    }

    public void enableReport(boolean enable) {
        calls.add(new Object[]{"enableReport", enable});
    }

    public void reportLogin(int platId, String openId) {
        calls.add(new Object[]{"reportLogin", platId, openId});
    }

    public void reportEvent(int srcId, int eventId, String eventName, Map<String, String> params) {
        calls.add(new Object[]{"reportEvent", srcId, eventId, eventName, params});
    }
}
