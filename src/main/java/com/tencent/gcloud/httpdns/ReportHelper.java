/*
 * Passes each event unchanged to the TDataMaster singleton's reportEvent. Nothing is filtered or
 * queued here.
 */
package com.tencent.gcloud.httpdns;

import com.tdatamaster.tdm.TDataMaster;

import java.util.Map;

/**
 * 上报：把每条事件交给数据上报组件
 */
public final class ReportHelper {
    public static void report(int srcId, int eventId, String eventName, Map<String, String> params) {
        TDataMaster.getInstance().reportEvent(srcId, eventId, eventName, params);
    }
}
