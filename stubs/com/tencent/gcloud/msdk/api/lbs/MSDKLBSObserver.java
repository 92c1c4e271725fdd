package com.tencent.gcloud.msdk.api.lbs;

import com.tencent.gcloud.msdk.api.MSDKRet;

/**
 * Stand-in for the service's location observer: location (711), people nearby (712), clearing
 * the location (713) and IP information (714).
 */
public interface MSDKLBSObserver {
    void onLBSLocationRetNotify(MSDKLBSLocationRet ret);

    void onLBSRelationRetNotify(MSDKLBSRelationRet ret);

    void onLBSIPInfoRetNotify(MSDKLBSIPInfoRet ret);

    void onLBSBaseRetNotify(MSDKRet ret);
}
