/*
 * Drives the survey UI of IMurSurveyAdapter from JSON requests. openSurvey, setSurveyConfig and
 * closeSurvey each post their work to the main activity's UI thread with runOnUiThread, and
 * initSDK does nothing. Because the inputs are read inside the posted Runnable, info is captured
 * and read later on the UI thread.
 */
package net.cyrinex.gusdk;

import android.app.Activity;

import com.tencent.imur.survey.IMurSurveyAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class IMURSurveyWrapper implements ApiModuleInterface {
    @Override
    public void initSDK() {
    }

    /**
     * A missing surveyID or urlParams becomes an empty string rather than stopping the call.
     */
    public void openSurvey(final JSONObject info) {
        Activity activity = GUCommon.getMainActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String surveyId = info.optString("surveyID", "");
                String params = info.optString("urlParams", "");

                IMurSurveyAdapter.openSurvey(GUCommon.getMainActivity(), surveyId, params);
            }
        });
    }

    /**
     * Builds a complete config from info and fills each absent key with a default, such as 0.85
     * for popupHeightRatio and false for mask and enableFullScreen. Every call therefore sends all
     * ten fields as one JSON string. A JSONException while building is printed, and the partly
     * filled object is still sent.
     */
    public void setSurveyConfig(final JSONObject info) {
        Activity activity = GUCommon.getMainActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String primaryColor = info.optString("primaryColor", "#18C68AFF");
                String bgColor = info.optString("bgColor", "#FFFFFFFF");
                String loadingColor = info.optString("loadingColor", "#FFFFFFFF");
                String defaultTitle = info.optString("defaultTitle", "MUR Survey");
                String loadingFailedText = info.optString("loadingFailedText", "问卷内容加载失败");
                String closeText = info.optString("closeText", "关闭");
                String loadingText = info.optString("loadingText", "内容加载中...");
                double popupHeightRatio = info.optDouble("popupHeightRatio", 0.85);
                boolean mask = info.optBoolean("mask", false);
                boolean enableFullScreen = info.optBoolean("enableFullScreen", false);

                JSONObject surveyConfigJsonObj = new JSONObject();
                try{
                    surveyConfigJsonObj.put("primaryColor", primaryColor);
                    surveyConfigJsonObj.put("bgColor", bgColor);
                    surveyConfigJsonObj.put("loadingColor", loadingColor);
                    surveyConfigJsonObj.put("defaultTitle", defaultTitle);
                    surveyConfigJsonObj.put("loadingFailedText", loadingFailedText);
                    surveyConfigJsonObj.put("closeText", closeText);
                    surveyConfigJsonObj.put("loadingText", loadingText);
                    surveyConfigJsonObj.put("popupHeightRatio", popupHeightRatio);
                    surveyConfigJsonObj.put("mask", mask);
                    surveyConfigJsonObj.put("enableFullScreen", enableFullScreen);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                IMurSurveyAdapter.setSurveyConfig(surveyConfigJsonObj.toString());
            }
        });
    }

    /**
     * Posts the close to the UI thread, like the other survey calls.
     */
    public void closeSurvey() {
        Activity activity = GUCommon.getMainActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IMurSurveyAdapter.closeSurvey();
            }
        });
    }
}
