package com.tencent.gcloud.msdk.api.push;

/**
 * Stand-in for the service's local notification; it fires at date (yyyyMMdd), hour (HH) and min
 * (mm), device time.
 */
public class MSDKLocalNotification {
    public String title;
    public String content;
    public int actionType;
    public int type;
    public int iconType;
    public int lights;
    public int vibrate;
    public String activity;
    public String packageDownloadUrl;
    public String packageName;
    public String iconRes;
    public String intent;
    public String url;
    public String ringRaw;
    public String smallIcon;
    public String date;
    public String hour;
    public String min;
}
