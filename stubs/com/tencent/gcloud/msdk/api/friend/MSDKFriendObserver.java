package com.tencent.gcloud.msdk.api.friend;

import com.tencent.gcloud.msdk.api.MSDKRet;

/**
 * Stand-in for the service's friend observer: results of share (211), sendMessage (212) and
 * addFriend (214), and friend queries.
 */
public interface MSDKFriendObserver {
    void onDeliverMessageNotify(MSDKRet msdkRet);

    void onQueryFriendNotify(MSDKFriendRet msdkRet);
}
