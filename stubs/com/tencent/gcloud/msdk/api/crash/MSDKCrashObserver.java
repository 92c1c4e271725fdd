package com.tencent.gcloud.msdk.api.crash;

/**
 * Stand-in for the service's crash observer: the game's extra message and data for a crash record.
 */
public interface MSDKCrashObserver {
    String OnCrashExtraMessageNotify();

    byte[] OnCrashExtraDataNotify();
}
