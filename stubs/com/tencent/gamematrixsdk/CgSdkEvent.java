// Stand-in for the cloud-game host's listener: how the host answers the game.
package com.tencent.gamematrixsdk;

import com.tencent.gamematrixsdk.msg.CloudInfo;
import com.tencent.gamematrixsdk.msg.DeviceInfo;

public interface CgSdkEvent {
    void onDeviceInfo(DeviceInfo info);

    void onCloudInfo(CloudInfo info);

    void onClientEvent(String event);

    void onMidasPayRet(String ret);

    void onLoginRet(String ret);

    void onEvent(String ret);
}
