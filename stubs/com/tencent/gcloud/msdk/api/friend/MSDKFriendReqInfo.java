package com.tencent.gcloud.msdk.api.friend;

/**
 * Stand-in for the service's message request. type: 10000 text, 10001 link, 10002 image,
 * 10003 invite, 10004 music, 10005 video, 10006 mini program, 10007 open mini program, 10008 ark,
 * 10010 game line, 20003 silent invite.
 */
public class MSDKFriendReqInfo {
    public int type;
    public String user;
    public String title;
    public String desc;
    public String link;
    public String imagePath;
    public String thumbPath;
    public String mediaPath;
    public String extraJson;
}
