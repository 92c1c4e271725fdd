// Stand-in for the video player engine's play request: which video, on which platform, in which
// definition, and whether it starts over at its end.
package com.tencent.slugsdk.model;

public class VideoParam {
    public String vid;
    public int platform;
    public String videoDefine;
    public boolean loopback;
}
