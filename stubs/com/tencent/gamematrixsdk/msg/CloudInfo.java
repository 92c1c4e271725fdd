// Stand-in for the cloud-game host's cloud info: the cloud device and the identity it runs under.
package com.tencent.gamematrixsdk.msg;

public class CloudInfo {
    public String deviceId;
    public String identity;
}
