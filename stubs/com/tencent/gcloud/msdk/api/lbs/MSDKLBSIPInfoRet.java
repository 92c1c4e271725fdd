package com.tencent.gcloud.msdk.api.lbs;

import com.tencent.gcloud.msdk.api.MSDKRet;

/**
 * Stand-in for the service's IP information result.
 */
public class MSDKLBSIPInfoRet extends MSDKRet {
    public String country;
    public String countryCode;
    public String province;
    public String provinceCode;
    public String city;
    public String cityCode;
    public long timestamp;
    public boolean isByHeader;

    public MSDKLBSIPInfoRet(int methodNameID, int retCode, String retMsg) {
        super(methodNameID, retCode, retMsg);
    }
}
