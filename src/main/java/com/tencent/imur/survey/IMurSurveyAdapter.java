/*
 * Static entry point for in-game surveys. A host activity is registered through a weak reference
 * so it can still be collected. Opening a survey builds an address from an environment-dependent
 * host, the survey id and optional extra parameters, and passes it to WebViewManager. Config, open
 * and close calls catch any exception and log its message instead of throwing to the caller.
 */
package com.tencent.imur.survey;

import android.app.Activity;
import android.util.Log;

import com.tencent.imur.survey.utils.IMurConfig;
import com.tencent.imur.survey.utils.StringUtil;
import com.tencent.imur.survey.webview.WebViewManager;

import java.lang.ref.WeakReference;

public class IMurSurveyAdapter {
    private final static String TAG = "IMurSurvey";

    /**
     * Stays null until setActivity is called; the no-activity overload of openSurvey refuses to
     * run before then.
     */
    private static WeakReference<Activity> currentActivity = null;

    public static void setActivity(Activity activity) {
        currentActivity = new WeakReference<Activity>(activity);
    }

    /**
     * 设置配置
     * @param url：配置，为空时忽略
     */
    public static void setSurveyConfig(String url) {
        try {
            if (StringUtil.strIsEmpty(url)) {
                return;
            }
            IMurConfig.setConfig(url);
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * 在当前activity中打开问卷调查页
     * @param sid: 问卷id，为空时不打开页面
     * @param param：附加参数，此处可以为空
     */
    public static void openSurvey(String sid, String param) {


        if (currentActivity == null) {
            Log.e(TAG, "currentActivity is null");
            return;
        }

        // get() returns null once the registered activity has been collected, and that value is
        // passed on as is.
        Activity activity = currentActivity.get();
        openSurvey(activity, sid, param);
    }

    public static void openSurvey(Activity activity, String sid, String param) {

        try {
            if (StringUtil.strIsEmpty(sid)) {
                return;
            }

            // The overseas check wins over the production check; if neither matches, the test host
            // is used.
            String host = "https://test.poll.example/ingame/?sid=";
            if (IMurConfig.isOverseaEnv()) {
                host = "https://global.poll.example/ingame/?sid=";
            } else if (IMurConfig.isProductionEnv()) {
                host = "https://www.poll.example/ingame/?sid=";
            }

            String url = host + sid;

            if (!StringUtil.strIsEmpty(param)) {

                // Only one leading separator is removed, so "?a=1" and "&a=1" both become "&a=1"
                // after the sid, e.g. sid "42" gives "...sid=42&a=1".
                if (param.startsWith("&") || param.startsWith("?")) {
                    param = param.substring(1);
                }

                url = url + "&" + param;
            }

            WebViewManager.openURL(activity, url);
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * 关闭问卷调查页
     */
    public static void closeSurvey() {
        try {
            WebViewManager.close();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }
}
