package com.tencent.gcloud.msdk.api.login;

import com.tencent.gcloud.msdk.api.MSDKRet;

import org.json.JSONException;

/**
 * Stand-in for the service's login result: the signed-in account of a channel.
 */
public class MSDKLoginRet extends MSDKRet {
    public String openID;
    public String token;
    public String pf;
    public String pfKey;
    public String userName;
    public int gender;
    public String pictureUrl;
    public String birthdate;
    public boolean realNameAuth;
    public String channel;
    public int channelID;
    public String regChannelDis;
    public int firstLogin;

    public MSDKLoginRet(int methodNameID, int retCode, String retMsg) {
        super(methodNameID, retCode, retMsg);
    }

    public MSDKLoginRet(String json) throws JSONException {
        super(json);
    }
}
