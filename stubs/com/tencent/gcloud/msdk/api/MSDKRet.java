package com.tencent.gcloud.msdk.api;

import com.tencent.gcloud.msdk.tools.IT;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the service's result: which request it answers (methodNameID), its code and
 * message. The codes are the stand-in's own; NEED_SELECT_ACCOUNT is the one the game's wrapper
 * names.
 */
public class MSDKRet {
    public static final int SUCCESS = 0;
    public static final int NEED_LOGIN = 1001;
    public static final int INVALID_ARGUMENT = 1002;
    public static final int NOT_SUPPORT = 1003;
    public static final int APP_NOT_INSTALLED = 1004;
    public static final int NOT_FOUND = 1005;
    public static final int NO_PERMISSION = 1006;
    public static final int CANCEL = 1007;
    public static final int UNAVAILABLE = 1008;
    public static final int NEED_SELECT_ACCOUNT = 1013;

    public int methodNameID;
    public int retCode;
    public String retMsg = "";
    public int thirdCode;
    public String thirdMsg = "";
    public String extraJson = "";

    public MSDKRet() {
    }

    public MSDKRet(int methodNameID, int retCode, String retMsg) {
        this.methodNameID = methodNameID;
        this.retCode = retCode;
        this.retMsg = retMsg;
    }

    public MSDKRet(String json) throws JSONException {
        IT.fill(this, new JSONObject(json));
    }

    public JSONObject toJSONObject() {
        return IT.toJSON(this);
    }

    @Override
    public String toString() {
        return toJSONObject().toString();
    }
}
