package com.tencent.gcloud.msdk.api.login;

import com.tencent.gcloud.msdk.api.MSDKRet;

/**
 * Stand-in for the service's login observer: login results, and logout (117) and wakeup (119).
 */
public interface MSDKLoginObserver {
    void onLoginRetNotify(MSDKLoginRet loginRet);

    void onBaseRetNotify(MSDKRet baseRet);
}
