/*
 * Decides whether the device has a notched display and how tall the notch is, by testing
 * Build.MANUFACTURER and querying vendor system classes, properties or features through
 * reflection, plus a model-name match. Each per-vendor check catches its own exceptions and
 * returns false on failure, so isNotchScreen can try them in order and stop at the first true.
 * getNotchHeight picks, by manufacturer, a system resource, a reflected size array, a fixed value
 * or a dp conversion, and returns 90 when no branch yields a value.
 */
package com.tencent.slugsdk.util;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

public class SlugNotchScreen {

    private static final String TAG = "SlugNotchScreen";
    //小米手机是否设置了使用刘海
    private static final String RO_MIUI_NOTCH = "ro.miui.notch";
    /**
     * Compared with equalsIgnoreCase, so the mixed-case MANUFACTURER_XIAOMI matches as well as
     * these lowercase names.
     */
    private static final String MANUFACTURER_HUAWEI = "huawei";
    private static final String MANUFACTURER_OPPO = "oppo";
    private static final String MANUFACTURER_VIVO = "vivo";
    public static final String MANUFACTURER_XIAOMI = "Xiaomi";

    //华为，判断是否是刘海手机
    private static final String HW_NOTCHSIZEUTIL = "com.huawei.android.util.HwNotchSizeUtil";

    /**
     * Resolved at runtime; these classes exist only on some devices, so loading fails elsewhere
     * and the check that uses them returns false.
     */
    private static final String SYSTEM_PROPERTIES = "android.os.SystemProperties";
    private static final String OPPO_HETEROMORPHISM = "com.oppo.feature.screen.heteromorphism";
    private static final String VIVO_FTFEATURE = "android.util.FtFeature";

    private static final String METHOD_GETNOTCHSIZE = "getNotchSize";
    private static final String METHOD_HASNOTCHINSCREEN = "hasNotchInScreen";
    private static final String METHOD_GETINT = "getInt";
    private static final String METHOD_ISFEATURESUPPORT = "isFeatureSupport";

    /**
     * Integer argument passed to the isFeatureSupport method of VIVO_FTFEATURE.
     */
    private static final int VIVO_NOTCH = 0x00000020;//是否有刘海

    /**
     * 判断目前设备是否是有凹槽的异形屏
     */
    public static boolean isNotchScreen(Context context) {
        // Short-circuit OR: checks run in this order and stop at the first true; the class-loading
        // checks run on any manufacturer, and a failed load is logged before moving on.
        return hasNotchAtXiaomi(context)
                || hasNotchAtHuawei(context)
                || hasNotchAtOppo(context)
                || hasNotchAtVivo(context)
                || hasNotchAtOnePlus(context);
    }

    /**
     * 小米刘海屏判断.
     */
    private static boolean hasNotchAtXiaomi(Context context) {
        // Reads the integer system property RO_MIUI_NOTCH through getInt with default 0; only the
        // value 1 counts as a notch, and on other manufacturers result stays 0.
        int result = 0;
        try {
            if (MANUFACTURER_XIAOMI.equalsIgnoreCase(Build.MANUFACTURER)) {
                ClassLoader classLoader = context.getClassLoader();
                Class systemProperties = classLoader.loadClass(SYSTEM_PROPERTIES);
                Method method = systemProperties.getMethod(METHOD_GETINT, String.class, int.class);
                result = (int) method.invoke(systemProperties, RO_MIUI_NOTCH, 0);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return 1 == result;
    }

    /**
     * 华为刘海屏判断.
     */
    private static boolean hasNotchAtHuawei(Context context) {
        boolean ret = false;
        try {
            // Not gated on the manufacturer: without HW_NOTCHSIZEUTIL the load throws, the
            // exception is logged and false is returned.
            ClassLoader classLoader = context.getClassLoader();
            Class notchSizeUtil = classLoader.loadClass(HW_NOTCHSIZEUTIL);
            Method method = notchSizeUtil.getMethod(METHOD_HASNOTCHINSCREEN);
            ret = (boolean) method.invoke(notchSizeUtil);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return ret;
    }

    /**
     * OPPO刘海屏判断.
     */
    private static boolean hasNotchAtOppo(Context context) {
        try {
            // True only when the package manager reports the OPPO_HETEROMORPHISM system feature.
            return context.getPackageManager().hasSystemFeature(OPPO_HETEROMORPHISM);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return false;
    }

    /**
     * VIVO刘海屏判断.
     */
    private static boolean hasNotchAtVivo(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class notchSizeUtil = classLoader.loadClass(VIVO_FTFEATURE);
            Method method = notchSizeUtil.getMethod(METHOD_ISFEATURESUPPORT, int.class);
            ret = (boolean) method.invoke(notchSizeUtil,VIVO_NOTCH);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return ret;
    }
    /**
     * 一加刘海屏判断.
     */
    private static boolean hasNotchAtOnePlus(Context context) {
        try {
            SlugLog.i(TAG, "start hasNotchAtOnePlus");
            // Substring match, so any model string containing one of the three identifiers counts;
            // a null model throws, is caught, and gives false.
            String model = SlugDevice.getModel();
            if (model.contains("ONEPLUS A6000") || model.contains("ONEPLUS A6010") || model.contains("GM1900")) {
                return true;
            }
        }catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return false;
    }

    /**
     * 获取刘海高度
     * 华为getNotchSize返回的int[0]为刘海宽度，int[1]为刘海高度
     * @return 无法获取时返回默认值90
     */
    public static int getNotchHeight(Context context) {
        int height = 0;
        try {
            // The branches are exclusive by manufacturer; one that does not return falls through
            // to the default 90 at the end.
            if (MANUFACTURER_XIAOMI.equalsIgnoreCase(Build.MANUFACTURER)) {
                int resourceId = context.getResources().getIdentifier("notch_height",
                        "dimen","android");
                // getIdentifier returns 0 when the system dimen is absent, so only a positive id
                // is read; otherwise the default 90 applies.
                if (resourceId > 0) {
                    height = context.getResources().getDimensionPixelSize(resourceId);
                    return height;
                }
            }else if (MANUFACTURER_HUAWEI.equalsIgnoreCase(Build.MANUFACTURER)) {
                //华为刘海屏尺寸
                try {
                    ClassLoader huAWEIClassloader = context.getClassLoader();
                    Class huaWeiClass = huAWEIClassloader.loadClass(HW_NOTCHSIZEUTIL);
                    Method huaweiMethod = huaWeiClass.getMethod(METHOD_GETNOTCHSIZE);
                    int[] notchSize = (int[]) huaweiMethod.invoke(huaWeiClass);
                    // A short array or a height of 0 or less falls through to the default 90.
                    if (notchSize.length > 1 && notchSize[1] > 0) {
                        height = notchSize[1];
                        return height;
                    }
                } catch (Exception e) {
                    SlugLog.e(TAG, e);
                }
            }else if (MANUFACTURER_OPPO.equalsIgnoreCase(Build.MANUFACTURER)) {
                //OPPO使用固定的刘海高度
                return 80;
            }else if (MANUFACTURER_VIVO.equalsIgnoreCase(Build.MANUFACTURER)) {
                //VIVO凹槽区域高度：27 dp
                float density = context.getResources().getDisplayMetrics().density;
                // Converts dp to pixels with rounding: at density 2.0, 27 * 2.0 + 0.5 = 54.5, cast
                // to 54; at density 3.0 it gives 81.
                return (int) (27 * density + 0.5f);
            }else {
                // For other manufacturers only models matched by hasNotchAtOnePlus get a value,
                // the status-bar height; this branch returns 0, not 90, when that resource is
                // missing.
                if(hasNotchAtOnePlus(context)){
                    int resourceId = context.getResources().getIdentifier("status_bar_height",
                            "dimen","android");
                    if (resourceId > 0) {
                        height = context.getResources().getDimensionPixelSize(resourceId);
                    }
                    return height;
                }
            }

        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        // Reached when no branch returned, including unmatched manufacturers and exceptions caught
        // above.
        return 90;
    }

}
