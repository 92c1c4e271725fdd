package com.tencent.gcloud.msdk.core;

import com.tencent.gcloud.msdk.api.MSDKRet;

/**
 * Stand-in for the service's internal callback: onNotify gets what was asked for, onResult the
 * failure.
 */
public interface MSDKInnerCallback<T> {
    void onResult(MSDKRet ret);

    void onNotify(T result);
}
