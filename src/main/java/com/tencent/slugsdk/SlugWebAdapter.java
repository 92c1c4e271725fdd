package com.tencent.slugsdk;

import android.app.Activity;

// TEMPORARY: the community SDK lands with issue 11; until then only GCloudWrapper's calls compile.
public class SlugWebAdapter {
    public static void initSlugSDKConfig(Activity activity) {
    }

    public static void initSlugSDKConfig(Activity activity, String appKey, int platId, String stdform) {
    }

    public static void openIngameCommunityByUrl(Activity activity, String url, int orientation, String qqAppId,
                                                String wxAppId, String className, boolean needNotify, String bgColor) {
    }
}
