package com.tencent.gcloud.msdk.api.notice;

/**
 * Stand-in for the service's notice text.
 */
public class MSDKNoticeTextInfo {
    public String noticeTitle;
    public String noticeContent;
    public String noticeRedirectUrl;
}
