package com.tencent.gcloud.msdk.core.policy.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Resets the stored policy consent whenever the manifest declares a newer policy version than the
 * stored one.
 */
public class MSDKPolicyApplicationUtils {
    private static final String MSDK_POLICY_VERSION_KEY = "MSDK_POLICY_VERSION";

    private static final String MSDK_POLICY_PREFERENCES = "MSDK_POLICY_PREFERENCES";

    private static final String MSDK_POLICY_APPLICATION_TAG = "MSDKPolicy";

    private static final String MSDK_POLICY_ALLOWED_KEY = "MSDK_POLICY_ALLOWED";

    /**
     * 获取AndroidManifest中的隐私协议版本号
     * @param context Context
     * @param metaName String 键名
     * @return int 版本号
     */
    public static int getPolicyContentVersionInManifest(Context context, String metaName) {
        // Stays 0 when the package is not found. Bundle.getInt also gives 0 for a missing key. A
        // null metaData throws, and the caller's catch handles it.
        int versionNumber = 0;
        try {
            versionNumber = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt(metaName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionNumber;
    }

    /**
     * 检查隐私协议版本，版本更新时重置已同意状态
     * @param context Context
     */
    public static void checkAndPopup(Context context) {
        try {
            SharedPreferences preference = context.getApplicationContext().getSharedPreferences(
                    MSDK_POLICY_PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preference.edit();
            boolean isPolicyAllowed = preference.getBoolean(MSDK_POLICY_ALLOWED_KEY, false);
            int policyContentVersionInPreference = preference.getInt(MSDK_POLICY_VERSION_KEY, 0);

            int policyContentVersionInManifest = getPolicyContentVersionInManifest(context, MSDK_POLICY_VERSION_KEY);

            boolean needPopupPolicy = compareVersion(policyContentVersionInManifest,
                    policyContentVersionInPreference);

            Log.d(MSDK_POLICY_APPLICATION_TAG, "isPolicyAllowed: " + isPolicyAllowed + "  " +
                    "policyContentVersionInManifest: " + policyContentVersionInManifest + " policyContentVersionInPreference: " + policyContentVersionInPreference + " needPopupPolicy: " + needPopupPolicy);


            // Consent is cleared only if it was granted and the manifest version is newer.
            // Example: manifest 3, stored 2, allowed true, so allowed becomes false.
            if (needPopupPolicy && isPolicyAllowed) {
                // 用户之前已经允许隐私政策
                Log.d(MSDK_POLICY_APPLICATION_TAG, "needPopupPolicy: " + needPopupPolicy + ", isPolicyAllowed: " + isPolicyAllowed);
                editor.putBoolean(MSDK_POLICY_ALLOWED_KEY, false);
            }
            // The manifest version is always stored, even a lower one. The reset therefore fires
            // once per version increase, and again after a downgrade followed by an upgrade.
            editor.putInt(MSDK_POLICY_VERSION_KEY, policyContentVersionInManifest);
            editor.apply();
        } catch (Exception e) {
            Log.d(MSDK_POLICY_APPLICATION_TAG, "error and skip to continue: " + e.getMessage());
        }
    }

    public static boolean compareVersion(int versionInManifest, int versionInPreference) {
        // Strictly greater. Equal versions (2 vs 2) or a lower manifest version never count as an
        // update.
        return versionInManifest > versionInPreference;
    }
}
