package com.tencent.gcloud.msdk.webview;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.gcloud.msdk.api.friend.MSDKFriend;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import org.json.JSONObject;

/**
 * Stand-in for the service's web-view message activity: it hands the web view's share request
 * ("ipc_webview_msg", JSON of the request's fields and its channel) to the friend service, 102 as
 * a share (feed), 103 as a message (to a friend), with the request's JSON as its extraJson, and
 * finishes.
 */
public class WebViewIPCActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int msgType = getIntent().getIntExtra("ipc_webview_msg_type", 0);
        String msg = getIntent().getStringExtra("ipc_webview_msg");
        JSONObject json = IT.getJsonObject(msg);
        MSDKFriendReqInfo reqInfo = new MSDKFriendReqInfo();
        IT.fill(reqInfo, json);
        reqInfo.extraJson = msg;
        if (msgType == 102) {
            MSDKFriend.share(reqInfo, json.optString("channel"));
        } else if (msgType == 103) {
            MSDKFriend.sendMessage(reqInfo, json.optString("channel"));
        } else {
            MSDKLog.e("unknown web view message " + msgType + ": " + msg);
        }
        finish();
    }
}
