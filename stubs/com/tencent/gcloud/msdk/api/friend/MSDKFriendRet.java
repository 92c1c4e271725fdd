package com.tencent.gcloud.msdk.api.friend;

import com.tencent.gcloud.msdk.api.MSDKRet;

/**
 * Stand-in for the service's friend-query result (no query is offered, so none is answered).
 */
public class MSDKFriendRet extends MSDKRet {
}
