package com.tencent.gcloud.msdk.api.group;

/**
 * Stand-in for the service's group observer: every group result (311-319).
 */
public interface MSDKGroupObserver {
    void onLoadGroupData(MSDKGroupRet groupRet);
}
