package com.tencent.gcloud.msdk.api.notice;

/**
 * Stand-in for the service's notice observer.
 */
public interface MSDKNoticeObserver {
    void onLoadNoticeData(MSDKNoticeRet noticeRet);
}
