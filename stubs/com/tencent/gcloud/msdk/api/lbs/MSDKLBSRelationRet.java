package com.tencent.gcloud.msdk.api.lbs;

import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the service's people-nearby result: isLost when the player's own location is not
 * known, and the other players nearby ({"openID", "userName", "latitude", "longitude",
 * "distance"} in metres), nearest first.
 */
public class MSDKLBSRelationRet extends MSDKRet {
    public boolean isLost;
    public JSONArray personInfo = new JSONArray();

    public MSDKLBSRelationRet(int methodNameID, int retCode, String retMsg) {
        super(methodNameID, retCode, retMsg);
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject json = super.toJSONObject();
        try {
            json.remove("personInfo");
            json.put("MSDKLBSPersonInfo", personInfo);
        } catch (JSONException e) {
            MSDKLog.e(e.toString());
        }
        return json;
    }
}
