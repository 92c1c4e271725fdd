package com.tencent.gcloud.msdk.api.notice;

/**
 * Stand-in for the service's notice.
 */
public class MSDKNoticeInfo {
    public int noticeID;
    public int noticeType;
    public int order;
    public String extraJson;
    public MSDKNoticeTextInfo textInfo = new MSDKNoticeTextInfo();
}
