// Stand-in for the cloud-game host's device info: the player's device as the host sees it.
// Identifiers the host can't read here stay null.
package com.tencent.gamematrixsdk.msg;

public class DeviceInfo {
    public String type;
    public int width;
    public int height;
    public String ipAddr;
    public String uevent;
    public String os;
    public String imei;
    public String qimei;
    public String xid;
    public String extra;
    public String qiiid36;
    public String qiiid;
    public String caid;
    public String user_agent;
}
