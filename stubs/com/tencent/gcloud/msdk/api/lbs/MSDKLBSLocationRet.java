package com.tencent.gcloud.msdk.api.lbs;

import com.tencent.gcloud.msdk.api.MSDKRet;

/**
 * Stand-in for the service's location result.
 */
public class MSDKLBSLocationRet extends MSDKRet {
    public double longitude;
    public double latitude;

    public MSDKLBSLocationRet(int methodNameID, int retCode, String retMsg) {
        super(methodNameID, retCode, retMsg);
    }
}
