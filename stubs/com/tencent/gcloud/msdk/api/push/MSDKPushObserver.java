package com.tencent.gcloud.msdk.api.push;

import com.tencent.gcloud.msdk.api.MSDKRet;

/**
 * Stand-in for the service's push observer: results of push requests (511-516) and notifications
 * received (519).
 */
public interface MSDKPushObserver {
    void onPushOptNotify(MSDKRet msdkRet);

    void onPushRetNotify(MSDKPushRet pushRet);
}
