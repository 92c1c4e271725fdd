package com.tencent.gcloud.msdk.api.group;

import com.tencent.gcloud.msdk.api.MSDKRet;

import java.util.ArrayList;

/**
 * Stand-in for the service's group result. status: bound (1) or not (0) for the group state, a
 * member (1) or not (0) for the group relation.
 */
public class MSDKGroupRet extends MSDKRet {
    public String groupID;
    public String groupName;
    public String groupOpenID;
    public int status;
    public ArrayList<MSDKGroupInfo> groupInfo = new ArrayList<>();

    public MSDKGroupRet(int methodNameID, int retCode, String retMsg) {
        super(methodNameID, retCode, retMsg);
    }
}
