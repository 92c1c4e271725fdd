package com.tencent.gcloud.msdk.api.group;

/**
 * Stand-in for the service's group entry in a group list.
 */
public class MSDKGroupInfo {
    public String groupID;
    public String groupName;
    public String extraJson;
}
