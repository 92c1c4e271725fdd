package com.tencent.gcloud.msdk.api.notice;

import com.tencent.gcloud.msdk.api.MSDKRet;

import java.util.ArrayList;

/**
 * Stand-in for the service's notice result: the notices that fit the request, by order.
 */
public class MSDKNoticeRet extends MSDKRet {
    public ArrayList<MSDKNoticeInfo> noticeInfoList = new ArrayList<>();

    public MSDKNoticeRet(int methodNameID, int retCode, String retMsg) {
        super(methodNameID, retCode, retMsg);
    }
}
