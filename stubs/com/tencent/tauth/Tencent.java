package com.tencent.tauth;

/**
 * Stand-in for the messenger's sign-in library: keeps whether the player granted it permission;
 * MSDKLogin asks it for a "QQ" login.
 */
public class Tencent {
    private static boolean permissionGranted;

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    public static boolean isPermissionGranted() {
        return permissionGranted;
    }
}
