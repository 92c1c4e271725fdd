package com.tencent.gcloud.msdk.api.push;

import com.tencent.gcloud.msdk.api.MSDKRet;

/**
 * Stand-in for the service's received notification: its type and the notification as JSON.
 */
public class MSDKPushRet extends MSDKRet {
    public int type;
    public String notification;

    public MSDKPushRet(int methodNameID, int retCode, String retMsg) {
        super(methodNameID, retCode, retMsg);
    }
}
