package com.tencent.gcloud.msdk.api.sensitive;

/**
 * Stand-in for the service's consent to collect sensitive information; the location jobs
 * (MSDKLBS.GetLocation) ask it.
 */
public class MSDKSensitive {
    private static boolean couldCollect;

    public static void setCouldCollectSensitiveInfo(boolean could) {
        couldCollect = could;
    }

    public static boolean couldCollectSensitiveInfo() {
        return couldCollect;
    }
}
