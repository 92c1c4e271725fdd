package com.tencent.mm.opensdk.modelbiz;

/**
 * Stand-in for the chat app's request to open a mini program.
 */
public class WXLaunchMiniProgram {
    public static class Req {
        public String userName;
        public String path;
        public int miniprogramType;
    }
}
