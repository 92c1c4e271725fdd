package com.tencent.gcloud.msdk.api.notice;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.tools.IT;

import java.io.InputStream;
import java.util.Collections;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the service's notices. The notices are kept in notices.json beside this class; a
 * request (611) gets those in its language whose group, region and partition are "0"/0 (every
 * one) or the request's own, sorted by order.
 */
public class MSDKNotice {
    public static final int LOAD = 611;

    private static MSDKNoticeObserver observer;

    public static void setNoticeObserver(MSDKNoticeObserver noticeObserver) {
        observer = noticeObserver;
    }

    public static void loadNoticeData(final String group, final String language, final int region, final String partition, String extraJson) {
        MSDKPlatform.post(() -> {
            MSDKNoticeRet ret = load(group, language, region, partition);
            if (observer != null) {
                observer.onLoadNoticeData(ret);
            }
        });
    }

    private static MSDKNoticeRet load(String group, String language, int region, String partition) {
        try (InputStream in = MSDKNotice.class.getResourceAsStream("notices.json")) {
            JSONArray all = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            MSDKNoticeRet ret = new MSDKNoticeRet(LOAD, MSDKRet.SUCCESS, "");
            for (int i = 0; i < all.length(); i++) {
                JSONObject n = all.getJSONObject(i);
                if (n.getString("language").equalsIgnoreCase(language) && fits(n.getString("group"), group)
                        && (n.getInt("region") == 0 || n.getInt("region") == region) && fits(n.getString("partition"), partition)) {
                    MSDKNoticeInfo info = new MSDKNoticeInfo();
                    IT.fill(info, n);
                    IT.fill(info.textInfo, n);
                    ret.noticeInfoList.add(info);
                }
            }
            Collections.sort(ret.noticeInfoList, (a, b) -> Integer.compare(a.order, b.order));
            ret.retMsg = ret.noticeInfoList.size() + " notices";
            return ret;
        } catch (Exception e) {
            return new MSDKNoticeRet(LOAD, MSDKRet.UNAVAILABLE, "notice data unreadable: " + e);
        }
    }

    private static boolean fits(String noticeValue, String requested) {
        return noticeValue.equals("0") || noticeValue.equals(requested);
    }
}
