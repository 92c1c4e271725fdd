package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

/**
 * Stand-in for the chat app's API handle.
 */
public interface IWXAPI {
    /** Opens the request's mini program in the app; false when it can't be sent. */
    boolean sendReq(WXLaunchMiniProgram.Req req);
}
