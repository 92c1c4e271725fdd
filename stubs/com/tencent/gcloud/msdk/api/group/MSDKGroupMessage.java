package com.tencent.gcloud.msdk.api.group;

/**
 * Stand-in for the service's message to a group.
 */
public class MSDKGroupMessage {
    public int type;
    public int actionReport;
    public String title;
    public String desc;
    public String link;
    public String extraJson;
}
